/*
 * Wraps FollowFeedFragment.resetRedMessage as a four-argument callback whose third argument is a
 * nullable Any rather than a typed model. invoke passes through to handleResetRedMessage, which
 * gives the Robust patch proxy the first chance at the call. If no patch takes it,
 * handleResetRedMessage invokes resetRedMessage on the fragment held as boundReceiver. getOwner,
 * name and getSignature describe that fragment method for Kotlin reflection.
 */
package com.velberix.island.feed.follow

import android.content.Context
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.tencent.matrix.trace.core.AppMethodBeat
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class RedMessageResetHandler(fragment: FollowFeedFragment): FunctionReference(4, fragment),
    Function4<Context, Int, Any?, ViewObject<*>, Any?> {
    /**
     * p3 may be null here, since the callback type declares Any?.
     */
    override fun invoke(p1: Context, p2: Int, p3: Any?, p4: ViewObject<*>) {
        AppMethodBeat.i(13239)
        handleResetRedMessage(p1, p2, p3, p4)
        AppMethodBeat.o(13239)
    }

    fun handleResetRedMessage(context: Context, index: Int, profile: Any?, action: ViewObject<*>) {
        AppMethodBeat.i(13240)
        // A null third argument is passed to the proxy and to the fragment as it is.
        // Any::class.java stands for Object in the type array, matching Ljava/lang/Object; in the
        // signature.
        if (PatchProxy.proxy(arrayOf(context, index, profile, action), this, redirectPatch, false, 1272, arrayOf(Context::class.java, Int::class.java, Any::class.java, ViewObject::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(13240)
            return
        }
        (boundReceiver as FollowFeedFragment).resetRedMessage(context, index, profile, action)
        AppMethodBeat.o(13240)
    }

    override fun getOwner(): KDeclarationContainer {
        AppMethodBeat.i(13241)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, redirectPatch, false, 1273, arrayOf(), KDeclarationContainer::class.java)
        val container = if (result.isSupported) {
            result.result as KDeclarationContainer
        } else {
            Reflection.getOrCreateKotlinClass(FollowFeedFragment::class.java)
        }
        AppMethodBeat.o(13241)
        return container
    }

    override val name: String
        get() = "resetRedMessage"

    override fun getSignature(): String {
        return "resetRedMessage(Landroid/content/Context;ILjava/lang/Object;Lcom/galbelix/feedlist/common_recycler_layout/view_object/ViewObject;)V"
    }

    companion object {
        // Robust hot-fix redirect
        @JvmField
        var redirectPatch: ChangeQuickRedirect? = null
    }
}
