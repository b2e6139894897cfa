/*
 * Turns an event into a flat string map for reporting, after first folding the OS version and
 * device model into elementEx as JSON.
 */
package com.galbelix.commonbase.analytics

import android.os.Build
import android.util.ArrayMap
import com.google.gson.reflect.TypeToken
import com.xiaomi.bn.utils.coreutils.GsonUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Mutates the receiver. A second call reparses the now-JSON elementEx and overwrites the same two
 * keys instead of nesting them under oriEx.
 */
fun ActionModel.toMap(): Map<String, String> {
    appendDeviceInfo()
    val json = GsonUtils.toJson(this)
    return GsonUtils.fromJson(json, object : TypeToken<ArrayMap<String, String>?>() {}.type)
}


/**
 * Adds the OS version and device model to elementEx; a value that is not JSON is kept under "oriEx".
 */
private fun ActionModel.appendDeviceInfo() {
    var careSE = false
    var jsonObject: JSONObject? = null
    if (this.elementEx != "un") {
        try {
            jsonObject = JSONObject(this.elementEx)
        } catch (e: JSONException) {
            careSE = true
        }
    }
    if (jsonObject == null) {
        jsonObject = JSONObject()
    }
    try {
        if (careSE) {
            // For example, an elementEx of "click" becomes a JSON object with oriEx "click" plus
            // the two device keys.
            jsonObject.put("oriEx", this.elementEx)
        }
        with(jsonObject) {
            put("os_version", Build.VERSION.SDK_INT.toString())
            put("model", Build.MODEL)
        }

        this.elementEx = jsonObject.toString()

    } catch (e: JSONException) {
    }
}
