package com.calravik.jewelfie.jfuicommon.Capture.Util;

import android.hardware.Camera;

import java.util.List;

/**
 * Camera look-ups for the capture screen (android.hardware.Camera).
 */
public class CameraUtil {

    /**
     * Id of the first camera facing the given way (Camera.CameraInfo.CAMERA_FACING_BACK or
     * CAMERA_FACING_FRONT), or -1 when there is none.
     */
    public static int getCameraId(int cameraFacing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == cameraFacing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when a camera faces the given way and takes pictures of at least minWidth x minHeight.
     * The camera is opened to read its sizes, so this must not run while it is in use.
     */
    public static boolean isCameraSupportedForCameraId(int cameraFacing, int minWidth, int minHeight) {
        int cameraId = getCameraId(cameraFacing);
        if (cameraId < 0) {
            return false;
        }
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
            return getLargestPictureSize(camera.getParameters(), minWidth, minHeight) != null;
        } catch (RuntimeException e) {
            // the camera is busy or broken
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    /**
     * The largest supported picture size of at least minWidth x minHeight (either way round), or
     * null.
     */
    public static Camera.Size getLargestPictureSize(Camera.Parameters parameters, int minWidth, int minHeight) {
        Camera.Size largest = null;
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                boolean bigEnough = Math.max(size.width, size.height) >= Math.max(minWidth, minHeight)
                        && Math.min(size.width, size.height) >= Math.min(minWidth, minHeight);
                if (bigEnough && (largest == null || size.width * size.height > largest.width * largest.height)) {
                    largest = size;
                }
            }
        }
        return largest;
    }
}
