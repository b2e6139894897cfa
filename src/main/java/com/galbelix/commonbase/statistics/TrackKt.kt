package com.galbelix.commonbase.statistics

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.statistics.onetrack.OneTrackStatistics
import com.tencent.matrix.trace.core.AppMethodBeat

@JvmField
var changeQuickRedirect: ChangeQuickRedirect? = null

/**
 * Later sources win on equal keys: main provider, then sub-provider, then the three fields, then
 * additionProperty.
 */
inline fun TrackGeneralParams.track(additionProperty: Map<String, Any?>? = null) {
    AppMethodBeat.i(18208)
    if (PatchProxy.proxy(arrayOf(this, additionProperty), null, changeQuickRedirect, true, 5613,
            arrayOf(TrackGeneralParams::class.java, Map::class.java), Void.TYPE).isSupported) {
        AppMethodBeat.o(18208)
        return
    }
    // The main provider is asked with key "comment", the sub-provider with the default key. With
    // no main provider the event still carries the sub-provider's and the three fields.
    val governParams = this.trackPropertyProvider?.getTrackProperty("comment")
    val data = (governParams ?: mutableMapOf()).let {
        it + (subTrackPropertyProvider?.getTrackProperty() ?: mutableMapOf())
    }
    OneTrackStatistics.instance.trackEvent(
        "comment", (data as? MutableMap<String, Any>)?.apply {
            put("source_page", sourcePage)
            put("belong_page", belongPage)
            put("action_type", actionType)
        }?.let {
            it + (additionProperty ?: mutableMapOf())
        })
    AppMethodBeat.o(18208)
}

/** The same report called with the params as the first argument. */
@JvmName("trackParams")
fun track(params: TrackGeneralParams, additionProperty: Map<String, Any?>? = null) = params.track(additionProperty)
