/*
 * Overlay shown when playback ends. It only supplies a view inflated from layout_play_end, with no
 * click handling and no work on show or hide. A registered patch may supply the view in place of
 * the inflated one.
 */
package com.velberix.island.playerview.overlay

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velberix.island.playerview.R
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.player.overlay.BaseOverlay
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * 播放结束后展示的界面
 */
class PlayEndView(parent: ViewGroup) : BaseOverlay(parent) {

    companion object {
        // Set when a hot-fix patch takes over methods of this class
        @JvmField
        var patchRedirect: ChangeQuickRedirect? = null
    }

    init {
        AppMethodBeat.i(15214)
        AppMethodBeat.o(15214)
    }

    override fun createView(parent: ViewGroup): View {
        AppMethodBeat.i(15213)
        val redirectResult = PatchProxy.proxy(arrayOf<Any?>(parent), this, patchRedirect, false, 2923, arrayOf<Class<*>>(ViewGroup::class.java), View::class.java)
        if (redirectResult.isSupported) {
            val redirectedView = redirectResult.result as View
            AppMethodBeat.o(15213)
            return redirectedView
        }
        // With attachToRoot set to false, parent only provides layout params; the view is returned
        // without being added to it.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_play_end, parent, false)
        AppMethodBeat.o(15213)
        return view
    }

    override fun onShow() {
    }

    override fun onHide() {

    }

}
