/*
 * Reports dialog shows and clicks as window_show and window_click events. Each event carries the
 * owning page and the content, and clicks also carry the click model. Both methods send straight
 * to OneTrackStatistics and keep no state here.
 */
package com.galbelix.commonbase.statistics

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.statistics.onetrack.OneTrackStatistics
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * 弹窗埋点统计
 */
object WindowTracker {

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    fun trackWindowShow(belongPage: String, content: String) {
        AppMethodBeat.i(18133)
        if (PatchProxy.proxy(arrayOf(belongPage, content), this, changeQuickRedirect, false, 5557,
                arrayOf(String::class.java, String::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(18133)
            return
        }
        // Only these two keys are sent; no provider properties are merged in.
        OneTrackStatistics.instance.trackEvent(
            "window_show", mapOf<String, Any>("belong_page" to belongPage, "content" to content)
        )
        AppMethodBeat.o(18133)
    }

    fun trackWindowClick(belongPage: String, content: String, clickModel: String) {
        AppMethodBeat.i(18134)
        if (PatchProxy.proxy(arrayOf(belongPage, content, clickModel), this, changeQuickRedirect, false, 5558,
                arrayOf(String::class.java, String::class.java, String::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(18134)
            return
        }
        // Same keys as a show event plus click_model, so shows and clicks for one dialog can be
        // matched by belong_page and content.
        OneTrackStatistics.instance.trackEvent(
            "window_click", mapOf<String, Any>(
                "belong_page" to belongPage,
                "content" to content,
                "click_model" to clickModel
            )
        )
        AppMethodBeat.o(18134)
    }

}
