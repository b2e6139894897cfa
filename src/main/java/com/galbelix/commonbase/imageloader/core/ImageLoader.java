package com.galbelix.commonbase.imageloader.core;

import android.content.Context;

import com.galbelix.commonbase.imageloader.shape.ImageRequest;

/**
 * The image loader under the package one screen imports; requests go through
 * imageloader.loader.ImageLoader.
 */
public class ImageLoader {
    public static ImageRequest.Builder with(Context context) {
        return com.galbelix.commonbase.imageloader.loader.ImageLoader.newRequest(context);
    }
}
