/*
 * Shares the crop transformation's key bytes, a lock that serializes its bitmap drawing, and one
 * filtering, dithering paint used for every draw.
 */
package com.galbelix.commonbase.util.transform

import android.graphics.Paint

import com.bumptech.glide.load.Key

import java.util.concurrent.locks.ReentrantLock

//id:标记transform,
private var idString: String =
    "com.galbelix.commonbase.util.glide_transformation.CenterCropWithOffset"
val idBytes = idString.toByteArray(Key.CHARSET)

//Mutex guarding bitmap drawing
val bitmapLock = ReentrantLock()

//抗锯齿
val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
