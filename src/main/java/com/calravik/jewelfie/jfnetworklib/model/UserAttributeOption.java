/*
 * Describes one custom attribute of a user, taken from JSON: its id, type, plain and display
 * names, whether it is required, a presentation hint, a value with a separate date value, and a
 * list of Options. getName prefers the display name over the plain name. Equality and hashing
 * depend only on the id, so sets and list lookups treat two attributes with the same id as one,
 * whatever their values.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAttributeOption implements Serializable {

    public enum Type {
        Date,
        Text,
        Number,
        Picklist,
        Price,
        PicklistTable,
        Group;

        /**
         * Returns the constant's name; for example, Picklist gives "Picklist".
         */
        public String getAttributeType() {

            // always return string value
            return this.toString();
        }
    }

    @SerializedName("DateAttributeValue")
    private String dateValue;

    @SerializedName("DisplayName")
    private String mDisplayName;

    public String getDateValue() {
        return dateValue;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public void setDateValue(String dateValue) {
        this.dateValue = dateValue;
    }

    public void setShowAs(String showAs) {
        this.showAs = showAs;
    }

    /**
     * Non-static, so each Option is tied to an enclosing UserAttributeOption instance.
     */
    public class Option implements Serializable{

        @SerializedName("Id")
        private String id;



        @SerializedName("Name")
        private String name;

        @SerializedName("PictureUrl")
        private String pictureUrl;

        public String getId() {
            return id;
        }
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }


    }

    @SerializedName("Id")
    private String optionId;

    public boolean isManadatory() {
        return isManadatory;
    }

    public void setManadatory(boolean isManadatory) {
        this.isManadatory = isManadatory;
    }

    @SerializedName("ShowAs")
    private String showAs;

    @SerializedName("Required")
    private boolean isManadatory;

    /**
     * Gson maps the AttributeType text to a constant by name; User.getUserAttributes filters on
     * this value.
     */
    @SerializedName("AttributeType")
    private Type type;

    @SerializedName("Name")
    private String name;

    /**
     * Gson matches the key string exactly, so it must stay spelled as it is.
     */
    @SerializedName("AttrributeValue")
    private String value;

    @SerializedName("Options")
    private ArrayList<Option> options;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getOptionId() {
        return optionId;
    }

    /**
     * For example, display name "Ring size" with name "ring_size" returns "Ring size", and with no
     * display name it returns "ring_size". While a display name is present, setName has no visible
     * effect here.
     */
    public String getName() {
        if(mDisplayName != null) {
            return mDisplayName;
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ArrayList<Option> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<Option> options) {
        this.options = options;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserAttributeOption that = (UserAttributeOption) o;

        // Two attributes with null ids compare as equal.
        return optionId != null ? optionId.equals(that.optionId) : that.optionId == null;

    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null id hashes to 0.
        return optionId != null ? optionId.hashCode() : 0;
    }
}
