/*
 * Centered vertical loading indicator: a dimmed background behind a 19dp spinner icon, with a
 * loading label below it. Attaching to a window starts an endless rotation of the icon and
 * detaching cancels it, so the spin runs only while the view is attached. setSpinnerVisible
 * switches between visible and invisible, so the view keeps its space while hidden. Each
 * overridden or private method first yields to PatchProxy and returns early when the proxy reports
 * the call handled.
 */
package com.velberix.island.playerview

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class LoadingView(context: Context) : LinearLayout(context) {

    private var imageView: AppCompatImageView? = null
    /**
     * Replaced by a fresh animator on each attach; the matching detach has already cancelled the
     * previous one.
     */
    private var animator: Animator? = null

    init {
        AppMethodBeat.i(14803)
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(ContextCompat.getColor(context, R.color.black_type1_10))
        imageView = AppCompatImageView(context)
        imageView!!.setImageResource(R.drawable.ic_video_loading)
        val tipView = AppCompatTextView(context)
        tipView.setTextColor(ContextCompat.getColor(context, R.color.white_80))
        // The size is given in raw pixels from a dp conversion, so the user's font scale setting
        // does not enlarge the label.
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dp2px(12F).toFloat())
        tipView.setText(R.string.player_loading)
        val layoutParams = LayoutParams(ScreenUtils.dp2px(19F), ScreenUtils.dp2px(19F))
        // The 10dp bottom margin separates the icon from the label below it.
        layoutParams.bottomMargin = ScreenUtils.dp2px(10F)
        addView(imageView, layoutParams)
        addView(tipView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        AppMethodBeat.o(14803)
    }

    /**
     * 开始动画
     */
    override fun onAttachedToWindow() {
        AppMethodBeat.i(14798)
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 2562,
                        arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(14798)
            return
        }
        super.onAttachedToWindow()
        startAnimation()
        AppMethodBeat.o(14798)
    }

    /**
     * 结束动画
     */
    override fun onDetachedFromWindow() {
        AppMethodBeat.i(14799)
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 2563,
                        arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(14799)
            return
        }
        super.onDetachedFromWindow()
        // Cancelling ends the infinite repeat; without it the animator would keep updating a
        // detached view.
        stopAnimation()
        AppMethodBeat.o(14799)
    }

    /**
     * 设置loading是否可见
     */
    fun setSpinnerVisible(visible: Boolean) {
        AppMethodBeat.i(14800)
        if (PatchProxy.proxy(arrayOf<Any?>((if (visible) 1 else 0).toByte()), this, changeQuickRedirect, false, 2564,
                        arrayOf<Class<*>>(Boolean::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14800)
            return
        }
        // INVISIBLE rather than GONE keeps the view's measured space, so the surrounding layout
        // does not shift when the spinner is hidden.
        visibility = if (visible) View.VISIBLE else View.INVISIBLE
        AppMethodBeat.o(14800)
    }

    private fun startAnimation() {
        AppMethodBeat.i(14801)
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 2565,
                        arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(14801)
            return
        }
        // If the icon is missing, no animator is created, and the safe call in stopAnimation then
        // has nothing to cancel.
        if (imageView != null) {
            // Makes one full turn from 0 to 360 degrees every 600 ms at constant speed, restarting
            // forever; for example, 300 ms in, the icon sits at 180 degrees.
            val valueAnimator = ValueAnimator.ofFloat(0F, 360F).apply {
                repeatMode = ValueAnimator.RESTART
                repeatCount = ValueAnimator.INFINITE
                duration = 600
                interpolator = LinearInterpolator()
                addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        AppMethodBeat.i(14804)
                        if (PatchProxy.proxy(arrayOf<Any?>(animation), this, changeQuickRedirect, false, 2569,
                                        arrayOf<Class<*>>(ValueAnimator::class.java), Void.TYPE).isSupported) {
                            AppMethodBeat.o(14804)
                            return
                        }
                        // The animator was built with ofFloat, so the animated value is always a
                        // Float and the cast holds.
                        val rotation = animation.animatedValue as Float
                        imageView?.rotation = rotation
                        AppMethodBeat.o(14804)
                    }
                })
            }
            animator = valueAnimator
            animator?.start()
        }
        AppMethodBeat.o(14801)
    }

    private fun stopAnimation() {
        AppMethodBeat.i(14802)
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 2566,
                        arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(14802)
            return
        }
        animator?.cancel()
        AppMethodBeat.o(14802)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
