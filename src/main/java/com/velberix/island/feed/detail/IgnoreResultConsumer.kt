/*
 * RxJava Consumer that takes a ModelBase response and does nothing with it. The shared instance
 * can be passed wherever a result needs no handling.
 */
package com.velberix.island.feed.detail

import com.google.gson.JsonObject
import com.galbelix.commonbase.model.ModelBase
import com.tencent.matrix.trace.core.AppMethodBeat
import io.reactivex.functions.Consumer

class IgnoreResultConsumer<T : ModelBase<JsonObject?>?> : Consumer<T> {
    /**
     * accept only wraps the empty ignoreResult call in AppMethodBeat trace markers.
     */
    override fun accept(t: T) {
        AppMethodBeat.i(12990)
        ignoreResult(t)
        AppMethodBeat.o(12990)
    }

    fun ignoreResult(base: ModelBase<JsonObject?>?) {}

    companion object {
        @JvmField
        val instance: IgnoreResultConsumer<ModelBase<JsonObject?>>

        init {
            AppMethodBeat.i(12991)
            instance = IgnoreResultConsumer()
            AppMethodBeat.o(12991)
        }
    }
}
