/*
 * An enum of six facet kinds; getSearchtype returns the constant name, such as "Price".
 */
package com.calravik.jewelfie.jfnetworklib.model;

public enum FacetType {
    Stores,
    Catalog,
    Status,
    Price,
    Material,
    Tags;

    public String getSearchtype() {
        return this.toString();
    }
}
