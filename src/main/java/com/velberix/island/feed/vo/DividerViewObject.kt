/*
 * Supplies a fixed divider row for the feed list: it inflates the divider layout and binds
 * nothing, because the row shows no data.
 */
package com.velberix.island.feed.vo

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.R
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

class DividerViewObject(
  context: Context, emptyObject: Any,
  actionDelegateFactory: ActionResolver,
  viewObjectFactory: ViewObjectFactory
) : ViewObject<DividerViewObject.ViewHolder>(context, emptyObject, actionDelegateFactory, viewObjectFactory
) {
  override fun getLayoutId(): Int {
    return R.layout.layout_divider
  }


  /**
   * Nothing to bind; the emptyObject passed in is handed to the base class and never read here.
   */
  override fun onBindViewHolder(holder: ViewHolder) {
  }

  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
