/*
 * Posts an empty string on the LiveEventBus key "toggle_WATCH_MODE" for each click, leaving the
 * actual mode switch to whatever observes that key.
 */
package com.velberix.island.playerview.player

import android.view.View
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.aop.AopAutoTrackHelper

/**
 * 切换播放模式
 */
object WatchModeToggleListener : View.OnClickListener {

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    override fun onClick(view: View?) {
        AppMethodBeat.i(12974)
        // A supported PatchProxy result skips the post, yet the click is still tracked and
        // AppMethodBeat.o still closes the earlier i call.
        if (PatchProxy.proxy(arrayOf<Any?>(view), this, changeQuickRedirect, false, 1531, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
            AopAutoTrackHelper.trackViewOnClick(view)
            AppMethodBeat.o(12974)
            return
        }
        LiveEventBus.get<Any>("toggle_WATCH_MODE").post("")
        AopAutoTrackHelper.trackViewOnClick(view)
        AppMethodBeat.o(12974)
    }
}
