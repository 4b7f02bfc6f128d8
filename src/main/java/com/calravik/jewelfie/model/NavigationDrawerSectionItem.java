/*
 * Immutable drawer entry holding a title, an icon resource id, an enabled flag and an Item_Type;
 * it has no setters, so its values are fixed at construction.
 */
package com.calravik.jewelfie.model;

public class NavigationDrawerSectionItem {
    private String title;

    private int iconId;

    private boolean isEnabled;

    private Item_Type type;

    /**
     * NavigationDrawerSection uses ITEM with icon 0 for its Show All and Less markers.
     */
    public enum Item_Type{
        CATEGORY, CATALOG, ITEM
    }

    public NavigationDrawerSectionItem(String title, int iconId, boolean isEnabled, Item_Type type) {
        this.title = title;
        this.iconId = iconId;
        this.isEnabled = isEnabled;
        this.type = type;
    }

    public Item_Type getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return iconId;
    }

    public boolean isEnabled() {
        return isEnabled;
    }
}
