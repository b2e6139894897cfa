/*
 * Runs the login screen. initView reads login_reason and login_tips from the intent and then
 * reports a page view. initExtra then wires the buttons. On a true result, the main login button
 * calls LoginCallbacks.notifyLoginSuccess if the current user has a bound phone; otherwise it
 * closes and routes to "/login_phone" with is_from_login set to true. Both exits, the close button
 * and the back key, call notifyLoginFailure. The close and login buttons also update the AppPrefs
 * timestamp and show counter. Privacy and agreement links open "/commonWebView" with the title
 * hidden.
 */
package com.galbelix.account.activity

import android.content.Context
import android.view.View
import com.galbelix.account.R
import com.galbelix.account.AccountStatistics
import com.galbelix.account.LoginCallbacks
import com.galbelix.account.AccountManager
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.mvp.LoginContract
import com.galbelix.commonbase.AppUrls
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonbase.util.AppEnvUtil
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity2(), LoginContract.View2 {
    // Sent to statistics and forwarded to the binding route; "1" when the intent carries none.
    private var loginReason: String = "1"
    private var loginTips: String = ""

    override fun applyTheme() {
        super.applyTheme()
        StatusBarUtils.setBlackTextStatus(this)
        StatusBarUtils.toggleTransparentStatusBar(this, true)
    }

    override fun initView() {
        setContentView(R.layout.activity_login)
        readIntentArgs()
        trackPageView()
    }

    override fun initExtra() {
        super.initExtra()
        // With empty tips, the layout's own description text stays.
        if (loginTips.isNotEmpty()) {
            tv_login_desc?.text = loginTips
        }

        tv_close?.setOnClickListener {
            finish()
            LoginCallbacks.notifyLoginFailure()
            reportLoginChoice(false)
            recordLogin()
        }
        btn_login?.setOnClickListener {
            AccountServiceLocator.getService()?.login(
                    this@LoginActivity,
                    LoginConfig(),
                    Consumer { result ->
                        if (result) {
                            val user = AccountManager.getInstance().user
                            if (user.isPhoneBinded) {
                                finish()
                                LoginCallbacks.notifyLoginSuccess()
                            } else {
                                // No success callback here: the binding route takes over, and it
                                // receives the same loginReason.
                                finish()
                                DefaultUriRequest(this@LoginActivity, "/login_phone")
                                    .putExtra("is_from_login", true)
                                    .putExtra("login_reason", loginReason).start()
                            }
                        }
                    })
            // This runs as soon as login() returns, independent of its result, so each tap counts
            // as one attempt.
            reportLoginChoice(true)
            recordLogin()
        }
        setupDebugPhoneLogin()
        tv_privacy?.setOnClickListener {
            DefaultUriRequest(this@LoginActivity, "/commonWebView")
                    .putExtra("url", AppUrls.privacyUrl)
                    .putExtra("show_title", false)
                    .start()
        }
        tv_user_protocol?.setOnClickListener {
            DefaultUriRequest(this@LoginActivity, "/commonWebView")
                    .putExtra("url", AppUrls.agreementUrl)
                    .putExtra("show_title", false)
                    .start()
        }
    }

    private fun setupDebugPhoneLogin() {
        // Outside debug mode, the phone-login button keeps its layout visibility and has no
        // listener.
        if (AppEnvUtil.isDebugMode()) {
            btn_phone_login.visibility = View.VISIBLE
            btn_phone_login?.setOnClickListener {
                AccountServiceLocator.getService()?.login(
                    this@LoginActivity,
                    LoginConfig(loginType = 0),
                    Consumer { result ->
                        if (result) {
                            finish()
                            LoginCallbacks.notifyLoginSuccess()
                        }
                    })
                reportLoginChoice(true)
                recordLogin()
            }
        }
    }

    // Saves the current time and raises the count by one, e.g. 3 becomes 4. It is called from the
    // close button and both login buttons, but not from the back key.
    private fun recordLogin() {
        AppPrefs.setLastShowLoginActivityTime(System.currentTimeMillis())
        AppPrefs.setLoginActivityShowCount(AppPrefs.getLoginActivityShowCount() + 1)
    }

    private fun readIntentArgs() {
        loginReason = intent?.extras?.getString("login_reason") ?: "1"
        loginTips = intent?.extras?.getString("login_tips") ?: ""
    }

    override fun getContext(): Context {
        return this
    }

    // Loading indicators are no-ops on this screen.
    override fun dismissLoading() {
    }

    override fun showLoading() {
    }

    private fun trackPageView() {
        // Runs after readIntentArgs, so the intent's reason is reported rather than the default.
        AccountStatistics.reportRegisterShow("登录页", loginReason)
    }

    // Both login buttons report the WeChat-login label; the close button reports the back label.
    private fun reportLoginChoice(login: Boolean) {
        val text = if (login) {
            getString(R.string.text_wechat_login)
        } else {
            getString(R.string.back)
        }
        AccountStatistics.reportRegisterClick("登录页", text)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The back key reports failure but does not call recordLogin or reportLoginChoice.
        LoginCallbacks.notifyLoginFailure()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.activity_slide_out_bottom)
    }

    override fun getPageName(): String {
        return "登录页"
    }

}
