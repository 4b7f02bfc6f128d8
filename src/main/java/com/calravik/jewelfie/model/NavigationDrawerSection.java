/*
 * Drawer section holding a title and a list of entries, with optional collapsing. When a section
 * is expandable and has more than initialDisplayCount entries, its list gets a "Show All" marker
 * in the last visible slot and a trailing "Less" marker. setExpanded then removes or restores
 * "Show All" in place.
 */
package com.calravik.jewelfie.model;

import java.util.ArrayList;

public class NavigationDrawerSection {
    private String title;
    private ArrayList<NavigationDrawerSectionItem> navDrawerSectionItems;
    private int initialDisplayCount;
    private boolean isExpandable;
    private boolean isExpanded = false;

    public NavigationDrawerSection(String title, ArrayList<NavigationDrawerSectionItem> navDrawerSectionItems, int initialDisplayCount, boolean isExpandable) {
        this.title = title;
        this.navDrawerSectionItems = navDrawerSectionItems;
        this.initialDisplayCount = initialDisplayCount;
        this.isExpandable = isExpandable;
        isExpanded = false;
        // The caller's list is changed in place: items A to E with initialDisplayCount 3 become A,
        // B, Show All, C, D, E, Less. initialDisplayCount must be at least 1 here.
        if (isExpandable && navDrawerSectionItems.size() > initialDisplayCount) {
            navDrawerSectionItems.add(initialDisplayCount - 1, new NavigationDrawerSectionItem("Show All", 0, true, NavigationDrawerSectionItem.Item_Type.ITEM));
            navDrawerSectionItems.add(new NavigationDrawerSectionItem("Less", 0, true, NavigationDrawerSectionItem.Item_Type.ITEM));
        } else {
            this.isExpandable = false;
        }
    }

    public ArrayList<NavigationDrawerSectionItem> getNavDrawerSectionItems() {
        return navDrawerSectionItems;
    }

    public String getTitle() {
        return title;
    }

    public int getInitialDisplayCount() {
        return initialDisplayCount;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Checking the title at initialDisplayCount - 1 stops repeated calls from removing a real
     * entry or adding a second marker; expanding the example gives A, B, C, D, E, Less.
     */
    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
        if (isExpanded) {
            if (navDrawerSectionItems.get(initialDisplayCount - 1).getTitle().equalsIgnoreCase("Show All")) {
                navDrawerSectionItems.remove(initialDisplayCount - 1);
            }
        } else if (!navDrawerSectionItems.get(initialDisplayCount - 1).getTitle().equalsIgnoreCase("Show All")) {
            navDrawerSectionItems.add(initialDisplayCount - 1, new NavigationDrawerSectionItem("Show All", 0, true, NavigationDrawerSectionItem.Item_Type.ITEM));
        }
    }
}
