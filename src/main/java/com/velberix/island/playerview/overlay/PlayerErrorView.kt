/*
 * Overlay for a playback error. It inflates layout_player_error, sets the tip text from
 * player_data_error_tip and reports taps on the replay area to the overlay's listener. The
 * listener is looked up when the tap happens, so one assigned after createView still receives it.
 * onShow and onHide do nothing, so the text and click wiring are set once for each created view.
 */
package com.velberix.island.playerview.overlay

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velberix.island.playerview.R
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.player.overlay.BaseOverlay
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.aop.AopAutoTrackHelper

class PlayerErrorView(parent: ViewGroup) : BaseOverlay(parent) {

    companion object {
        // Set when a hot-fix patch takes over methods of this class
        @JvmField
        var patchRedirect: ChangeQuickRedirect? = null
    }

    init {
        AppMethodBeat.i(15216)
        AppMethodBeat.o(15216)
    }

    override fun createView(parent: ViewGroup): View {
        AppMethodBeat.i(15215)
        val redirectResult = PatchProxy.proxy(arrayOf<Any?>(parent), this, patchRedirect, false, 2924, arrayOf<Class<*>>(ViewGroup::class.java), View::class.java)
        if (redirectResult.isSupported) {
            val redirectedView = redirectResult.result as View
            AppMethodBeat.o(15215)
            return redirectedView
        }
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_player_error,
            parent,
            false
        )
        // The null-safe calls skip the wiring when the layout has no replay area.
        view?.findViewById<View>(R.id.cl_replay)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppMethodBeat.i(15217)
                if (PatchProxy.proxy(arrayOf<Any?>(v), this, patchRedirect, false, 2925, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                    AopAutoTrackHelper.trackViewOnClick(v)
                    AppMethodBeat.o(15217)
                    return
                }
                // The listener receives the inflated root view rather than the tapped child v;
                // with no listener set, the tap is only tracked.
                listener?.onViewClicked(view)
                AopAutoTrackHelper.trackViewOnClick(v)
                AppMethodBeat.o(15217)
            }
        })
        // The tip is set in code from the string resource, replacing any text the layout declares.
        view?.findViewById<TextView>(R.id.tv_error_tips)?.text = parent.context.getString(
            R.string.player_data_error_tip
        )
        AppMethodBeat.o(15215)
        return view
    }

    override fun onShow() {

    }

    override fun onHide() {
    }


}
