/*
 * Carries one load-timing report and flattens it for upload. A caller builds the data class with
 * pname, hostname and pathname plus any measured timings, then calls toMap. toMap runs the
 * instance through Gson, so the keys come from the @SerializedName names rather than the Kotlin
 * property names. Timings that are never set stay 0, and type stays e2e.
 */
package com.galbelix.commonbase.statistics.elk

import android.util.ArrayMap
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.galbelix.commonbase.util.DeviceUtils
import com.xiaomi.bn.utils.coreutils.GsonUtils
import com.xiaomi.bn.utils.coreutils.NetworkUtils

/**
 * Defaults are evaluated each time an instance is built, so imei and app_name reflect the device
 * and network state at construction, not at upload. duration and video_duration (ms) are set by
 * video playback reports.
 */
data class ElkApiLoadData(
        @SerializedName("pname")   private var pname : String,
        @SerializedName("hostname")   private var hostname : String?,
        @SerializedName("pathname")   private var pathname : String?,
        @SerializedName("p_fcpt")   private var pFcpt  :Long = 0L,
        @SerializedName("p_ready")   private var pReady  :Long = 0L,
        @SerializedName("p_load")   private var pLoad  :Long = 0L,
        @SerializedName("p_firstbyte")   private var pFirstbyte  :Long = 0L,
        @SerializedName("p_res")   private var pRes  :Long = 0L,
        @SerializedName("api_time")   private var apiTime  :Long = 0L,
        @SerializedName("p_trans")   private var pTrans  :Long = 0L,
        @SerializedName("ext")   private var ext :String = "",
        @SerializedName("type")   private var type :String = "e2e",
        @SerializedName("imei")   private var imei  :String = DeviceUtils.getDeviceId(),
        @SerializedName("app_version")   private var appVersion  :String = "1.0.90",
        @SerializedName("app_name")   private var appName  :String = NetworkUtils.getNetworkTypeName(),
        @SerializedName("duration")   private var duration  :Long = 0L,
        @SerializedName("video_duration")   private var videoDuration  :Long = 0L
) {

    /**
     * Returns an ArrayMap at runtime, because that is the type Gson is told to build, and callers
     * can add entries to it. Each call serializes again, so the result shows the field values at
     * the time of the call rather than at construction.
     */
    fun toMap(): MutableMap<String, String> {
        // The JSON round trip turns each Long into a string value under its serialized key. For
        // example, a pLoad of 1200 is written as the number 1200 and read back as "p_load" to
        // "1200".
        return GsonUtils.fromJson<MutableMap<String,String>>(GsonUtils.toJson(this), object : TypeToken<ArrayMap<String,String?>>() {}.type)
    }

}
