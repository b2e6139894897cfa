/*
 * Shows one heading row in a list, taking its text from a TitleModel.
 */
package com.velberix.island.feed.vo

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.R
import com.velberix.island.feed.model.TitleModel
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

class TitleViewObject(
    context: Context,
    private val titleModel: TitleModel,
    actionDelegateFactory: ActionResolver,
    viewObjectFactory: ViewObjectFactory

) : ViewObject<TitleViewObject.ViewHolder>(context, titleModel, actionDelegateFactory, viewObjectFactory) {

    override fun getLayoutId() = R.layout.item_title

    /**
     * A null holder binds nothing; otherwise the title text is copied onto the row each time it
     * binds.
     */
    override fun onBindViewHolder(holder: ViewHolder?) {
        holder?.let {
            it.titleView?.text = titleModel.title
        }
    }

    /**
     * The inflated item_title layout must contain tv_title, because the lookup runs when the
     * holder is constructed.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
    }
}
