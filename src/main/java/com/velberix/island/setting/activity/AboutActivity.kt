/*
 * Runs the About screen: a top bar with a back button, a version line, an upgrade entry that is
 * marked when a newer version is known, and entries for the agreement, privacy policy, rating and
 * manual update check. initView sets the layout first and then wires the views. Taps on the four
 * preference items go through debounced listeners into onClick, which picks the action by view id.
 * Taps on the icon instead feed onVersionTapped, which uses the two counter fields to flip a
 * stored debug-mode flag.
 */
package com.velberix.island.setting.activity

import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.velberix.island.setting.R
import com.velberix.island.setting.view.PreferenceItem
import com.galbelix.commonbase.AppUrls
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.base.BaseBackActivity
import com.galbelix.commonbase.util.AppEnvUtil
import com.galbelix.commonbase.util.DebouncedClickListener
import com.galbelix.commonbase.util.DeviceUtils
import com.galbelix.commonbase.util.openAppComments
import com.galbelix.upgrade.prefs.UpdatePrefs
import com.galbelix.upgrade.update.UpdateManager
import com.qmuiteam.qmui.widget.QMUITopBar
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.xiaomi.bn.utils.coreutils.AppUtils
import com.xiaomi.bn.utils.coreutils.NetworkUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils

/**
 * 关于
 */
class AboutActivity : BaseBackActivity(), View.OnClickListener {

    /**
     * Icon taps counted in the current window; 0 means the next tap opens a new window.
     */
    private var clickCount: Int = 0

    /**
     * Start of the current 5000 ms window, set only when a window opens, not on every tap.
     */
    private var lastClickTime: Long = 0L

    override fun applyTheme() {
        super.applyTheme()
        StatusBarUtils.setLightStatusBar(this, true)
    }

    override fun initView() {
        // Must come before the setup calls, since they look up views in this layout.
        setContentView(R.layout.activity_about)
        setupTopBarAndVersion()
        setupSettingClicks()
    }

    private fun setupTopBarAndVersion() {
        val topBar = findViewById<QMUITopBar>(R.id.top_bar)
        topBar!!.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        topBar.setTitle(R.string.activity_title_about)

        // Only a strictly newer known version code changes the upgrade item; otherwise it keeps
        // the look from the layout.
        if (UpdatePrefs.getLatestVersionCode() > AppUtils.getAppVersionCode()) {
            findViewById<PreferenceItem>(R.id.setting_upgrade)!!.setSummary(resources.getString(R.string.upgrade_tip))
            findViewById<PreferenceItem>(R.id.setting_upgrade)!!.setDotVisible(true)
        }

        // For example, version name 1.2.0 gives "V1.2.0", and in debug mode a non-empty build
        // number is added on a second line.
        var text = "V" + DeviceUtils.getVersionName()
        if (AppEnvUtil.isDebugMode()) {
            // TextUtils.isEmpty is true for null as well as "", so either one adds nothing.
            text+=(if (TextUtils.isEmpty(com.galbelix.commonbase.util.AppEnvUtil.getBuildNum())){
                ""}else{
                " \n构建号: " + com.galbelix.commonbase.util.AppEnvUtil.getBuildNum()}
                    )
        }

        findViewById<AppCompatTextView>(R.id.tv_summary)!!.text = text
    }

    private fun setupSettingClicks() {
        // Each listener is built around this activity, whose onClick below picks the action by
        // view id.
        findViewById<PreferenceItem>(R.id.setting_use_agreement)!!.setOnClickListener(DebouncedClickListener(this))
        findViewById<PreferenceItem>(R.id.setting_grade)!!.setOnClickListener(DebouncedClickListener(this))
        findViewById<PreferenceItem>(R.id.setting_upgrade)!!.setOnClickListener(DebouncedClickListener(this))
        findViewById<PreferenceItem>(R.id.setting_privacy)!!.setOnClickListener(DebouncedClickListener(this))

        // The icon is not debounced, so quick repeated taps all reach the counter.
        findViewById<AppCompatImageView>(R.id.iv_icon)!!.setOnClickListener {
            onVersionTapped(it)
        }
    }

    override fun onClick(view: View?) {
        // A null view gives a null id, which matches no branch.
        when (view?.id) {
            R.id.setting_use_agreement -> {
                // Opens the shared web view route with the page URL, hiding its title.
                DefaultUriRequest(this, "/commonWebView")
                        .putExtra("url", AppUrls.agreementUrl)
                        .putExtra("show_title", false)
                        .start()
            }
            R.id.setting_privacy -> {
                DefaultUriRequest(this, "/commonWebView")
                        .putExtra("url", AppUrls.privacyUrl)
                        .putExtra("show_title", false)
                        .start()
            }
            R.id.setting_grade -> {
                openAppComments(this, packageName)
            }
            R.id.setting_upgrade -> {

                // Offline, only a toast is shown and the last check time stays unchanged.
                if (NetworkUtils.isConnected()) {
                    UpdateManager.checkUpdate(this, true)
                    // The check time is stored right after the check starts, whatever its result.
                    UpdatePrefs.setLastCheckTime(System.currentTimeMillis())
                } else {
                    ToastUtils.showRes(R.string.network_disconnect_hint)
                }
            }
        }
    }

    /**
     * 5 秒内连续点击图标 7 次切换 debug 模式
     */
    private fun onVersionTapped(v: View) {

        val time = System.currentTimeMillis()

        // The first tap of a run stamps the window start.
        if (clickCount == 0) {
            lastClickTime = time
        }

        // With taps at 0, 1000 … 6000 ms, the 7th comes 6000 ms after the start, so the count
        // restarts at 1. Seven taps within 5000 ms reach 7. abs also catches a clock that moved
        // backwards.
        if (Math.abs(time - lastClickTime) > 5000) {
            clickCount = 1
            lastClickTime = time

        } else {
            clickCount++
        }

        if (clickCount == 7) {
            // Flips the flag stored in AppPrefs. The toast asks the user to restart the app.
            val debugMode = !AppPrefs.isDebugMode()
            if (debugMode) {
                ToastUtils.showText("debug模式开启,请重启app")
            } else {
                ToastUtils.showText("debug模式关闭,请重启app")
            }
            AppPrefs.setDebugMode(debugMode)
            AppPrefs.setDebugModeTime(System.currentTimeMillis())
            // Reset so the next tap opens a fresh window instead of counting to 8.
            clickCount = 0
        }
    }

    override fun getPageName(): String = "AboutActivity"
}
