package com.velberix.island.feed.fragment

import com.google.gson.JsonObject
import com.galbelix.commonbase.model.ModelBase
import com.tencent.matrix.trace.core.AppMethodBeat
import io.reactivex.functions.Consumer

/** Consumer that ignores the received result. */
object ModelResultConsumer : Consumer<ModelBase<JsonObject>> {
    /**
     * Does nothing, so the result is dropped, whether or not it is null.
     */
    fun handleResult(result: ModelBase<JsonObject>?) {
    }

    /**
     * The nullable parameter lets a null result pass without throwing.
     */
    override fun accept(p1: ModelBase<JsonObject>?) {
        AppMethodBeat.i(13364)
        handleResult(p1)
        AppMethodBeat.o(13364)
    }
}
