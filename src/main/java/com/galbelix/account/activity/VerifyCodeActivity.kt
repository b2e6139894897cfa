/*
 * Shows an SMS verification-code screen for one phone number and, once the code input completes,
 * submits the code through one of four flows picked by the integer scene from the launching
 * intent. Extras are read in initView before the listeners are wired, so the prompt text and every
 * handler see the phone number and scene. The three binding flows call the account service's
 * bindPhone inside a MainScope coroutine. On success they update and persist the cached user and
 * finish earlier pages found among the running activities. The login flow goes through
 * LoginPresenter, a 60-second CountDownController gates the resend link, and onDestroy cancels
 * both the scope and the timer.
 */
package com.galbelix.account.activity

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.galbelix.account.AccountStatistics
import com.galbelix.account.LoginCallbacks
import com.galbelix.account.R
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.mvp.LoginContract
import com.galbelix.account.mvp.LoginPresenter
import com.galbelix.account.widget.VerificationCodeInput
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonbase.util.BaseTypeUtils
import com.galbelix.commonbase.util.CountDownController
import com.galbelix.commonbase.util.setOnQuickClickListener
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.xiaomi.bn.utils.coreutils.ApplicationStatus
import com.xiaomi.bn.utils.coreutils.KeyboardUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.functions.Consumer
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class VerifyCodeActivity : BaseActivity2(), LoginContract.View2 {
    /**
     * Set from the "phone" extra. It is passed through ensureStringValidate before each request
     * and is shown as-is in the prompt text.
     */
    private var phoneNumber: String? = ""
    /**
     * Selects the submit flow in setupListeners (0 to 3). It is also read by the back button and
     * by requestVerifyCode.
     */
    private var scene = 2 // 默认不设置scene
    /**
     * Coroutine scope for the service calls. It is cancelled in onDestroy, so a launch that has
     * not yet run is dropped with the activity.
     */
    private val scope = MainScope()
    /**
     * Only consulted by bindNewPhone, to choose between the login-success and bind-success
     * callbacks.
     */
    private var isFromLogin = true  // 默认是登录 不是绑定手机号
    /**
     * Created lazily on the first code submission in scene 3.
     */
    private var loginPresenter: LoginPresenter? = null
    /**
     * Holds the running resend countdown, so a restart or onDestroy can stop it.
     */
    private var countDownTimer : CountDownController? = null

    override fun initView() {
        setContentView(R.layout.activity_verify_code)
        readIntentExtras()
        setupListeners()
    }

    private fun readIntentExtras() {
        phoneNumber = intent?.extras?.getString("phone")
        // When extras exist but lack a key, Bundle.getInt returns 0 and getBoolean returns false.
        // The elvis defaults apply only when there are no extras at all.
        scene = intent?.extras?.getInt("scene") ?: 2
        isFromLogin = intent?.extras?.getBoolean("is_from_login") ?: true
    }

    private fun setupListeners() {
        // The keyboard is hidden before finishing only in scene 1.
        findViewById<ImageView>(R.id.iv_black).setOnQuickClickListener {
            if (scene == 1) {
                KeyboardUtils.hideKeyboard(this)
            }
            finish()
        }

        findViewById<TextView>(R.id.tv_code_send_mobile).text = getString(
            R.string.send_verify_code_to_phone_success_tip, phoneNumber)

        // Fires once the VerificationCodeInput reports all digits entered. The flow is chosen on
        // every completion, so a retry after a failure re-submits through the same scene.
        findViewById<VerificationCodeInput>(R.id.input_layout).setOnCompleteListener(
            object : VerificationCodeInput.OnCompleteListener {
                override fun onComplete(verifyCode: String) {
                    val phone = BaseTypeUtils.ensureStringValidate(phoneNumber)
                    val verify = BaseTypeUtils.ensureStringValidate(verifyCode)
                    // 按场景分发：0 绑定手机号，1 验证原手机号，2 换绑新手机号，3 验证码登录
                    when (scene) {
                        0 -> bindNewPhone(phone, verify)
                        1 -> routeToLoginPhone(phone, verify)
                        2 -> confirmPhoneBinding(phone, verify)
                        3 -> submitLogin(phone, verify)
                    }
                }
            }
        )

        // Resending uses the same phone number. On a successful send, requestVerifyCode restarts
        // the countdown.
        findViewById<TextView>(R.id.tv_count_down).setOnQuickClickListener {
            requestVerifyCode(BaseTypeUtils.ensureStringValidate(phoneNumber))
        }

        // The countdown starts as soon as the page opens. Until it finishes, the resend link stays
        // disabled.
        startCountDown()
    }

    private fun startCountDown() {
        // Stops any earlier controller first, so a resend never leaves two timers writing to the
        // same TextView.
        countDownTimer?.stop()
        countDownTimer = CountDownController(60000L, 1000L).apply {
            setTickListener(object : CountDownController.TickListener {
                override fun onTick(milliseconds: Long) {
                    findViewById<TextView>(R.id.tv_count_down).apply {
                        // Integer division truncates: a tick of 59500 ms shows 59 seconds.
                        text = getString(R.string.resend_verify_code_after_seconds, (milliseconds / 1000))
                        setTextColor(resources.getColor(R.color.black_type1_40))
                        isEnabled = false
                    }
                }
            })
            // When the countdown ends, the link becomes clickable again and switches to the
            // primary colour.
            setFinishListener(object : CountDownController.FinishListener {
                override fun onFinish() {
                    findViewById<TextView>(R.id.tv_count_down).apply {
                        text = getString(R.string.bind_phone_get_code_again)
                        setTextColor(resources.getColor(R.color.primary))
                        isEnabled = true
                    }
                }
            })
        }
        countDownTimer?.start()
    }

    private fun submitLogin(phone: String, verifyCode: String) {
        if (loginPresenter == null) {
            loginPresenter = LoginPresenter(this)
        }

        // On success, every running PhoneLoginOrBindActivity or VerifyCodeActivity is finished,
        // including this one.
        loginPresenter?.requestLoginByPhone(phone, verifyCode, object : LoginPresenter.LoginCallback {
            override fun onSuccess() {
                // 删除前一页
                val activities = ApplicationStatus.getRunningActivities()
                // A null referent or any other activity type falls through both safe casts and is
                // skipped.
                activities.forEach {
                    (it.get() as? PhoneLoginOrBindActivity ?: it.get() as? VerifyCodeActivity)?.finish()
                }
            }
            override fun onFailure() { }
        })
    }

    private fun bindNewPhone(phone: String, verifyCode: String) {
        scope.launch {
            // The fourth argument is the scene: scene 0 passes 0, scene 1 passes 1 and scene 2
            // passes 2.
            AccountServiceLocator.getAccountService()?.bindPhone(this@VerifyCodeActivity, phone, verifyCode, 0,
                object : Consumer<Pair<Boolean, String>> {
                    override fun accept(result: Pair<Boolean, String>) {
                        // result.first is the success flag and result.second the message shown on
                        // failure.
                        if (result.first) {
                            AccountServiceLocator.getAccountService()?.getUser()?.apply {
                                isPhoneBinded = true
                                this.phone = phone
                                AccountServiceLocator.getAccountService()?.persistUser(this)
                            }
                            // In the login case BindPhoneActivity is left open and
                            // LoginCallbacks.notifyLoginSuccess is sent. In the bind case
                            // BindPhoneActivity is also finished, notifyBindSuccess is sent and
                            // the new number is posted.
                            if (isFromLogin) {
                                // 如果是登录回调重登录逻辑处理
                                val activities = ApplicationStatus.getRunningActivities()
                                activities.forEach {
                                    (it.get() as? PhoneLoginOrBindActivity ?: it.get() as? VerifyCodeActivity)?.finish()
                                }
                                LoginCallbacks.notifyLoginSuccess()
                            } else {
                                // 如果是绑定手机号 回调绑定成功
                                LoginCallbacks.notifyBindSuccess()
                                KeyboardUtils.hideKeyboard(this@VerifyCodeActivity)
                                val activities = ApplicationStatus.getRunningActivities()
                                activities.forEach {
                                // 删除之前页面
                                (it.get() as? PhoneLoginOrBindActivity ?: it.get() as? VerifyCodeActivity
                                   ?: it.get() as? BindPhoneActivity)?.finish()
                                }

                                // Subscribers to "new_phone" receive the bound number as a String.
                                LiveEventBus.get("new_phone", String::class.java).post(phone)
                            }
                            // Recorded after either branch, but only when binding succeeded.
                            AppPrefs.setLastUpdatePhoneTime(System.currentTimeMillis())
                        } else {
                            // State 2 is what every failure path sets on the input. A successful
                            // resend resets it to 0.
                            findViewById<VerificationCodeInput>(R.id.input_layout).setState(2)
                            ToastUtils.showText(result.second)
                        }
                        // Reported for both outcomes, with the success flag.
                        AccountStatistics.reportGetCodeResult(result.first)
                    }
                })
        }
    }

    /**
     * Scene 1 submits with scene argument 1. On success it stores the verified number on the
     * cached user and opens "/login_phone" with scene 2. It does not finish any page.
     */
    private fun routeToLoginPhone(phone: String, verifyCode: String) {
        scope.launch {
            AccountServiceLocator.getAccountService()?.bindPhone(this@VerifyCodeActivity, phone, verifyCode, 1,
                object : Consumer<Pair<Boolean, String>> {
                    override fun accept(result: Pair<Boolean, String>) {
                        if (result.first) {
                            AccountServiceLocator.getAccountService()?.getUser()?.apply {
                                isPhoneBinded = true
                                this.phone = phone
                                AccountServiceLocator.getAccountService()?.persistUser(this)
                            }
                            val routerBuilder = DefaultUriRequest(this@VerifyCodeActivity, "/login_phone").apply {
                                putExtra("scene", 2)
                            }
                            routerBuilder.start()
                            // 短信验证码页收起键盘
                            KeyboardUtils.hideKeyboard(this@VerifyCodeActivity)
                        } else {
                            findViewById<VerificationCodeInput>(R.id.input_layout).setState(2)
                            ToastUtils.showText(result.second)
                        }
                        AccountStatistics.reportGetCodeResult(result.first)
                    }
                })
        }
    }

    /**
     * Scene 2 submits with scene argument 2. On success it finishes all three page types, posts
     * the number on "new_phone" and records the update time. Unlike bindNewPhone, it sends no
     * LoginCallbacks notification.
     */
    private fun confirmPhoneBinding(phone: String, verifyCode: String) {
        scope.launch {
            AccountServiceLocator.getAccountService()?.bindPhone(this@VerifyCodeActivity, phone, verifyCode, 2,
                object : Consumer<Pair<Boolean, String>> {
                    override fun accept(result: Pair<Boolean, String>) {
                        if (result.first) {
                            AccountServiceLocator.getAccountService()?.getUser()?.apply {
                                isPhoneBinded = true
                                this.phone = phone
                                AccountServiceLocator.getAccountService()?.persistUser(this)
                            }
                            val activities = ApplicationStatus.getRunningActivities()
                            activities.forEach {
                                (it.get() as? PhoneLoginOrBindActivity ?: it.get() as? VerifyCodeActivity
                                        ?: it.get() as? BindPhoneActivity)?.finish()
                            }
                            LiveEventBus.get("new_phone", String::class.java).post(phone)
                            KeyboardUtils.hideKeyboard(this@VerifyCodeActivity)
                            AppPrefs.setLastUpdatePhoneTime(System.currentTimeMillis())
                        } else {
                            findViewById<VerificationCodeInput>(R.id.input_layout).setState(2)
                            ToastUtils.showText(result.second)
                        }
                        AccountStatistics.reportGetCodeResult(result.first)
                    }
                })
        }
    }

    /**
     * Only scene 3 marks the request as an SMS-login code. Every other scene requests a binding
     * code.
     */
    private fun requestVerifyCode(phone: String) {
        scope.launch {
            val isSmsLogin = scene == 3
            AccountServiceLocator.getAccountService()?.requestPhoneCode(this@VerifyCodeActivity, phone, isSmsLogin,
                object : Consumer<Pair<Boolean, String?>> {
                    override fun accept(result: Pair<Boolean, String?>) {
                        // A new code was sent, so the input is reset to state 0 and unfocused
                        // before the countdown restarts.
                        if (result.first) {
                            findViewById<VerificationCodeInput>(R.id.input_layout).apply {
                                setState(0)
                                clearFocus()
                            }
                            startCountDown()
                            ToastUtils.showText(getString(R.string.send_success))
                        } else {
                            ToastUtils.showText(result.second)
                        }
                    }
                })
        }
    }

    /**
     * Turns on a light status bar after the base class setup.
     */
    override fun initExtra() {
        super.initExtra()
        StatusBarUtils.setLightStatusBar(this, true)
    }

    /**
     * The LoginContract.View2 members: the context is this activity, and the loading hooks do
     * nothing.
     */
    override fun getContext(): Context = this
    override fun showLoading() {}
    override fun dismissLoading() {}
    override fun getPageName(): String = "验证码页"

    /**
     * Hides the keyboard whenever the page leaves the foreground, not only on finish.
     */
    override fun onStop() {
        super.onStop()
        KeyboardUtils.hideKeyboard(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope and stopping the timer keep late ticks and pending launches from
        // reaching this activity's views after it is destroyed.
        scope.cancel()
        countDownTimer?.stop()
    }
}
