/*
 * Adapts FollowFeedFragment.onIslandFollowSeeMoreClicked to a four-argument callback whose third
 * argument is a plain String rather than a model object. Each call runs invoke and then
 * handleIslandFollowSeeMoreClick, which checks the Robust patch proxy first and only then forwards
 * to the fragment held as boundReceiver. getOwner, name and getSignature give Kotlin reflection
 * the owner class, member name and JVM descriptor of that fragment method. AppMethodBeat markers
 * bracket each method, so method tracing sees balanced enter and exit events.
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

class IslandFollowSeeMoreHandler(fragment: FollowFeedFragment): FunctionReference(4, fragment),
    Function4<Context, Int, String, ViewObject<*>, Any?> {

    override fun invoke(p1: Context, p2: Int, p3: String, p4: ViewObject<*>) {
        AppMethodBeat.i(13227)
        handleIslandFollowSeeMoreClick(p1, p2, p3, p4)
        AppMethodBeat.o(13227)
    }

    fun handleIslandFollowSeeMoreClick(context: Context, index: Int, profile: String, action: ViewObject<*>) {
        AppMethodBeat.i(13228)
        if (PatchProxy.proxy(arrayOf(context, index, profile, action), this, redirectPatch, false, 1264, arrayOf(Context::class.java, Int::class.java, String::class.java, ViewObject::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(13228)
            return
        }
        (boundReceiver as FollowFeedFragment).onIslandFollowSeeMoreClicked(context, index, profile, action)
        AppMethodBeat.o(13228)
    }

    override fun getOwner(): KDeclarationContainer {
        AppMethodBeat.i(13229)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, redirectPatch, false, 1265, arrayOf(), KDeclarationContainer::class.java)
        val container = if (result.isSupported) {
            result.result as KDeclarationContainer
        } else {
            Reflection.getOrCreateKotlinClass(FollowFeedFragment::class.java)
        }
        AppMethodBeat.o(13229)
        return container
    }

    override val name: String
        get() = "onIslandFollowSeeMoreClicked"

    override fun getSignature(): String {
        // Ljava/lang/String; in the descriptor matches the String third parameter. If that
        // parameter type changes, this string and the class array passed to the proxy must change
        // with it.
        return "onIslandFollowSeeMoreClicked(Landroid/content/Context;ILjava/lang/String;Lcom/galbelix/feedlist/common_recycler_layout/view_object/ViewObject;)V"
    }
    companion object {
        // Robust hot-fix redirect
        @JvmField
        var redirectPatch: ChangeQuickRedirect? = null
    }
}
