/*
 * Holds a single Rx Consumer that casts each value it receives to ModelBase<JsonObject> and passes
 * it to handleModel, whose body is empty.
 */
package com.velberix.island.feed

import com.google.gson.JsonObject
import com.galbelix.commonbase.model.ModelBase
import com.tencent.matrix.trace.core.AppMethodBeat
import io.reactivex.functions.Consumer

/**
 * Consumer that ignores the received model.
 */
object ModelConsumer:Consumer<Any> {
    init {
        AppMethodBeat.i(11171)
        AppMethodBeat.o(11171)
    }

    /**
     * Only the ModelBase part of the cast is checked at runtime, so any other type throws
     * ClassCastException here.
     */
    override fun accept(t: Any) {
        AppMethodBeat.i(11170);
        handleModel(t as ModelBase<JsonObject>);
        AppMethodBeat.o(11170)
    }

    fun handleModel(base: ModelBase<JsonObject>) {
    }

}
