/*
 * Wraps VideoFeedDetailFragment.onChangeOrientationClicked as a bound four-argument function
 * reference, so it can act as a (Context, Int, Video, ViewObject) click callback. invoke hands the
 * arguments to handleOrientationChangeClick. Unless a patch registered in changeRedirect takes
 * over, that method casts the receiver to the fragment and calls it. getOwner, name and
 * getSignature report the referenced method to Kotlin reflection. Every method pairs
 * AppMethodBeat.i with AppMethodBeat.o on each exit.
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
 * The 4 is the arity of invoke. f is stored as the receiver and is cast to VideoFeedDetailFragment
 * on each click, so it must be that fragment.
 */
class OrientationChangeClickFunction(f: VideoFeedDetailFragment?) : FunctionReference(4, f),
        Function4<Context, Int, Video, ViewObject<*>, Any?> {
    override fun invoke(p1: Context, p2: Int, p3: Video, p4: ViewObject<*>) {
        AppMethodBeat.i(12915)
        handleOrientationChangeClick(p1, p2, p3, p4)
        AppMethodBeat.o(12915)
    }

    fun handleOrientationChangeClick(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        AppMethodBeat.i(12916)
        // If the patch proxy says the call is supported, the patch has run in place of the body.
        // The fragment is not called, and only the exit marker is recorded.
        if (PatchProxy.proxy(arrayOf<Any?>(context, position, video, viewObject), this, changeRedirect, false, 1043, arrayOf(Context::class.java, Integer.TYPE, Video::class.java, ViewObject::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(12916)
            return
        }
        (receiver as VideoFeedDetailFragment).onChangeOrientationClicked(context, position, video, viewObject)
        AppMethodBeat.o(12916)
    }

    override fun getOwner(): KDeclarationContainer {
        AppMethodBeat.i(12917)
        val patchProxyResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeRedirect, false, 1044, arrayOf<Class<*>?>() as Array<Class<*>?>, KDeclarationContainer::class.java)
        if (patchProxyResult.isSupported) {
            val `object`: KDeclarationContainer = patchProxyResult.result as KDeclarationContainer
            AppMethodBeat.o(12917)
            return `object`
        } else {
            // The unpatched owner is the fragment's KClass, the class that declares the referenced
            // method.
            val `object`: KDeclarationContainer = Reflection.getOrCreateKotlinClass(VideoFeedDetailFragment::class.java)
            AppMethodBeat.o(12917)
            return `object`
        }
    }

    override val name: String
        get() = "onChangeOrientationClicked"

    override fun getSignature(): String {
        // Descriptor form: Context, an int (I), Video and ViewObject as parameters, returning void
        // (V).
        return "onChangeOrientationClicked(Landroid/content/Context;ILcom/velberix/island/feed/export/model/Video;Lcom/galbelix/feedlist/common_recycler_layout/view_object/ViewObject;)V"
    }

    companion object {
        @JvmField
        var changeRedirect: ChangeQuickRedirect? = null
    }
}
