/*
 * Turns a UserIslandData into a RecIslandGroupViewObject that carries the loader's fragment title
 * together with the resolver and factory supplied by the caller.
 */
package com.velberix.island.feed.fragment

import android.content.Context
import com.velberix.island.feed.vo.RecIslandGroupViewObject
import com.velberix.island.user.export.model.UserIslandData
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory

internal class RecIslandGroupFactory<in T>(private val loader: InfoStreamLoader) : ItemListener<UserIslandData> {
    /**
     * The title is read from loader.fragment on each call, so items created after a title change
     * get the new title.
     */
    override fun createViewObject(data: UserIslandData, context: Context, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory): RecIslandGroupViewObject {
        return RecIslandGroupViewObject(context, data, loader.fragment.fragmentTitle, actionDelegateFactory, viewObjectFactory)
    }
}
