package com.calravik.jewelfie.jfnetworklib.model;

import java.util.ArrayList;

/**
 * A title plus its attribute list. CatalogueSection.SectionComparator orders these by title, so a
 * null title cannot be sorted.
 */
public class DetailsViewAttributeSection {

    private String sectionTitle;
    private ArrayList<AttributeDetail> attributeItem;

    public DetailsViewAttributeSection(String sectionTitle, ArrayList<AttributeDetail> attributeItem) {
        this.sectionTitle = sectionTitle;
        // Stores the caller's list reference, not a copy.
        this.attributeItem = attributeItem;
    }

    /**
     * Returns the title of the section
     * @return String
     */
    public String getSectionTitle() {
        return sectionTitle;
    }

    /**
     * Set the title for the section
     * @param sectionTitle
     */
    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    /**
     * Returns the list of Attribute from this
     * section
     * @return ArrayList
     */
    public ArrayList<AttributeDetail> getAttributeItem() {
        return attributeItem;
    }

    /**
     * Set the item for this section
     * @param attributeItem
     */
    public void setAttributeItem(ArrayList<AttributeDetail> attributeItem) {
        this.attributeItem = attributeItem;
    }
}
