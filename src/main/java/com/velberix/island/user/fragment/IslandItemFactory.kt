/*
 * Turns each IslandInfo in the feed into a new IslandItemViewObject, passing the context, action
 * resolver and view object factory through unchanged. UserIslandListFragment registers this object
 * as the item binder for IslandInfo.
 */
package com.velberix.island.user.fragment

import android.content.Context
import com.velberix.island.user.export.model.IslandInfo
import com.velberix.island.user.vo.IslandItemViewObject
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

/**
 * 岛屿UI对象的创建工厂
 */
object IslandItemFactory : ItemListener<IslandInfo> {

    /**
     * Each call builds a new view object, and nothing is cached between rows.
     */
    override fun createViewObject(data: IslandInfo, context: Context, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory): ViewObject<*> {

        return IslandItemViewObject(context, data, actionDelegateFactory, viewObjectFactory)
    }

}
