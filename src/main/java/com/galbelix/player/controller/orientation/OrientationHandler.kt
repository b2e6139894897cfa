package com.galbelix.player.controller.orientation

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Applies orientation requests on the main thread. Message codes 1 to 4 set reverse landscape,
 * reverse portrait, landscape and portrait, while any other code or a null activity does nothing.
 */
class OrientationHandler(activity: Activity?) : Handler(Looper.getMainLooper()) {
    private var activity: Activity? = activity

    /**
     * Lets OrientationSensorListener read the same activity it sends requests for.
     */
    fun getActivity(): Activity? {
        return activity
    }

    override fun handleMessage(message: Message) {
        when (message.what) {
            1 -> activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            2 -> activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            3 -> activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            4 -> activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else -> {
            }
        }
    }
}
