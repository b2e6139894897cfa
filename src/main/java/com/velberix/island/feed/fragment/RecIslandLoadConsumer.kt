package com.velberix.island.feed.fragment

import androidx.recyclerview.widget.RecyclerView
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import io.reactivex.functions.Consumer

internal class RecIslandLoadConsumer<in T>(private val loader: InfoStreamLoader): Consumer<ViewObject<RecyclerView.ViewHolder>?> {
    /**
     * An empty recommendation list never gets here: InfoStreamLoader drops it before the mapper.
     */
    override fun accept(t: ViewObject<RecyclerView.ViewHolder>?) {
        loader.fragment.onLoadRecIsland(t)
    }
}
