/*
 * Concrete user row for the follow list. All binding and click handling come from
 * UserItemViewObject and only the layout differs, so item_user_follow_list must carry the view ids
 * that UserItemViewObject.ViewHolder looks up.
 */
package com.velberix.island.user.vo

import android.content.Context
import com.velberix.island.user.R
import com.velberix.island.user.export.model.UserInfo
import com.meituan.robust.ChangeQuickRedirect
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory

class UserFollowListItemViewObject(
        context: Context,
        data: UserInfo,
        actionDelegateFactory: ActionResolver,
        viewObjectFactory: ViewObjectFactory)
    : UserItemViewObject(context, data, actionDelegateFactory, viewObjectFactory) {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun getLayoutId(): Int {
        return R.layout.item_user_follow_list
    }
}
