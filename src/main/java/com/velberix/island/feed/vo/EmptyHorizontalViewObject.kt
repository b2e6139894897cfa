/*
 * Reuses EmptyViewObject's binding, which writes the model's empty message into tv_empty_tips, but
 * inflates the horizontal empty layout. That layout must therefore contain tv_empty_tips and
 * tv_login views, or building the base holder fails.
 */
package com.velberix.island.feed.vo

import android.content.Context
import com.velberix.island.feed.R
import com.velberix.island.feed.model.EmptyModel
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory

class EmptyHorizontalViewObject
constructor(
  context: Context,
  emptyModel: EmptyModel,
  actionDelegateFactory: ActionResolver,
  viewObjectFactory: ViewObjectFactory
) :
    EmptyViewObject(
        context, emptyModel,
        actionDelegateFactory, viewObjectFactory) {
  private val emptyModel: EmptyModel = emptyModel
  override fun getLayoutId(): Int {
    return R.layout.item_empty_horizontal
  }
}
