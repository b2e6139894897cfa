/*
 * Shows the header row above a "guess what you like" section, always filling tv_title of
 * layout_single_line_title with the guess_what_you_like string resource.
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
 * 你可能喜欢 的顶部
 */
class SingleLineViewObject(
  context: Context,
  str: String,
  actionDelegateFactory: ActionResolver,
  viewObjectFactory: ViewObjectFactory
) : ViewObject<SingleLineViewObject.ViewHolder>(
  context, str, actionDelegateFactory, viewObjectFactory
) {

  /**
   * Robust redirect consulted before onBindViewHolder; while it is null, no call is redirected.
   */
  companion object {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null
  }

  override fun getLayoutId() = R.layout.layout_single_line_title

  override fun onBindViewHolder(holder: ViewHolder) {
    if (PatchProxy.proxy(arrayOf(holder), this, changeQuickRedirect, false, 1955, arrayOf(ViewHolder::class.java), Void.TYPE).isSupported) {
      return
    }
    // The text always comes from the string resource; the str constructor argument is only passed
    // on to the ViewObject base and is never shown here.
    holder.titleView.text = this.context.getString(R.string.guess_what_you_like)
  }

  /**
   * Holds the single title view, looked up once per holder.
   */
  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.tv_title)


  }


}
