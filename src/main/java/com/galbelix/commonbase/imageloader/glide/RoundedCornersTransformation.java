/*
 * Applies one corner radius through Glide's TransformationUtils and ties equals, hashCode and the
 * disk cache key to the class name, radius and corner type, so Glide reuses cached output only for
 * the same radius and type.
 */
package com.galbelix.commonbase.imageloader.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.galbelix.commonbase.imageloader.shape.CornerType;

import java.security.MessageDigest;

/**
 * Rounds the corners that cornerType names with one radius in pixels.
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    private final int radius;
    private final CornerType cornerType;

    public RoundedCornersTransformation(int radius, CornerType cornerType) {
        this.radius = radius;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // CornerType.ALL is the only type: every corner gets the radius. A radius of 0 or less
        // leaves the bitmap square.
        return radius > 0 ? TransformationUtils.roundedCorners(pool, toTransform, radius) : toTransform;
    }

    @Override
    public boolean equals(Object o) {
        // Corner types are compared by identity, which holds for enum constants.
        return o instanceof RoundedCornersTransformation && ((RoundedCornersTransformation) o).radius == radius
                && ((RoundedCornersTransformation) o).cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        return (getClass().getName() + radius + cornerType).hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Uses the same string as hashCode, so memory identity and disk cache key change together;
        // e.g. radius 12 with ALL appends 12ALL to the class name.
        messageDigest.update((getClass().getName() + radius + cornerType).getBytes(CHARSET));
    }
}
