/*
 * Configures app-wide start-up work: it initializes patch statistics, registers activity and
 * app-state listeners, and sets up the Matrix trace plugins with a config driven by sampling. The
 * app-state listener follows moves between foreground and background and records timestamps that
 * feed both close-time reporting and a relaunch policy. When the app returns to the foreground
 * after staying in the background for at least the configured number of seconds, a process restart
 * is scheduled on the main thread. If a DummyActivity is created while that restart is pending,
 * the timed task is disposed and the restart uses that activity's intent instead.
 */
package com.velberix.island

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import com.velberix.island.activity.DummyActivity
import com.velberix.island.launcher.SplashActivity
import com.velberix.island.trace.ReportPlugin
import com.velberix.island.trace.SamplingConfig
import com.velberix.island.trace.getRecentMethodIds
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonbase.base.BaseApplication
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.patch.PatchStats
import com.galbelix.commonbase.statistics.AppStatsTracker
import com.galbelix.commonbase.statistics.PageViewTracker
import com.galbelix.commonbase.statistics.StatisticsReporter
import com.galbelix.commonbase.statistics.TrackPropertyProvider
import com.galbelix.commonbase.statistics.o2o.O2oTracker
import com.galbelix.commonbase.util.AppEnvUtil
import com.galbelix.commonbase.util.PhonePermissionHelper
import com.galbelix.commonbase.util.ProcessPhoenix
import com.xiaomi.bn.utils.coreutils.AppContext
import io.reactivex.disposables.Disposable
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * @Describe 自定义配置
 */
open class AppApplication : BaseApplication() {


    /**
     * Set on entering the background and cleared on a later return to the foreground unless a
     * restart gets scheduled; it also feeds justUpdated.
     */
    private var wasBackgrounded = false
    /**
     * True from scheduling a restart until the next background entry; while it is true, a newly
     * created DummyActivity takes over the restart.
     */
    private var restartScheduled = false
    /**
     * Last state passed to stateListener, compared with each new state so that only real changes
     * are handled.
     */
    private var processState = 0
    /**
     * Handle of the pending delayed restart; null when none is scheduled or after
     * cancelScheduledRestart.
     */
    private var restartTask: Disposable? = null
    /**
     * Time of the last background entry on the elapsedRealtime clock, which changes to the wall
     * clock do not shift.
     */
    private var backgroundedTime = SystemClock.elapsedRealtime()
    private var foregroundedTime = SystemClock.elapsedRealtime()
    /**
     * When true, checkAndScheduleRestart skips the restart; each check replaces it with a new
     * false instance, so a true value blocks only one check.
     */
    var restartGuard = AtomicBoolean(false)

    /**
     * 初始化各种插件
     */
    override fun initComponents() {
        // Patch statistics start before the base class initialization, and listeners and plugins
        // are set up after it.
        PatchStats.init()
        super.initComponents()

        //注册页面监听
        registerActivityCallbacks()
        //初始化插件
        initPlugins()

    }

    /**
     * 初始化各种插件配置
     */
    private fun initPlugins() {

        // ReportPlugin serves as the patch listener and also receives the trace config built
        // below.
        val builder = com.tencent.matrix.Matrix.Builder(this)
        val reportPlugin = ReportPlugin(this)
        builder.patchListener(reportPlugin)

        val samplingConfig = SamplingConfig()
        // FPS tracing follows only the global sampling switch; the other traces combine debug mode
        // with their own sampling flags.
        val enableSampling = samplingConfig.isEnabled

        // In debug mode evil-method and ANR tracing are always on. Start-up tracing also needs isShowProtocolDialog.
        val traceConfig = com.tencent.matrix.trace.config.TraceConfig.Builder().dynamicConfig(samplingConfig)
            .enableFPS(enableSampling)
            .enableEvilMethodTrace(AppEnvUtil.isDebugMode() || samplingConfig.isMethodTraceSampled)
            .enableAnrTrace(AppEnvUtil.isDebugMode() || samplingConfig.isAnrTraceSampled)
            .enableStartup(
                AppPrefs.isShowProtocolDialog() && (AppEnvUtil.isDebugMode() ||
                        samplingConfig.isStartUpTraceSampled)
            )
            .splashActivities(SplashActivity::class.java.name)
            .build()
        reportPlugin.setTraceConfig(traceConfig)

        val tracePlugin = com.tencent.matrix.trace.TracePlugin(traceConfig)
        builder.plugin(tracePlugin)

        com.tencent.matrix.Matrix.init(builder.build())

        // Outside debug mode the Matrix log implementation is set to null after init.
        if (!AppEnvUtil.isDebugMode()) {
            com.tencent.matrix.Matrix.setLogIml(null as com.tencent.matrix.util.MatrixLog.MatrixLogImp?)
        }
        // Called only after the built config has been passed to com.tencent.matrix.Matrix.init.
        tracePlugin.start()

        //注册统计ID提供者
        StatisticsReporter.setIdProvider(AppIdProvider)

    }

    /**
     * Supplies the statistics reporter with recent method ids; the getter calls getRecentMethodIds
     * on every read instead of caching a list.
     */
    private object AppIdProvider : StatisticsReporter.IdProvider {
        override val ids: LinkedList<Int>
            get() = getRecentMethodIds()
    }

    private fun trackView() {
        // Reports a page view with no page argument; it is called for every resumed activity.
        AppStatsTracker.trackView(null)
    }


    /**
     * 注册页面事件和应用状态的监听
     */
    private fun registerActivityCallbacks() {
        //注册页面事件的回调
        AppContext.addActivityEventListener(object :
            AppContext.ActivityEventListener {
            // Every resume is counted through trackView, while page enter and leave are tracked
            // only for transparent BaseActivity2 screens; an IllegalStateException from the
            // tracker is printed and swallowed so it does not propagate out of the callback.
            override fun onActivityEvent(activity: Activity?, event: Int) {
                if (event == AppContext.EVENT_RESUMED) {
                    trackView()
                }
                if (activity is BaseActivity2 && activity.isTransparent()) {
                    try {
                        if (event == AppContext.EVENT_RESUMED) {
                            PageViewTracker.enterPage(
                                activity.getPageName(),
                                activity as? TrackPropertyProvider
                            )
                        } else if (event == AppContext.EVENT_PAUSED) {
                            PageViewTracker.leavePage(activity.getPageName())
                        }
                    } catch (ignore: IllegalStateException) {
                        ignore.printStackTrace()
                    }
                }

            }

        })

        AppContext.addActivityEventListener(object : AppContext.ActivityEventListener {
            override fun onActivityEvent(activity: Activity?, event: Int) {
                if (event == AppContext.EVENT_PAUSED || event == AppContext.EVENT_RESUMED) {
                    // Both pause and resume refresh the session time with the current wall-clock
                    // time.
                    O2oTracker.setSessionTime(System.currentTimeMillis())
                }

                // A DummyActivity created while a restart is pending replaces the timed restart:
                // the scheduled task is disposed and the process is reborn with this activity's
                // intent, cleared into a new task.
                if (event == AppContext.EVENT_CREATED && activity is DummyActivity && restartScheduled) {
                    val i = activity.intent
                    cancelScheduledRestart()
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    ProcessPhoenix.triggerRebirth(activity, i)
                }
            }

        })

        //注册应用状态监听
        AppContext.addAppStateListener(stateListener)
    }

    /**
     * Returns true and schedules a restart when restartGuard is false and the time since
     * backgroundedTime is at least the configured seconds times 1000; for example, a 30 s setting
     * and 45000 ms in the background give 45000 >= 30000, so a restart is scheduled. In both
     * branches restartGuard is replaced with a fresh false instance.
     */
    private fun checkAndScheduleRestart(): Boolean {
        val elapsedInBackground = (SystemClock.elapsedRealtime() - backgroundedTime)
        return if (!restartGuard.get() && elapsedInBackground >= AppPrefs.getRestartAppInSecond() * 1000) {
            // The restart runs 20 ms later. The handle is kept so cancelScheduledRestart can drop it.
            restartTask = io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect({
                ProcessPhoenix.triggerRebirth(applicationContext)
            }, 20L, TimeUnit.MILLISECONDS)
            restartScheduled = true
            restartGuard = AtomicBoolean(false)
            true
        } else {
            restartGuard = AtomicBoolean(false)
            false
        }
    }

    /**
     * exited counts only a move to STATE_FOREGROUND from a state other than STATE_NO_ACTIVITY, and
     * justUpdated is captured before wasBackgrounded is cleared, so it reflects the background
     * entry that came before this return.
     */
    private val stateListener: (state: Int) -> Unit = {

        //只有状态改变时才走下面的逻辑
        if (it != processState) {
            val entered = it == AppContext.STATE_BACKGROUND
            val exited = it == AppContext.STATE_FOREGROUND && processState != AppContext.STATE_NO_ACTIVITY
            val justUpdated = exited && wasBackgrounded
            if (exited) {
                // If a restart was just scheduled, the version update and the clearing of
                // wasBackgrounded are skipped, but the foreground time is still recorded.
                if (!checkAndScheduleRestart()) {
                    // Only when the stored version differs from the hard-coded one, the old value
                    // is first saved as the last version and then overwritten.
                    if ("1.0.90" != AppPrefs.getCurrentVersion()) {
                        AppPrefs.setLastVersion(AppPrefs.getCurrentVersion())
                        AppPrefs.setCurrentVersion("1.0.90")
                    }
                    wasBackgrounded = false
                    if (justUpdated) {
                        // Runs only after a return from the background that did not schedule a
                        // restart.
                        AppStatsTracker.clearVideoIds()
                        AppStatsTracker.setViewTrackingEnabled(true)
                    }
                }
                //记录时间
                foregroundedTime = SystemClock.elapsedRealtime()
            }
            if (entered) {
                //记录更新时间
                wasBackgrounded = true
                backgroundedTime = SystemClock.elapsedRealtime()
                // Entering state 3 cancels the relaunch path and reports the time since the last
                // return to the foreground.
                restartScheduled = false
                // While a phone permission request is marked as shown, a fixed label is reported;
                // otherwise the top activity's page name is used, or null if that activity is not
                // a BaseActivity2.
                val pageName = if (PhonePermissionHelper.permissionRequested) {
                    "imei弹窗页"
                } else {
                    (AppContext.getTopActivity() as? BaseActivity2)?.getPageName()
                }
                // Reports how long the app stayed in the foreground; for example, foregroundedTime
                // 10000 and a background entry at 70000 give 60000 ms.
                AppStatsTracker.trackAppClose(
                    pageName,
                    SystemClock.elapsedRealtime() - foregroundedTime
                )
            }
        }
        //保存当前进程的状态
        processState = it

    }

    //清空重启任务的引用
    fun cancelScheduledRestart() {
        // Disposing drops the delayed restart if it has not run yet; a second call does nothing
        // because the field is then null, and restartScheduled is left unchanged.
        if (restartTask != null) {
            restartTask?.dispose()
            restartTask = null
        }
    }

}
