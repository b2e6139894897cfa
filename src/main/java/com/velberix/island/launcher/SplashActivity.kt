/*
 * Shows the launch screen for a 1200 ms countdown, then routes either to a URL from the launching
 * intent or to the main page. Startup runs in order: the duplicate-launch check, the privacy and
 * permission step, then the launch report. The report deducts the time already spent since
 * creation and resumes the countdown. Window focus changes pause and resume the same countdown,
 * and its finish starts core initialisation in the background and navigates away. Back presses are
 * swallowed, so the countdown cannot be cut short.
 */
package com.velberix.island.launcher

import android.Manifest
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.velberix.island.feed.export.FeedServiceHolder
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonbase.statistics.AppStatsTracker
import com.galbelix.commonbase.util.AppEnvUtil
import com.galbelix.commonbase.util.AppInitializer
import com.galbelix.commonbase.util.CountDownController
import com.galbelix.commonbase.util.PhonePermissionHelper
import com.galbelix.commonbase.util.ProcessUtils
import com.sankuai.waimai.router.Router
import com.xiaomi.bn.utils.coreutils.PermissionUtils
import com.xiaomi.bn.utils.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import me.jessyan.autosize.internal.CancelAdapt

/**
 * 启动页
 */
class SplashActivity : BaseActivity2(), CancelAdapt {

    /**
     * Captured at construction; startSplashTimerFinish measures elapsed splash time from here.
     */
    private var createTime = System.currentTimeMillis()
    private val splashDuration = 1200L
    private var splashTimer: CountDownController? = null
    /**
     * Wall-clock time of the last focus loss; 0 means focus was never lost, so nothing is deducted
     * on a focus gain.
     */
    private var pauseTime: Long = 0
    /**
     * Set on the first focus gain only; goToMainPage measures the time to navigation from it.
     */
    private var firstFocusTime: Long = 0
    private var animationDrawable: AnimationDrawable? = null
    private var targetUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (shouldFinishDuplicateLaunch()) {
            // 本task非task root，说明app已经在运行。此时从桌面启动，则finish掉Activity
            return
        }
        ProcessUtils.disableHiddenApiWarning()
        initSplash()
    }

    override fun initView() {
        setContentView(R.layout.activity_splash)
    }

    /**
     * 判断启动场景和权限
     */
    private fun initSplash() {
        if (intent != null) {
            // A missing url extra leaves targetUrl null, which makes goToMainPage open /main.
            targetUrl = intent.getStringExtra("url")
        }
        // Reset here so that a launch routed to a URL leaves it at 0.
        LaunchState.timestamp = 0
        checkPrivacyAgreement()
        // The countdown is only created here; the code resumes it only from startSplashTimerFinish
        // and onWindowFocusChanged.
        startSplashTimer()
        val animIv = findViewById<ImageView>(R.id.iv_animation)
        animationDrawable = animIv.drawable as AnimationDrawable?
        setChannelLogo()
        FeedServiceHolder.getFeedService()?.prepareRecVideoList(getLifecycleProvider())
    }

    private fun shouldFinishDuplicateLaunch(): Boolean {
        if (!isTaskRoot) {
            val launchIntent = intent
            if (launchIntent != null) {
                val action = launchIntent.action
                // Only a plain launcher start is finished; a non-root start with another action or
                // without the launcher category carries on normally.
                if (launchIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN == action) {
                    finish()
                    return true
                }
            }
        }
        return false
    }

    private fun checkPrivacyAgreement() {
        if (!AppPrefs.isShowProtocolDialog()) {
            reportLaunchInfo()
            return
        }
        AndroidSchedulers.mainThread().scheduleDirect {
            // Skip the phone permission request if it was denied within the last 48 hours
            if (!PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE)
                    && SystemClock.elapsedRealtime() - AppPrefs.getPermissionDeny() < 172800000L) {
                // A recent denial stores false, because 0 is not above the 500 ms threshold, and
                // goes straight to the launch report.
                saveShowPermissionDialog(0)
                reportLaunchInfo()
            } else {
                requestPhonePermission()
            }
        }
    }

    private fun requestPhonePermission() {
        val timeStamp = System.currentTimeMillis()
        PhonePermissionHelper.requestPhonePermission(Consumer<Any> {
            val isGranted = it as Boolean
            // Once the result arrives, the launch report runs whether or not permission was
            // granted; only the stored flag differs.
            reportLaunchInfo()
            if (isGranted) {
                val duration = System.currentTimeMillis() - timeStamp
                // The wait decides the flag: granted after 1800 ms stores true, granted after 200
                // ms stores false, and a denial stores true through 1000.
                saveShowPermissionDialog(duration)
            } else {
                saveShowPermissionDialog(1000)
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consuming back at key-down, together with the empty onBackPressed, keeps the user on the
        // splash until navigation.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true
        return super.onKeyDown(keyCode, event)
    }

    private fun reportLaunchInfo() {
        // When intent.data is null, the ref lookup yields null and the null data is passed through
        // unchanged.
        val referrer = intent.data?.getQueryParameter("ref")
        AppStatsTracker.trackPageOpen(referrer, intent.data)
        startSplashTimerFinish()
    }

    private fun onSplashTimeout() {
        goToMainPage()
    }

    private fun goToMainPage() {
        // Core initialisation starts on an I/O thread and is not awaited; navigation is posted to
        // the main thread independently.
        io.reactivex.schedulers.Schedulers.io().scheduleDirect {
            AppInitializer.initCore(application)
        }
        AndroidSchedulers.mainThread().scheduleDirect {
            if (TextUtils.isEmpty(targetUrl)) {
                // Only the /main route records LaunchState.timestamp, as milliseconds from first
                // window focus to this moment.
                LaunchState.timestamp = System.currentTimeMillis() - firstFocusTime
                Router.startUri(this, "/main")
            } else {
                Router.startUri(this, targetUrl)
            }
            // Finishing with a zero-animation override removes the splash without a visible
            // transition.
            finish()
            overridePendingTransition(0, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 re-runs the whole splash setup, including a fresh countdown that replaces
        // the previous one.
        if (requestCode == 1) {
            initSplash()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            if (firstFocusTime == 0L) {
                firstFocusTime = System.currentTimeMillis()
            }
            if (splashTimer != null) {
                // Time out of focus is charged against the countdown: losing focus at 1000 ms and
                // regaining it at 1300 ms consumes 300 ms before resuming.
                val consumeTime = if (pauseTime == 0L) 0L else System.currentTimeMillis() - pauseTime
                splashTimer!!.consumeTime(consumeTime)
            }
            if (splashTimer != null) {
                splashTimer!!.resume()
            }
        } else {
            pauseTime = System.currentTimeMillis()
            if (splashTimer != null) {
                splashTimer!!.pause()
            }
        }
    }

    private fun saveShowPermissionDialog(duration: Long) {
        // The comparison is strict, so exactly 500 ms stores false.
        val showPermissionDialog = duration > 500
        AppPrefs.setShowPermissionDialog(showPermissionDialog)
    }

    private fun startSplashTimer() {
        splashTimer = CountDownController(splashDuration, 100).apply {
            setFinishListener(object : CountDownController.FinishListener {
                // Finishing the countdown is the only path in this class that calls
                // onSplashTimeout and routes away from the splash.
                override fun onFinish() {
                    onSplashTimeout()
                }
            })
        }
    }

    private fun startSplashTimerFinish() {
        // If the report comes 400 ms after creation, 400 ms is consumed and the log shows 800 ms
        // left of the 1200 ms countdown.
        val elapsedTime = System.currentTimeMillis() - createTime
        splashTimer?.consumeTime(elapsedTime)
        Logger.log("splash timer time: " + (splashDuration - elapsedTime))
        splashTimer?.resume()
    }

    private fun setChannelLogo() {
        // Only the two listed channels get the store logo; any other channel keeps the image from
        // the layout.
        when (AppEnvUtil.getChannel()) {
            "xiaomi", "dev" -> findViewById<AppCompatImageView>(R.id.iv_channel_logo).setImageDrawable(resources.getDrawable(R.drawable.ic_mi_store_channel))
        }
    }

    override fun onBackPressed() {
    }

    override fun getPageName()="启动页"

}
