/*
 * Singleton provider that builds an IslandGroupViewObject row from an IslandGroupInfo.
 * createViewObject, the entry the list framework calls through ViewObjectProvider, only forwards
 * to createIslandGroupObject. That method creates a new row on every call and returns the concrete
 * IslandGroupViewObject type, so code holding this object can skip the cast from ViewObject.
 */
package com.velberix.island.feed

import android.content.Context
import com.velberix.island.feed.vo.IslandGroupViewObject
import com.velberix.island.user.export.model.IslandGroupInfo
import com.galbelix.feedlist.common_recycler_layout.action.ActionDelegateFactory
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectProvider
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

object IslandGroupFactory : ViewObjectProvider<IslandGroupInfo> {
    override fun createViewObject(data: IslandGroupInfo, context: Context, actionDelegateFactory: ActionDelegateFactory, viewObjectFactory: ViewObjectFactory): ViewObject<*> {
        return createIslandGroupObject(data, context, actionDelegateFactory, viewObjectFactory)
    }

    fun createIslandGroupObject(data: IslandGroupInfo, context: Context, actionDelegateFactory: ActionDelegateFactory, viewObjectFactory: ViewObjectFactory): IslandGroupViewObject {
        return IslandGroupViewObject(context, data, actionDelegateFactory, viewObjectFactory)
    }
}
