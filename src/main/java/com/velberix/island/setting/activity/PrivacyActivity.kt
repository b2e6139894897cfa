/*
 * Shows a privacy settings screen with a back button in the top bar and a switch bound to
 * SwitchSettings.personalized. initView inflates the layout, and initExtra then wires the views
 * from that layout, so the layout must be set first. Every toggle of the switch goes through one
 * shared listener object that writes the new value straight back to SwitchSettings. Each method
 * brackets its body with AppMethodBeat.i/o and returns early when PatchProxy reports the call as
 * handled.
 */
package com.velberix.island.setting.activity

import android.view.View
import com.velberix.island.setting.R
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.account.SwitchSettings
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonres.widget.SwitchButton
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.aop.AopAutoTrackHelper
import kotlinx.android.synthetic.main.activity_privacy.*

class PrivacyActivity : BaseActivity2() {
    override fun initView() {
        AppMethodBeat.i(15686)
        // The early return still calls AppMethodBeat.o with the same id, so every i call is paired
        // with an o call.
        if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 3310, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(15686)
            return
        }
        setContentView(R.layout.activity_privacy)
        AppMethodBeat.o(15686)
    }

    // Resolves to "PrivacyActivity" for this class.
    override fun getPageName(): String = javaClass.simpleName

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        AppMethodBeat.at(this, hasFocus)
    }

    override fun initExtra() {
        AppMethodBeat.i(15687)
        if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 3311, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(15687)
            return
        }
        // top_bar and switchButton come from activity_privacy, so this only works after initView
        // has set that layout.
        top_bar.addLeftImageButton(R.drawable.icon_back_white, R.id.qmui_topbar_item_left_back)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        AppMethodBeat.i(15689)
                        if (PatchProxy.proxy(arrayOf<Any>(v), this, changeQuickRedirect, false, 3314, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                            // The click is tracked on both the patched path and the normal path.
                            AopAutoTrackHelper.trackViewOnClick(v)
                            AppMethodBeat.o(15689)
                            return
                        }
                        onBackPressed()
                        AopAutoTrackHelper.trackViewOnClick(v)
                        AppMethodBeat.o(15689)
                    }
                })
        top_bar.setTitle(R.string.setting_privacy)
        // The switch shows the stored value before the listener is attached, so this initial state
        // is not sent to PrivacySwitchListener.
        switchButton.setChecked(SwitchSettings.personalized)
        switchButton.setOnCheckedChangeListener(PrivacySwitchListener)
        AppMethodBeat.o(15687)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    // A singleton that holds no activity reference, so every PrivacyActivity instance shares it.
    object PrivacySwitchListener : SwitchButton.OnCheckedChangeListener {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        init {
            AppMethodBeat.i(15691)
            AppMethodBeat.o(15691)
        }

        override fun onCheckedChanged(button: SwitchButton, isChecked: Boolean) {
            AppMethodBeat.i(15690)
            // the patch proxy receives the boolean boxed as a byte
            if (PatchProxy.proxy(arrayOf<Any>(button, (if (isChecked) 1 else 0).toByte()), this, changeQuickRedirect, false, 3315, arrayOf<Class<*>>(SwitchButton::class.java, Boolean::class.java), Void.TYPE).isSupported) {
                AppMethodBeat.o(15690)
                return
            }
            // Each toggle updates the stored setting at once; there is no separate save step.
            SwitchSettings.personalized = isChecked
            AppMethodBeat.o(15690)
        }
    }

}
