/*
 * File helpers for per-type cache directories kept under the app's files directory. One builds the
 * directory path for a type, one removes a single URL's cached entries, and one removes a whole
 * type directory. Matching against directory names ignores case, and each delete method returns a
 * flag from the last delete it performed.
 */
package com.calravik.jewelfiesales.imagecaching;

import android.content.Context;

import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public final class PicassoUtil {

    /**
     * Only builds the path; nothing is created on disk.
     */
    public static File createFileForPicassoCacheType (Context context, PicassoFactory.IPicassoCacheDirectory type) throws IOException{
        return new File(context.getFilesDir(), type.getCacheDirectoryName());
    }

    public static boolean deleteCache(Context context, final String url,  final PicassoFactory.IPicassoCacheDirectory cacheType) {
        // Evicts the URL from this type's Picasso memory cache before touching disk, creating that
        // type's Picasso object first if none exists yet.
        PicassoFactory.getInstance().getPicassoObjectForType(context, cacheType).invalidate(url);
        boolean isDeleted = false;
        File[] files = context.getFilesDir().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return cacheType.getCacheDirectoryName().equalsIgnoreCase(filename);
            }
        });
        // Only the first directory whose name matches is searched.
        if (files.length > 0) {
            // Cache entries are stored as md5(url) with ".0" and ".1" suffixes
            File[] deleteList = files[0].listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.equalsIgnoreCase(Util.md5Hex(url) + ".0") ||
                            filename.equalsIgnoreCase(Util.md5Hex(url) + ".1");
                }
            });
            // The result reflects only the last file deleted: if ".0" is removed but ".1" is not,
            // false is returned, and no matching files also gives false.
            for (File file : deleteList) {
                isDeleted = file.delete();
            }
        }
        return isDeleted;
    }

    /**
     * Deletes each matching type directory: its direct children first, then the directory itself.
     */
    public static boolean deleteCacheDir(Context context, final PicassoFactory.IPicassoCacheDirectory cacheType) {
        boolean isDeleted = false;
        File[] files = context.getFilesDir().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return cacheType.getCacheDirectoryName().equalsIgnoreCase(filename);
            }
        });
        if (files.length > 0) {
            for (File file : files) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        // Child results are not checked; since File.delete removes only empty
                        // directories, a child subdirectory with contents stays, and then the
                        // parent delete returns false.
                        child.delete();
                    }
                }
                // With several matches, only the last directory's delete result is returned.
                isDeleted = file.delete();
            }
        }
        return isDeleted;
    }
}
