/*
 * Maps a video's width and height to an orientation code, 2 for portrait and 1 otherwise.
 */
package com.velberix.island.feed.export

object OrientationHelper {

    /**
     * 计算视频方向：1 横屏 2 竖屏，宽高无效时为 1
     */
    fun calculateOrientation(width: Int, height: Int): Int {
        // For example, 720x1280 gives a ratio of 0.5625 and returns 2, a square frame also returns
        // 2, and 1280x720 or 0x0 returns 1.
        if (width > 0 && height > 0 && !(width.toFloat() / height > 1f)) {
            return 2
        }
        return 1
    }

}
