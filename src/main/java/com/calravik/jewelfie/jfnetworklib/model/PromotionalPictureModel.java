/*
 * Carries one promotional picture record, filled from JSON through the Gson SerializedName keys
 * and passed between Android components as a Parcelable. The Parcel constructor and writeToParcel
 * form a matched pair: they read and write the same eleven fields in the same order. Any field
 * that is added or moved must change in both places identically, or every later value is read from
 * the wrong slot. The two nested enums, LinkType and PromotionalPictureType, are Parcelable
 * themselves and travel as their ordinal integers.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PromotionalPictureModel implements Parcelable {

    @SerializedName("PictureId")
    private String pictureId;
    @SerializedName("Index")
    private int index;
    @SerializedName("Name")
    private String name;
    @SerializedName("DisplayName")
    private String displayName;
    @SerializedName("Description")
    private String description;
    @SerializedName("Value")
    private String value;
    @SerializedName("UserFriendlyUrl")
    private String userFriendlyUrl;
    /**
     * Gson maps the JSON Type text onto a LinkType constant by the constant's name, so the text
     * has to match one of the five names.
     */
    @SerializedName("Type")
    private LinkType type;
    @SerializedName("ModifiedDate")
    private String modifiedDate;
    @SerializedName("PictureUrl")
    private String pictureUrl;
    @SerializedName("PromotionalPictureType")
    private PromotionalPictureType promotionalPictureType;

    /**
     * Rebuilds an instance only from a Parcel produced by writeToParcel. Each enum is read with
     * its own class's loader, which lets readParcelable find that enum's static CREATOR.
     */
    protected PromotionalPictureModel(Parcel in) {
        pictureId = in.readString();
        index = in.readInt();
        name = in.readString();
        displayName = in.readString();
        description = in.readString();
        value = in.readString();
        userFriendlyUrl = in.readString();
        type = in.readParcelable(LinkType.class.getClassLoader());
        modifiedDate = in.readString();
        pictureUrl = in.readString();
        promotionalPictureType = in.readParcelable(PromotionalPictureType.class.getClassLoader());
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUserFriendlyUrl() {
        return userFriendlyUrl;
    }

    public void setUserFriendlyUrl(String userFriendlyUrl) {
        this.userFriendlyUrl = userFriendlyUrl;
    }

    public LinkType getType() {
        return type;
    }

    public void setType(LinkType type) {
        this.type = type;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public PromotionalPictureType getPromotionalPictureType() {
        return promotionalPictureType;
    }

    public void setPromotionalPictureType(PromotionalPictureType promotionalPictureType) {
        this.promotionalPictureType = promotionalPictureType;
    }

    public String getPictureId() {
        return pictureId;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Write order here is the read order of the Parcel constructor: strings and the index int
     * first, then each enum, which delegates to its own writeToParcel and stores its ordinal.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pictureId);
        dest.writeInt(index);
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeString(description);
        dest.writeString(value);
        dest.writeString(userFriendlyUrl);
        dest.writeParcelable(type, flags);
        dest.writeString(modifiedDate);
        dest.writeString(pictureUrl);
        dest.writeParcelable(promotionalPictureType, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks this static CREATOR up by name to rebuild instances from a Parcel; newArray
     * only allocates an array of nulls of the requested size.
     */
    public static final Creator<PromotionalPictureModel> CREATOR = new Creator<PromotionalPictureModel>() {
        @Override
        public PromotionalPictureModel createFromParcel(Parcel in) {
            return new PromotionalPictureModel(in);
        }

        @Override
        public PromotionalPictureModel[] newArray(int size) {
            return new PromotionalPictureModel[size];
        }
    };

    /**
     * Parcelable enum written as its ordinal, so Banner travels as 0 and Tile as 1. Reordering or
     * inserting constants changes which constant a given int maps back to.
     */
    public enum PromotionalPictureType implements Parcelable {

        Banner,
        Tile;

        public static Parcelable.Creator<PromotionalPictureType> CREATOR = new Parcelable.Creator<PromotionalPictureType>() {

            public PromotionalPictureType createFromParcel(Parcel in) {
                // Indexes values() with the int it reads, so 1 yields Tile and any int outside
                // 0..1 throws ArrayIndexOutOfBoundsException instead of returning null.
                return PromotionalPictureType.values()[in.readInt()];
            }

            public PromotionalPictureType[] newArray(int size) {
                return new PromotionalPictureType[size];
            }
        };

        /**
         * Returns the constant's name, because toString is not overridden here, e.g. "Banner".
         */
        public String getPromotionalPictureTypeString() {
            return this.toString();
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }

        public int describeContents() {
            return 0;
        }
    }

    /**
     * Uses the same ordinal scheme over five constants: Catalog is 0 and Video is 4, so reading 3
     * yields Custom.
     */
    public enum LinkType implements Parcelable {
        Catalog,
        Item,
        Tag,
        Custom,
        Video;

        public static Parcelable.Creator<LinkType> CREATOR = new Parcelable.Creator<LinkType>() {

            public LinkType createFromParcel(Parcel in) {
                // An int outside 0..4 throws ArrayIndexOutOfBoundsException.
                return LinkType.values()[in.readInt()];
            }

            public LinkType[] newArray(int size) {
                return new LinkType[size];
            }
        };

        /**
         * Returns the bare constant name, e.g. "Item", since toString is not overridden.
         */
        public String getLinkTypeString() {
            return this.toString();
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }

        public int describeContents() {
            return 0;
        }
    }
}
