/*
 * Dismisses a PlayResumeTipsView when the watched view leaves the window, then unregisters itself
 * from group. Attaching does nothing.
 */
package com.velberix.island.feed.detail

import android.view.View
import android.view.ViewGroup
import com.velberix.island.feed.view.PlayResumeTipsView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat

class TipsDetachListener(private val tipsView: PlayResumeTipsView, private val group: ViewGroup) : View.OnAttachStateChangeListener {
    override fun onViewDetachedFromWindow(v: View?) {
        AppMethodBeat.i(12980)
        if (PatchProxy.proxy(arrayOf<Any?>(v), this, changeRedirect, false, 1092, arrayOf(View::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(12980)
            return
        }
        tipsView.dismiss()
        // Removal goes through group rather than v, so the listener fires at most once only when
        // it was registered on group.
        group.removeOnAttachStateChangeListener(this)
        AppMethodBeat.o(12980)
    }

    override fun onViewAttachedToWindow(v: View?) {
    }

    companion object {
        @JvmField
        var changeRedirect: ChangeQuickRedirect? = null
    }
}
