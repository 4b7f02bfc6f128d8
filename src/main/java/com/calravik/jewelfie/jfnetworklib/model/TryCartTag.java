/*
 * Gson-filled description of a tag: an id, an internal name and a display name, an item count, a
 * Thumbnail with image URLs by size, and created and modified dates kept as raw text. After
 * parsing, only the id, name, display name and count can be changed; the other fields have getters
 * only.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

public class TryCartTag {

    @SerializedName("Id")
    private String id;

    @SerializedName("Name")
    private String name;

    @SerializedName("DisplayName")
    private String displayName;

    /**
     * A primitive, so it is 0 when the JSON omits CatalogItemCount.
     */
    @SerializedName("CatalogItemCount")
    private int catalogItemCount;

    @SerializedName("Thumbnail")
    private Thumbnail thumbnail;

    @SerializedName("CreatedDate")
    private String createdDate;

    @SerializedName("ModifiedDate")
    private String modifiedDate;

    /**
     * Kept as the raw JSON text, not parsed into a boolean.
     */
    @SerializedName("ShowInTryCart")
    private String showInTryCart;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public int getCatalogItemCount() {
        return catalogItemCount;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getShowInTryCart() {
        return showInTryCart;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCatalogItemCount(int catalogItemCount) {
        this.catalogItemCount = catalogItemCount;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Anything that shows this object through toString displays the display name, which is null
     * when the JSON had no DisplayName.
     */
    @Override
    public String toString() {
        return displayName;
    }
}
