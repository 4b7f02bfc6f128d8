package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A variant axis of a catalog item (e.g. size), its selected value and the options to pick from.
 */
public class VariantAttributes implements Serializable {

    @SerializedName("Name")
    private String name;

    @SerializedName("Value")
    private String value;

    @SerializedName("Options")
    private ArrayList<Option> options;

    public String getName() {
        return name;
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

    /**
     * One option of the axis; a picture url makes it show as a picture instead of text.
     */
    public static class Option implements Serializable {

        @SerializedName("Name")
        private String name;

        @SerializedName("PictureUrl")
        private String pictureUrl;

        public String getName() {
            return name;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }
    }
}
