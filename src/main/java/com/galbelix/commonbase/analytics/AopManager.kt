/*
 * Connects an auto-tracking layer to the app's statistics reporting, filtering its HTTP events,
 * click events, caught exceptions and activity focus changes through sampling rules taken from a
 * stored monitoring config. init registers three hooks: an HTTP call listener, an IAutoTrackApi
 * implementation and an activity lifecycle listener. These hooks all read the shared config, the
 * activityStates map and maxContentLength. Config is set only by reloadConfig, so until that runs
 * every rule check sees null and falls back to its default. Every method brackets its work with
 * AppMethodBeat.i/o using one id, and each exit path must call o with the same id it passed to i.
 */
package com.galbelix.commonbase.analytics

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.google.gson.JsonParseException
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.dns.DnsManager
import com.galbelix.commonbase.dns.cache.DnsCache
import com.galbelix.commonbase.statistics.StatisticsReporter
import com.galbelix.commonbase.util.AppEnvUtil
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.aop.AopAutoTrackHelper
import com.xiaomi.bn.aop.AopGlobalConfig
import com.xiaomi.bn.aop.activity.ActivityRecord
import com.xiaomi.bn.aop.hook.HookActivityException
import com.xiaomi.bn.aop.okhttp.AbsCallEventListener
import com.xiaomi.bn.aop.okhttp.HttpEventData
import com.xiaomi.bn.aop.track.IAutoTrackApi
import com.xiaomi.bn.utils.coreutils.AppContext
import com.xiaomi.bn.utils.coreutils.GsonUtils
import com.xiaomi.bn.utils.coreutils.NetworkUtils
import com.xiaomi.bn.utils.logger.Logger
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.Collections
import java.util.HashMap
import java.util.Random
import java.util.concurrent.ConcurrentHashMap

/**
 * Aop统计管理工具
 */
object AopManager {
    /**
     * Read by every PatchProxy.proxy call below; when a patch is installed and supports a method,
     * that method returns early with the proxy's result instead of running its own body.
     */
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * Null until reloadConfig parses the stored config; all filters treat null as "no rule", which
     * mostly means report.
     */
    private var config: MonitorConfig? = null

    /**
     * Request URLs containing any of these hosts get a failure log in reportHttpError; the match
     * is a plain substring test on the whole URL.
     */
    private val failureHosts: List<String> = Collections.unmodifiableList(
            listOf("main.service.example", "test.service.example", "staging.service.example"))

    /**
     * Posts start-up measurement to the main looper so the cost is taken after the work already
     * queued there has run.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keyed by the activity's hashCode as a string; true means the lifecycle listener last saw
     * action 1 for it, and false means a later action 4, 5 or 6 or a lost window focus.
     */
    private val activityStates = ConcurrentHashMap<String, Boolean>()

    /**
     * Upper bound on the length of a click's element content; 5 unless the config read during
     * registerAutoTrackApi gives another value.
     */
    private var maxContentLength = 5

    /**
     * Turns on debug flags and logging only in debug builds, then installs the three hooks; config
     * is not loaded here, so reloadConfig must run first if the registered content length is to
     * come from config.
     */
    fun init() {
        AppMethodBeat.i(17210)
        if (PatchProxy.proxy(arrayOfNulls(0), this, changeQuickRedirect, false, 4627, arrayOfNulls(0), Void.TYPE).isSupported) {
            AppMethodBeat.o(17210)
            return
        }
        // A single flag drives both debug behaviour and logging of the AOP layer.
        val isDebugMode = AppEnvUtil.isDebugMode()
        AopGlobalConfig.setDebugEnabled(isDebugMode)
        AopGlobalConfig.setLogEnabled(isDebugMode)

        registerCallListener()
        registerAutoTrackApi()
        registerActivityListener()
        AppMethodBeat.o(17210)
    }

    /**
     * Replaces config in place; the hooks read it on each event, so new rules take effect at once,
     * but maxContentLength is not re-read here.
     */
    fun reloadConfig() {
        AppMethodBeat.i(17211)
        if (PatchProxy.proxy(arrayOfNulls(0), this, changeQuickRedirect, false, 4628, arrayOfNulls(0), Void.TYPE).isSupported) {
            AppMethodBeat.o(17211)
            return
        }
        loadConfig()
        AppMethodBeat.o(17211)
    }

    /**
     * 网络请求监听
     */
    private fun registerCallListener() {
        AppMethodBeat.i(17212)
        if (PatchProxy.proxy(arrayOfNulls(0), this, changeQuickRedirect, false, 4629, arrayOfNulls(0), Void.TYPE).isSupported) {
            AppMethodBeat.o(17212)
            return
        }
        // Called when an HTTP call finishes; first checks for a failure to log, then decides
        // whether to report the event.
        AopAutoTrackHelper.setCallEventListener(object : AbsCallEventListener() {
            override fun onReceiveCallEventEnd(stageIndex: Int, data: HttpEventData) {
                AppMethodBeat.i(17238)
                if (PatchProxy.proxy(arrayOf<Any>(stageIndex, data), this, changeQuickRedirect, false, 4647, arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, HttpEventData::class.java), Void.TYPE).isSupported) {
                    AppMethodBeat.o(17238)
                    return
                }
                val url = data.url
                reportHttpError(url, data)
                // Reports only when connected and the URL is known, skips the log-upload endpoint
                // so its own uploads are not reported, and lets a response over 1 MiB bypass the
                // sampling in shouldReportHttp.
                if (NetworkUtils.isConnected() && url != null &&
                        !url.contains("uploadApiLog") &&
                        (shouldReportHttp(url) || isLargeImageResponse(data))) {
                    StatisticsReporter.reportHttpEvent(data)
                }
                AppMethodBeat.o(17238)
            }
        })
        AppMethodBeat.o(17212)
    }

    /**
     * 加载统计策略
     */
    private fun loadConfig() {
        AppMethodBeat.i(17213)
        if (PatchProxy.proxy(arrayOfNulls(0), this, changeQuickRedirect, false, 4630, arrayOfNulls(0), Void.TYPE).isSupported) {
            AppMethodBeat.o(17213)
            return
        }
        try {
            // Only a JsonParseException falls back to defaults; any other exception thrown by the
            // parse propagates to the reloadConfig caller.
            config = GsonUtils.fromJson(AppPrefs.getAopConf(), MonitorConfig::class.java)
        } catch (e: JsonParseException) {
            e.printStackTrace()
            // The fallback has empty HTTP and view sections, so the filters use the defaults of
            // those classes instead of treating the sections as absent.
            config = MonitorConfig().apply {
                okHttpConfig = OkHttpConfig()
                viewConfig = PageStats()
            }
        }
        AppMethodBeat.o(17213)
    }

    private fun registerAutoTrackApi() {
        AppMethodBeat.i(17214)
        if (PatchProxy.proxy(arrayOfNulls(0), this, changeQuickRedirect, false, 4631, arrayOfNulls(0), Void.TYPE).isSupported) {
            AppMethodBeat.o(17214)
            return
        }
        AopAutoTrackHelper.setAutoTrackApi(object : IAutoTrackApi {
            override fun track(eventName: String?, properties: JSONObject?) {
                AppMethodBeat.i(17233)
                if (PatchProxy.proxy(arrayOf<Any?>(eventName, properties), this, changeQuickRedirect, false, 4642, arrayOf<Class<*>>(String::class.java, JSONObject::class.java), Void.TYPE).isSupported) {
                    AppMethodBeat.o(17233)
                    return
                }
                // Sampling may drop the whole event before any property is read; events that pass
                // but are not $AppClick fall through the when without any action.
                if (shouldFilterEvent(eventName)) {
                    AppMethodBeat.o(17233)
                    return
                }
                when (eventName) {
                    "\$AppClick" -> {
                        val elementId = properties?.optString("\$element_id", null)
                        // The ViewPager test compares $element_type with its package prefix
                        // removed, as is also done below.
                        if (isEventBlocked(elementId) ||
                                "ViewPager" == properties?.optString("\$element_type", null)?.substringAfterLast('.')) {
                            AppMethodBeat.o(17233)
                            return
                        }
                        // Truncates to the first maxContentLength chars, e.g. with 5, "Submit
                        // order" becomes "Submi".
                        var elementContent = properties?.optString("\$element_content", null)
                        if (elementContent != null && elementContent.length > maxContentLength) {
                            elementContent = elementContent.substring(0, maxContentLength)
                        }
                        // Keeps the simple class name, e.g. "android.widget.Button" gives
                        // "Button"; with no dot, lastIndexOf gives -1 and the whole string is
                        // kept.
                        var elementType = properties?.optString("\$element_type", null)
                        if (elementType != null) {
                            elementType = elementType.substring(elementType.lastIndexOf(".") + 1)
                        }
                        // The id serves as a fallback source for the name only when the properties
                        // carry no name.
                        var elementName = properties?.optString("\$element_name", null)
                        if (elementName == null && elementId != null) {
                            elementName = getStringByName(elementId)
                        }
                        // Builds and sends the action on the computation scheduler; the properties
                        // object is still read inside the task, so it must not be changed after
                        // track returns.
                        Schedulers.computation().scheduleDirect(object : Runnable {
                            override fun run() {
                                AppMethodBeat.i(17236)
                                if (PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 4645, arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) {
                                    AppMethodBeat.o(17236)
                                    return
                                }
                                val actionModel = ActionModel.create(
                                        elementId,
                                        elementName,
                                        elementType,
                                        elementContent,
                                        properties?.optString("\$element_position", null),
                                        properties?.optString("\$element_checked", null),
                                        properties?.optString("\$element_ex", null),
                                        properties?.optString("\$title", null),
                                        properties?.optString("\$screen_name", null),
                                        "CLICK")
                                StatisticsReporter.reportAction(actionModel)
                                AppMethodBeat.o(17236)
                            }
                        })
                    }
                }
                AppMethodBeat.o(17233)
            }

            override fun trackException(throwable: Throwable) {
                AppMethodBeat.i(17234)
                if (PatchProxy.proxy(arrayOf<Any>(throwable), this, changeQuickRedirect, false, 4643, arrayOf<Class<*>>(Throwable::class.java), Void.TYPE).isSupported) {
                    AppMethodBeat.o(17234)
                    return
                }
                // An OutOfMemoryError is never reported, and a report also needs network and
                // shouldIgnoreException returning true.
                if (NetworkUtils.isAvailable() &&
                        throwable !is OutOfMemoryError &&
                        shouldIgnoreException(throwable)) {
                    StatisticsReporter.reportThrowableDetail(throwable,
                            "autoCatchEx", System.currentTimeMillis())
                }
                AppMethodBeat.o(17234)
            }

            override fun trackActivityWindowFocusChanged(activity: Activity?, hasFocus: Boolean,
                                                         activityRecord: ActivityRecord?) {
                AppMethodBeat.i(17235)
                if (PatchProxy.proxy(arrayOf<Any?>(activity, hasFocus, activityRecord), this, changeQuickRedirect, false, 4644, arrayOf<Class<*>>(Activity::class.java, Boolean::class.javaPrimitiveType!!, ActivityRecord::class.java), Void.TYPE).isSupported) {
                    AppMethodBeat.o(17235)
                    return
                }
                // Without an activity there is no key, so focus changes cannot be recorded.
                if (activity == null) {
                    AppMethodBeat.o(17235)
                    return
                }
                val className = activity.componentName.className
                // Must match the key format ActivityStateListener writes, or the lookup in the
                // posted task never finds true.
                val key = activity.hashCode().toString()
                // isChecked is set before posting, so each ActivityRecord is measured once, at its
                // first focus gain.
                if (activityRecord != null && hasFocus && !activityRecord.isChecked) {
                    val startTime = activityRecord.startTime
                    activityRecord.isChecked = true
                    // Time from the record's start to first focus; the posted task later measures
                    // again to include the main-thread work queued before it.
                    val drawDelayTime = System.currentTimeMillis() - startTime
                    mainHandler.post(object : Runnable {
                        override fun run() {
                            AppMethodBeat.i(17237)
                            if (PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 4646, arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) {
                                AppMethodBeat.o(17237)
                                return
                            }
                            val clientCostTime = System.currentTimeMillis() - startTime
                            // Reports only if the activity is still marked active when the task
                            // runs; losing focus in between sets false and the result is only
                            // logged as ignored.
                            if (true == activityStates[key]) {
                                StatisticsReporter.reportStartUp("Trace_Activity", className, 0,
                                        clientCostTime, drawDelayTime, clientCostTime, false, 100)
                                Logger.debug("AopManager", "Activity: $className, startTime: $clientCostTime")
                            } else {
                                Logger.debug("AopManager", "Activity: $className, startTime: $clientCostTime ignore")
                            }
                            AppMethodBeat.o(17237)
                        }

                    })
                }
                // Focus loss marks the activity inactive, so a measurement still queued for it is
                // ignored.
                if (!hasFocus) {
                    activityStates[key] = false
                }
                AppMethodBeat.o(17235)
            }
        })

        // Read once at registration; a null config or missing contentLength leaves 5.
        config?.viewConfig?.contentLength?.let {
            maxContentLength = it
        }
        AppMethodBeat.o(17214)
    }

    private fun registerActivityListener() {
        AppMethodBeat.i(17215)
        if (PatchProxy.proxy(arrayOfNulls(0), this, changeQuickRedirect, false, 4632, arrayOfNulls(0), Void.TYPE).isSupported) {
            AppMethodBeat.o(17215)
            return
        }
        // Feeds activityStates, which the focus hook reads.
        AppContext.registerActivityLifecycleListener(ActivityStateListener)
        AppMethodBeat.o(17215)
    }

    /**
     * 根据配置文件判断事件是否过滤
     */
    private fun shouldFilterEvent(eventName: String?): Boolean {
        AppMethodBeat.i(17216)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(eventName), this, changeQuickRedirect, false, 4633, arrayOf<Class<*>>(String::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            val booleanValue = result.result as Boolean
            AppMethodBeat.o(17216)
            return booleanValue
        }
        // With no view config nothing is filtered, and a null event name is never filtered either.
        val viewConfig = config?.viewConfig ?: kotlin.run {
            AppMethodBeat.o(17216)
            return false
        }
        if (eventName == null) {
            AppMethodBeat.o(17216)
            return false
        }
        // pageTime gates every event first; only survivors face the per-type rate, so a click
        // passes with chance pageTime% times clickTime%.
        if (!isSampled(viewConfig.pageTime)) {
            AppMethodBeat.o(17216)
            return true
        }
        when (eventName) {
            "\$AppClick" -> {
                val filtered = !isSampled(viewConfig.clickTime)
                AppMethodBeat.o(17216)
                return filtered
            }
            "\$AppViewScreen" -> {
                val filtered = !isSampled(viewConfig.screenTime)
                AppMethodBeat.o(17216)
                return filtered
            }
        }
        AppMethodBeat.o(17216)
        return false
    }

    private fun isEventBlocked(eventId: String?): Boolean {
        AppMethodBeat.i(17217)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(eventId), this, changeQuickRedirect, false, 4634, arrayOf<Class<*>>(String::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            val booleanValue = result.result as Boolean
            AppMethodBeat.o(17217)
            return booleanValue
        }
        // Returns the sampling result of the first viewData entry whose id equals the element id;
        // a true result drops the click in track.
        config?.viewConfig?.viewData?.let {
            for (config in it) {
                if (eventId != null && config.id == eventId) {
                    val isSampled = isSampled(config.duration)
                    AppMethodBeat.o(17217)
                    return isSampled
                }
            }
        }
        AppMethodBeat.o(17217)
        return false
    }

    private fun shouldIgnoreException(throwable: Throwable): Boolean {
        AppMethodBeat.i(17218)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(throwable), this, changeQuickRedirect, false, 4635, arrayOf<Class<*>>(Throwable::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            val booleanValue = result.result as Boolean
            AppMethodBeat.o(17218)
            return booleanValue
        }
        // HookActivityException always passes; other throwables pass by catchExConfig.sampleRate,
        // or always when that section is absent.
        if (throwable is HookActivityException) {
            AppMethodBeat.o(17218)
            return true
        }
        config?.catchExConfig?.let {
            val isSampled = isSampled(it.sampleRate)
            AppMethodBeat.o(17218)
            return isSampled
        }
        AppMethodBeat.o(17218)
        return true
    }

    private fun shouldReportHttp(url: String?): Boolean {
        AppMethodBeat.i(17219)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(url), this, changeQuickRedirect, false, 4636, arrayOf<Class<*>>(String::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            val booleanValue = result.result as Boolean
            AppMethodBeat.o(17219)
            return booleanValue
        }
        // A URL matching wifiRules with a sampled hit reports outright; otherwise it needs the
        // cachePeriod draw and no sampled hit in dataRules. Without an HTTP section every URL
        // passes.
        config?.okHttpConfig?.let {
            val shouldReport = isExcludedUrl(url) ||
                    (isSampled(it.cachePeriod) && !isInFilterList(url))
            AppMethodBeat.o(17219)
            return shouldReport
        }
        AppMethodBeat.o(17219)
        return true
    }

    /**
     * 图片加载超过1M
     */
    private fun isLargeImageResponse(data: HttpEventData) =
            data.isImageRequest && data.responseBytesRead > 1024L * 1024L

    /**
     * http请求必定采样
     */
    private fun isExcludedUrl(url: String?): Boolean {
        AppMethodBeat.i(17220)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(url), this, changeQuickRedirect, false, 4637, arrayOf<Class<*>>(String::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            val booleanValue = result.result as Boolean
            AppMethodBeat.o(17220)
            return booleanValue
        }
        // A null URL or missing rule list matches nothing.
        url ?: kotlin.run {
            AppMethodBeat.o(17220)
            return false
        }
        val rules = config?.okHttpConfig?.wifiRules ?: kotlin.run {
            AppMethodBeat.o(17220)
            return false
        }
        val uri = Uri.parse(url)
        rules.forEach {
            val hostMatched = it.host != null && uri.host != null && uri.host!!.endsWith(it.host!!)
            // an empty path matches any rule of the host
            val pathMatched = TextUtils.isEmpty(uri.path) || (it.path != null && (uri.path!!.startsWith(it.path!!) || TextUtils.equals("/*", it.path)))
            if (hostMatched && pathMatched) {
                val isSampled = isSampled(it.priority)
                AppMethodBeat.o(17220)
                return isSampled
            }
        }
        AppMethodBeat.o(17220)
        return false
    }

    /**
     * http请求可能会采样
     */
    private fun isInFilterList(url: String?): Boolean {
        AppMethodBeat.i(17221)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(url), this, changeQuickRedirect, false, 4638, arrayOf<Class<*>>(String::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            val booleanValue = result.result as Boolean
            AppMethodBeat.o(17221)
            return booleanValue
        }
        url ?: kotlin.run {
            AppMethodBeat.o(17221)
            return false
        }
        val rules = config?.okHttpConfig?.dataRules ?: kotlin.run {
            AppMethodBeat.o(17221)
            return false
        }
        val uri = Uri.parse(url)
        // Same matching as isExcludedUrl but against dataRules; a sampled hit here blocks the
        // report in shouldReportHttp.
        rules.forEach {
            val hostMatched = it.host != null && uri.host != null && uri.host!!.endsWith(it.host!!)
            // an empty path matches any rule of the host
            val pathMatched = TextUtils.isEmpty(uri.path) || (it.path != null && (uri.path!!.startsWith(it.path!!) || TextUtils.equals("/*", it.path)))
            if (hostMatched && pathMatched) {
                val isSampled = isSampled(it.priority)
                AppMethodBeat.o(17221)
                return isSampled
            }
        }
        AppMethodBeat.o(17221)
        return false
    }

    /**
     * The value is a percentage: null and 100 always pass, otherwise Random().nextInt(100), in
     * 0..99, must be below it, e.g. 30 passes about 30% of the time, 0 or less never and above 100
     * always.
     */
    private fun isSampled(cachePeriod: Long?): Boolean {
        AppMethodBeat.i(17222)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(cachePeriod), this, changeQuickRedirect, false, 4639, arrayOf<Class<*>>(java.lang.Long::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            val booleanValue = result.result as Boolean
            AppMethodBeat.o(17222)
            return booleanValue
        }
        if (cachePeriod != null && cachePeriod == 100L) {
            AppMethodBeat.o(17222)
            return true
        }
        if (null != cachePeriod) {
            return (Random().nextInt(100) < cachePeriod).also {
                AppMethodBeat.o(17222)
            }
        }
        AppMethodBeat.o(17222)
        return true
    }

    /**
     * 错误监控
     */
    private fun reportHttpError(url: String?, data: HttpEventData) {
        AppMethodBeat.i(17223)
        if (PatchProxy.proxy(arrayOf<Any?>(url, data), this, changeQuickRedirect, false, 4640, arrayOf<Class<*>>(String::class.java, HttpEventData::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(17223)
            return
        }
        // Only failed calls to a failureHosts URL are logged, once, at the first matching host.
        if (data.isFailed) {
            for (host in failureHosts) {
                if (url != null && url.contains(host)) {
                    val infoMap = HashMap<String, String>()
                    infoMap["url"] = url
                    infoMap["ts"] = System.currentTimeMillis().toString()
                    val netType = NetworkUtils.getNetworkTypeName()
                    infoMap["netType"] = netType
                    var errorName = ""
                    // errorName stays empty when the event carries no exception.
                    data.ex?.let {
                        errorName = data.ex.javaClass.name
                        infoMap["errorName"] = errorName
                    }

                    // Request details and DNS info are only added while the device is connected.
                    val hasNetwork = NetworkUtils.isConnected()
                    if (hasNetwork) {
                        data.eventCostTimeMap?.let {
                            infoMap["eventMap"] = it.toString()
                        }
                        val uri = Uri.parse(url)
                        val urlHost = uri.host // 拿到url的host
                        // For domains DnsManager handles, records whether DnsCache holds an entry,
                        // as "true#errorName#host" or "false#...".
                        if (urlHost != null && DnsManager.containsDomain(urlHost)) {
                            val local = DnsCache.get(urlHost)
                            infoMap["httpDns"] = "${(local != null)}#$errorName#$urlHost"
                        }
                        // Overwrites the earlier errorName with the host appended, e.g.
                        // "java.net.SocketTimeoutException" plus the host with no separator.
                        infoMap["errorName"] = errorName + urlHost
                    }
                    // The full map is only logged in debug builds; release logs just the matched
                    // host, error name and connectivity.
                    if (AppEnvUtil.isDebugMode()) {
                        Logger.error("Http error, info: $infoMap ; has network: $hasNetwork")
                    } else {
                        Log.e("AopManager", "Http error, host: $host ; e: $errorName ; hasNetwork: $hasNetwork")
                    }
                    break
                }
            }
        }
        AppMethodBeat.o(17223)
    }

    /**
     * Marks an activity active on action 1 and inactive on 4, 5 or 6; other actions leave its
     * entry unchanged.
     */
    private object ActivityStateListener : AppContext.ActivityLifecycleListener {
        override fun onActivityLifecycleChanged(activity: Activity, action: Int) {
            AppMethodBeat.i(17231)
            if (PatchProxy.proxy(arrayOf<Any>(activity, action), this, changeQuickRedirect, false, 4641, arrayOf<Class<*>>(Activity::class.java, Int::class.javaPrimitiveType!!), Void.TYPE).isSupported) {
                AppMethodBeat.o(17231)
                return
            }
            when (action) {
                1 -> {
                    activityStates[activity.hashCode().toString()] = true
                }
                4, 5, 6 -> {
                    activityStates[activity.hashCode().toString()] = false
                }
            }
            AppMethodBeat.o(17231)
        }
    }
}
