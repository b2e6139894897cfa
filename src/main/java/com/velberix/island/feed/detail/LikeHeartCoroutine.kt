/*
 * Shows a Lottie heart on VideoFeedDetailFragment's root view where the user touched. Each call
 * builds a new 200dp square view, places it from the MotionEvent coordinates with ConstraintLayout
 * margins, plays it, and removes it from mRootView when the animation ends. The two top-level
 * redirect fields let a patch replace addLikeHeart or the end callback separately.
 */
package com.velberix.island.feed.detail

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.velberix.island.feed.R
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.utils.coreutils.ScreenUtils

@JvmField
var likeHeartChangeRedirect: ChangeQuickRedirect? = null

@JvmField
var likeHeartEndChangeRedirect: ChangeQuickRedirect? = null

/** Plays the like-heart animation at the touch point and removes the view once it ends. */
fun VideoFeedDetailFragment.addLikeHeart(event: MotionEvent) {
    AppMethodBeat.i(12964)
    if (PatchProxy.proxy(arrayOf<Any?>(this, event), null, likeHeartChangeRedirect, true, 1078, arrayOf<Class<*>>(VideoFeedDetailFragment::class.java, MotionEvent::class.java), Void.TYPE).isSupported) {
        AppMethodBeat.o(12964)
        return
    }
    val likeHeart = LottieAnimationView(context)
    likeHeart.setAnimation(R.raw.like_heart)
    // Images referenced by the animation are looked up in this assets folder.
    likeHeart.imageAssetsFolder = "like_heart/"
    likeHeart.addAnimatorListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            AppMethodBeat.i(12967)
            if (PatchProxy.proxy(arrayOf<Any?>(animation), this, likeHeartEndChangeRedirect, false, 1081, arrayOf<Class<*>>(Animator::class.java), Void.TYPE).isSupported) {
                AppMethodBeat.o(12967)
                return
            }
            // likeHeart is the view captured from the enclosing call. Removing it here keeps
            // finished hearts from piling up in the layout when the user taps repeatedly.
            mRootView?.removeView(likeHeart)
            AppMethodBeat.o(12967)
        }
    })
    val width = ScreenUtils.dp2px(200.0f)
    val height = ScreenUtils.dp2px(200.0f)
    // Centered horizontally on the touch point, with its bottom edge at the touch point
    mRootView?.addView(likeHeart, ConstraintLayout.LayoutParams(width, height).apply {
        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        // With all four edges constrained and both biases at zero, the view sits at the parent's
        // top-start corner, so the margins alone set its position.
        horizontalBias = 0.0f
        verticalBias = 0.0f
        // Example: with width 600px, a touch at x=540, y=900 gives marginStart 540-300=240 and
        // topMargin 900-600=300. width/2 is integer division, and toInt truncates the float
        // result. A touch closer to the top than the heart's height gives a negative topMargin.
        marginStart = (event.getX() - width / 2).toInt()
        topMargin = (event.getY() - height).toInt()
    })
    likeHeart.playAnimation()
    AppMethodBeat.o(12964)
}
