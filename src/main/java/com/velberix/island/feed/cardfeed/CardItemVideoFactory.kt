/*
 * Adapts the feed list's generic item listener so that it builds CardItemVideoViewObject
 * instances. The untyped override casts its data to Video, which throws for any other type, and
 * then delegates to the typed overload. That overload passes the context, the data, the resolver
 * and the factory straight into the view object's constructor.
 */
package com.velberix.island.feed.cardfeed

import android.content.Context
import com.velberix.island.feed.export.model.Video
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

object CardItemVideoFactory : ItemListener<Any> {


    override fun createViewObject(
        data: Any,
        context: Context,
        actionResolver: ActionResolver,
        viewObjectFactory: ViewObjectFactory
    ): ViewObject<CardItemVideoViewObject.ViewHolder> {
        return createViewObject(data as Video, context, actionResolver, viewObjectFactory)
    }

    fun createViewObject(
        data: Video,
        context: Context,
        actionDelegateFactory: ActionResolver,
        viewObjectFactory: ViewObjectFactory
    ): CardItemVideoViewObject = CardItemVideoViewObject(
        context,
        data,
        actionDelegateFactory,
        viewObjectFactory
    )
}
