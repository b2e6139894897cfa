/*
 * Serves as the success callback for an Rx stream of ModelBase results: accept hands each result
 * to handleResetResult, whose body is empty.
 */
package com.velberix.island.feed.follow

import com.galbelix.commonbase.model.ModelBase
import com.tencent.matrix.trace.core.AppMethodBeat

import io.reactivex.functions.Consumer

object EmptyModelConsumer : Consumer<ModelBase<Any>> {
    override fun accept(modelBase: ModelBase<Any>) {
        AppMethodBeat.i(13305);
        handleResetResult(modelBase)
        AppMethodBeat.o(13305);
    }

    fun handleResetResult(modelBase: ModelBase<Any>) {}
}
