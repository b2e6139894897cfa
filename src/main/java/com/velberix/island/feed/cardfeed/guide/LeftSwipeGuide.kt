/*
 * Shows a one-time left-swipe hint over a container. show() inflates a finger layout into the
 * container, plays a Lottie animation and sets the hint text, keeping the view and animation in
 * fields for hide(). The FeedPreferences flag is set once the animation starts, so later show()
 * calls return early. hide() runs either when the animation ends or on the first touch of the
 * container.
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

class LeftSwipeGuide(
    private val context: Context?,
    private val container: ViewGroup?
) {
    private var guideView: View? = null
    private var animationView: LottieAnimationView? = null

    fun show() {
        // Without a context or a container there is nothing to inflate into, so show does nothing.
        if (context == null || container == null) return
        if (FeedPreferences.isFingerLeftPlayed()) return

        val dContainer = container
        dContainer?.visibility = View.VISIBLE
        // The view is inflated with no parent, so its layout params come from addView. There, -1
        // is MATCH_PARENT on both axes, so the guide fills the container.
        val view =
            LayoutInflater.from(context).inflate(R.layout.view_guide_finger, null)
        dContainer?.addView(view, ViewGroup.LayoutParams(-1, -1))
        val lottieView = view.findViewById<LottieAnimationView>(R.id.guide_lottie)
        lottieView.setImageAssetsFolder("finger_left")
        // loop(false) runs before setRepeatCount, so the count of 3 stays: one play plus three
        // repeats, then onAnimationEnd.
        lottieView.loop(false)
        lottieView.setRepeatCount(3)
        lottieView.setAnimation(R.raw.finger_left)
        lottieView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                // The flag is marked at start, not at end, so a guide dismissed early by a touch
                // still counts as shown.
                FeedPreferences.markFingerLeftPlayed()
            }

            override fun onAnimationEnd(animation: Animator?) {
                this@LeftSwipeGuide.hide()
            }
        })
        lottieView.playAnimation()
        animationView = lottieView
        val appCompatTextView =
            view.findViewById<AppCompatTextView>(R.id.guide_text)
        appCompatTextView.setText("左滑可查看岛屿的内容哦")
        guideView = view
        // Returning true consumes the touch, so the first touch on the container dismisses the
        // guide.
        dContainer?.setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                this@LeftSwipeGuide.hide()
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
            // The indexOfChild check lets hide run a second time, from the touch and the animation
            // end, without removing a view that is already gone.
            if (dContainer != null && dContainer.indexOfChild(view) != -1) {
                dContainer.removeView(view)
            }
        }
        dContainer?.visibility = View.GONE
    }
}
