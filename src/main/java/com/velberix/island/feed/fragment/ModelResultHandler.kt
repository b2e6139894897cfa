/*
 * Acts as an RxJava success consumer for ModelBase results that wrap a JSON object, receiving each
 * result and taking no action on it.
 */
package com.velberix.island.feed.fragment

import com.google.gson.JsonObject
import com.galbelix.commonbase.model.ModelBase
import io.reactivex.functions.Consumer

internal object ModelResultHandler : Consumer<ModelBase<JsonObject>> {

    override fun accept(result: ModelBase<JsonObject>) {
        handleModelResult(result)
    }

    private fun handleModelResult(modelBaseResult: ModelBase<JsonObject>) {
        // 返回结果不需要处理
    }
}
