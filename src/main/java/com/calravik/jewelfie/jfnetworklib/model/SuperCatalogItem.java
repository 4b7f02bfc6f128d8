/*
 * Common view of a catalog entry: id, title, thumbnail and category type.
 */
package com.calravik.jewelfie.jfnetworklib.model;

public interface SuperCatalogItem {

    String getId();

    String getTitle();

    Thumbnail getThumNailUrl();

    CategoryModel.CategoryType getType();
}
