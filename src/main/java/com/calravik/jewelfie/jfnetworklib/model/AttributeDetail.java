/*
 * Plain holder for an attribute's name and value, with a rate and a weight that only the
 * four-argument constructor sets. It carries no Gson annotations and is not Serializable.
 */
package com.calravik.jewelfie.jfnetworklib.model;

public class AttributeDetail {
    private String attributeName;
    private String getAttributeValue;

    //for Price
    private String attributeRate;
    /**
     * Stays 0.0 when the two-argument constructor is used, and attributeRate then stays null.
     */
    private double attributeWeight;

    public AttributeDetail(String attributeName, String getAttributeValue) {
        this.attributeName = attributeName;
        this.getAttributeValue = getAttributeValue;
    }

    public AttributeDetail(String attributeName, String getAttributeValue, String attributeRate, double attributeWeight) {
        this.attributeName = attributeName;
        this.getAttributeValue = getAttributeValue;
        this.attributeRate = attributeRate;
        this.attributeWeight = attributeWeight;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getGetAttributeValue() {
        return getAttributeValue;
    }

    public void setGetAttributeValue(String getAttributeValue) {
        this.getAttributeValue = getAttributeValue;
    }

    public String getAttributeRate() {
        return attributeRate;
    }

    public void setAttributeRate(String attributeRate) {
        this.attributeRate = attributeRate;
    }

    public double getAttributeWeight() {
        return attributeWeight;
    }

    public void setAttributeWeight(double attributeWeight) {
        this.attributeWeight = attributeWeight;
    }
}
