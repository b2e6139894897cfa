/*
 * Wraps VideoFeedDetailFragment.onIslandInfoClicked as a bound four-argument function reference,
 * so it can serve as a (Context, Int, Video, ViewObject) callback. invoke forwards to
 * handleIslandInfoClick. Unless a patch in changeRedirect takes the call, that method casts the
 * bound receiver back to the fragment and calls it. getOwner, name and getSignature describe the
 * target for Kotlin reflection. AppMethodBeat.i/o pairs bracket each method on every return path.
 */
package com.velberix.island.feed.detail

import android.content.Context
import com.velberix.island.feed.export.model.Video
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.tencent.matrix.trace.core.AppMethodBeat
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.jvm.functions.Function4
import kotlin.reflect.KDeclarationContainer

/**
 * Arity 4 matches the invoke parameters. f becomes the receiver, so it must be a
 * VideoFeedDetailFragment for the cast below to succeed.
 */
class IslandInfoClickFunction(f: VideoFeedDetailFragment?) : FunctionReference(4, f),
        Function4<Context, Int, Video, ViewObject<*>, Any?> {
    override fun invoke(p1: Context, p2: Int, p3: Video, p4: ViewObject<*>) {
        AppMethodBeat.i(12912)
        handleIslandInfoClick(p1, p2, p3, p4)
        AppMethodBeat.o(12912)
    }

    fun handleIslandInfoClick(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        AppMethodBeat.i(12913)
        // When PatchProxy reports the call as supported, the patch has handled it and the fragment
        // method is skipped. AppMethodBeat.o still runs before the early return.
        if (PatchProxy.proxy(arrayOf<Any?>(context, position, video, viewObject), this, changeRedirect, false, 1041, arrayOf(Context::class.java, Integer.TYPE, Video::class.java, ViewObject::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(12913)
            return
        }
        (receiver as VideoFeedDetailFragment).onIslandInfoClicked(context, position, video, viewObject)
        AppMethodBeat.o(12913)
    }

    override fun getOwner(): KDeclarationContainer {
        AppMethodBeat.i(12914)
        val patchProxyResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeRedirect, false, 1042, arrayOf<Class<*>?>() as Array<Class<*>?>, KDeclarationContainer::class.java)
        if (patchProxyResult.isSupported) {
            val `object`: KDeclarationContainer = patchProxyResult.result as KDeclarationContainer
            AppMethodBeat.o(12914)
            return `object`
        } else {
            // Without a patch, the owner is the fragment's KClass, because the referenced method
            // is a member of it.
            val `object`: KDeclarationContainer = Reflection.getOrCreateKotlinClass(VideoFeedDetailFragment::class.java)
            AppMethodBeat.o(12914)
            return `object`
        }
    }

    override val name: String
        get() = "onIslandInfoClicked"

    override fun getSignature(): String {
        return "onIslandInfoClicked(Landroid/content/Context;ILcom/velberix/island/feed/export/model/Video;Lcom/galbelix/feedlist/common_recycler_layout/view_object/ViewObject;)V"
    }

    companion object {
        @JvmField
        var changeRedirect: ChangeQuickRedirect? = null
    }
}
