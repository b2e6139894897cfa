package com.velberix.island.feed.fragment

import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.user.export.model.IslandInfo
import com.velberix.island.user.export.model.UserIslandData
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import io.reactivex.functions.Function

internal class IslandListMapper<T, R>(private val loader: InfoStreamLoader) : Function<List<IslandInfo>, ViewObject<RecyclerView.ViewHolder>?> {
    // Wraps the recommended islands into one group item. InfoStreamLoader passes only non-empty
    // lists, because a null result would end the stream with an error.
    override fun apply(t: List<IslandInfo>): ViewObject<RecyclerView.ViewHolder>? {
        var viewObject: ViewObject<RecyclerView.ViewHolder>? = null
        if (t.isNotEmpty()) {
            val data = UserIslandData()
            data.islandList = t
            // The loader's registries do the conversion, with the loader's action router as the
            // action resolver.
            @Suppress("UNCHECKED_CAST")
            viewObject = loader.convertItemsKeepDuplicates(listOf(data)).firstOrNull() as ViewObject<RecyclerView.ViewHolder>?
        }
        return viewObject
    }
}
