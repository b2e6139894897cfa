/*
 * Binds FollowFeedFragment.onPostItemClicked as a four-argument callback over a Context, an Int
 * index, a Video and a ViewObject. invoke hands off to handlePostItemClick. That method returns at
 * once when a loaded Robust patch reports the call as handled, and otherwise forwards all four
 * arguments to the fragment stored as boundReceiver. The member name and JVM descriptor reported
 * for reflection match the fragment method this class calls.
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

/**
 * The bound fragment is the cast target in handlePostItemClick, so it must be a
 * FollowFeedFragment, and the constructor's parameter type ensures that.
 */
class PostItemClickHandler(fragment: FollowFeedFragment) : FunctionReference(4, fragment), Function4<Context, Int, Video, ViewObject<*>, Any?> {
    override fun invoke(p1: Context, p2: Int, p3: Video, p4: ViewObject<*>) {
        AppMethodBeat.i(13221)
        handlePostItemClick(p1, p2, p3, p4)
        AppMethodBeat.o(13221)
    }

    fun handlePostItemClick(context: Context, index: Int, profile: Video, action: ViewObject<*>) {
        AppMethodBeat.i(13222)
        if (PatchProxy.proxy(arrayOf(context, index, profile, action), this, redirectPatch, false, 1260, arrayOf(Context::class.java, Int::class.java, Video::class.java, ViewObject::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(13222)
            return
        }
        (boundReceiver as FollowFeedFragment).onPostItemClicked(context, index, profile, action)
        AppMethodBeat.o(13222)
    }

    override fun getOwner(): KDeclarationContainer {
        AppMethodBeat.i(13223)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, redirectPatch, false, 1261, arrayOf(), KDeclarationContainer::class.java)
        val container = if (result.isSupported) {
            result.result as KDeclarationContainer
        } else {
            Reflection.getOrCreateKotlinClass(FollowFeedFragment::class.java)
        }
        AppMethodBeat.o(13223)
        return container
    }

    override val name: String
        get() = "onPostItemClicked"

    override fun getSignature(): String {
        return "onPostItemClicked(Landroid/content/Context;ILcom/velberix/island/feed/export/model/Video;Lcom/galbelix/feedlist/common_recycler_layout/view_object/ViewObject;)V"
    }

    companion object {
        // Robust hot-fix redirect
        @JvmField
        var redirectPatch: ChangeQuickRedirect? = null
    }
}
