/*
 * Builds a debug inspection screen that shows device and account identifiers and lets a tester
 * flip feature switches, pick a test or MiuiEnvUtils environment, read one shared-preference value
 * and open URLs or router links. initView binds every row once, and most check rows copy their
 * inner CheckBox state into a persisted SwitchSettings flag. needRestart is state shared across
 * the screen: the web debug toggle and the environment controls set it, and onDestroy reads it to
 * relaunch the app. Log collection is the exception among the rows: a storage permission request
 * runs first, and its callback, not the touch, sets the new check state.
 */
package com.velberix.island.setting.activity

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.webkit.URLUtil
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.setting.R
import com.velberix.island.setting.view.PreferenceCheckItem
import com.velberix.island.setting.view.PreferenceItem
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.account.AccountPrefs
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.account.SwitchSettings
import com.galbelix.commonbase.base.BaseBackActivity
import com.galbelix.commonbase.util.AppEnvUtil
import com.galbelix.commonbase.util.DeviceUtils
import com.galbelix.commonbase.util.MiuiEnvUtils
import com.galbelix.commonbase.util.ProcessPhoenix
import com.galbelix.commonbase.util.TestEnvUtils
import com.galbelix.webview.activity.CommonWebViewActivity
import com.sankuai.waimai.router.Router
import com.xiaomi.bn.utils.coreutils.AppContext
import com.xiaomi.bn.utils.coreutils.PermissionUtils
import com.xiaomi.bn.utils.coreutils.SpUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils

class InspectActivity : BaseBackActivity() {

    /**
     * Set by the web debug toggle, by an accepted test environment change and by saving a custom
     * environment URL; never cleared, and read once in onDestroy.
     */
    private var needRestart = false

    override fun getPageName(): String {
        return "InspectActivity"
    }

    override fun initView() {
        // The layout must be set first because every binder below looks up its views with
        // findViewById.
        setContentView(R.layout.activity_inspect)
        findViewById<EditText>(R.id.androidId).setText(DeviceUtils.getAndroidId())
        findViewById<EditText>(R.id.device_id).setText(DeviceUtils.getDeviceId())
        findViewById<EditText>(R.id.edit_imei).setText(DeviceUtils.getImei())
        findViewById<EditText>(R.id.edit_oaid).setText(DeviceUtils.getOaid())
        findViewById<EditText>(R.id.edit_userId).setText(AccountPrefs.getUserId() ?: "")
        bindCollectLogItem()
        setupTestEnvSpinner()
        bindWebOfflineItem()
        bindWebDebugItem()
        bindInterUpdateItem()

        setupQueryButton()
        bindVideoDetailItem()
        bindMockFreshUserItem()
        findViewById<Button>(R.id.btn_go).setOnClickListener {
            openInputUrl()
        }
        // Unlike the mockFreshUser switch, this only sets the override and logs out; it persists
        // no switch and finishes no screens.
        findViewById<Button>(R.id.mock_new_user).setOnClickListener{
            AppEnvUtil.setNewUserOverride(true)
            AccountServiceLocator.getAccountService()?.logout()
            ToastUtils.showText("已经进入新手模式，请重新刷新")
        }
        findViewById<Button>(R.id.apk_download).setOnClickListener {
            CommonWebViewActivity.start(this, "新岛Apk", "http://ci.example:8091/", true)
        }
        findViewById<EditText>(R.id.edit_regId).setText(AppPrefs.getPushRegId())
    }

    private fun bindInterUpdateItem() {
        findViewById<PreferenceItem>(R.id.interUpdateHis).setOnClickListener {
            CommonWebViewActivity.start(this, "提交历史记录", "http://ci.example:8080/view/mars02/job/mars02_internal_update/changes", true)
        }
        val interUpdateItem = findViewById<PreferenceCheckItem>(R.id.interUpdate)
        // The stored value is applied before the listener is attached, so loading it does not
        // write it back.
        interUpdateItem.setChecked(SwitchSettings.internalUpdateEnable)
        val checkbox = interUpdateItem.findViewById<CheckBox>(R.id.pref_check_item_checkbox)
        checkbox.setOnCheckedChangeListener { _, isChecked ->
            interUpdateItem.setChecked(isChecked)
            SwitchSettings.setInternalUpdateEnable(isChecked)
        }
    }
    private fun bindWebOfflineItem() {
        val item = findViewById<PreferenceCheckItem>(R.id.webOffline)
        item.setChecked(SwitchSettings.webOfflineSwitch)
        val checkbox = item.findViewById<CheckBox>(R.id.pref_check_item_checkbox)
        checkbox.setOnCheckedChangeListener { _, isChecked ->
            item.setChecked(isChecked)
            SwitchSettings.setWebOfflineSwitch(isChecked)
        }
    }
    private fun bindWebDebugItem() {
        val webDebug = findViewById<PreferenceCheckItem>(R.id.webDebug)
        webDebug.setChecked(SwitchSettings.webDebug)
        val checkbox = webDebug.findViewById<CheckBox>(R.id.pref_check_item_checkbox)
        checkbox.setOnCheckedChangeListener { _, isChecked ->
            webDebug.setChecked(isChecked)
            SwitchSettings.setWebDebug(isChecked)
            // Of the check rows, only this one forces a restart on close.
            needRestart = true
        }
    }

    private fun setupTestEnvSpinner() {
        val testEnvSpinner = findViewById<Spinner>(R.id.test_env_change_spinner)
        val adapter = ArrayAdapter.createFromResource(
            this@InspectActivity, R.array.inspect_test_env,
            R.layout.support_simple_spinner_dropdown_item
        )
        testEnvSpinner.adapter = adapter
        // Selection is restored before the listener is set; a later callback for this same
        // position causes no logout because it equals the stored env.
        testEnvSpinner.setSelection(TestEnvUtils.getTestEnv())
        testEnvSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Logs out only on a real change that can take effect. Example: stored env 0, pick
                // 2 gives a logout and restart; pick 4 with no saved custom URL skips the logout
                // and is rejected below.
                if (position != TestEnvUtils.getTestEnv() && (position != 4 || !TextUtils.isEmpty(TestEnvUtils.getTestEnvInput()))) {
                    AccountServiceLocator.getAccountService()?.logout()
                    needRestart = true
                }
                // Position 4 is the environment given by a custom URL
                if (position != 4) {
                    // Leaving the custom entry discards its URL, so returning to position 4 later
                    // needs a new save.
                    TestEnvUtils.setTestEnvInput(null)
                } else {
                    if (TextUtils.isEmpty(TestEnvUtils.getTestEnvInput())) {
                        ToastUtils.showText("输入环境为空")
                        // Reverts the spinner and returns before setTestEnv, so the stored env
                        // stays unchanged.
                        testEnvSpinner.setSelection(TestEnvUtils.getTestEnv())
                        return
                    }
                }
                TestEnvUtils.setTestEnv(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
        // Bound after the spinner is configured, because a save reselects that spinner.
        setupNetEnvSave()
        val miuiEnvSpinner = findViewById<Spinner>(R.id.miui_env_change_spinner)
        val miuiAdapter = ArrayAdapter.createFromResource(
            this@InspectActivity, R.array.inspect_miui_env,
            R.layout.support_simple_spinner_dropdown_item
        )
        miuiEnvSpinner.adapter = miuiAdapter
        miuiEnvSpinner.setSelection(MiuiEnvUtils.getMiuiEnv())
        miuiEnvSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Saved at once, with no logout and no restart flag.
                MiuiEnvUtils.setMiuiEnv(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
        val tvStatus = findViewById<TextView>(R.id.tv_miui_status)
        // Shows the raw result as "true" or "false".
        tvStatus.text = MiuiEnvUtils.isMiuiEnvSupported().toString()
    }

    private fun setupNetEnvSave() {
        val editText = findViewById<EditText>(R.id.key_input_net)
        // The hint shows the currently saved custom URL, or nothing if none is stored.
        editText.hint = TestEnvUtils.getTestEnvInput()
        findViewById<Button>(R.id.btn_save_net).setOnClickListener {
            val netUrl = editText.text.toString()
            // Only the prefix is checked, so "https" also passes and no further URL validation is
            // done.
            if (netUrl.startsWith("http")) {
                TestEnvUtils.setTestEnvInput(netUrl)
                TestEnvUtils.setTestEnv(4)
                needRestart = true
                AccountServiceLocator.getAccountService()?.logout()
                // The env is already 4 here, so the spinner callback this triggers sees no change,
                // does not log out again, and keeps the saved URL.
                findViewById<Spinner>(R.id.test_env_change_spinner).setSelection(TestEnvUtils.getTestEnv())
                ToastUtils.showText("保存成功")
            } else {
                ToastUtils.showText("需要带http")
            }
        }
    }

    private fun bindCollectLogItem() {
        val item = findViewById<PreferenceCheckItem>(R.id.collect_log)
        val testCollect = AppPrefs.isTestCollectLog()
        item.setChecked(testCollect)
        val itemCheckBox = item.findViewById<CheckBox>(R.id.pref_check_item_checkbox)
        // The touch is consumed; the check state is set by the permission callback
        itemCheckBox.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Passes the state before the tap; the permission callback then sets the opposite
                // state. Example: unchecked (false) and granted gives checked, with the current
                // time stored.
                applyCollectLogChange(item, item.isChecked())
            }
            // Returning true consumes every touch event, so the CheckBox never toggles itself.
            return@setOnTouchListener true
        }
    }

    private fun applyCollectLogChange(item: PreferenceCheckItem, isChecked: Boolean) {
        // The rationale object always proceeds, so no explanation dialog is shown before the
        // request.
        PermissionUtils.permission("android.permission.WRITE_EXTERNAL_STORAGE")
            .rationale(WriteStoragePermissionRationale)
            .callback(CollectLogPermissionCallback(item, isChecked))
            .request()
    }

    private fun setupQueryButton() {
        findViewById<View>(R.id.btn_query).setOnClickListener {
            try {
                val prefName = findViewById<EditText>(R.id.et_pref_name).text.toString()
                val keyName = findViewById<EditText>(R.id.et_key_name).text.toString()
                val valueType = findViewById<EditText>(R.id.et_value_type).text.toString()
                // All three fields are required; the type must be string, long, int, float or
                // boolean, in any letter case.
                if (TextUtils.isEmpty(prefName) || TextUtils.isEmpty(keyName) || TextUtils.isEmpty(valueType)) {
                    ToastUtils.showText("查询参数为空")
                    return@setOnClickListener
                }
                val tvResult = findViewById<TextView>(R.id.tv_query_result)
                val sp = SpUtils.getPreferences(this@InspectActivity, prefName)
                // Checking contains first means a missing key shows a message instead of the
                // getter's default value.
                if (sp.contains(keyName)) {
                    // An unrecognized type name matches none of these branches and leaves the
                    // previous result text in place.
                    if ("string".equals(valueType, ignoreCase = true)) {
                        tvResult.text = SpUtils.getString(this@InspectActivity, prefName, keyName, "")
                    }
                    if ("long".equals(valueType, ignoreCase = true)) {
                        tvResult.text = SpUtils.getLong(this@InspectActivity, prefName, keyName, 0L).toString()
                    }
                    if ("int".equals(valueType, ignoreCase = true)) {
                        tvResult.text = SpUtils.getInt(this@InspectActivity, prefName, keyName, 0).toString()
                    }
                    if ("float".equals(valueType, ignoreCase = true)) {
                        tvResult.text = SpUtils.getFloat(this@InspectActivity, prefName, keyName, 0f).toString()
                    }
                    if ("boolean".equals(valueType, ignoreCase = true)) {
                        tvResult.text = SpUtils.getBoolean(this@InspectActivity, prefName, keyName, false).toString()
                    }
                } else {
                    tvResult.text = "值不存在"
                }
            } catch (t: Throwable) {
                t.printStackTrace()
                ToastUtils.showText("查询出错，请确认填入信息是否正确")
            }
        }
    }

    fun openInputUrl() {
        val editText = findViewById<EditText>(R.id.editTxt_url)
        var url = editText.text.toString()
        // Trimmed first, so leading or trailing spaces do not make a valid URL fail the check.
        url = url.trim()
        // Web URLs take priority; only text that URLUtil rejects is tried as an "island" router
        // URI.
        if (URLUtil.isValidUrl(url)) {
            CommonWebViewActivity.start(this, "活动中心", url, true)
        } else if (url.startsWith("island")) {
            Router.startUri(this, url)
        } else {
            ToastUtils.showText("invalid url")
        }

    }

    private fun bindMockFreshUserItem() {
        val mockItem = findViewById<PreferenceCheckItem>(R.id.mockFreshUser)
        mockItem.setChecked(SwitchSettings.mockFreshUserSwitch)
        val checkbox = mockItem.findViewById<CheckBox>(R.id.pref_check_item_checkbox)
        checkbox.setOnCheckedChangeListener { _, isChecked ->
            mockItem.setChecked(isChecked)
            SwitchSettings.setMockFreshUserSwitch(isChecked)
            // Closes every running instance of this screen and of SettingActivity, so the user
            // returns to a screen that picks up the new mode.
            AppContext.getRunningActivities().forEach {
                (it.get() as? InspectActivity ?: it.get() as? SettingActivity)?.finish()
            }
            // Posts the value 1 on the "home_select_page" event channel for any observers of that
            // event.
            LiveEventBus.get("home_select_page", Int::class.java).post(1)
            ToastUtils.showText(if (isChecked) "已进入新手模式" else "已关闭新手模式")
        }
    }

    private fun bindVideoDetailItem() {
        val showItem = findViewById<PreferenceCheckItem>(R.id.showVideoDetail)
        showItem.setChecked(SwitchSettings.showVideoDetailSwitch)
        val checkbox = showItem.findViewById<CheckBox>(R.id.pref_check_item_checkbox)
        checkbox.setOnCheckedChangeListener { _, isChecked ->
            showItem.setChecked(isChecked)
            SwitchSettings.setShowVideoDetailSwitch(isChecked)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Relaunch the app so that a changed environment takes effect
        if (needRestart && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val tasks = manager.appTasks
            // Removes the first app task before the process is relaunched through ProcessPhoenix.
            tasks[0].finishAndRemoveTask()
            ProcessPhoenix.triggerRebirth(applicationContext)
        }
    }

    /**
     * Stateless, so a single shared object is enough.
     */
    private object WriteStoragePermissionRationale :
        PermissionUtils.PermissionRequest {
        override fun rationale(decision: PermissionUtils.PermissionRequest.PermissionDecision) {
            // Always proceeds with the request.
            decision.proceed(true)
        }
    }

    /**
     * enable is the check state before the tap, not the state the user wants.
     */
    private class CollectLogPermissionCallback(private val item: PreferenceCheckItem, private val enable: Boolean) :
            PermissionUtils.PermissionCallback {
        override fun onGranted() {
            // On a grant, the row is flipped from its earlier state.
            this.item.setChecked(!enable)
            // A nonzero timestamp marks collection as on, and 0 marks it as off.
            AppPrefs.setTestCollectLog(if (!enable) System.currentTimeMillis() else 0)
        }

        override fun onDenied() {
            ToastUtils.showText("读写权限未开启")
            // Both denial paths force the row off and clear the stored value, whatever the earlier
            // state was.
            this.item.setChecked(false)
            AppPrefs.setTestCollectLog(0)
        }

        override fun onDeniedForever() {
            ToastUtils.showText("读写权限未开启")
            this.item.setChecked(false)
            AppPrefs.setTestCollectLog(0)
        }
    }
}
