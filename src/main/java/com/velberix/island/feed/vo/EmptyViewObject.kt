/*
 * Shows an empty-state message in a feed list row: the constructor keeps the EmptyModel, and each
 * bind copies its emptyMsg into the tips text view. The class is open, so subclasses can swap the
 * layout through getLayoutId while keeping this binding. The holder looks up tv_empty_tips and
 * tv_login in whatever layout they inflate.
 */
package com.velberix.island.feed.vo

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.R
import com.velberix.island.feed.model.EmptyModel
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

open class EmptyViewObject
constructor(
  context: Context,
  emptyModel: EmptyModel,
  actionDelegateFactory: ActionResolver,
  viewObjectFactory: ViewObjectFactory
) :
    ViewObject<EmptyViewObject.ViewHolder>(
        context, emptyModel,
        actionDelegateFactory, viewObjectFactory) {
  // Kept typed as EmptyModel so onBindViewHolder can read emptyMsg without casting the base
  // class's data.
  private val emptyModel: EmptyModel = emptyModel
  override fun getLayoutId(): Int {
    return R.layout.item_empty
  }

  override fun onBindViewHolder(viewHolder: ViewHolder) {
    viewHolder.tvEmptyTips.text = emptyModel.emptyMsg
  }

  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvEmptyTips: TextView = itemView.findViewById(R.id.tv_empty_tips)
    private val tvLogin: TextView = itemView.findViewById(R.id.tv_login)
  }
}
