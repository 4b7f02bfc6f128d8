/*
 * Wraps a UserPictureGroup together with in-memory bitmaps, one per PictureAngle, behind the
 * IUserPictureGroup interface. The map is created on the first addBitmap call, so getBitmaps
 * returns null until a bitmap has been added.
 */
package com.calravik.jewelfie.jfuicommon.Model;

import android.graphics.Bitmap;

import com.calravik.jewelfie.jfnetworklib.model.IUserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;

import java.util.HashMap;

public class OfflineUserPictureGroup implements IUserPictureGroup {

    private UserPictureGroup mUserPicGroup;
    private HashMap<PictureAngle, Bitmap> mBitmaps;

    public OfflineUserPictureGroup(UserPictureGroup userPicGroup) {
        mUserPicGroup = userPicGroup;
    }

    public void addBitmap(PictureAngle pictureAngle, Bitmap bitmap) {
        if(mBitmaps == null) {
            mBitmaps = new HashMap<>();
        }

        // Adding a second bitmap for the same angle replaces the first one.
        mBitmaps.put(pictureAngle, bitmap);
    }

    public HashMap<PictureAngle, Bitmap> getBitmaps() {
        return mBitmaps;
    }

    public UserPictureGroup getmUserPicGroup() {
        return mUserPicGroup;
    }
}
