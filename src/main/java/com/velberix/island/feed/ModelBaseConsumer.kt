/*
 * Singleton RxJava Consumer that hands each emitted ModelBase<JsonObject> to onModelLoaded, with
 * the call bracketed by AppMethodBeat entry and exit tracing.
 */
package com.velberix.island.feed

import com.google.gson.JsonObject
import com.galbelix.commonbase.model.ModelBase
import com.tencent.matrix.trace.core.AppMethodBeat
import io.reactivex.functions.Consumer

object ModelBaseConsumer : Consumer<ModelBase<JsonObject>> {
    override fun accept(it: ModelBase<JsonObject>) {
        AppMethodBeat.i(11299)
        onModelLoaded(it)
        AppMethodBeat.o(11299)
    }

    fun onModelLoaded(it: ModelBase<JsonObject>) {}
}
