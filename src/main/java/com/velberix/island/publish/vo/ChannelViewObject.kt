/*
 * Binds a Channel into a list row showing its name, highlighting the row with a white background
 * and a trailing select drawable while isSelected is true. Tapping the row raises the pick-channel
 * action through the ViewObject base. The selection flag is set from outside and read only while
 * binding, so a change appears once the row is bound again.
 */
package com.velberix.island.publish.vo

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.home.export.model.Channel
import com.velberix.island.publish.R
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

class ChannelViewObject(
    context: Context,
    data: Channel,
    actionDelegateFactory: ActionResolver,
    viewObjectFactory: ViewObjectFactory
):ViewObject<ChannelViewObject.ViewHolder>(context, data, actionDelegateFactory, viewObjectFactory) {
    public var isSelected=false

    override fun getLayoutId(): Int {
        return R.layout.item_channel_list
    }

    override fun onBindViewHolder(viewHolder: ViewHolder) {
        val data = getData() as Channel
        // A null channel name is shown as empty text.
        viewHolder.tvName.text=data.channelName?:""
        // The if-branch sets the end drawable as a side effect and yields the background color;
        // both are set in each branch so a recycled row never keeps another row's highlight.
        viewHolder.itemView.setBackgroundColor(
            if (isSelected) {
                viewHolder.tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.bg_channel_select,0)
                Color.WHITE
            } else {
                viewHolder.tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0)
                Color.TRANSPARENT
            }
        )
        // The listener is replaced on every bind, so a recycled row raises the action from the
        // view object it is currently bound to.
        viewHolder.itemView.setOnClickListener {
            raiseAction(R.id.vo_action_pick_channel)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        public var tvName: TextView

        init {
            tvName=itemView.findViewById(R.id.tv_name)
        }
    }
}
