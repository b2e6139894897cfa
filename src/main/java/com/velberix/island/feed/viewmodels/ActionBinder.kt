/*
 * Wraps a four-argument lambda so it can be registered wherever an ActionHandler<Any?> is
 * expected; handle passes the context, position, data and view object through unchanged to the
 * stored function.
 */
package com.velberix.island.feed.viewmodels

import android.content.Context
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

/** Adapts a Kotlin function to [ActionHandler]. */
class ActionBinder internal constructor(
  private val function: ((context: Context,
      position: Int,
      data: Any?,
      viewObject: ViewObject<*>) -> Unit)) :
    ActionHandler<Any?> {
  override fun handle(
    context: Context,
    position: Int,
    data: Any?,
    viewObject: ViewObject<*>
  ) {
    function(context, position, data, viewObject)
  }

}
