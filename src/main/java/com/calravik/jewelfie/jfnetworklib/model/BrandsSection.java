/*
 * Mutable holder for one brand section: an internal name, a display name, a list of category
 * models and a total item count. getTitle and setTitle use the same field as getName and setName,
 * and the count has two getters and two setters for one field.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import java.util.ArrayList;
import java.util.Comparator;

public class BrandsSection {

    private String name;
    private String displayName;
    private ArrayList<CategoryModel> models;
    /**
     * Set apart from models, so it need not equal models.size().
     */
    private int mTotalNumberOfItems;

    /**
     * Leaves the references null and the count 0.
     */
    public BrandsSection() {

    }

    public BrandsSection(String name, String displayName, ArrayList<CategoryModel> models, int noOfItems) {
        this.name = name;
        this.displayName = displayName;
        this.models = models;
        this.mTotalNumberOfItems = noOfItems;
    }

    public void setTotalNumberOfItems(int totalNumberOfItems) {
        this.mTotalNumberOfItems = totalNumberOfItems;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        name = title;
    }

    public ArrayList<CategoryModel> getModels() {
        return models;
    }

    public void setModels(ArrayList<CategoryModel> models) {
        this.models = models;
    }

    /**
     * Returns the same value as getTotalItems.
     */
    public int getmTotalNumberOfItems() {
        return mTotalNumberOfItems;
    }

    public void setmTotalNumberOfItems(int mTotalNumberOfItems) {
        this.mTotalNumberOfItems = mTotalNumberOfItems;
    }

    public int getTotalItems() {
        return mTotalNumberOfItems;
    }

    /**
     * Orders DetailsViewAttributeSection objects, not instances of this class, by section title
     * using String.compareTo, which is case-sensitive, so "Z" sorts before "a".
     */
    public static class SectionComparator implements Comparator<DetailsViewAttributeSection> {

        @Override
        public int compare(DetailsViewAttributeSection s0, DetailsViewAttributeSection s1) {
            return s0.getSectionTitle().compareTo(s1.getSectionTitle());
        }
    }
}
