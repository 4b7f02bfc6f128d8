package com.calravik.jewelfie.ui.activities;

/**
 * Told when a picture to share has been saved to the app's files.
 */
public interface ImageDownloadCompleteListener {

    /**
     * @param fileName the saved file's name, without ".jpg"
     */
    void downloadedFiles(String fileName);
}
