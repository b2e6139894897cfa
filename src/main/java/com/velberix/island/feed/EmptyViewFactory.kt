/*
 * Singleton provider that turns an EmptyItemModel into the list row for an empty state. The list
 * framework calls createViewObject, which hands its four arguments unchanged to createEmptyObject.
 * That method builds a new EmptyViewObject on every call and returns the concrete type, so callers
 * here need no cast.
 */
package com.velberix.island.feed

import android.content.Context
import com.velberix.island.feed.model.EmptyItemModel
import com.velberix.island.feed.vo.EmptyViewObject
import com.galbelix.feedlist.common_recycler_layout.action.ActionDelegateFactory
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectProvider
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

object EmptyViewFactory : ViewObjectProvider<EmptyItemModel> {
    override fun createViewObject(data: EmptyItemModel, context: Context, actionDelegateFactory: ActionDelegateFactory, viewObjectFactory: ViewObjectFactory): ViewObject<*> {
        return createEmptyObject(data, context, actionDelegateFactory, viewObjectFactory)
    }

    fun createEmptyObject(emptyItemModel: EmptyItemModel, context: Context, actionDelegateFactory: ActionDelegateFactory, viewObjectFactory: ViewObjectFactory): EmptyViewObject {
        return EmptyViewObject(context, emptyItemModel, actionDelegateFactory, viewObjectFactory)
    }

}
