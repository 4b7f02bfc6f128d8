/*
 * Picks a look creator by working mode: online mode yields an upload manager built from the model
 * name, and every other mode yields an offline creator.
 */
package com.calravik.jewelfie.jfuicommon.Capture.core;

import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;

public class LookCreatorFactory {

    public static IProfilePictureCreator getLookCreator(String modelName,AppWorkingMode appWorkingMode) {
        return appWorkingMode == AppWorkingMode.AppWorkingModeOnline ? new ProfilePictureUploadManger(modelName) : new OfflineLookCreator();
    }
}
