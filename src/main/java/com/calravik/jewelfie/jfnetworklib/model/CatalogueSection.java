package com.calravik.jewelfie.jfnetworklib.model;

import java.util.ArrayList;
import java.util.Comparator;

public class CatalogueSection {
    private String name;
    private String displayName;
    private ArrayList<CatalogItem> models;
    /**
     * Set separately from models and never updated when the list changes, so it may differ from
     * models.size().
     */
    private int mTotalNumberOfItems;

    public CatalogueSection() {
    }

    /**
     * Constructor used for this class to parse the items
     *
     * @param name
     * @param displayName
     * @param models
     * @param totalNumberOfItems
     */
    public CatalogueSection(String name, String displayName, ArrayList<CatalogItem> models, int totalNumberOfItems) {
        this.name = name;
        this.displayName = displayName;
        // Keeps the caller's list, not a copy, so later changes to it show here.
        this.models = models;
        this.mTotalNumberOfItems = totalNumberOfItems;
    }

    /**
     * Set the totalNumberOfItems
     * @param totalNumberOfItems
     */
    public void setTotalNumberOfItems(int totalNumberOfItems){
        this.mTotalNumberOfItems = totalNumberOfItems;
    }

    /**
     * Return the name of Section
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name of Section
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Return th display name of Section
     *
     * @return String
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Set the display name of Section
     *
     * @param displayName
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Return name of Section
     *
     * @return String
     */
    public String getTitle() {
        // Returns the same field as getName.
        return name;
    }

    /**
     * Set title of Section
     *
     * @param title
     */
    public void setTitle(String title) {
        // Writes the same field as setName.
        this.name = title;
    }

    /**
     * Return CatalogItem List for section
     *
     * @return ArrayList
     */
    public ArrayList<CatalogItem> getModels() {
        return models;
    }

    /**
     * Set CatalogItem List for section
     *
     * @param models
     */
    public void setModels(ArrayList<CatalogItem> models) {
        this.models = models;
    }

    /**
     * Return the number of items for this section
     *
     * @return int number
     */
    public int getTotalItems(){
        return this.mTotalNumberOfItems;
    }

    /**
     * Implementation for comparator
     */
    public static class SectionComparator implements Comparator<DetailsViewAttributeSection> {

        @Override
        public int compare(DetailsViewAttributeSection lhs, DetailsViewAttributeSection rhs) {
            // Plain String.compareTo is case-sensitive, so "Zinc" sorts before "gold"; a null
            // title on either side throws a NullPointerException.
            return lhs.getSectionTitle().compareTo(rhs.getSectionTitle());
        }
    }
}
