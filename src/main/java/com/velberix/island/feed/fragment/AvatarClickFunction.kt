/*
 * Wraps RecFeedFragment.onAvatarClicked as a bound four-argument function, so an avatar tap with
 * (context, position, video, view object) reaches the fragment passed to the constructor.
 */
package com.velberix.island.feed.fragment

import android.content.Context
import com.velberix.island.feed.export.model.Video
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import kotlin.jvm.functions.Function4
import kotlin.reflect.KDeclarationContainer
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection

internal class AvatarClickFunction constructor(fragment: RecFeedFragment) : Function4<Context, Int, Video, ViewObject<*>, Any?>, FunctionReference(4,fragment) {
    override fun invoke(p1: Context, p2: Int, p3: Video, p4: ViewObject<*>) {
        dispatchAvatarClicked(p1, p2, p3, p4)
    }

    /**
     * FunctionReference stores the constructor's fragment as the receiver, so this cast always
     * holds.
     */
    fun dispatchAvatarClicked(context: Context, position: Int, Video: Video, viewObject: ViewObject<*>) {
        (receiver as RecFeedFragment).onAvatarClicked(context, position, Video, viewObject);
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(RecFeedFragment::class.java)
    }

    override val name: String
        get() = "onAvatarClicked"

    /**
     * This is a JVM descriptor for (Context, int, Video, ViewObject) returning void, and it must
     * match onAvatarClicked's parameters.
     */
    override fun getSignature(): String {
        return "onAvatarClicked(Landroid/content/Context;ILcom/velberix/island/feed/export/model/Video;Lcom/galbelix/feedlist/common_recycler_layout/view_object/ViewObject;)V"
    }
}
