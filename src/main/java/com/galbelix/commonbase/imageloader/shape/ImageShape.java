package com.galbelix.commonbase.imageloader.shape;

/**
 * Outline shape a stroke is drawn in.
 */
public enum ImageShape {
    CIRCLE,
    ROUND_CORNER,
    RECTANGLE
}
