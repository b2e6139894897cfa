/*
 * Each report is shaped into a string map or an ELK data object and handed to send, which builds
 * the LogApi call, subscribes on the io scheduler and drops errors. Exception-style reports
 * (errors, throwables, ANRs) all pass through reportCustomException, which appends the method ids
 * from the registered IdProvider. Start-up and IO timings go through sendApm, which adds type, app
 * version and device id as query values. uploadAppDump2 is the one call that returns its
 * Observable for the caller to subscribe to.
 */
package com.galbelix.commonbase.statistics

import com.galbelix.commonbase.analytics.ActionModel
import com.galbelix.commonbase.analytics.toMap
import com.galbelix.commonbase.apm.IOCanaryModel
import com.galbelix.commonbase.net.LogApi
import com.galbelix.commonbase.statistics.elk.ElkApiLoadData
import com.galbelix.commonbase.statistics.elk.ElkExceptionData
import com.galbelix.commonbase.account.AccountPrefs
import com.galbelix.commonbase.util.DeviceUtils
import com.xiaomi.bn.aop.okhttp.HttpEventData
import com.xiaomi.bn.utils.codec.Md5Utils
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.util.LinkedList

/**
 * Client of the log server (LogApi): API timings, user actions, exceptions, APM data and dump
 * files. Every report is sent on the io scheduler, and network errors are dropped.
 */
object StatisticsReporter {
    private const val APP_VERSION = "1.0.90"

    /** Supplies the ids of the methods that ran last, attached to ANR and exception reports. */
    interface IdProvider {
        /**
         * Read at report time by withMethodIds; its toString is what ends up in the report.
         */
        val ids: LinkedList<Int>
    }

    /**
     * Null until setIdProvider is called, and reports then carry no method ids.
     */
    private var idProvider: IdProvider? = null

    @JvmStatic
    fun setIdProvider(provider: IdProvider?) {
        idProvider = provider
    }

    @JvmStatic
    fun reportHttpEvent(data: HttpEventData) {
        val map = HashMap<String, String>()
        // Missing URL and exception become "", so every map value is a non-null string.
        map["url"] = data.url ?: ""
        map["failed"] = data.isFailed.toString()
        map["error"] = data.ex?.javaClass?.name ?: ""
        // The per-stage cost map is sent as one JSON text value.
        map["stages"] = JSONObject(data.eventCostTimeMap as Map<*, *>).toString()
        map["image"] = data.isImageRequest.toString()
        map["bytes"] = data.responseBytesRead.toString()
        map["type"] = "http"
        send { LogApi.create().recordEnd2End(map) }
    }

    @JvmStatic
    fun reportAction(action: ActionModel) {
        send { LogApi.create().recordAction(action.toMap()) }
    }

    @JvmStatic
    fun report(data: ElkApiLoadData) {
        send { LogApi.create().recordEnd2End(data.toMap()) }
    }

    @JvmStatic
    fun report(data: ElkExceptionData) {
        send { LogApi.create().uploadException(data.toMap()) }
    }

    @JvmStatic
    fun reportThrowableDetail(throwable: Throwable, tag: String, time: Long) {
        // Uses the throwable's class name as the event name and keeps the caller's timestamp.
        reportCustomException(tag, throwable.javaClass.name, stackTrace(throwable), "", throwable.message ?: "", time)
    }

    @JvmStatic
    fun reportError(throwable: Throwable, tag: String, name: String) {
        reportCustomException(tag, name, stackTrace(throwable), "", throwable.message ?: "", System.currentTimeMillis())
    }

    @JvmStatic
    fun reportCustomException(module: String, name: String?, trace: String?, url: String, detail: String, time: Long) {
        // Fills the defaults: a null name falls back to the module and an empty URL to "un". For
        // example, reportError(e, "net", "Timeout") yields module "net", name "Timeout", the full
        // printed stack trace and e.message (or "") as detail.
        val data = ElkExceptionData("app", module, name ?: module, trace, url.ifEmpty { "un" }, withMethodIds(detail),
                exceptionTime = time.toString())
        report(data)
    }

    @JvmStatic
    fun reportAnr(content: JSONObject?) {
        // The ANR content goes in the trace slot as JSON text, or as null when there is no
        // content.
        reportCustomException("anr", "ANR", content?.toString(), "", "", System.currentTimeMillis())
    }

    @JvmStatic
    fun reportStartUp(type: String, name: String, applicationCreate: Long, mainCost: Long, splashCost: Long,
                      totalCost: Long, isWarm: Boolean, scene: Int) {
        // The values stay typed (Long, Boolean, Int), unlike the string maps of the HTTP reports.
        val map = HashMap<String, Any>()
        map["name"] = name
        map["application_create"] = applicationCreate
        map["main_cost"] = mainCost
        map["splash_cost"] = splashCost
        map["total_cost"] = totalCost
        map["is_warm"] = isWarm
        map["scene"] = scene
        sendApm(type, map)
    }

    @JvmStatic
    fun reportIoCanary(model: IOCanaryModel) {
        val map = HashMap<String, Any>()
        map["path"] = model.path ?: ""
        map["size"] = model.size
        map["cost"] = model.cost
        map["op_cnt"] = model.opCnt
        map["buffer"] = model.buffer
        map["op_type"] = model.opType
        map["thread"] = model.thread ?: ""
        map["stack"] = model.stack ?: ""
        sendApm("Trace_IO", map)
    }

    /** A web page that was served from the offline package. */
    @JvmStatic
    fun reportOfflineCache(url: String?) {
        // A null url is parsed as an empty string, so the host and path reported come from
        // Uri.parse of "".
        val uri = android.net.Uri.parse(url ?: "")
        report(ElkApiLoadData("offline_cache", uri.host, uri.path, type = "offline_cache"))
    }

    /**
     * Uploads a zipped dump with its md5, the device and user ids, and "module/event" as module.
     * The result is the server's raw answer; errors reach the subscriber.
     */
    @JvmStatic
    fun uploadAppDump2(file: File, event: String, module: String): Observable<String> {
        // The file is only read when the request body is written, which happens once the caller
        // subscribes.
        val body = RequestBody.create(MediaType.parse("application/zip"), file)
        // A null md5 is sent as "". The last argument is the module alone when event is empty,
        // otherwise e.g. "player/crash" for module "player" and event "crash".
        return LogApi.create().uploadAppDump(body, APP_VERSION, System.currentTimeMillis(),
                Md5Utils.getFileMd5(file) ?: "", DeviceUtils.getDeviceInfo(), DeviceUtils.getDeviceId(),
                AccountPrefs.getUserId(), if (event.isEmpty()) module else "$module/$event")
    }

    private fun sendApm(type: String, map: Map<String, Any>) {
        // The payload map is sent as the body, and these values as the query.
        val query = HashMap<String, Any>()
        query["type"] = type
        query["app_version"] = APP_VERSION
        query["imei"] = DeviceUtils.getDeviceId()
        send { LogApi.create().uploadStartUpData(map, query) }
    }

    private fun withMethodIds(detail: String): String {
        val ids = idProvider?.ids
        // For ids 3 then 7 the detail becomes "detail\nmethods: [3, 7]". A missing provider or an
        // empty list leaves the detail as it is.
        return if (ids.isNullOrEmpty()) detail else "$detail\nmethods: $ids"
    }

    private fun stackTrace(throwable: Throwable): String {
        val writer = StringWriter()
        throwable.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }

    private fun send(request: () -> Observable<String>) {
        try {
            // The error consumer keeps RxJava from raising an undelivered-error crash for failed
            // requests.
            request().subscribeOn(Schedulers.io()).subscribe(Consumer { }, Consumer { it.printStackTrace() })
        } catch (e: Exception) {
            // Catches exceptions thrown while building the call, which happens on the caller's
            // thread before any scheduling.
            e.printStackTrace()
        }
    }
}
