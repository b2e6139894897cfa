/*
 * Renders the expand/collapse row under a comment's replies, driven entirely by
 * CommentExpand.state. The state picks the label and the end icon, and during LOADING a progress
 * bar takes the label's place. A click raises the expand-click action id, unless the state is
 * LOADING when the click happens.
 */
package com.velberix.island.feed.comment.vo

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.R
import com.velberix.island.feed.comment.model.CommentExpand
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

class CommentExpandViewObject(context: Context, data: CommentExpand, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory)
    : ViewObject<CommentExpandViewObject.ViewHolder>(context, data, actionDelegateFactory, viewObjectFactory) {

    override fun getLayoutId(): Int {
        return R.layout.item_comment_expand
    }

    override fun onBindViewHolder(holder: ViewHolder) {
        val data = this.data as CommentExpand
        // Only COLLAPSE gets the collapse text and icon. Every other state, LOADING included, gets
        // the expand pair, although during LOADING the label is hidden anyway.
        val text: Int
        val icon: Int
        if (data.state === CommentExpand.ExpandState.COLLAPSE) {
            text = R.string.comment_collapse_reply
            icon = R.drawable.ic_comment_collapse
        } else {
            text = R.string.comment_expand_reply
            icon = R.drawable.ic_comment_expand
        }
        holder.tvExpand.text = context.getString(text)
        // Relative placement puts the icon on the end side, which is the right in left-to-right
        // layouts and the left in right-to-left ones. The zeros leave the other three sides empty.
        holder.tvExpand.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0)

        if (data.state === CommentExpand.ExpandState.LOADING) {
            // INVISIBLE instead of GONE keeps the label's space, so the row does not change height
            // while the spinner shows.
            holder.tvExpand.visibility = View.INVISIBLE
            holder.process.visibility = View.VISIBLE
        } else {
            holder.tvExpand.visibility = View.VISIBLE
            holder.process.visibility = View.INVISIBLE
        }

        // The state is read when the click happens, not when binding happens. So if data.state is
        // switched to LOADING without a rebind, clicks are still ignored.
        holder.itemView.setOnClickListener {
            // Ignore clicks while replies are still loading
            if (data.state === CommentExpand.ExpandState.LOADING) {
                return@setOnClickListener
            }
            raiseAction(R.id.vo_action_item_comment_expand_click)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvExpand: TextView
        var process: ProgressBar

        init {
            tvExpand = itemView.findViewById(R.id.tv_expand)
            process = itemView.findViewById(R.id.loading)
        }
    }
}
