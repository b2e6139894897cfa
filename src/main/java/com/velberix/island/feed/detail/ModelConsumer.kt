/*
 * Consumer that casts each value to ModelBase<JsonObject> and then discards it, for subscribers
 * that need no result; the cast does not check the generic argument.
 */
package com.velberix.island.feed.detail

import com.google.gson.JsonObject
import com.galbelix.commonbase.model.ModelBase
import io.reactivex.functions.Consumer

object ModelConsumer : Consumer<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun accept(it: Any) {
        acceptModel(it as ModelBase<JsonObject>)
    }

    fun acceptModel(base: ModelBase<JsonObject>) {
        // The response is intentionally ignored.
    }
}
