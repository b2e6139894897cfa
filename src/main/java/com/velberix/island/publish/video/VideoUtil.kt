/*
 * Reads video metadata with MediaMetadataRetriever. It gives the displayed width and height,
 * swapped for a rotation of 90 or 270, and a frame at a time given in milliseconds. Each call
 * creates its own retriever and releases it in finally. Each call returns null for a null or empty
 * path or when any exception is thrown.
 */
package com.velberix.island.publish.video

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

/**
 * 视频相关util
 */

object VideoUtil {
    fun getVideoSize(videoPath : String?) : IntArray? {

        if (videoPath.isNullOrEmpty()) {
            return null
        }

        var size: IntArray? = null

        val mmr = MediaMetadataRetriever()

        try {

            mmr.setDataSource(videoPath);

            // Missing metadata gives 0, while a non-numeric value throws NumberFormatException,
            // which is caught below. For example, a 1920x1080 video with rotation "90" yields
            // [1080, 1920].
            val width: Int = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0

            val height: Int = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0

            val mediaMetadataRetriever = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)

           // a rotated video reports its size before rotation, so swap width and height
           when (mediaMetadataRetriever) {
               "90", "270" -> size = intArrayOf(height, width)

               else -> size = intArrayOf(width, height)
           }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mmr.release()
        }
        // Still null if setDataSource or parsing threw before size was assigned.
        return size
    }

    /**
     * 获取视频指定时间的帧画面
     */

    fun getFrameAtTime(videoPath: String?, mills : Long) :Bitmap? {
        if (videoPath.isNullOrEmpty()) {
            return null
        }

        val mmr = MediaMetadataRetriever()

        try {

            mmr.setDataSource(videoPath)

            // The retriever expects microseconds, so 2500 ms becomes 2,500,000; the finally block
            // still releases the retriever after this return.
            return mmr.getFrameAtTime(mills * 1000)

        } catch (e: Exception) {

            e.printStackTrace()
        } finally {

            mmr.release()
        }
        return null
    }
}
