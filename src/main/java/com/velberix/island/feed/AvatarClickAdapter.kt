/*
 * Exposes ChannelFeedFragment2.onAvatarClicked as a four-argument function reference taking a
 * Context, an Int, a Video and a ViewObject. The fragment given to the constructor becomes the
 * receiver. invoke passes the arguments to dispatchAvatarClicked, which first offers the call to a
 * Robust patch through patchRedirect and otherwise calls the fragment. The name, signature and
 * owner overrides describe the reference to Kotlin reflection. Each method is wrapped in
 * AppMethodBeat entry and exit calls that share one id.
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

class AvatarClickAdapter(fragment: ChannelFeedFragment2) : FunctionReference(4, fragment), Function4<Context, Int, Video, ViewObject<*>, Unit> {
    companion object {
        @JvmField
        var patchRedirect: ChangeQuickRedirect? = null
    }

    override val name: String
        get() = "onAvatarClicked"

    override fun getSignature(): String {
        // JVM descriptor of the target method: Context, int, Video and ViewObject parameters, with
        // a void return.
        return "onAvatarClicked(Landroid/content/Context;ILcom/velberix/island/feed/export/model/Video;Lcom/galbelix/feedlist/common_recycler_layout/view_object/ViewObject;)V"
    }

    override fun getOwner(): KDeclarationContainer {
        AppMethodBeat.i(11275)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, patchRedirect, false, 186, arrayOf<Class<*>?>(), KDeclarationContainer::class.java)
        // A result from a supported patch wins; otherwise the owner is the KClass of
        // ChannelFeedFragment2.
        val owner: KDeclarationContainer = if (result.isSupported) result.result as KDeclarationContainer
                else Reflection.getOrCreateKotlinClass(ChannelFeedFragment2::class.java)
        AppMethodBeat.o(11275)
        return owner
    }

    override fun invoke(p1: Context, p2: Int, p3: Video, p4: ViewObject<*>) {
        AppMethodBeat.i(11273)
        this.dispatchAvatarClicked(p1, p2, p3, p4)
        AppMethodBeat.o(11273)
    }

    fun dispatchAvatarClicked(p1: Context, p2: Int, p3: Video, p4: ViewObject<*>) {
        AppMethodBeat.i(11274)
        // Robust hotfix hook: a loaded patch may take over this call.
        if (PatchProxy.proxy(arrayOf<Any?>(p1, p2, p3, p4), this, patchRedirect, false, 185, arrayOf<Class<*>?>(Context::class.java, Int::class.javaPrimitiveType, Video::class.java, ViewObject::class.java), Void.TYPE).isSupported) {
            // The exit call runs before the early return, so entry and exit stay paired on the
            // patched path.
            AppMethodBeat.o(11274)
            return
        }
        (this.receiver as ChannelFeedFragment2).onAvatarClicked(p1, p2, p3, p4)
        AppMethodBeat.o(11274)
    }
}
