/*
 * Binds FollowFeedFragment.onPostItemClicked as a four-argument callback over a Context, an Int
 * index, a Video and a ViewObject. invoke passes everything to handlePostItemClick. That method
 * lets a loaded Robust patch replace the call and otherwise forwards to the fragment held as
 * boundReceiver. The reflective name and JVM signature report onPostItemClicked, so they must be
 * changed together with the call in handlePostItemClick.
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

class CommentTabClickHandler(fragment: FollowFeedFragment):FunctionReference(4,fragment),Function4<Context,Int,Video,ViewObject<*>,Any?>{
    override fun invoke(p1: Context, p2: Int, p3: Video, p4: ViewObject<*>) {
        AppMethodBeat.i(13257)
        handlePostItemClick(p1,p2,p3,p4)
        AppMethodBeat.o(13257)
    }

    fun handlePostItemClick(context: Context, index: Int, profile: Video, action: ViewObject<*>) {
        AppMethodBeat.i(13258)
        if (PatchProxy.proxy(arrayOf(context, index, profile, action), this, redirectPatch, false, 1280, arrayOf(Context::class.java, Int::class.java, Video::class.java, ViewObject::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(13258)
            return
        }
        (boundReceiver as FollowFeedFragment).onPostItemClicked(context, index, profile, action)
        AppMethodBeat.o(13258)
    }

    override fun getOwner(): KDeclarationContainer {
        AppMethodBeat.i(13259)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, redirectPatch, false, 1281, arrayOf(), KDeclarationContainer::class.java)
        val container = if (result.isSupported) {
            result.result as KDeclarationContainer
        } else {
            Reflection.getOrCreateKotlinClass(FollowFeedFragment::class.java)
        }
        AppMethodBeat.o(13259)
        return container
    }

    override val name: String
        get() = "onPostItemClicked"

    override fun getSignature(): String {
        // In this JVM descriptor, the types in parentheses are Context, int (I), Video and
        // ViewObject. The trailing V means the target returns void, which matches the Void.TYPE
        // given to the proxy.
        return "onPostItemClicked(Landroid/content/Context;ILcom/velberix/island/feed/export/model/Video;Lcom/galbelix/feedlist/common_recycler_layout/view_object/ViewObject;)V"
    }
    companion object {
        // Robust hot-fix redirect
        @JvmField
        var redirectPatch: ChangeQuickRedirect? = null
    }
}
