/*
 * Stock states for an item, each with a human-readable label produced by getStringInventoryPolicy.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import java.io.Serializable;

public enum InventoryPolicy implements Serializable {

    InStock, OutOfStock, MadeToOrder;

    /**
     * String inventory policy string.
     *
     * @return the string
     */
    public String getStringInventoryPolicy() {
        // Starts as null, but each of the three constants sets a label below, so a constant added
        // without its own case would return null.
        String policy = null;
        switch (this) {
            case InStock:
                policy = "In Stock";
                break;

            case OutOfStock:
                policy = "Out of Stock";
                break;

            case MadeToOrder:
                policy = "Made to Order";
                break;

        }
        return policy;
    }
}
