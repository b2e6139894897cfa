/*
 * Wraps a bound reference to FollowFeedFragment.onAvatarClicked so it can be handed out as a
 * four-argument callback taking a Context, an Int index, a Video and a ViewObject. invoke forwards
 * to handleAvatarClick, which first offers the call to the Robust patch proxy and calls the
 * fragment only when no patch takes it. FunctionReference holds the fragment passed to the
 * constructor as boundReceiver. getOwner, name and getSignature describe the referenced member to
 * Kotlin reflection.
 */
package com.velberix.island.feed.follow

import android.content.Context
import com.velberix.island.feed.export.model.Video
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.tencent.matrix.trace.core.AppMethodBeat
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class AvatarClickHandler(fragment: FollowFeedFragment):FunctionReference(4,fragment),Function4<Context,Int,Video,ViewObject<*>,Any?> {
    /**
     * Invokes the function with the specified arguments.
     */
    override fun invoke(p1: Context, p2: Int, p3: Video, p4: ViewObject<*>) {
        AppMethodBeat.i(13260)
        handleAvatarClick(p1,p2,p3,p4)
        AppMethodBeat.o(13260)
    }

    fun handleAvatarClick(context: Context, index: Int, profile: Video, action: ViewObject<*>) {
        AppMethodBeat.i(13261)
        // The arguments and their classes go to the proxy in parameter order, with Void.TYPE as
        // the return type. When redirectPatch is null, isSupported is false and the fragment is
        // called. Each return path emits the exit marker, so AppMethodBeat enter and exit calls
        // stay paired.
        if (PatchProxy.proxy(arrayOf(context, index, profile, action), this, redirectPatch, false, 1282, arrayOf(Context::class.java, Int::class.java, Video::class.java, ViewObject::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(13261)
            return
        }
        (boundReceiver as FollowFeedFragment).onAvatarClicked(context, index, profile, action)
        AppMethodBeat.o(13261)
    }

    override fun getOwner(): KDeclarationContainer {
        AppMethodBeat.i(13262)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, redirectPatch, false, 1283, arrayOf(), KDeclarationContainer::class.java)
        val container = if (result.isSupported) {
            result.result as KDeclarationContainer
        } else {
            Reflection.getOrCreateKotlinClass(FollowFeedFragment::class.java)
        }
        AppMethodBeat.o(13262)
        return container
    }

    override val name: String
        get() = "onAvatarClicked"

    override fun getSignature(): String {
        return "onAvatarClicked(Landroid/content/Context;ILcom/velberix/island/feed/export/model/Video;Lcom/galbelix/feedlist/common_recycler_layout/view_object/ViewObject;)V"
    }

    companion object {
        // Robust hot-fix redirect
        @JvmField
        var redirectPatch: ChangeQuickRedirect? = null
    }

}
