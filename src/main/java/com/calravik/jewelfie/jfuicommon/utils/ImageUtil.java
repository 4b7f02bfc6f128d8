package com.calravik.jewelfie.jfuicommon.utils;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Bitmap helpers.
 */
public class ImageUtil {

    /**
     * @return the bitmap's pixels, uncompressed, row by row in the bitmap's own config
     */
    public static byte[] generateRawByteArrayFromBitmap(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }
}
