/*
 * Exposes FollowFeedFragment.onIslandDetailClicked as a four-argument callback over a Context, an
 * Int index, an IslandInfo and a ViewObject. invoke hands the arguments to handleIslandDetailClick
 * unchanged. That method returns early when the Robust proxy reports the call as handled, and
 * otherwise casts boundReceiver to FollowFeedFragment and calls it. The cast holds because the
 * constructor passes a FollowFeedFragment to FunctionReference.
 */
package com.velberix.island.feed.follow

import android.content.Context
import com.velberix.island.user.export.model.IslandInfo
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.tencent.matrix.trace.core.AppMethodBeat
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * FunctionReference receives arity 4 and the fragment as its bound receiver. The arity matches the
 * four parameters of invoke and the Function4 type.
 */
class IslandDetailClickHandler(fragment:FollowFeedFragment):FunctionReference(4,fragment),Function4<Context,Int,IslandInfo,ViewObject<*>,Any?>{
    override fun invoke(p1: Context, p2: Int, p3: IslandInfo, p4: ViewObject<*>) {
        AppMethodBeat.i(13224)
        handleIslandDetailClick(p1,p2,p3,p4)
        AppMethodBeat.o(13224)
    }

    fun handleIslandDetailClick(context: Context, index: Int, profile: IslandInfo, action: ViewObject<*>) {
        AppMethodBeat.i(13225)
        // The class array lists IslandInfo in the third slot, so a patch sees the same parameter
        // types as this method.
        if (PatchProxy.proxy(arrayOf(context, index, profile, action), this, redirectPatch, false, 1262, arrayOf(Context::class.java, Int::class.java, IslandInfo::class.java, ViewObject::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(13225)
            return
        }
        (boundReceiver as FollowFeedFragment).onIslandDetailClicked(context, index, profile, action)
        AppMethodBeat.o(13225)
    }

    override fun getOwner(): KDeclarationContainer {
        AppMethodBeat.i(13226)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, redirectPatch, false, 1263, arrayOf(), KDeclarationContainer::class.java)
        val container = if (result.isSupported) {
            result.result as KDeclarationContainer
        } else {
            Reflection.getOrCreateKotlinClass(FollowFeedFragment::class.java)
        }
        AppMethodBeat.o(13226)
        return container
    }

    override val name: String
        get() = "onIslandDetailClicked"

    override fun getSignature(): String {
        return "onIslandDetailClicked(Landroid/content/Context;ILcom/velberix/island/user/export/model/IslandInfo;Lcom/galbelix/feedlist/common_recycler_layout/view_object/ViewObject;)V"
    }

    companion object {
        // Robust hot-fix redirect
        @JvmField
        var redirectPatch: ChangeQuickRedirect? = null
    }
}
