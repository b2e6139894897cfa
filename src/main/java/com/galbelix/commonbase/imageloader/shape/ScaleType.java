package com.galbelix.commonbase.imageloader.shape;

/**
 * How an ImageRequest scales the image into its target; NONE leaves it unscaled.
 */
public enum ScaleType {
    CENTER_CROP,
    FIT_CENTER,
    CENTER_INSIDE,
    NONE
}
