/*
 * Phone-number login screen. initView sets the layout, wires the phone field and buttons, reads
 * the intent extras and logs a page exposure. Typing enables the get-code button once the field
 * holds 11 characters. Tapping it checks the number, asks the account service for a code inside a
 * main-thread coroutine scope, and on success routes to the verify-code page. The scope is
 * cancelled in onDestroy.
 */
package com.galbelix.account.activity

import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.galbelix.account.R
import com.galbelix.account.Tracker
import com.galbelix.account.export.services.AccountServiceManager
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonbase.util.clickHandler
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.xiaomi.bn.utils.coreutils.BarUtil
import com.xiaomi.bn.utils.coreutils.KeyboardUtil
import com.xiaomi.bn.utils.coreutils.RegexUtil
import com.xiaomi.bn.utils.coreutils.SizeUtil
import com.xiaomi.bn.utils.coreutils.ToastUtil
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_phone_bind.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 手机号登录页面
 */
class LoginPhoneActivity : BaseActivity2() {
    /**
     * Owns the code-request launches; cancelling it in onDestroy ends any still pending with the
     * activity.
     */
    private val scope: CoroutineScope = MainScope()
    /**
     * Forwarded unchanged to the verify-code page on a successful code request.
     */
    private var jumpToMain = true
    /**
     * Sent as the value of the page exposure event.
     */
    private var loginReason: String = "1"

    /**
     * readIntentExtras must run before trackPageView, or the exposure event would log the default
     * "1" instead of the intent's login_reason.
     */
    override fun initView() {
        setContentView(R.layout.activity_phone_bind)
        bindPhoneViews()
        readIntentExtras()
        trackPageView()
    }

    private fun bindPhoneViews() {
        iv_black.setOnClickListener { finish() }
        // 设置手机号输入字体
        et_phone_num.typeface = Typeface.createFromAsset(et_phone_num.resources.assets, "fonts/Mitype2018-80.otf")
        et_phone_num.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only length is checked here, so any 11 characters turn the button black and
                // enabled; the number's format is checked on click. Null, shorter or longer text
                // disables and greys it.
                if (s?.length == 11) {
                    // 手机号码输入符合输入条件，设置获取验证码可点击
                    tv_phone_get_code.isEnabled = true
                    tv_phone_get_code.setRadiusAndColor(SizeUtil.dp2px(33f), Color.parseColor("#000000"))
                    tv_phone_get_code.setTextColor(tv_phone_get_code.resources.getColor(R.color.white))
                    KeyboardUtil.hideSoftInput(this@LoginPhoneActivity)
                } else {
                    tv_phone_get_code.isEnabled = false
                    tv_phone_get_code.setRadiusAndColor(SizeUtil.dp2px(33f), Color.parseColor("#334A515A"))
                    tv_phone_get_code.setTextColor(Color.parseColor("#4A515A"))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // After a 200 ms delay the soft keyboard opens on the phone field.
        et_phone_num.postDelayed(ShowKeyboardTask(et_phone_num), 200)
        tv_phone_get_code.clickHandler(GetCodeClickHandler())
    }

    private fun readIntentExtras() {
        // When extras exist but lack the key, Bundle.getBoolean returns false, so the true default
        // applies only when there are no extras at all.
        jumpToMain = intent?.extras?.getBoolean("jump_to_main") ?: true
        loginReason = intent?.extras?.getString("login_reason") ?: "1"
    }

    private fun requestPhoneCode(phone: String) {
        scope.launch {
            // When getService returns null, nothing happens and no toast appears. In the result
            // pair, the first value marks success and the second is the message toasted on
            // failure. On success the page receives the field's current text, read again, rather
            // than the phone argument.
            AccountServiceManager.getService()?.requestPhoneCode(this@LoginPhoneActivity, phone, Consumer<Pair<Boolean, String>> { result ->
                if (result.first) {
                    // 获取验证码成功，跳转进入输入验证码界面
                    DefaultUriRequest(this@LoginPhoneActivity, "/verify_code")
                            .putExtra("phone", et_phone_num.text.toString())
                            .putExtra("jump_to_main", jumpToMain)
                            .start()
                } else {
                    // 获取验证码失败，toast提示错误信息
                    ToastUtil.show(result.second)
                }
            })
        }
    }

    private fun trackPageView() {
        Tracker.trackExpose("验证码页", loginReason)
    }

    private fun trackGetCodeEvent() {
        Tracker.trackClick("验证码页", getString(R.string.bind_phone_get_code))
    }

    override fun initStatusBar() {
        super.initStatusBar()
        BarUtil.setStatusBarLightMode(this, true)
        BarUtil.setStatusBarColor(this, 0, 0)
    }

    override fun onStop() {
        super.onStop()
        // Hides the keyboard whenever the screen stops being visible.
        KeyboardUtil.hideSoftInput(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun getPageName(): String {
        // Reports the fully qualified class name as the page name.
        return LoginPhoneActivity::class.java.name
    }

    private class ShowKeyboardTask(private val editText: EditText) : Runnable {
        override fun run() {
            KeyboardUtil.showSoftInput(editText)
        }
    }

    private inner class GetCodeClickHandler : (View) -> Unit {
        override fun invoke(view: View) {
            // Only numbers that pass RegexUtil.isMobile trigger a request; others get an error
            // toast. The click is tracked in both cases.
            if (RegexUtil.isMobile(et_phone_num.text.toString())) {
                requestPhoneCode(et_phone_num.text.toString())
            } else {
                ToastUtil.show(getString(R.string.bind_phone_illegal_phone))
            }
            trackGetCodeEvent()
        }
    }
}
