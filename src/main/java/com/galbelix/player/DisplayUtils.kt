/*
 * Returns the screen aspect ratio: display width pixels divided by display height pixels.
 */
package com.galbelix.player

import android.content.Context

object DisplayUtils {

    /**
     * 获取屏幕宽高比
     */
    fun getAspectRatio(context: Context): Float {
        return context.resources.displayMetrics.widthPixels.toFloat() / context.resources.displayMetrics.heightPixels
    }

}
