/*
 * A named group of user pictures with a thumbnail URL, a default flag, and two more flags for
 * offline creation and model look. equals and hashCode use only the name, so two groups with the
 * same name are equal. getUserPictureGroupCopy copies the name, thumbnail URL and default flag,
 * but not the offline or model-look flags, which stay false in the copy. isLocallyCreated decides
 * where a group came from by looking for a web scheme in its thumbnail URL.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

public class UserPictureGroup implements IUserPictureGroup{

    @SerializedName("Name")
    private String name;

    @SerializedName("ThumbnailUrl")
    private String thumbnailUrl;

    /**
     * Has no SerializedName, so Gson reads and writes it under the field name.
     */
    private boolean isCreatedOffline = false;

    @SerializedName("IsDefault")
    private boolean isDefault;

    private boolean isModelLook;

    public String getName() {
        return name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isCreatedOffline() {
        return isCreatedOffline;
    }

    public void setCreatedOffline(boolean isCreatedOffline) {
        this.isCreatedOffline = isCreatedOffline;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserPictureGroup userPictureGroup = (UserPictureGroup) o;

        // Null names count as equal to each other, and the getClass check means a subclass
        // instance is never equal to this class.
        return name != null ? name.equals(userPictureGroup.name) : userPictureGroup.name == null;

    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }


    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public UserPictureGroup getUserPictureGroupCopy() {
        // The copy is equal to the original under equals, because the names match.
        UserPictureGroup userPictureGroup = new UserPictureGroup();
        userPictureGroup.name = name;
        userPictureGroup.thumbnailUrl = thumbnailUrl;
        userPictureGroup.isDefault = isDefault;
        return userPictureGroup;
    }

    public boolean isModelLook() {
        return isModelLook;
    }

    public void setIsModelLook(boolean isModelLook) {
        this.isModelLook = isModelLook;
    }

    // A group whose thumbnail is not a web URL was created on the device
    public boolean isLocallyCreated () {
        return !(thumbnailUrl.contains("http://") || thumbnailUrl.contains("https://"));
    }
}
