/*
 * Cart line that pairs a CatalogItem with a quantity and reports the catalog item's id as its item
 * id. Equality compares the wrapped items, and a BuyCartItem also equals a bare CatalogItem that
 * its item equals, so lookups can match either type.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

public class BuyCartItem extends ResponseItem {

    @SerializedName("Item")
    private CatalogItem item;

    @SerializedName("Quantity")
    private int quantity;

    public BuyCartItem(CatalogItem item, int quantity) {
        this.quantity = quantity;
        this.item = item;
    }

    @Override
    public String getItemId() {
        // Precondition: item must not be null.
        return item.getCatalogItemId();
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public CatalogItem getItem() {
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof BuyCartItem) {
            BuyCartItem buyCartItem = (BuyCartItem) o;
            if (item.equals(buyCartItem.getItem())) {
                return true;
            } else {
                return false;
            }
        } else if (o instanceof CatalogItem) {
            return item.equals(o);
        } else {
            return false;
        }
    }
}
