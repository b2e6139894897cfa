/*
 * Hosts the privacy protocol dialog as its own screen and leaves only when the user confirms.
 * Confirming records that the dialog was shown, turns on statistics networking and marks deferred
 * work ready. It then returns RESULT_OK and finishes with no transition animation.
 */
package com.velberix.island.launcher

import android.app.Activity
import android.graphics.Color
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.activity.DeferredRunner
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonbase.statistics.onetrack.OneTrackStatistics
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import io.reactivex.functions.Consumer

class ProtocolActivity : BaseActivity2() {

    override fun initView() {
        val protocolDialog = PrivacyProtocolDialog(this)
        protocolDialog.confirmCallback = Consumer<Any?> {
            AppPrefs.markProtocolDialogShown()
            OneTrackStatistics.setNetworkEnabled(this@ProtocolActivity, true)
            DeferredRunner.setReady(true)
            setResult(Activity.RESULT_OK)
            finish()
            overridePendingTransition(0, 0)
        }
        protocolDialog.show()
    }

    override fun initExtra() {
        super.initExtra()
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT)
    }

    override fun getPageName(): String {
        return ProtocolActivity::class.java.toString()
    }

    /**
     * Left empty so back cannot dismiss the screen; confirming the dialog is the only way out.
     */
    override fun onBackPressed() {
        // Back press is ignored.
    }
}
