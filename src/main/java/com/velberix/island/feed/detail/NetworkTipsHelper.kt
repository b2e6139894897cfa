/*
 * Shows short network toasts; the mobile-data tip turns off the shared enabled flag once it has
 * been shown, while the disconnect tip is shown on every call.
 */
package com.velberix.island.feed.detail

import android.widget.Toast
import com.velberix.island.feed.R
import com.galbelix.commonres.widget.CustomToast
import com.xiaomi.bn.utils.coreutils.NetworkUtils

object NetworkTipsHelper {
    fun showMobileNetTips(silent: Boolean) {
        // When silent is true the flag is ignored, so the tip can repeat.
        if (!silent && !isMobileNetTipEnabled()) {
            return
        }
        if (!NetworkUtils.isConnectedMobile()) {
            return
        }
        setMobileNetTipEnabled(false)
        CustomToast.makeText(R.string.mobile_net_tips, Toast.LENGTH_SHORT).show();
    }
    fun showDisconnectTips(){
        CustomToast.makeText(R.string.disconnect_net_tips, Toast.LENGTH_SHORT).show()
    }
}
