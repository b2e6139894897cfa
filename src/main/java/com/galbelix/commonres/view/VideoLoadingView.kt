/*
 * Draws a horizontal bar centred in the view that grows from a minimum length towards the full
 * view width while fading out, looping once per second. The constructor reads the colour, minimum
 * width and alpha from XML attributes and builds the animator. Each animation frame updates the
 * shared `lineLength` and paint alpha, then `onDraw` paints them. Every repeat or cancel puts the
 * bar back to its minimum length at full alpha. `start`/`stop` make the view visible or invisible
 * and drive the animator, and detaching from the window pauses the loop so that attaching again
 * resumes it.
 */
package com.galbelix.commonres.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.IntRange
import androidx.annotation.Px
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonres.R
import com.galbelix.commonres.animation.interpolator.CallbackInterpolator
import com.galbelix.commonres.animation.interpolator.EasingCurve

class VideoLoadingView : View {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    private val paint: Paint = Paint()
    /**
     * View size in pixels, stored by `onSizeChanged`; both stay 0 until the first layout.
     */
    private var width = 0f
    private var height = 0f
    /**
     * Current bar length in pixels, changed by the update listener and restored to
     * `progressMinWidth` by `reset`.
     */
    private var lineLength = 0f
    private val animator: ValueAnimator
    /**
     * True only when the view was detached while animating, so `onAttachedToWindow` knows to
     * restart.
     */
    private var resumeOnAttach = false

    @ColorInt
    private val progressColor: Int

    @Px
    private val progressMinWidth: Int

    @IntRange(from = 0, to = 255)
    private val progressAlpha: Int

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val array = context.obtainStyledAttributes(
            attrs, R.styleable.VideoLoadingView, defStyleAttr, 0
        )
        progressColor = array.getColor(
            R.styleable.VideoLoadingView_vlv_progress_color, 0xFFFFFF
        )
        progressMinWidth = array.getDimensionPixelSize(
            R.styleable.VideoLoadingView_vlv_progress_min_width, 80
        )
        progressAlpha = array.getInt(
            R.styleable.VideoLoadingView_vlv_progress_alpha, 255
        )
        array.recycle()
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.isAntiAlias = true
        paint.color = progressColor
        animator = ValueAnimator.ofFloat(0f, 1f)
        animator.repeatMode = ValueAnimator.RESTART
        animator.repeatCount = ValueAnimator.INFINITE
        animator.duration = 1000
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            private val changeQuickRedirect: ChangeQuickRedirect? = null
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                // Each override here and below returns early when `PatchProxy` reports the call as
                // supported, skipping the body.
                if (PatchProxy.proxy<Any>(
                        arrayOf<Any?>(animation),
                        this,
                        changeQuickRedirect,
                        false,
                        6332,
                        arrayOf<Class<*>>(
                            ValueAnimator::class.java
                        ),
                        Void.TYPE
                    ).isSupported
                ) {
                    return
                }
                // The animator is built with `ofFloat`, so the value is a Float in 0..1.
                val ratio = animation?.animatedValue as Float
                // Fade out while the line grows towards the full view width
                paint.alpha = (progressAlpha * (1 - ratio)).toInt()
                // Blends towards the full width starting from the previous frame's length, not
                // from the minimum. With width 400, length 80 and ratio 0.5, the length becomes
                // 200 + 40 = 240. If the next frame has ratio 0.6, it becomes 240 + 96 = 336. At
                // ratio 1 it equals the width.
                lineLength = width * ratio + lineLength * (1f - ratio)
                invalidate()
            }
        })
        animator.addListener(object : AnimatorListenerAdapter() {
            private val changeQuickRedirect: ChangeQuickRedirect? = null

            override fun onAnimationRepeat(animation: Animator?) {
                if (PatchProxy.proxy<Any>(
                        arrayOf<Any?>(animation),
                        this,
                        changeQuickRedirect,
                        false,
                        6333,
                        arrayOf<Class<*>>(
                            Animator::class.java
                        ),
                        Void.TYPE
                    ).isSupported
                ) {
                    return
                }
                // Restarts every cycle from the short, opaque bar; without this the bar would stay
                // at full width from the previous cycle.
                reset()
            }

            override fun onAnimationCancel(animation: Animator?) {
                if (PatchProxy.proxy<Any>(
                        arrayOf<Any?>(animation),
                        this,
                        changeQuickRedirect,
                        false,
                        6334,
                        arrayOf<Class<*>>(
                            Animator::class.java
                        ),
                        Void.TYPE
                    ).isSupported
                ) {
                    return
                }
                // Cancel comes from `stop` or detachment, so the bar is left in its initial state
                // for the next start.
                reset()
            }

        })
        animator.interpolator = CallbackInterpolator(EasingCurve.CUBIC_IN_OUT)
        // Starting length before any animation frame runs.
        lineLength = progressMinWidth.toFloat()
    }

    private fun reset() {
        if (PatchProxy.proxy<Any>(
                arrayOfNulls(0),
                this,
                changeQuickRedirect,
                false,
                6325,
                arrayOfNulls<Class<*>>(0),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        lineLength = progressMinWidth.toFloat()
        paint.alpha = progressAlpha
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        if (PatchProxy.proxy<Any>(
                arrayOf<Any>(w, h, oldW, oldH),
                this,
                changeQuickRedirect,
                false,
                6326,
                arrayOf<Class<*>?>(
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        super.onSizeChanged(w, h, oldW, oldH)
        width = w.toFloat()
        height = h.toFloat()
        // With `FILL_AND_STROKE` and the line drawn at `height / 2`, a stroke as thick as the view
        // makes the bar fill the full height.
        paint.strokeWidth = height
    }

    override fun onDraw(canvas: Canvas?) {
        if (PatchProxy.proxy<Any>(
                arrayOf<Any?>(canvas),
                this,
                changeQuickRedirect,
                false,
                6327,
                arrayOf<Class<*>>(
                    Canvas::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        super.onDraw(canvas)
        // Centres the bar horizontally. For example, width 400 and length 80 give x from 160 to
        // 240.
        canvas?.drawLine(
            (width - lineLength) / 2,
            height / 2,
            (width + lineLength) / 2,
            height / 2,
            paint
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes only when detachment interrupted a running animation; the flag is cleared first
        // so a later attach does not restart it again.
        if (resumeOnAttach) {
            resumeOnAttach = false
            animator.start()
        }
    }

    override fun onDetachedFromWindow() {
        // `isStarted` must be read before `cancel()`, which ends the run, and the cancel also
        // triggers `reset()` through the listener.
        resumeOnAttach = animator.isStarted
        animator.cancel()
        super.onDetachedFromWindow()
    }

    fun start() {
        if (PatchProxy.proxy<Any>(
                arrayOfNulls(0),
                this,
                changeQuickRedirect,
                false,
                6328,
                arrayOfNulls<Class<*>>(0),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // `isShown` is also false when an ancestor is hidden or the view is detached, but only
        // this view's own visibility is changed here.
        if(!isShown){
            visibility = VISIBLE
        }
        animator.start()
    }

    fun stop(){
        if (PatchProxy.proxy<Any>(
                arrayOfNulls(0),
                this,
                changeQuickRedirect,
                false,
                6329,
                arrayOfNulls<Class<*>>(0),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        if(isShown){
            visibility = INVISIBLE
        }
        // Clears any pending resume so a stopped view does not restart when it is attached again.
        resumeOnAttach = false
        animator.cancel()
    }
}
