/*
 * Shows a phone-binding prompt that either opens the "/login_phone" route, passing is_from_login
 * as false and the received login_reason, or closes the page and calls
 * LoginCallbacks.notifyBindFailure. The close button and the back key both call the failure
 * callback. The overridden finish() adds a slide-out-to-bottom exit animation to every close.
 */
package com.galbelix.account.activity

import com.galbelix.account.R
import com.galbelix.account.LoginCallbacks
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonbase.util.setOnQuickClickListener
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import kotlinx.android.synthetic.main.activity_bind_phone.*

class BindPhoneActivity : BaseActivity2() {
    private var loginReason: String = "1"

    override fun applyTheme() {
        super.applyTheme()
        StatusBarUtils.setBlackTextStatus(this)
        StatusBarUtils.toggleTransparentStatusBar(this, true)
    }

    override fun initView() {
        setContentView(R.layout.activity_bind_phone)
        // Falls back to "1" when the intent, its extras or the key is missing, so the value sent
        // to "/login_phone" is never null.
        loginReason = intent?.extras?.getString("login_reason") ?: "1"
    }

    override fun initExtra() {
        super.initExtra()
        btn_bind_phone?.setOnQuickClickListener {
            DefaultUriRequest(this@BindPhoneActivity, "/login_phone")
                .putExtra("is_from_login", false)
                .putExtra("login_reason", loginReason).start()
        }

        tv_close?.setOnQuickClickListener {
            finish()
            // This runs after finish(). Only the close button and the back key report failure;
            // opening the binding route does not.
            LoginCallbacks.notifyBindFailure()
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.activity_slide_out_bottom)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        LoginCallbacks.notifyBindFailure()
    }

    override fun getPageName(): String {
        return "绑定手机页"
    }

}
