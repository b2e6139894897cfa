/*
 * Exposes FollowFeedFragment.onUserItemClicked as a four-argument callback over a Context, an Int
 * index, a UserInfo and a ViewObject. invoke forwards to handleUserItemClick, which consults the
 * Robust patch proxy. When no patch takes the call, it casts boundReceiver back to
 * FollowFeedFragment and invokes it. Its parameter types match FollowClickHandler, but it calls a
 * different fragment method, so name and getSignature tell the two apart for reflection.
 */
package com.velberix.island.feed.follow

import android.content.Context
import com.velberix.island.user.export.model.UserInfo
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.tencent.matrix.trace.core.AppMethodBeat
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class UserItemClickHandler(fragment: FollowFeedFragment): FunctionReference(4, fragment),
    Function4<Context, Int, UserInfo, ViewObject<*>, Any?> {
    override fun invoke(p1: Context, p2: Int, p3: UserInfo, p4: ViewObject<*>) {
        AppMethodBeat.i(13233)
        handleUserItemClick(p1, p2, p3, p4)
        AppMethodBeat.o(13233)
    }

    fun handleUserItemClick(context: Context, index: Int, profile: UserInfo, action: ViewObject<*>) {
        AppMethodBeat.i(13234)
        if (PatchProxy.proxy(arrayOf(context, index, profile, action), this, redirectPatch, false, 1268, arrayOf(Context::class.java, Int::class.java, UserInfo::class.java, ViewObject::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(13234)
            return
        }
        (boundReceiver as FollowFeedFragment).onUserItemClicked(context, index, profile, action)
        AppMethodBeat.o(13234)
    }

    /**
     * Without a patch, the owner is the FollowFeedFragment KClass from
     * Reflection.getOrCreateKotlinClass. A patch may return any KDeclarationContainer instead.
     */
    override fun getOwner(): KDeclarationContainer {
        AppMethodBeat.i(13235)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, redirectPatch, false, 1269, arrayOf(), KDeclarationContainer::class.java)
        val container = if (result.isSupported) {
            result.result as KDeclarationContainer
        } else {
            Reflection.getOrCreateKotlinClass(FollowFeedFragment::class.java)
        }
        AppMethodBeat.o(13235)
        return container
    }

    override val name: String
        get() = "onUserItemClicked"

    override fun getSignature(): String {
        return "onUserItemClicked(Landroid/content/Context;ILcom/velberix/island/user/export/model/UserInfo;Lcom/galbelix/feedlist/common_recycler_layout/view_object/ViewObject;)V"
    }

    companion object {
        // Robust hot-fix redirect
        @JvmField
        var redirectPatch: ChangeQuickRedirect? = null
    }
}
