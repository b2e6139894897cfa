/*
 * Shows a one-time up-swipe hint, using the same finger layout as the left guide with its own
 * asset folder, animation and text. show() attaches the inflated view to the container and starts
 * the Lottie animation. It also stores the view and the animation for hide(). The FeedPreferences
 * flag is set as soon as playback starts, so the hint never shows twice once started. hide()
 * cancels the animation, then removes the view and hides the container.
 */
package com.velberix.island.feed.cardfeed.guide

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.lottie.LottieAnimationView
import com.velberix.island.feed.FeedPreferences
import com.velberix.island.feed.R

class UpSwipeGuide(
    private val context: Context?,
    private val container: ViewGroup?
) {
    private var guideView: View? = null
    private var animationView: LottieAnimationView? = null

    fun show() {
        // Both the context and the container must be present. After this check, the container is
        // smart-cast to non-null for the rest of show.
        if (context == null || container == null) return
        if (FeedPreferences.isFingerUpPlayed()) return

        val dContainer = container
        // The container is made visible before the guide is added, so the guide appears in the
        // same pass.
        dContainer.visibility = View.VISIBLE
        val view =
            LayoutInflater.from(context).inflate(R.layout.view_guide_finger, null)
        // The view is inflated with a null root, so these MATCH_PARENT params (-1, -1) decide its
        // size.
        dContainer.addView(view, ViewGroup.LayoutParams(-1, -1))
        val lottieView = view.findViewById<LottieAnimationView>(R.id.guide_lottie)
        lottieView.setImageAssetsFolder("finger_up")
        lottieView.setRepeatCount(3)
        lottieView.loop(true)
        lottieView.setAnimation(R.raw.finger_up)
        lottieView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                // The flag is written on start, so a later show() returns early even if the user
                // dismisses the hint at once.
                FeedPreferences.markFingerUpPlayed()
            }

            override fun onAnimationEnd(animation: Animator?) {
                this@UpSwipeGuide.hide()
            }
        })
        lottieView.playAnimation()
        animationView = lottieView
        val appCompatTextView =
            view.findViewById<AppCompatTextView>(R.id.guide_text)
        appCompatTextView.setText("上划可查看下一条内容")
        guideView = view
        // Any touch on the container is consumed and dismisses the guide.
        dContainer.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                this@UpSwipeGuide.hide()
                return true
            }
        })
    }

    private fun hide() {
        val view = this.guideView
        val dContainer = container
        if (view != null) {
            animationView?.cancelAnimation()
            view.visibility = View.GONE
            // This guard keeps a repeated hide from removing a view that was already detached.
            if (dContainer != null && dContainer.indexOfChild(view) != -1) {
                dContainer.removeView(view)
            }
        }
        // The container is hidden even when show never added a guide.
        dContainer?.visibility = View.GONE
    }
}
