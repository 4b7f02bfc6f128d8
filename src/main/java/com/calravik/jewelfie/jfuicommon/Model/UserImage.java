/*
 * Groups strings keyed by PictureAngle with a name and a UserTagModel. The constructor sets all
 * three, and each can be replaced through its setter. The map is stored as given, so changes made
 * through the map returned by getImageMap show up in this object.
 */
package com.calravik.jewelfie.jfuicommon.Model;

import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.UserTagModel;

import java.util.HashMap;

public class UserImage {
    private HashMap<PictureAngle,String> imageMap;
    private String name;
    private UserTagModel mTagModel;

    public UserTagModel getmTagModel() {
        return mTagModel;
    }

    public void setmTagModel(UserTagModel mTagModel) {
        this.mTagModel = mTagModel;
    }

    public UserImage(HashMap<PictureAngle, String> imageMap, String name, UserTagModel tagModel) {
        this.imageMap = imageMap;
        this.name = name;
        mTagModel = tagModel;
    }

    public HashMap<PictureAngle, String> getImageMap() {
        return imageMap;
    }

    public void setImageMap(HashMap<PictureAngle, String> imageMap) {
        this.imageMap = imageMap;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
