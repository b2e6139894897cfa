/*
 * Runs the advanced settings screen: two switches for personalized recommendation and youth mode,
 * and an account entry that opens a confirmation dialog. Each switch shows the value held in
 * SwitchSettings and writes changes back there, with a toast. initView only sets the layout; all
 * lookups and wiring happen in initExtra, which therefore needs that layout already in place. The
 * dialog's buttons use the shared DismissDialogAction and LogoutDialogAction listeners.
 */
package com.velberix.island.setting.activity

import android.view.View
import com.velberix.island.setting.R
import com.velberix.island.setting.view.AdvcancedSettingItem
import com.velberix.island.setting.view.PreferenceItem
import com.galbelix.commonbase.account.SwitchSettings
import com.galbelix.commonbase.base.BaseBackActivity
import com.galbelix.commonres.widget.CustomHeaderBuilder
import com.qmuiteam.qmui.widget.QMUITopBar
import com.xiaomi.bn.utils.coreutils.ClickUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils

/**
 * 高级设置
 */
class AdvancedSettingActivity : BaseBackActivity() {
    override fun applyTheme() {
        super.applyTheme()
        StatusBarUtils.setLightStatusBar(this, true)
    }

    override fun initView() {
        setContentView(R.layout.activity_setting_advanced)
    }

    override fun initExtra() {
        val topBar = findViewById<QMUITopBar>(R.id.top_bar)
        topBar!!.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        topBar.setTitle(R.string.setting_advanced)

        val personalizedRecommendation = findViewById<AdvcancedSettingItem>(R.id.setting_persionalized)
        // The stored value is set before the listener is attached, so showing it does not trigger
        // a write or a toast.
        personalizedRecommendation!!.setChecked(SwitchSettings.personalized)
        personalizedRecommendation.setOnCheckedChangeListener { _, isChecked ->
                if (ClickUtils.isFastDoubleClick()) {
                    return@setOnCheckedChangeListener
                }
                SwitchSettings.personalized = isChecked
                ToastUtils.showText(
                    getString(if (isChecked) R.string.setting_switch_on else R.string.setting_switch_off))
            }

        val youthModel = findViewById<AdvcancedSettingItem>(R.id.setting_youth_mode)
        // Same order as above: restore the state first, then listen.
        youthModel!!.setChecked(SwitchSettings.getYouthMode())
        youthModel.setOnCheckedChangeListener { buttonView, isChecked ->
                if (ClickUtils.isFastDoubleClick()) {
                    return@setOnCheckedChangeListener
                }
                SwitchSettings.setYouthMode(isChecked)
                ToastUtils.showText(
                    getString(if (isChecked) R.string.setting_switch_on else R.string.setting_switch_off))
            }

        // Cancel only closes the dialog, while OK closes it and logs out when online.
        findViewById<PreferenceItem>(R.id.setting_destroy)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                CustomHeaderBuilder(this@AdvancedSettingActivity,true,false)
                        .setMessage(R.string.setting_account_logout)
                        .setTitle(R.string.dialog_account_destroy_title)
                        .addAction(0, R.string.dialog_action_cancel,
                                2, DismissDialogAction)
                        .addAction(0, R.string.dialog_action_ok,
                                0, LogoutDialogAction)
                        .create()
                        .show()
            }
        })
    }

    /**
     * Uses the runtime class name, so it follows any renaming of the class.
     */
    override fun getPageName(): String = javaClass.simpleName
}
