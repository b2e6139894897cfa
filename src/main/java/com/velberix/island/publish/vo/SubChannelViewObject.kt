/*
 * Binds a Channel into a sub-channel row that shows the name and a check image visible only while
 * isSelected is true. A tap raises the pick-sub-channel action through the ViewObject base. The
 * selection state lives on this object and is applied each time the row is bound, so changing it
 * needs a rebind to appear.
 */
package com.velberix.island.publish.vo

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.home.export.model.Channel
import com.velberix.island.publish.R
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

class SubChannelViewObject(
    context: Context,
    data: Channel,
    actionDelegateFactory: ActionResolver,
    viewObjectFactory: ViewObjectFactory
) :ViewObject<SubChannelViewObject.ViewHolder>(context, data, actionDelegateFactory, viewObjectFactory) {

    public var isSelected=false

    override fun getLayoutId(): Int {
        return R.layout.item_sub_channel_list
    }

    override fun onBindViewHolder(viewHolder: ViewHolder) {
        val data = getData() as Channel
        viewHolder.tvName.text=data.channelName?:""
        // GONE removes the check's space from the layout, and both states are assigned so a
        // recycled holder never shows another row's check.
        viewHolder.let {
            it.ivSelected.visibility =if(isSelected) View.VISIBLE else View.GONE
        }
        viewHolder.itemView.setOnClickListener {
            raiseAction(R.id.vo_action_pick_sub_channel)
        }
    }

    /**
     * Looks up the name and check views once per inflated row, so binds don't repeat findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        public var tvName: AppCompatTextView
        public var ivSelected:AppCompatImageView
        init {
            tvName = itemView.findViewById(R.id.tv_name)
            ivSelected=itemView.findViewById(R.id.iv_selected)
        }
    }
}
