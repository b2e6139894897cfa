/*
 * Shows a phone-number screen whose title, subtitle and inputs depend on a scene value from the
 * launching intent. It requests a verification code for the entered number and, on success, routes
 * to "/verify_code" with the phone, scene and is_from_login flag. initView reads the extras before
 * building the views, because setupSceneViews branches on sceneType and loginReason. loginReason
 * decides whether the skip button appears and, on back in the login scene, whether the login
 * callbacks report failure or success. Code requests run in a main-thread coroutine scope that
 * onDestroy cancels.
 */
package com.galbelix.account.activity

import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import androidx.annotation.IntDef
import com.galbelix.account.LoginCallbacks
import com.galbelix.account.R
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonbase.util.setOnQuickClickListener
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.xiaomi.bn.utils.coreutils.ApplicationStatus
import com.xiaomi.bn.utils.coreutils.KeyboardUtils
import com.xiaomi.bn.utils.coreutils.PhoneUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_phone_bind.*
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class PhoneLoginOrBindActivity : BaseActivity2() {

    /**
     * SOURCE retention makes these four values a compile-time check only, so readIntentExtras can
     * still store any int. An unknown scene matches no branch in setupSceneViews and falls through
     * to super in onBackPressed.
     */
    @IntDef(Scene.SCENE_LOGIN, Scene.SCENE_UPDATE_OFFICIAL, Scene.SCENE_UPDATE_CUSTOM, Scene.SCENE_SUITE_PHONE_LOGIN)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Scene {
        companion object {
            const val SCENE_LOGIN = 0
            const val SCENE_UPDATE_OFFICIAL = 1
            const val SCENE_UPDATE_CUSTOM = 2
            const val SCENE_SUITE_PHONE_LOGIN = 3
        }
    }

    @Scene
    private var sceneType: Int = Scene.SCENE_LOGIN

    /**
     * Cancelled in onDestroy so that a pending code request does not outlive the activity.
     */
    private val coroutineScope = MainScope()

    /**
     * The default "1" is not one of the bind reasons, so the skip button shows and back in the
     * login scene reports success.
     */
    private var loginReason: String = "1"
    private var isFromLogin: Boolean = true // 是否从登录页过来的

    override fun initView() {
        setContentView(R.layout.activity_phone_bind)
        // Must run before setupSceneViews, which reads sceneType and loginReason.
        readIntentExtras()
        setupSceneViews()
    }

    private fun setupSceneViews() {
        when (sceneType) {
            Scene.SCENE_SUITE_PHONE_LOGIN -> {
                tv_title.text = getString(R.string.text_phone_code_login)
                tv_subtitle.text = getString(R.string.phone_unregister_hint)
                group_phone_et.visibility = View.VISIBLE
                tv_phone_num.visibility = View.INVISIBLE
            }
            Scene.SCENE_LOGIN -> {
                tv_title.text = getString(R.string.text_phone_number_login)
                tv_subtitle.text = getString(R.string.phone_unregister_hint)
                group_phone_et.visibility = View.VISIBLE
                tv_phone_num.visibility = View.INVISIBLE
            }
            Scene.SCENE_UPDATE_OFFICIAL -> {
                tv_title.text = getString(R.string.phone_verified)
                tv_subtitle.text = getString(R.string.phone_verified_title)
                group_phone_et.visibility = View.INVISIBLE
                tv_phone_num.visibility = View.VISIBLE
                tv_phone_num.text = "+86 ${AccountServiceLocator.instance.getAccountService()?.getUser()?.phone}"
                // The stored number is copied into the hidden input so that the get-code click
                // sends it. The watcher is attached only further down, so this setText does not
                // fire it, and the button is enabled by hand below.
                et_phone_num.setText(AccountServiceLocator.instance.getAccountService()?.getUser()?.phone)
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                tv_phone_get_code.isEnabled = true
                tv_phone_get_code.setCornerSolidColor(ScreenUtils.dpToPx(33F), Color.parseColor("#000000"))
                tv_phone_get_code.setTextColor(tv_phone_get_code.resources.getColor(R.color.white))
            }
            Scene.SCENE_UPDATE_CUSTOM -> {
                tv_title.text = getString(R.string.bind_new_phone)
                tv_subtitle.text = getString(R.string.phone_verified_title)
                group_phone_et.visibility = View.VISIBLE
                tv_phone_num.visibility = View.INVISIBLE
            }
        }
        // Routes through onBackPressed so the scene-specific back handling also applies to the
        // toolbar button.
        iv_black.setOnClickListener {
            onBackPressed()
        }

        et_phone_num.typeface =
            Typeface.createFromAsset(
                et_phone_num.resources.assets,
                "fonts/Mitype2018-80.otf"
            )
        et_phone_num.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Only the length is checked here, and a null editable counts as 0. Typing a 10th
                // digit leaves the button grey and disabled; the 11th enables it and hides the
                // keyboard. The actual format check happens on click.
                if (editable?.length ?: 0 == 11) {
                    tv_phone_get_code.isEnabled = true
                    tv_phone_get_code.setCornerSolidColor(ScreenUtils.dpToPx(33F), Color.parseColor("#000000"))
                    tv_phone_get_code.setTextColor(tv_phone_get_code.resources.getColor(R.color.white))
                    KeyboardUtils.hideKeyboard(this@PhoneLoginOrBindActivity)
                } else {
                    tv_phone_get_code.isEnabled = false
                    tv_phone_get_code.setCornerSolidColor(ScreenUtils.dpToPx(33F), Color.parseColor("#334A515A"))
                    tv_phone_get_code.setTextColor(Color.parseColor("#4A515A"))
                }
            }
        })

        tv_phone_get_code.setOnQuickClickListener {
            // Reads the field again at click time and validates it with PhoneUtils; an
            // 11-character non-phone string only shows a toast.
            if (PhoneUtils.isValidPhone(et_phone_num.text.toString())) {
                requestPhoneCode(et_phone_num.text.toString())
            } else {
                ToastUtils.showText(getString(R.string.bind_phone_illegal_phone))
            }
        }

        // Bind reasons hide the skip button, so the user cannot leave by skipping.
        if (isPhoneBindReason()) {
            tv_skip.visibility = View.GONE
        } else {
            tv_skip.visibility = View.VISIBLE
            tv_skip.setOnQuickClickListener {
                onBackPressed()
            }
        }
    }

    /**
     * 手机绑定流程
     */
    private fun isPhoneBindReason(): Boolean {
        // Exactly these three reason strings count as a bind flow; every other value, including
        // the default "1", does not.
        return loginReason == "4" || loginReason == "8" || loginReason == "6"
    }

    private fun readIntentExtras() {
        val intent = intent
        // Missing extras fall back to reason "1", scene 0 (SCENE_LOGIN) and is_from_login true.
        loginReason = intent?.extras?.getString("login_reason") ?: "1"
        sceneType = intent?.extras?.getInt("scene") ?: 0
        isFromLogin = intent?.extras?.getBoolean("is_from_login") ?: true
    }

    private fun requestPhoneCode(phone: String) {
        coroutineScope.launch {
            // If no account service is available, nothing happens and no toast is shown. The third
            // argument is true only in the suite phone-login scene. The callback's first value is
            // the success flag, and the second is the message shown on failure.
            AccountServiceLocator.instance.getAccountService()?.requestPhoneCode(
                this@PhoneLoginOrBindActivity,
                phone,
                sceneType == Scene.SCENE_SUITE_PHONE_LOGIN,
                Consumer<Pair<Boolean, String>> { result ->
                    if (result.first) {
                        // The phone is read from the input again when the callback runs, not taken
                        // from the requestPhoneCode argument.
                        DefaultUriRequest(this@PhoneLoginOrBindActivity, "/verify_code")
                            .putExtra("phone", et_phone_num.text.toString())
                            .putExtra("is_from_login", isFromLogin)
                            .putExtra("scene", sceneType)
                            .start()
                    } else {
                        ToastUtils.showText(result.second)
                    }
                }
            )
        }
    }

    /**
     * Only the custom-update scene uses this on back. Cancel just dismisses the dialog and keeps
     * the user here.
     */
    private fun showTerminateUpdateDialog() {
        QMUIDialog.MessageDialogBuilder(this)
                .setMessage(getString(R.string.terminate_update_phone_hint))
                .addAction(getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                .addAction(getString(R.string.confirm)) { _, _ ->
                    for (reference in ApplicationStatus.getRunningActivities()) {
                        val activity = reference.get()
                        if (activity != null) {
                            if (activity is PhoneLoginOrBindActivity || activity is VerifyCodeActivity) {
                                activity.finish()
                            }
                        }
                    }
                }
                .show()
    }

    override fun onBackPressed() {
        when (sceneType) {
            Scene.SCENE_LOGIN -> {
                // In the login scene the screen always closes. Callbacks fire only when it was
                // opened from login: failure for a bind reason, otherwise success.
                finish()
                if (isFromLogin) {
                    if (isPhoneBindReason()) {
                        LoginCallbacks.notifyLoginFailure()
                    } else {
                        LoginCallbacks.notifyLoginSuccess()
                    }
                }
            }
            // Official update closes without a prompt, while custom update asks first.
            Scene.SCENE_UPDATE_OFFICIAL -> finish()
            Scene.SCENE_UPDATE_CUSTOM -> showTerminateUpdateDialog()
            else -> super.onBackPressed()
        }
    }

    override fun initExtra() {
        super.initExtra()
        StatusBarUtils.setLightStatusBar(this, true)
    }

    override fun onStop() {
        super.onStop()
        // Hides the keyboard whenever the screen stops, such as on moving to verify_code.
        KeyboardUtils.hideKeyboard(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        coroutineScope.cancel()
    }

    override fun getPageName(): String {
        // The page name is the fully qualified class name.
        return PhoneLoginOrBindActivity::class.java.name
    }
}
