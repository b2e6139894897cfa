/*
 * Wraps BaseVideoFeedFragment.onVideoLikeClicked as a bound four-argument callback. invoke passes
 * each call to dispatchLikeClick, which asks PatchProxy first and falls through to the receiver
 * fragment when PatchProxy does not take the call. getOwner, name and getSignature identify the
 * wrapped method for Kotlin reflection, and getOwner checks the same companion changeQuickRedirect
 * as dispatch does.
 */
package com.velberix.island.feed

import android.content.Context
import com.velberix.island.feed.export.model.Video
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.tencent.matrix.trace.core.AppMethodBeat
import kotlin.jvm.internal.FunctionReference
import kotlin.reflect.KDeclarationContainer

/**
 * Bound reference to [BaseVideoFeedFragment.onVideoLikeClicked].
 */
class LikeClickHandler: FunctionReference, Function4<Context, Int, Video, ViewObject<*>, Unit> {
    override operator  fun invoke(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        AppMethodBeat.i(11135);
        dispatchLikeClick(context, position, video, viewObject);
        AppMethodBeat.o(11135)
    }

    /**
     * The trace markers open here and close on both the early-return path and the normal path.
     */
    fun dispatchLikeClick(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        AppMethodBeat.i(11136);
        if (PatchProxy.proxy(arrayOf<Any>(context, position, video, viewObject), this, changeQuickRedirect, false, 88,
                        arrayOf<Class<*>>(Context::class.java, Integer.TYPE, Video::class.java, ViewObject::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(11136);
            return
        }
        (receiver as BaseVideoFeedFragment).onVideoLikeClicked(context, position, video, viewObject)
        AppMethodBeat.o(11136)
    }

    /**
     * A supported proxy result replaces the owner; otherwise the owner is
     * BaseVideoFeedFragment::class.
     */
    override fun getOwner(): KDeclarationContainer {
        AppMethodBeat.i(11137);
        var proxy = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 89,
                emptyArray<Class<*>>(), KDeclarationContainer::class.java)
        var declarationContainer: KDeclarationContainer
        if (proxy.isSupported) {
            declarationContainer = proxy.result as KDeclarationContainer
        } else {
            declarationContainer = BaseVideoFeedFragment::class
        }
        AppMethodBeat.o(11137);
        return declarationContainer
    }

    override val name: String
        get() {
            return "onVideoLikeClicked"
        }

    /**
     * This JVM descriptor stands for (Context, int, Video, ViewObject) returning void. Update it
     * together with name if the fragment method changes.
     */
    override fun getSignature(): String {
        return "onVideoLikeClicked(Landroid/content/Context;ILcom/velberix/island/feed/export/model/Video;Lcom/galbelix/feedlist/common_recycler_layout/view_object/ViewObject;)V"
    }

    /**
     * Passing 4 to super records the arity, and passing the fragment binds it as receiver.
     */
    constructor(fragment:BaseVideoFeedFragment):super(4,fragment){
    }
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}
