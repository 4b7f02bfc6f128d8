/*
 * Holds up to five image URL strings, one per size from extra small to extra large, filled by Gson
 * from the matching JSON keys. It can be sent between Android components as a Parcelable and can
 * also be written with Java serialization. writeToParcel and the CREATOR form a pair over the same
 * fixed sequence of five strings; a Parcel carries no field names, so that sequence is the only
 * thing linking a written value to its field.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Thumbnail implements Parcelable, Serializable{

    @SerializedName("ExtraSmall")
    private String extraSmallImageUrlString;

    @SerializedName("Small")
    private String smallImageUrlString;

    @SerializedName("Medium")
    private String mediumImageUrlString;

    @SerializedName("Large")
    private String largeImageUrlString;

    @SerializedName("ExtraLarge")
    private String extraLargeImageUrlString;

    public String getExtraSmallImageUrlString() {
        return extraSmallImageUrlString;
    }

    public void setExtraSmallImageUrlString(String extraSmallImageUrlString) {
        this.extraSmallImageUrlString = extraSmallImageUrlString;
    }

    public String getSmallImageUrlString() {
        return smallImageUrlString;
    }

    public void setSmallImageUrlString(String smallImageUrlString) {
        this.smallImageUrlString = smallImageUrlString;
    }

    public String getMediumImageUrlString() {
        return mediumImageUrlString;
    }

    public void setMediumImageUrlString(String mediumImageUrlString) {
        this.mediumImageUrlString = mediumImageUrlString;
    }

    public String getLargeImageUrlString() {
        return largeImageUrlString;
    }

    public void setLargeImageUrlString(String largeImageUrlString) {
        this.largeImageUrlString = largeImageUrlString;
    }

    public String getExtraLargeImageUrlString() {
        return extraLargeImageUrlString;
    }

    public void setExtraLargeImageUrlString(String extraLargeImageUrlString) {
        this.extraLargeImageUrlString = extraLargeImageUrlString;
    }

    /**
     * Android finds this static field by name when rebuilding a Thumbnail from a Parcel.
     */
    public static Parcelable.Creator<Thumbnail> CREATOR = new Parcelable.Creator<Thumbnail>() {
        // Reads the fields in the same order writeToParcel writes them
        @Override
        public Thumbnail createFromParcel(Parcel in) {

            // Starts from an instance whose fields are all null; each readString then restores one
            // value, and a null that was written comes back as null.
            Thumbnail thumbnail = new Thumbnail();
            thumbnail.setExtraSmallImageUrlString(in.readString());
            thumbnail.setSmallImageUrlString(in.readString());
            thumbnail.setMediumImageUrlString(in.readString());
            thumbnail.setLargeImageUrlString(in.readString());
            thumbnail.setExtraLargeImageUrlString(in.readString());
            return thumbnail;
        }

        @Override
        public Thumbnail[] newArray(int size) {
            // Lets Android allocate typed arrays when it unparcels arrays or lists of thumbnails.
            return new Thumbnail[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing here holds file descriptors, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is the parcel layout, from extra small first to extra large last; a new field
        // must be appended here and read at the same position in createFromParcel.
        parcel.writeString(extraSmallImageUrlString);
        parcel.writeString(smallImageUrlString);
        parcel.writeString(mediumImageUrlString);
        parcel.writeString(largeImageUrlString);
        parcel.writeString(extraLargeImageUrlString);
    }
}
