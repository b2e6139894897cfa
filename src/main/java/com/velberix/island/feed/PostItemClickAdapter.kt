/*
 * Wraps ChannelFeedFragment2.onPostItemClicked as a callable Function4 over a Context, an Int, a
 * Video and a ViewObject, with the constructor's fragment held as the receiver. Calling invoke
 * routes to dispatchPostItemClicked. That method lets a Robust patch reached through the shared
 * patchRedirect handle the click, and otherwise casts the receiver back and calls the fragment.
 * The overrides for name, signature and owner let reflection report the target method.
 * AppMethodBeat entry and exit calls with a matching id surround each method body.
 */
package com.velberix.island.feed

import android.content.Context
import com.velberix.island.feed.export.model.Video
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.tencent.matrix.trace.core.AppMethodBeat
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class PostItemClickAdapter(fragment: ChannelFeedFragment2) : FunctionReference(4, fragment), Function4<Context, Int, Video, ViewObject<*>, Unit> {
    companion object {
        @JvmField
        var patchRedirect: ChangeQuickRedirect? = null
    }

    override val name: String
        get() = "onPostItemClicked"

    override fun getSignature(): String {
        // Descriptor for onPostItemClicked: it takes Context, int, Video and ViewObject and
        // returns void.
        return "onPostItemClicked(Landroid/content/Context;ILcom/velberix/island/feed/export/model/Video;Lcom/galbelix/feedlist/common_recycler_layout/view_object/ViewObject;)V"
    }

    override fun getOwner(): KDeclarationContainer {
        AppMethodBeat.i(11272)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, patchRedirect, false, 184, arrayOf<Class<*>?>(), KDeclarationContainer::class.java)
        // If no patch supports the call, reflection supplies the KClass of ChannelFeedFragment2 as
        // the owner.
        val owner: KDeclarationContainer = if (result.isSupported) result.result as KDeclarationContainer
                else Reflection.getOrCreateKotlinClass(ChannelFeedFragment2::class.java)
        AppMethodBeat.o(11272)
        return owner
    }

    override fun invoke(p1: Context, p2: Int, p3: Video, p4: ViewObject<*>) {
        AppMethodBeat.i(11270)
        this.dispatchPostItemClicked(p1, p2, p3, p4)
        AppMethodBeat.o(11270)
    }

    fun dispatchPostItemClicked(p1: Context, p2: Int, p3: Video, p4: ViewObject<*>) {
        AppMethodBeat.i(11271)
        // Robust hotfix hook: a loaded patch may take over this call.
        if (PatchProxy.proxy(arrayOf<Any?>(p1, p2, p3, p4), this, patchRedirect, false, 183, arrayOf<Class<*>?>(Context::class.java, Int::class.javaPrimitiveType, Video::class.java, ViewObject::class.java), Void.TYPE).isSupported) {
            // Closing the trace here keeps the entry and exit calls balanced when the patch has
            // handled the click.
            AppMethodBeat.o(11271)
            return
        }
        (this.receiver as ChannelFeedFragment2).onPostItemClicked(p1, p2, p3, p4)
        AppMethodBeat.o(11271)
    }
}
