/*
 * Holds the data for one capture session: the user id, a name, the session id, bitmaps keyed by
 * PictureAngle, and whether the pictures belong under the JEWELFIE or LOOKS directory type. Every
 * field starts null and is set only through its setter. getImages returns the same map object that
 * was passed to setImages.
 */
package com.calravik.jewelfie.jfuicommon.Model;

import android.graphics.Bitmap;

import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;

import java.util.HashMap;

public class SessionUserPictureModel {

    public enum UserPictureDirectoryType{
        JEWELFIE, LOOKS
    }

    private String mUserId;
    private String mName;
    private String mSessionId;
    private HashMap<PictureAngle,Bitmap> images;
    private UserPictureDirectoryType mDirType;

    public UserPictureDirectoryType getmDirType() {
        return mDirType;
    }

    public void setmDirType(UserPictureDirectoryType mDirType) {
        this.mDirType = mDirType;
    }

    public HashMap<PictureAngle, Bitmap> getImages() {
        return images;
    }

    public void setImages(HashMap<PictureAngle, Bitmap> images) {
        this.images = images;
    }

    public String getmSessionId() {
        return mSessionId;
    }

    public void setmSessionId(String mSessionId) {
        this.mSessionId = mSessionId;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmUserId() {
        return mUserId;
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }
}
