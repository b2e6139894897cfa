/*
 * Wraps FollowFeedFragment.onLoginBtnClicked as a four-argument callback over a Context, an Int
 * index, an EmptyModel and a ViewObject. invoke forwards to handleLoginButtonClick, which skips
 * the fragment call whenever the Robust proxy reports that a patch handled it. Otherwise it casts
 * boundReceiver, the fragment given to the constructor, and calls it with the same four arguments.
 * getOwner, name and getSignature identify that method for Kotlin reflection.
 */
package com.velberix.island.feed.follow

import android.content.Context
import com.velberix.island.feed.model.EmptyModel
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.tencent.matrix.trace.core.AppMethodBeat
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class LoginButtonClickHandler(fragment: FollowFeedFragment): FunctionReference(4, fragment),
    Function4<Context, Int, EmptyModel, ViewObject<*>, Any?> {
    override fun invoke(p1: Context, p2: Int, p3: EmptyModel, p4: ViewObject<*>) {
        AppMethodBeat.i(13236)
        handleLoginButtonClick(p1, p2, p3, p4)
        AppMethodBeat.o(13236)
    }

    fun handleLoginButtonClick(context: Context, index: Int, profile: EmptyModel, action: ViewObject<*>) {
        AppMethodBeat.i(13237)
        // EmptyModel's class sits in the third slot of the type array. The EmptyModel itself is
        // passed through to the fragment without being read here.
        if (PatchProxy.proxy(arrayOf(context, index, profile, action), this, redirectPatch, false, 1270, arrayOf(Context::class.java, Int::class.java, EmptyModel::class.java, ViewObject::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(13237)
            return
        }
        (boundReceiver as FollowFeedFragment).onLoginBtnClicked(context, index, profile, action)
        AppMethodBeat.o(13237)
    }

    override fun getOwner(): KDeclarationContainer {
        AppMethodBeat.i(13238)
        // The owner lookup goes to the proxy under its own method number, separate from the click
        // method, so the two can be patched independently.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, redirectPatch, false, 1271, arrayOf(), KDeclarationContainer::class.java)
        val container = if (result.isSupported) {
            result.result as KDeclarationContainer
        } else {
            Reflection.getOrCreateKotlinClass(FollowFeedFragment::class.java)
        }
        AppMethodBeat.o(13238)
        return container
    }

    override val name: String
        get() = "onLoginBtnClicked"

    override fun getSignature(): String {
        return "onLoginBtnClicked(Landroid/content/Context;ILcom/velberix/island/feed/model/EmptyModel;Lcom/galbelix/feedlist/common_recycler_layout/view_object/ViewObject;)V"
    }

    companion object {
        // Robust hot-fix redirect
        @JvmField
        var redirectPatch: ChangeQuickRedirect? = null
    }
}
