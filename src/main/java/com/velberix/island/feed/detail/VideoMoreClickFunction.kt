/*
 * Wraps VideoFeedDetailFragment.onVideoMoreClick as a bound four-argument function reference, so
 * the fragment method can be passed as a (Context, Int, Video, ViewObject) callback. invoke
 * delegates to handleVideoMoreClick. Unless a patch set in changeRedirect handles it, that method
 * casts the receiver to the fragment and calls onVideoMoreClick. getOwner, name and getSignature
 * describe the target for Kotlin reflection. AppMethodBeat.i/o bracket each method on all return
 * paths.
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
 * Arity 4 matches invoke. f is kept as the receiver and is cast to VideoFeedDetailFragment when
 * clicked, so it has to be that fragment.
 */
class VideoMoreClickFunction(f: VideoFeedDetailFragment?) : FunctionReference(4, f),
        Function4<Context, Int, Video, ViewObject<*>, Any?> {
    override fun invoke(p1: Context, p2: Int, p3: Video, p4: ViewObject<*>) {
        AppMethodBeat.i(12918)
        handleVideoMoreClick(p1, p2, p3, p4)
        AppMethodBeat.o(12918)
    }

    fun handleVideoMoreClick(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        AppMethodBeat.i(12919)
        // A supported patch result means the patch did the work. The fragment call is skipped, and
        // only the exit marker is recorded.
        if (PatchProxy.proxy(arrayOf<Any?>(context, position, video, viewObject), this, changeRedirect, false, 1045, arrayOf(Context::class.java, Integer.TYPE, Video::class.java, ViewObject::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(12919)
            return
        }
        (receiver as VideoFeedDetailFragment).onVideoMoreClick(context, position, video, viewObject)
        AppMethodBeat.o(12919)
    }

    override fun getOwner(): KDeclarationContainer {
        AppMethodBeat.i(12920)
        val patchProxyResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeRedirect, false, 1046, arrayOf<Class<*>?>() as Array<Class<*>?>, KDeclarationContainer::class.java)
        if (patchProxyResult.isSupported) {
            val `object`: KDeclarationContainer = patchProxyResult.result as KDeclarationContainer
            AppMethodBeat.o(12920)
            return `object`
        } else {
            // Without a patch, the owner is the fragment's KClass, which declares
            // onVideoMoreClick.
            val `object`: KDeclarationContainer = Reflection.getOrCreateKotlinClass(VideoFeedDetailFragment::class.java)
            AppMethodBeat.o(12920)
            return `object`
        }
    }

    override val name: String
        get() = "onVideoMoreClick"

    override fun getSignature(): String {
        return "onVideoMoreClick(Landroid/content/Context;ILcom/velberix/island/feed/export/model/Video;Lcom/galbelix/feedlist/common_recycler_layout/view_object/ViewObject;)V"
    }

    companion object {
        @JvmField
        var changeRedirect: ChangeQuickRedirect? = null
    }
}
