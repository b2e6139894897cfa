package com.galbelix.commonbase.util.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Glide transformation that center-crops to the target size and can shift the crop by offsetX or
 * offsetY. offsetX applies only when the source is wider, offsetY only when it is taller.
 */
class CenterCropWithOffset(
    private var offsetY: Float = 0f
    , private var offsetX :Float = 0f

) : BitmapTransformation() {

    private val transformId = "com.galbelix.commonbase.util.glide_transformation.CenterCropWithOffset"

    // 实现equals和hashCode方法，用于区别不同的transformation
    override fun equals(obj: Any?): Boolean {
        // Instances are equal only when offsetY and offsetX match. This matches hashCode, which
        // uses the fixed id and both offsets.
        return obj is CenterCropWithOffset && obj.offsetY == offsetY && obj.offsetX == offsetX
    }

    override fun hashCode(): Int {
        return 31 * (31 * transformId.hashCode() + offsetY.hashCode()) + offsetX.hashCode()
    }

    // 表示使用该特定的transformation产生的item在磁盘缓存中进行区分，请确保 id 的唯一性
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The shared id bytes and both offsets go into the disk cache key, so the offsets change
        // the key.
        messageDigest.update(idBytes)
        messageDigest.update(ByteBuffer.allocate(8).putFloat(offsetY).putFloat(offsetX).array())
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, width: Int, height: Int): Bitmap {
        return cropWithOffset(pool, toTransform, width, height)
    }


    private fun cropWithOffset(pool: BitmapPool, source: Bitmap, width: Int, height: Int): Bitmap {
        // Within 1 px in both dimensions the source is returned as is, and no pooled bitmap is
        // taken.
        if (Math.abs(source.width - width) <= 1 && Math.abs(source.height - height) <= 1) {
            return source
        }
        val exactDrawMatrix = Matrix()
        val scale: Float
        var dx: Float
        var dy: Float

        // 偏移量只在居中后图片边缘仍未超出目标区域时生效
        if (source.width * height > width * source.height) {
            scale = height / source.height.toFloat()
            // Source 200x100 into 100x100 gives scale 1 and dx -50. With offsetX 20, dx becomes
            // -30. With offsetX 60, the sum -50+60+0.5 is above 0, so the offset is dropped.
            dx = (width - source.width * scale) * 0.5f
            dx += if (dx + offsetX + 0.5f > 0 || dx - offsetX + 0.5f > 0) 0F else offsetX

            dy = 0f
        } else {
            scale = width / source.width.toFloat()
            dy = (height - source.height * scale) * 0.5f

            // Same rule on the vertical axis. The offset is kept only while the shifted image
            // still covers both the target's top and bottom.
            dy += if (dy + offsetY + 0.5f > 0 || dy - offsetY + 0.5f > 0) 0F else offsetY

            dx = 0f
        }

        exactDrawMatrix.setScale(scale, scale)

        // Round the offsets to the nearest ints to match anti-aliasing rules.
        exactDrawMatrix.postTranslate((dx + 0.5f).toInt().toFloat(), (dy + 0.5f).toInt().toFloat())

        val toReuse =
            pool.get(width, height, getNonNullConfig2(source))
        // Copies the source's alpha flag to the pooled bitmap, so transparent sources stay
        // transparent.
        TransformationUtils.setAlpha(source, toReuse)

        drawWithMatrix(source, toReuse, exactDrawMatrix)
        return toReuse
    }

    //获取Bitmap.Config
    private fun getNonNullConfig2(bitmap: Bitmap): Bitmap.Config {
        // Bitmap.config can be null. Falling back to ARGB_8888 gives pool.get a usable config.
        return bitmap.config ?: Bitmap.Config.ARGB_8888
    }

    private fun drawWithMatrix(source: Bitmap, target: Bitmap, mtx: Matrix) {

        // The lock and paint are top-level, so draws from every instance and thread are serialized
        // on one lock.
        bitmapLock.lock()
        try {
            //Bitmap转为Canvas并绘制
            val canvas = Canvas(target)
            canvas.drawBitmap(source, mtx, paint)
            //清空Canvas
            canvas.setBitmap(null)
        } finally {
            bitmapLock.unlock()
        }
    }
}
