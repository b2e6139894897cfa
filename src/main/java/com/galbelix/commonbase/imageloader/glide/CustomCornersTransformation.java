/*
 * Rounds a bitmap's four corners with separate radii through Glide's TransformationUtils and makes
 * the four radii the transformation's identity: equals, hashCode and the disk cache key all come
 * from one key string, so instances with the same radii share cached results.
 */
package com.galbelix.commonbase.imageloader.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Rounds each corner with its own radius in pixels: top left, top right, bottom right, bottom left.
 */
public class CustomCornersTransformation extends BitmapTransformation {
    private final int topLeft;
    private final int topRight;
    private final int bottomRight;
    private final int bottomLeft;

    public CustomCornersTransformation(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, topLeft, topRight, bottomRight, bottomLeft);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomCornersTransformation && key().equals(((CustomCornersTransformation) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(key().getBytes(CHARSET));
    }

    private String key() {
        // The radii are appended comma-separated after the class name, e.g. radii 8, 8, 0, 0
        // append 8,8,0,0, so different radii give different keys.
        return getClass().getName() + topLeft + "," + topRight + "," + bottomRight + "," + bottomLeft;
    }
}
