/*
 * Builds paths inside the app's internal files directory, taken from the JFNetworkLibManager
 * context, for a branding logo image and a certificates folder; nothing here creates the
 * certificates folder.
 */
package com.calravik.jewelfie.jfnetworklib;

import java.io.File;

public class FilePathGenerator {
    /**
     * The leading slash is required because getAbsolutePath returns the directory without a
     * trailing separator.
     */
    private static final String FILE_NAME = "/branding_logo.png";
    private static final String CERTIFICATE_FOLDER_NAME = "/Certificates";

    public static String filePathGenerator() {
        return JFNetworkLibManager.getInstance().getContext().getFilesDir().getAbsolutePath() +
                FILE_NAME;
    }

    /**
     * Same path as filePathGenerator. When nothing exists there, the parent directory is created
     * and the result ignored.
     */
    public static File getFileForBraddingLogo() {
        File logoFile = new File(JFNetworkLibManager.getInstance().getContext().getFilesDir().getAbsolutePath() +
                FILE_NAME);
        if( ! logoFile.exists()){
            logoFile.getParentFile().mkdirs();
        }
        return logoFile;
    }

    public static String getCertificateDataFolderPath() {
        return JFNetworkLibManager.getInstance().getContext().getFilesDir().getAbsolutePath() +
                CERTIFICATE_FOLDER_NAME;
    }

}
