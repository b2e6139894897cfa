/*
 * Turns FollowFeedFragment.onFollowClicked into a four-argument callback over a Context, an Int
 * index, a UserInfo and a ViewObject. A call goes through invoke and then handleFollowClick before
 * reaching the fragment, which the FunctionReference constructor stores as boundReceiver. In
 * between, a Robust patch check can skip the fragment call entirely. getOwner also consults the
 * patch proxy before falling back to the FollowFeedFragment KClass, and name and getSignature must
 * keep matching the called method.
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

class FollowClickHandler(fragment: FollowFeedFragment): FunctionReference(4, fragment),
    Function4<Context, Int, UserInfo, ViewObject<*>, Any?> {

    override fun invoke(p1: Context, p2: Int, p3: UserInfo, p4: ViewObject<*>) {
        AppMethodBeat.i(13230)
        handleFollowClick(p1, p2, p3, p4)
        AppMethodBeat.o(13230)
    }

    fun handleFollowClick(context: Context, index: Int, profile: UserInfo, action: ViewObject<*>) {
        AppMethodBeat.i(13231)
        if (PatchProxy.proxy(arrayOf(context, index, profile, action), this, redirectPatch, false, 1266, arrayOf(Context::class.java, Int::class.java, UserInfo::class.java, ViewObject::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(13231)
            return
        }
        (boundReceiver as FollowFeedFragment).onFollowClicked(context, index, profile, action)
        AppMethodBeat.o(13231)
    }

    override fun getOwner(): KDeclarationContainer {
        AppMethodBeat.i(13232)
        // An empty argument array and KDeclarationContainer as the return type let a patch supply
        // a different owner. Without a patch, the owner is the KClass of FollowFeedFragment.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, redirectPatch, false, 1267, arrayOf(), KDeclarationContainer::class.java)
        val container = if (result.isSupported) {
            result.result as KDeclarationContainer
        } else {
            Reflection.getOrCreateKotlinClass(FollowFeedFragment::class.java)
        }
        AppMethodBeat.o(13232)
        return container
    }

    override val name: String
        get() = "onFollowClicked"

    override fun getSignature(): String {
        return "onFollowClicked(Landroid/content/Context;ILcom/velberix/island/user/export/model/UserInfo;Lcom/galbelix/feedlist/common_recycler_layout/view_object/ViewObject;)V"
    }
    companion object {
        // Robust hot-fix redirect
        @JvmField
        var redirectPatch: ChangeQuickRedirect? = null
    }
}
