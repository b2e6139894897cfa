/*
 * Rx success consumer for calls whose JSON response is discarded. Accepting a result has no
 * effect, so only the call's side effects matter.
 */
package com.velberix.island.feed.cardfeed

import com.google.gson.JsonObject
import com.galbelix.commonbase.model.ModelBase
import io.reactivex.functions.Consumer

object IgnoreResultConsumer : Consumer<ModelBase<JsonObject>> {
    override fun accept(pairMessageDes: ModelBase<JsonObject>) {
        handleResult(pairMessageDes)
    }

    fun handleResult(pairMessageDes: ModelBase<JsonObject>) {
        // The response is not used.
    }
}
