/*
 * Shows a fixed title row in the recommended feed, setting the string passed to the constructor as
 * the text of tv_title in item_rec_title on each bind.
 */
package com.velberix.island.feed.vo

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.R
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

/**
 * 推荐频道，标题
 */
class RecTitleViewObject(
  context: Context,
  private val content: String,
  actionDelegateFactory: ActionResolver,
  viewObjectFactory: ViewObjectFactory
) : ViewObject<RecTitleViewObject.ViewHolder>(
  context, content, actionDelegateFactory, viewObjectFactory
) {

  /**
   * Robust redirect consulted before onBindViewHolder runs; while it is null, no call is
   * redirected.
   */
  companion object {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null
  }

  override fun getLayoutId() = R.layout.item_rec_title

  /**
   * Returns early when a Robust patch handles the call; otherwise copies content into the holder's
   * only view.
   */
  override fun onBindViewHolder(holder: ViewHolder) {
    if (PatchProxy.proxy(arrayOf(holder), this, changeQuickRedirect, false, 1954, arrayOf(ViewHolder::class.java), Void.TYPE).isSupported) {
      return
    }
    holder.titleView.text = content
  }

  /**
   * Holds just tv_title, looked up once when the holder is created.
   */
  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.tv_title)

  }

}
