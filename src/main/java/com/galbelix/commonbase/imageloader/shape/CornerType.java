package com.galbelix.commonbase.imageloader.shape;

/**
 * Which corners a rounded-corner request rounds.
 */
public enum CornerType {
    ALL
}
