/*
 * Single shared Observable that broadcasts user picture changes. A front-angle picture update
 * first saves its thumbnail URL as the stored profile URL, then both notify methods pass the
 * picture model to every registered observer.
 */
package com.calravik.jewelfie.util;

import com.calravik.jewelfie.database.databasemodels.UserDao;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;

import java.util.Observable;

public class UserProfilePuctureManager extends Observable {

    private static UserProfilePuctureManager userDataManager;

    private UserProfilePuctureManager() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized UserProfilePuctureManager getInstance() {
        if (userDataManager == null) {
            userDataManager = new UserProfilePuctureManager();
        }
        return userDataManager;
    }

    public synchronized void notifyUserProfilePictureUpdated(UserPictureModel userPictureModel) {
        // Only the front angle changes the stored profile URL; other angles just notify.
        if (userPictureModel.getAngle() == PictureAngle.Front) {
            UserDao userDao = new UserDao();
            userDao.updateUserProfileUrl(userPictureModel.getThumbnailUrl());
        }
        // Observable ignores notifyObservers unless setChanged was called first.
        setChanged();
        notifyObservers(userPictureModel);
    }

    public void noitifyUserProfileMetaDataChanged(UserPictureModel object) {
        setChanged();
        notifyObservers(object);
    }
}
