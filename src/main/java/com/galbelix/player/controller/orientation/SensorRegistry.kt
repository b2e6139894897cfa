/*
 * Attaches a listener to the device's gravity sensor at UI rate and detaches it again. On a device
 * without that sensor, register does nothing and reports no failure.
 */
package com.galbelix.player.controller.orientation

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager

object SensorRegistry {
    fun register(context: Context, listener: SensorEventListener) {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        val gravitySensor = sensorManager?.getDefaultSensor(Sensor.TYPE_GRAVITY)
        if (gravitySensor != null) {
            sensorManager!!.registerListener(
                listener,
                gravitySensor,
                SensorManager.SENSOR_DELAY_UI
            )
        }
    }

    fun unregister(context: Context, listener: SensorEventListener) {
        val sensorManager: SensorManager? =
            context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        // An OrientationSensorListener drops its handler and activity before it is removed from
        // every sensor it listens to.
        if (listener is OrientationSensorListener) {
            listener.release()
        }
        sensorManager?.unregisterListener(listener)
    }
}
