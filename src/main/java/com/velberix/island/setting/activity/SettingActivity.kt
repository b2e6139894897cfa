/*
 * Builds the settings screen. initView loads the layout, decides which entries show, routes every
 * entry click to onClick, fills in summaries for version, cache size and bound phone, and
 * subscribes to login and new-phone events. onClick turns each entry id into a route, a started
 * activity or a confirmation dialog, and the clear-cache and logout dialogs then update the same
 * entries they were opened from. Cache size is measured on an IO thread and delivered to the main
 * thread, tied to the activity lifecycle. The login consumer registered in initView is released in
 * onDestroy, so the same instance must be used for both calls.
 */
package com.velberix.island.setting.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.setting.R
import com.velberix.island.setting.view.PreferenceItem
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.AppUrls
import com.galbelix.commonbase.account.AccountPrefs
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.base.BaseBackActivity
import com.galbelix.commonbase.statistics.o2o.O2oTracker
import com.galbelix.commonbase.util.AppEnvUtil
import com.galbelix.commonbase.util.CacheUtil
import com.galbelix.commonbase.util.DebouncedClickListener
import com.galbelix.commonbase.util.DeviceUtils
import com.galbelix.commonbase.util.isOlderThanDays
import com.galbelix.commonres.widget.CustomHeaderBuilder
import com.galbelix.upgrade.prefs.UpdatePrefs
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.sankuai.waimai.router.Router
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.uber.autodispose.AutoDispose
import com.xiaomi.bn.utils.coreutils.AppUtils
import com.xiaomi.bn.utils.coreutils.NetworkUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class SettingActivity : BaseBackActivity(), View.OnClickListener {

    // Returns to the main page once the user is logged out
    private val loginConsumer: Consumer<Boolean> = Consumer { loggedIn ->
        if (!loggedIn) {
            DefaultUriRequest(this, "/main").start()
        }
    }

    /**
     * Order matters here: the layout must be set before any findViewById, and updateSummaries
     * writes the bind-phone summary that observeNewPhone later reads to pick its toast.
     */
    override fun initView() {
        setContentView(R.layout.activity_setting)
        setupTopBarAndEntries()
        bindClickListeners()
        updateSummaries()
        registerLoginConsumer()
        observeNewPhone()
    }

    private fun setupTopBarAndEntries() {
        findViewById<QMUITopBar>(R.id.top_bar).addLeftBackImageButton().setOnClickListener(View.OnClickListener { onBackPressed() })
        findViewById<QMUITopBar>(R.id.top_bar).setTitle(R.string.activity_title_setting)
        // The inspect entry shows only in debug mode and the exit entry only while logged in. Both
        // are evaluated once, so after logout the exit entry is hidden by the logout action rather
        // than by recomputing this.
        findViewById<PreferenceItem>(R.id.setting_inspect).setVisibility(if (AppEnvUtil.isDebugMode()) View.VISIBLE else View.GONE)
        findViewById<PreferenceItem>(R.id.setting_exit).setVisibility(if (AccountPrefs.isLoggedIn()) View.VISIBLE else View.GONE)
    }

    private fun bindClickListeners() {
        // Each entry gets its own DebouncedClickListener built around this activity, which is what
        // links the clicks to the id switch in onClick.
        findViewById<PreferenceItem>(R.id.setting_user).setOnClickListener(DebouncedClickListener(this))
        findViewById<PreferenceItem>(R.id.setting_bind_phone).setOnClickListener(DebouncedClickListener(this))
        findViewById<PreferenceItem>(R.id.setting_auth).setOnClickListener(DebouncedClickListener(this))
        findViewById<PreferenceItem>(R.id.setting_experience_plan).setOnClickListener(DebouncedClickListener(this))
        findViewById<PreferenceItem>(R.id.setting_advanced).setOnClickListener(DebouncedClickListener(this))
        findViewById<PreferenceItem>(R.id.setting_feedback).setOnClickListener(DebouncedClickListener(this))
        findViewById<PreferenceItem>(R.id.setting_about).setOnClickListener(DebouncedClickListener(this))
        findViewById<PreferenceItem>(R.id.setting_clear_cache).setOnClickListener(DebouncedClickListener(this))
        findViewById<PreferenceItem>(R.id.setting_exit).setOnClickListener(DebouncedClickListener(this))
        findViewById<PreferenceItem>(R.id.setting_inspect).setOnClickListener(DebouncedClickListener(this))
        findViewById<PreferenceItem>(R.id.setting_privacy).setOnClickListener(DebouncedClickListener(this))
    }

    private fun updateSummaries() {
        // The about entry shows the upgrade tip and a dot only when the stored latest version code
        // is strictly greater than the installed one. Equal codes fall through to the "V" plus
        // version name label.
        if (UpdatePrefs.getLatestVersionCode() > AppUtils.versionCode()) {
            findViewById<PreferenceItem>(R.id.setting_about).setSummary(resources.getString(R.string.upgrade_tip))
            findViewById<PreferenceItem>(R.id.setting_about).setDotVisible(true)
        } else {
            findViewById<PreferenceItem>(R.id.setting_about).setSummary("V" + DeviceUtils.versionName())
        }

        // Cache size is computed off the main thread
        Observable.just("")
            .subscribeOn(Schedulers.io())
            .map(Function<String, String> {
                CacheUtil.getCacheSizeText(this@SettingActivity)
            })
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(getLifecycleProvider()))
            .subscribe(Consumer { sizeText ->
                findViewById<PreferenceItem>(R.id.setting_clear_cache).setSummary(sizeText)
            })

        // A null or empty phone shows the not-bound text; this includes the case where there is no
        // account service or no user. Otherwise "+86" is put in front of the masked number.
        val phone = AccountServiceLocator.accountService?.getUser()?.phone
        findViewById<PreferenceItem>(R.id.setting_bind_phone).setSummary(
            if (TextUtils.isEmpty(phone)) getString(R.string.setting_summary_not_bind)
            else "+86" + AccountServiceLocator.accountService?.getUser()?.phone?.let { maskPhone(it) }
        )
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.setting_user -> {
                Router.startUri(this, "/user_info_edit")
            }
            R.id.setting_feedback -> {
                DefaultUriRequest(this, "/commonWebView")
                    .putExtra("url", AppUrls.feedbackUrl)
                    .putExtra("show_title", false)
                    .start()
            }
            R.id.setting_bind_phone -> {
                // With no bound phone, this starts "/login_phone" with scene 0. With a bound
                // phone, it goes through the 30-day check and, on confirm, starts the same route
                // with scene 1.
                val phone = AccountServiceLocator.accountService?.getUser()?.phone
                if (TextUtils.isEmpty(phone)) {
                    DefaultUriRequest(this, "/login_phone").putExtra("scene", 0).start()
                } else {
                    // The bound phone may only be changed once every 30 days
                    if (AppPrefs.getLastUpdatePhoneTime().isOlderThanDays(30)) {
                        QMUIDialog.MessageDialogBuilder(this)
                            .setTitle(getString(R.string.dialog_update_phone_title))
                            .setMessage(getString(R.string.dialog_update_phone_content, "+86 " + AccountServiceLocator.accountService?.getUser()?.phone?.let { maskPhone(it) }))
                            .addAction(getString(R.string.cancel), DISMISS_UPDATE_PHONE_BTN_CLICK_LISTENER)
                            .addAction(getString(R.string.confirm), QMUIDialogAction.ActionListener { dialog, index ->
                                dialog.dismiss()
                                DefaultUriRequest(this, "/login_phone").putExtra("scene", 1).start()
                            })
                            .show()
                    } else {
                        // A change within the last 30 days shows only this time-limit toast and
                        // opens no dialog.
                        ToastUtils.showText(getString(R.string.setting_update_phone_time_limit))
                    }
                }
            }
            R.id.setting_auth -> {
                CustomHeaderBuilder(this, true, true)
                    .setTitle(R.string.dialog_auth_title)
                    .setMessage(R.string.dialog_auth_message)
                    .addAction(R.string.dialog_auth_ok_btn, DISMISS_AUTH_BTN_CLICK_LISTENER)
                    .create().show()
            }
            R.id.setting_about -> {
                Router.startUri(this, "/about")
            }
            R.id.setting_exit -> {
                // The tracking call after this dialog runs as soon as the dialog is shown, whether
                // or not the user confirms.
                CustomHeaderBuilder(this, true, false)
                    .setTitle(R.string.dialog_exit_title)
                    .addAction(0, R.string.dialog_action_cancel, 2, DISMISS_EXIT_BTN_CLICK_LISTENER)
                    .addAction(0, R.string.dialog_action_ok, 0, QMUIDialogAction.ActionListener { dialog, index ->
                        dialog?.dismiss()
                        // Without a network connection, confirming only closes the dialog: logout
                        // is not requested and the exit entry stays visible.
                        if (NetworkUtils.isNetworkAvailable()) {
                            AccountServiceLocator.accountService?.logout()
                            findViewById<PreferenceItem>(R.id.setting_exit).setVisibility(View.GONE)
                        }
                    })
                    .create().show()
                O2oTracker.trackResIds(R.string.category_exit, R.string.action_click, R.string.event_click_exit, null)
            }
            R.id.setting_clear_cache -> {
                CustomHeaderBuilder(this, false, false)
                    .setTitle(R.string.dialog_clear_cache_title)
                    .addAction(0, R.string.dialog_action_cancel, 2, DISMISS_CLEAR_CACHE_BTN_CLICK_LISTENER)
                    .addAction(0, R.string.dialog_action_ok, 0, QMUIDialogAction.ActionListener { dialog, index ->
                        dialog?.dismiss()

                        // doOnNext clears the cache before map measures it, both on the IO thread,
                        // so the summary shows the size left after clearing.
                        Observable.just("")
                            .subscribeOn(Schedulers.io())
                            .doOnNext(Consumer { CacheUtil.clearCache(this@SettingActivity) })
                            .map(Function<String, String> {
                                CacheUtil.getCacheSizeText(this@SettingActivity)
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .`as`(AutoDispose.autoDisposable(getLifecycleProvider()))
                            .subscribe(Consumer { sizeText ->
                                findViewById<PreferenceItem>(R.id.setting_clear_cache).setSummary(sizeText)
                            })
                    })
                    .create().show()
            }
            R.id.setting_inspect -> {
                startActivity(Intent(this, InspectActivity::class.java))
            }
            R.id.setting_privacy -> {
                startActivity(Intent(this, PrivacyActivity::class.java))
            }
            R.id.setting_experience_plan -> {
                DefaultUriRequest(this, "/commonWebView")
                    .putExtra("url", AppUrls.experienceUrl)
                    .putExtra("show_title", false)
                    .start()
            }
            R.id.setting_advanced -> {
                startActivity(Intent(this, AdvancedSettingActivity::class.java))
            }
        }
    }

    // Hides the middle digits of a phone number
    private fun maskPhone(phone: String): String {
        if (phone.length > 7) {
            // Indices 3 through 6 are replaced, so "12345678901" becomes "123****8901". Strings of
            // seven characters or fewer come back unchanged.
            return phone.replaceRange(3, 7, "****")
        }
        return phone
    }

    private fun registerLoginConsumer() {
        AccountServiceLocator.accountService?.registerLoginConsumer(loginConsumer)
    }

    private fun unregisterLoginConsumer() {
        AccountServiceLocator.accountService?.unregisterLoginConsumer(loginConsumer)
    }

    private fun observeNewPhone() {
        // Observing with this activity as the lifecycle owner binds delivery of "new_phone" events
        // to the activity's lifecycle.
        LiveEventBus.get("new_phone", String::class.java)
            .observe(this, Observer<String> { phone ->
                if (getString(R.string.setting_summary_not_bind) == findViewById<PreferenceItem>(R.id.setting_bind_phone).getSummary()) {
                    ToastUtils.showText(getString(R.string.setting_bind_phone_success))
                } else {
                    ToastUtils.showText(getString(R.string.setting_update_phone_success))
                }
                findViewById<PreferenceItem>(R.id.setting_bind_phone).setSummary("+86" + maskPhone(phone))
            })
    }

    override fun initExtra() {
        super.initExtra()
        // Switches the status bar to its light style after the base class's initExtra has run.
        StatusBarUtils.setLightStatusBar(this, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the consumer registered in initView. Skipping this would leave a consumer that
        // captures this activity registered with the account service.
        unregisterLoginConsumer()
    }

    override fun getPageName(): String {
        // Returns a fixed string, so renaming the class does not change the reported page name.
        return "SettingActivity"
    }

    /**
     * Each of these dismiss listeners is a stateless singleton whose only action is to dismiss the
     * dialog it belongs to. The auth, exit and clear-cache listeners accept a null dialog, while
     * the update-phone listener takes a non-null one.
     */
    private object DISMISS_AUTH_BTN_CLICK_LISTENER : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog?, index: Int) {
            dialog?.dismiss()
        }
    }

    private object DISMISS_EXIT_BTN_CLICK_LISTENER : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog?, index: Int) {
            dialog?.dismiss()
        }
    }

    private object DISMISS_UPDATE_PHONE_BTN_CLICK_LISTENER : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    private object DISMISS_CLEAR_CACHE_BTN_CLICK_LISTENER : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog?, index: Int) {
            dialog?.dismiss()
        }
    }

}
