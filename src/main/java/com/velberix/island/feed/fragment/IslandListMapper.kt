package com.velberix.island.feed.fragment

import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.user.export.model.IslandInfo
import com.velberix.island.user.export.model.UserIslandData
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import io.reactivex.functions.Function

internal class IslandListMapper<T, R>(private val loader: RecFeedFragment.InfoStreamLoader) : Function<List<IslandInfo>, ViewObject<RecyclerView.ViewHolder>?> {
    // Wraps the recommended islands into one group item; yields null for an empty list.
    override fun apply(t: List<IslandInfo>): ViewObject<RecyclerView.ViewHolder>? {
        var viewObject: ViewObject<RecyclerView.ViewHolder>? = null
        if (t.isNotEmpty()) {
            val data = UserIslandData()
            data.setIslandList(t)
            // recyclerLayout does the conversion. The adapter also serves as the action resolver,
            // so the cast throws if the adapter is not an ActionResolver.
            val mapper = loader.recyclerLayout
            // If infoStreamView is null, a null context reaches convert.
            viewObject = mapper.convert(data, loader.infoStreamView?.getViewContext(), loader.recyclerAdapter as ActionResolver)
        }
        return viewObject
    }
}
