/*
 * Makes BaseVideoFeedFragment.onMoreClicked usable as a four-argument callback that is tied to one
 * fragment. invoke delegates to dispatchMoreClick. That method lets PatchProxy take the call when
 * it reports support, and otherwise calls onMoreClicked on the receiver. getOwner, name and
 * getSignature describe onMoreClicked for reflection, and getOwner reads the same
 * changeQuickRedirect field as the dispatch path.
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
 * Bound reference to [BaseVideoFeedFragment.onMoreClicked].
 */
class MoreClickHandler: FunctionReference, Function4<Context, Int, Video, ViewObject<*>, Unit> {
    /**
     * This entry point for Function4 callers only brackets the dispatch with trace markers.
     */
    override operator  fun invoke(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        AppMethodBeat.i(11138);
        dispatchMoreClick(context, position, video, viewObject);
        AppMethodBeat.o(11138)
    }

    fun dispatchMoreClick(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        AppMethodBeat.i(11139);
        // On a supported proxy result, the method exits early and still closes its trace marker.
        if (PatchProxy.proxy(arrayOf<Any>(context, position, video, viewObject), this, changeQuickRedirect, false, 90,
                        arrayOf<Class<*>>(Context::class.java, Integer.TYPE, Video::class.java, ViewObject::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(11139);
            return
        }
        (receiver as BaseVideoFeedFragment).onMoreClicked(context, position, video, viewObject)
        AppMethodBeat.o(11139)
    }

    /**
     * The owner falls back to BaseVideoFeedFragment::class unless a patch supplies one.
     */
    override fun getOwner(): KDeclarationContainer {
        AppMethodBeat.i(11140);
        var proxy = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 91,
                emptyArray<Class<*>>(), KDeclarationContainer::class.java)
        var declarationContainer: KDeclarationContainer
        if (proxy.isSupported) {
            declarationContainer = proxy.result as KDeclarationContainer
        } else {
            declarationContainer = BaseVideoFeedFragment::class
        }
        AppMethodBeat.o(11140);
        return declarationContainer
    }

    override val name: String
        get() {
            return "onMoreClicked"
        }

    /**
     * The descriptor's parameters (Context, int, Video, ViewObject) and its void return must match
     * onMoreClicked, because nothing checks this string.
     */
    override fun getSignature(): String {
        return "onMoreClicked(Landroid/content/Context;ILcom/velberix/island/feed/export/model/Video;Lcom/galbelix/feedlist/common_recycler_layout/view_object/ViewObject;)V"
    }


    /**
     * Arity 4 and the bound fragment set here are what dispatch later relies on.
     */
    constructor(fragment:BaseVideoFeedFragment):super(4,fragment){
    }
    companion object {
        /**
         * JvmField exposes this as a plain static field, and every PatchProxy call in this class
         * receives it.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
