/*
 * Gives looks handlers the current groups and a look's cached pictures by name; the offline
 * handler edits these returned lists in place.
 */
package com.calravik.jewelfie.jfuicommon.tryon;

import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;

import java.util.ArrayList;

public interface ILooksHandlerDataSourceInterface {
    ArrayList<UserPictureGroup> getUserPictureGroups();
    UserPictureGroup getDefaultUserPictureGroup();
    ArrayList<UserPictureModel> getCachedLooksInfo(String lookGroupName);
}
