/*
 * Describes one reported error. category, module and exceptionName are required. When the instance
 * is built it also records device model, SDK level, IMEI, the network type under message_id and
 * the current epoch millis as exception_time. Because url has a default but messageDetail after it
 * has none, callers must pass url positionally or name messageDetail. toMap turns the record into
 * string pairs keyed by the serialized names.
 */
package com.galbelix.commonbase.statistics.elk

import android.os.Build
import android.util.ArrayMap
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.galbelix.commonbase.util.DeviceUtils
import com.xiaomi.bn.utils.coreutils.GsonUtils
import com.xiaomi.bn.utils.coreutils.NetworkUtils

/**
 * Elk上报异常数据
 *
 */
data class ElkExceptionData
/**
 *
 * @param category  app | h5   应用类型
 * @param module    错误模块
 * @param exceptionName 错误名称
 * @param exceptionTrace 错误信息
 * @param url    出错页面
 */
(
        @SerializedName("category")   private var category : String,
        @SerializedName("module")   private var module : String,
        @SerializedName("exception_name")   private var exceptionName : String,
        @SerializedName("exception_trace")   private var exceptionTrace : String?,
        @SerializedName("url")   private var url : String = "un",
        @SerializedName("message_detail")   private var messageDetail : String?,
        @SerializedName("message_id")   private var messageId : String = NetworkUtils.getNetworkTypeName(),
        @SerializedName("model")   private var model  :String = Build.MODEL,
        @SerializedName("exception_time")   private var exceptionTime  :String = System.currentTimeMillis().toString(),

        @SerializedName("imei")   private var imei  :String = DeviceUtils.getDeviceId(),
        @SerializedName("apk_version")   private var apkVersion  :String = "1.0.90",
        @SerializedName("os_version")   private var osVersion  :String = Build.VERSION.SDK_INT.toString()
) {

    // The result is typed read-only here, unlike in the load record, but Gson still builds an
    // ArrayMap. Every field is already a String, so no number conversion takes place.
    fun toMap(): Map<String, String> {
        // Uses the same JSON round trip as the load record, so exceptionName ends up under
        // exception_name and exceptionTime under exception_time.
        return GsonUtils.fromJson<Map<String,String>>(GsonUtils.toJson(this), object : TypeToken<ArrayMap<String,String?>>() {}.type)
    }

}
