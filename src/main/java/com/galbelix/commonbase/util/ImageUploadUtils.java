package com.galbelix.commonbase.util;

import android.graphics.Bitmap;

import java.io.File;

/**
 * The image helpers under the name the avatar upload uses; ImageUtils does the work.
 */
public class ImageUploadUtils {
    public static Bitmap decodeSampledBitmap(String path) {
        return ImageUtils.decodeSampledBitmap(path);
    }

    public static File compressImage(Bitmap bitmap, String fallbackPath, String outputPath, int maxSize) {
        return ImageUtils.compressImage(bitmap, fallbackPath, outputPath, maxSize);
    }
}
