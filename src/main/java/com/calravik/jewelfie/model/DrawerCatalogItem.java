/*
 * Drawer section entry built from a CatalogItem: it uses the catalog's name as title, the app
 * icon, enabled state and CATALOG type, and keeps the item for retrieval.
 */
package com.calravik.jewelfie.model;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;

public class DrawerCatalogItem extends NavigationDrawerSectionItem {
    private CatalogItem catalogItem;

    public DrawerCatalogItem(CatalogItem catalogItem) {
        // catalogItem must be non-null, because its name is read before anything else.
        super(catalogItem.getCatalogItemName(), R.drawable.app_icon, true, Item_Type.CATALOG);
        this.catalogItem = catalogItem;
    }

    public CatalogItem getCatalogItem() {
        return catalogItem;
    }

    /**
     * Like the other overrides here, this only delegates to the base class.
     */
    @Override
    public Item_Type getType() {
        return super.getType();
    }

    @Override
    public int getIcon() {
        return super.getIcon();
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }


}
