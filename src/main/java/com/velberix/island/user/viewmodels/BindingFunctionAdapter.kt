package com.velberix.island.user.viewmodels

import android.content.Context
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

/**
 * An action handler that hands each raised action on to a function of the same shape.
 */
class BindingFunctionAdapter<T>(private val function: (Context, Int, T, ViewObject<*>) -> Unit) : ActionHandler<T> {

    override fun handle(ctx: Context, action: Int, data: T, view: ViewObject<*>) {
        function(ctx, action, data, view)
    }
}
