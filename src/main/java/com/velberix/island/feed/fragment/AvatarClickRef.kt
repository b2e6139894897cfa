/*
 * Wraps BaseVideoFeedFragment.onVideoAvatarClicked as a four-argument function object bound to one
 * fragment, so it can be passed wherever a Function4 of context, position, video and view object
 * is expected. A call enters through invoke and goes to dispatchAvatarClick. There, either a
 * Robust patch found through the shared patchRedirect field handles it, or the bound fragment
 * does. getOwner, name and getSignature describe the target to Kotlin reflection.
 */
package com.velberix.island.feed.fragment

import android.content.Context
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.velberix.island.feed.export.model.Video
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.tencent.matrix.trace.core.AppMethodBeat
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/** Reference to [BaseVideoFeedFragment.onVideoAvatarClicked] bound to a fragment. */
class AvatarClickRef internal constructor(receiver: BaseVideoFeedFragment) : FunctionReference(4, receiver), Function4<Context, Int, Video, ViewObject<*>, Any?> {
    /**
     * When PatchProxy reports the call as supported, the method returns early and the fragment
     * never sees the click. Otherwise the receiver is cast back to BaseVideoFeedFragment, which
     * relies on the constructor accepting only that type.
     */
    fun dispatchAvatarClick(context: Context, position: Int, video: Video, viewObj: ViewObject<*>) {
        AppMethodBeat.i(13322)
        // A hot-fix patch may take over this method.
        if (PatchProxy.proxy(arrayOf<Any>(context, position, video, viewObj), this, patchRedirect, false, 1356, arrayOf<Class<*>>(Context::class.java, Integer.TYPE, Video::class.java, ViewObject::class.java), Void.TYPE).isSupported) {
            // AppMethodBeat.o runs before the early return so that the i/o pair opened above is
            // closed on both exits.
            AppMethodBeat.o(13322)
            return
        }
        (receiver as BaseVideoFeedFragment).onVideoAvatarClicked(context, position, video, viewObj)
        AppMethodBeat.o(13322)
    }

    override fun getOwner(): KDeclarationContainer {
        AppMethodBeat.i(13323)
        val result: PatchProxyResult = PatchProxy.proxy(emptyArray<Any>(), this, patchRedirect, false, 1357, emptyArray<Class<*>>(), KDeclarationContainer::class.java)
        val owner = if (result.isSupported) result.result as KDeclarationContainer else Reflection.getOrCreateKotlinClass(BaseVideoFeedFragment::class.java)
        AppMethodBeat.o(13323)
        return owner
    }

    override val name: String
        get() = "onVideoAvatarClicked"

    override fun getSignature(): String =
        "onVideoAvatarClicked(Landroid/content/Context;ILcom/velberix/island/feed/export/model/Video;Lcom/galbelix/feedlist/common_recycler_layout/view_object/ViewObject;)V"

    override fun invoke(p1: Context, p2: Int, p3: Video, p4: ViewObject<*>) {
        AppMethodBeat.i(13321)
        dispatchAvatarClick(p1, p2, p3, p4)
        AppMethodBeat.o(13321)
    }

    companion object {
        @JvmField
        var patchRedirect: ChangeQuickRedirect? = null
    }
}
