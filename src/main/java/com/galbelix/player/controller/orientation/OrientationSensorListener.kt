/*
 * Turns gravity sensor readings into a screen angle and sorts the angle into one of four
 * orientation buckets. When the bucket changes and system auto-rotate is on, it posts the matching
 * code to OrientationHandler. While the activity's requested orientation is sensor-driven, each
 * event instead pins the activity to the display's current rotation. release drops the handler and
 * activity, so later messages go nowhere.
 */
package com.galbelix.player.controller.orientation

import android.app.Activity
import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.provider.Settings
import com.xiaomi.bn.utils.coreutils.ApplicationStatus
import kotlin.math.atan2
import kotlin.math.roundToInt

class OrientationSensorListener(handler: OrientationHandler) : SensorEventListener {
    private var currentOrientation = -1
    private var handler: OrientationHandler? = null
    private var requestedOrientation = 0
    private var screenAngle = 0
    private var activity: Activity? = null

    init {
        this.handler = handler
        this.activity = handler.getActivity()
    }

    override fun onSensorChanged(event: SensorEvent) {
        val orientation: Int = activity!!.getRequestedOrientation()
        // While the activity follows the sensor, pin it to the current display rotation
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            // Display rotations 0, 1, 2 and 3 map to codes 4, 3, 2 and 1, which are portrait,
            // landscape, reverse portrait and reverse landscape.
            when (activity!!.getWindowManager().getDefaultDisplay().getRotation()) {
                0 -> handler?.obtainMessage(4)?.sendToTarget()
                1 -> handler?.obtainMessage(3)?.sendToTarget()
                2 -> handler?.obtainMessage(2)?.sendToTarget()
                3 -> handler?.obtainMessage(1)?.sendToTarget()
            }
            return
        }
        if (event.sensor == null) {
            return
        }
        val values: FloatArray = event.values
        val axisX = values[0] * -1.0f
        val axisY = values[1] * -1.0f
        val axisZ = values[2] * -1.0f
        // Stays -1 when the device lies too flat to tell its orientation
        var screenAngle = -1
        // Requires the in-plane component to be at least half the size of the Z component, since
        // x² + y² must be at least z² / 4.
        if (axisX * axisX + axisY * axisY >= 1.0f / 4.0f * (axisZ * axisZ)) {
            // The atan2 result in radians is converted to degrees. For example, axisX 9.8 and
            // axisY 0 give atan2 0, so the angle is 90. With axisX -9.8 the angle is 90 - 180 =
            // -90, which the loops below normalise to 270.
            val angle = 90 - (
                atan2(
                    -axisY.toDouble(),
                    axisX.toDouble()
                ).toFloat() * 57.29578f
                ).roundToInt()
            screenAngle = angle
            while (screenAngle >= 360) {
                screenAngle -= 360
            }
            while (screenAngle < 0) {
                screenAngle += 360
            }
        }
        this.requestedOrientation = orientation
        this.screenAngle = screenAngle
        updateOrientationBucket(screenAngle)
    }

    // Buckets use the same codes as the messages understood by OrientationHandler
    private fun updateOrientationBucket(screenAngle: Int) {
        val prev = this.currentOrientation
        // The ranges are 60 to 120 for 1, 151 to 209 for 2, 241 to 299 for 3, and 331 to 359 or 1
        // to 29 for 4. Angles in the gaps between them, including 0 and the flat value -1, keep
        // the previous bucket, so angles between buckets send nothing.
        currentOrientation = if (60 > screenAngle || 120 < screenAngle) {
            if (151 > screenAngle || 209 < screenAngle) {
                if (241 > screenAngle || 299 < screenAngle) {
                    if (331 > screenAngle || 359 < screenAngle) {
                        if (1 > screenAngle || 29 < screenAngle) {
                            prev
                        } else {
                            4
                        }
                    } else {
                        4
                    }
                } else {
                    3
                }
            } else {
                2
            }
        } else {
            1
        }
        // Because the bucket starts at -1, the first in-range angle always sends a notification.
        if (prev != currentOrientation) {
            notifyOrientation(this.requestedOrientation, screenAngle)
        }
    }

    private fun notifyOrientation(orientation: Int, angle: Int) {
        if (isAutoRotateOff()) {
            return
        }
        // Each target is skipped when the activity already requests it, compared with the
        // ActivityInfo values 1 for portrait, 0 for landscape, 9 for reverse portrait and 8 for
        // reverse landscape.
        if (60 > angle || 120 < angle) {
            if (151 > angle || 209 < angle) {
                if (241 > angle || 299 < angle) {
                    if ((331 <= angle && 359 >= angle || 1 <= angle && 29 >= angle) && orientation != 1) {
                        handler?.obtainMessage(4)?.sendToTarget()
                    }
                } else if (orientation != 0) {
                    handler?.obtainMessage(3)?.sendToTarget()
                }
            } else if (orientation != 9) {
                handler?.obtainMessage(2)?.sendToTarget()
            }
        } else if (orientation != 8) {
            handler?.obtainMessage(1)?.sendToTarget()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    private fun isAutoRotateOff(): Boolean {
        // A missing setting is read as 0, so it counts as auto-rotate off.
        return Settings.System.getInt(
            ApplicationStatus.getApplicationContext().getContentResolver(),
            "accelerometer_rotation",
            0
        ) == 0
    }

    fun release() {
        handler = null
        activity = null
    }
}
