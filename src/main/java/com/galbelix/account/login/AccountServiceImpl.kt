/*
 * Exposes login state and login flows, delegating user data and listeners to the AccountManager
 * singleton. login starts LoginLauncher, keeps an in-progress flag for its duration, then passes
 * the outcome to the caller's consumer, records statistics and may show a welcome dialog.
 * checkLogin and checkLoginAndPhone return at once when the requirements already hold. Otherwise
 * they go to login, or to the bind-phone page, whose result arrives through a bind listener. The
 * phone-code methods run the request on the IO dispatcher and hand the result back on the caller's
 * context.
 */
package com.galbelix.account.login

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import com.galbelix.account.AccountStatistics
import com.galbelix.account.BindListener
import com.galbelix.account.LoginCallbacks
import com.galbelix.account.R
import com.galbelix.account.AccountManager
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.model.User
import com.galbelix.account.export.services.AccountService
import com.galbelix.account.mvp.LoginLauncher
import com.galbelix.account.mvp.LoginPresenter
import com.galbelix.account.phone.PhoneAuth
import com.galbelix.account.widget.WelcomeDialog
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.util.isOlderThanDays
import com.velberix.island.feed.export.FeedServiceHolder
import com.sankuai.waimai.router.common.DefaultUriRequest
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

class AccountServiceImpl : AccountService {
    /**
     * True from the start of login until the presenter reports success or failure; only logins
     * started through this instance change it.
     */
    private var isLogining = AtomicBoolean(false)
    override fun getUser(): User {
        return AccountManager.getInstance().user
    }

    override fun persistUser(user: User) {
        AccountManager.getInstance().user = user
        AccountManager.getInstance().saveUserInfo()
    }

    override fun isLogin(): Boolean {
        return AccountManager.getInstance().isLoggedIn
    }

    override fun isLogining(): Boolean {
        return isLogining.get()
    }

    fun isPhoneBinded(): Boolean {
        return AccountManager.getInstance().user.isPhoneBinded
    }

    override fun logout() {
        AccountManager.getInstance().logout()
    }

    override fun registerLoginConsumer(consumer: Consumer<Boolean>) {
        AccountManager.getInstance().addLoginListener(consumer)
    }

    override fun unregisterLoginConsumer(consumer: Consumer<Boolean>) {
        AccountManager.getInstance().removeLoginListener(consumer)
    }

    override fun checkLogin(activity: Context, config: LoginConfig, callback: Consumer<Boolean>?) {
        if (isLogin()) {
            callback?.accept(true)
        } else {
            login(activity, config, callback)
        }
    }

    override fun checkLoginAndPhone(
        activity: Context,
        config: LoginConfig,
        callback: Consumer<Boolean>?
    ) {
        if (isLogin() && isPhoneBinded()) {
            callback?.accept(true)
        } else if (isLogin()) {
            // Logged in but no phone bound: open the bind-phone page with the login source as the
            // reason.
            DefaultUriRequest(activity, "/bind_phone")
                .putExtra("login_reason", config.loginSource)
                .overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_hold)
                .start()

            // 在手机号绑定完成后再回调
            registerBindPhoneListener(callback)
        } else {
            // After login, the callback reports the current user's phone-binding state; the login
            // result value passed in is not read.
            login(activity, config, object : Consumer<Boolean> {
                override fun accept(aBoolean: Boolean) {
                    if (isPhoneBinded()) {
                        callback?.accept(true)
                    } else {
                        callback?.accept(false)
                    }
                }
            })
        }
    }

    private fun registerBindPhoneListener(callback: Consumer<Boolean>?) {
        LoginCallbacks.setBindListener(LoginCallbackAdapter(callback))
    }

    override fun login(activity: Context, config: LoginConfig, callback: Consumer<Boolean>?) {
        // Set before launching so isLogining() reads true while the login UI is up; both presenter
        // callbacks reset it.
        isLogining.set(true)
        LoginLauncher(activity).login(config, object : LoginPresenter.LoginCallback {
            override fun onSuccess() {
                isLogining.set(false)
                // The dialog needs an Activity that is not finishing; a plain Context or a
                // finishing Activity skips it, and the caller's callback still runs.
                if (config.showWelcomeDialog) {
                    (activity as? Activity)?.let {
                        if (!it.isFinishing) {
                            showWelcomeDialog(activity, null)
                        }
                    }
                }
                callback?.accept(true)

                FeedServiceHolder.getFeedService()?.syncVideoPlayStatus()

                // se统计
                AccountStatistics.reportLoginSuccess(true)
            }

            override fun onFailure() {
                isLogining.set(false)
                callback?.accept(false)

                AccountStatistics.reportLoginSuccess(false)
            }
        })
    }

    /**
     * Avatar and nickname are read from the stored user at call time. The callback fires when the
     * dialog is dismissed, not when it is shown.
     */
    override fun showWelcomeDialog(context: Context, callback: (() -> Unit)?) {
        val user: User = AccountManager.getInstance().user
        val url = user.avatarUrl
        val nick = user.nickname

        val dialog = WelcomeDialog(context, url, nick)
        dialog.setDismissListener(DismissCallbackListener(callback))
        dialog.show()
    }

    /**
     * Throttles the login page by how many times it has been shown. A count of 0 gives true. A
     * count of 1 needs the last time to be older than 2 days, and a count of 2 or 3 needs 8 days.
     * Any other count gives false. Example: count 1, last shown 3 days ago, returns true.
     */
    fun shouldShowLoginActivity(): Boolean {
        val lastCheckTime = AppPrefs.getLastShowLoginActivityTime()
        val shownTimes = AppPrefs.getLoginActivityShowCount()
        when (shownTimes) {
            0 -> return true
            1 -> return isOlderThanDays(lastCheckTime, 2)
            2, 3 ->
                return isOlderThanDays(lastCheckTime, 8)
        }
        return false
    }

    override suspend fun requestPhoneCode(activity: Context, phoneNumber: String, isVoice: Boolean, callback: Consumer<in Pair<Boolean, String>>?) {
        // Only the request runs on Dispatchers.IO; the callback runs after withContext returns,
        // back on the caller's dispatcher.
        val ret = withContext(Dispatchers.IO) {
            PhoneAuth.requestVerifyCode(phoneNumber, isVoice)
        }
        callback?.accept(ret)
    }

    override suspend fun bindPhone(activity: Context, phoneNumber: String, verifyCode: String, flag: Int, callback: Consumer<in Pair<Boolean, String>>?) {
        val ret = withContext(Dispatchers.IO) {
            PhoneAuth.submitPhone(phoneNumber, verifyCode, flag)
        }
        callback?.accept(ret)
    }

    /**
     * Turns bind results into true or false for the consumer; a null consumer makes both no-ops.
     */
    private class LoginCallbackAdapter (private val callback: Consumer<Boolean>?) : BindListener {
        override fun onBindSuccess() {
            callback?.accept(true)
        }

        override fun onBindFailure() {
            callback?.accept(false)
        }
    }

    /**
     * Runs the optional callback on dismissal; with null, as login passes, dismissal does nothing.
     */
    private class DismissCallbackListener(private val callback: (() -> Unit)?) : DialogInterface.OnDismissListener {

        override fun onDismiss(dialog: DialogInterface?) {
            callback?.invoke()
        }
    }
}
