package com.calravik.jewelfie.jfnetworklib.model;

import java.util.ArrayList;

/**
 * Carries no Gson keys. Instances are built in code from a title plus a category list and a
 * material list.
 */
public class MaterialsViewAttributeSection {

    private String sectionTitle;

    private  ArrayList<MaterialConfigurationModel> materialList;

    private  ArrayList<MaterialConfigurationModel> categoryList;


    /**
     * The category list comes before the material list here, the reverse of the field order.
     * Swapping the arguments silently swaps the two lists.
     */
    public MaterialsViewAttributeSection(
            final String sectionTitle,
            final ArrayList<MaterialConfigurationModel> categoryList,
            final ArrayList<MaterialConfigurationModel> materialList)
    {

        this.sectionTitle = sectionTitle;
        this.materialList = materialList;
        this.categoryList = categoryList;
    }

    /**
     * Gets section title.
     *
     * @return the section title
     */
    public String getSectionTitle() {
        return sectionTitle;
    }

    /**
     * Sets section title.
     *
     * @param sectionTitle the section title
     */
    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    /**
     * Gets attribute item.
     *
     * @return the attribute item
     */
    public ArrayList<MaterialConfigurationModel> getAttributeItem() {
        // Reads the same field as getMaterialList. Attribute item and material list are aliases,
        // not separate data.
        return materialList;
    }

    /**
     * Sets attribute item.
     *
     * @param attributeMaterialList the attribute item
     */
    public void setAttributeItem(ArrayList<MaterialConfigurationModel> attributeMaterialList) {
        // Replaces the material list, the same as setMaterialList. The category list is left
        // untouched.
        this.materialList = attributeMaterialList;
    }

    /**
     * Gets material list.
     *
     * @return the material list
     */
    public ArrayList<MaterialConfigurationModel> getMaterialList() {
        return materialList;
    }

    /**
     * Sets material list.
     *
     * @param materialList the material list
     */
    public void setMaterialList(ArrayList<MaterialConfigurationModel> materialList) {
        this.materialList = materialList;
    }

    /**
     * Gets category list.
     *
     * @return the category list
     */
    public ArrayList<MaterialConfigurationModel> getCategoryList() {
        return categoryList;
    }

    /**
     * Sets category list.
     *
     * @param categoryList the category list
     */
    public void setCategoryList(ArrayList<MaterialConfigurationModel> categoryList) {
        this.categoryList = categoryList;
    }
}
