/*
 * Shared click listener that, when unpatched, posts the Int 1 on the LiveEventBus channel keyed
 * "home_select_page". Click tracking through AopAutoTrackHelper runs on both the patched and the
 * unpatched path, and the nullable view is passed through as given.
 */
package com.velberix.island.feed.follow

import android.view.View
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.aop.AopAutoTrackHelper

object HomeTabClickListener :View.OnClickListener{
    override fun onClick(v: View?) {
        AppMethodBeat.i(13276)
        if (PatchProxy.proxy(arrayOf(v), this, redirectPatch, false, 1292, arrayOf(View::class.java), Void.TYPE).isSupported) {
            AopAutoTrackHelper.trackViewOnClick(v)
            AppMethodBeat.o(13276)
            return
        }
        LiveEventBus.get<Int>("home_select_page").post(1)
        AopAutoTrackHelper.trackViewOnClick(v)
        AppMethodBeat.o(13276)
    }

    // Robust hot-fix redirect
    @JvmField
    var redirectPatch: ChangeQuickRedirect? = null
}
