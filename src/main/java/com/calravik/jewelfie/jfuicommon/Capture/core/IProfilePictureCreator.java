/*
 * Contract for turning a captured picture group into a look at a requested resolution, reporting
 * through a listener, with cancellation of the pending request.
 */
package com.calravik.jewelfie.jfuicommon.Capture.core;

import com.calravik.jewelfie.jfnetworklib.model.IUserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.PictureResolution;

public interface IProfilePictureCreator<T extends IUserPictureGroup> {

	boolean saveProfilePicture(T lookProfileBitmaps, PictureResolution targetedPictureResolution, IProfilePictureCreatorCallbackListener callbackListener);

	boolean cancelCurrentRequest();

}
