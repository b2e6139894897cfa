/*
 * A vertical, centered loading indicator built in code from styled attributes: an optional
 * background, a 21dp icon and, when the text is not blank, a label. Attaching the view makes it
 * visible and starts a new endless rotation of the icon. Detaching hides it and cancels that
 * animation, so the spinner only runs while the view is in a window.
 */
package com.galbelix.commonres.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.xiaomi.bn.utils.coreutils.ScreenUtils

import com.galbelix.commonres.R

/**
 * @description 注意：实现两种效果
 * 浅色背景：ic_loading_blue,loading_bg_color(不填)
 * 深色背景: 白色图标,loading_bg_color(填充)
 */
class CustomLoadingView : LinearLayout {

    private var iconView: AppCompatImageView? = null
    private var loadingAnimator: Animator? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Every value is read before recycle is called, because the typed array cannot be used
        // after that.
        val typeArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingView)
        // The value is passed to ContextCompat.getColor as a color resource id; when the attribute
        // is missing, white_80 is used, so the color branch below is taken.
        val bgColor =
            typeArray.getInteger(R.styleable.LoadingView_loading_bg_color, R.color.white_80)
        val iconId = typeArray.getResourceId(
            R.styleable.LoadingView_loading_drawable,
            R.drawable.ic_loading_blue
        )
        // 0 means no background drawable.
        val bgDrawable = typeArray.getResourceId(R.styleable.LoadingView_loading_bg_drawable, 0)
        val textStr = typeArray.getString(R.styleable.LoadingView_loading_text)
        val textColor =
            typeArray.getResourceId(R.styleable.LoadingView_loading_text_color, R.color.black_type1_80)
        val textSize = typeArray.getDimensionPixelSize(
            R.styleable.LoadingView_loading_text_size,
            ScreenUtils.dp2px(12f)
        )
        typeArray.recycle()
        // The drawable background applies only when loading_bg_color is explicitly 0 and
        // loading_bg_drawable is set; otherwise the color wins.
        if (bgColor != 0) {
            setBackgroundColor(ContextCompat.getColor(context, bgColor))
        } else if (bgDrawable != 0) {
            background = context.resources.getDrawable(bgDrawable)
        }

        iconView = AppCompatImageView(context)
        iconView?.setImageResource(iconId)
        // The icon is a fixed 21dp square with 10dp below it, which separates it from the optional
        // label.
        addView(iconView, LayoutParams(ScreenUtils.dp2px(21f), ScreenUtils.dp2px(21f)).apply {
            bottomMargin = ScreenUtils.dp2px(10f)
        })
        // A null or whitespace-only text adds no label, so the view then holds only the icon.
        if (textStr?.isNotBlank() == true) {
            val textView = AppCompatTextView(context)
            textView.setTextColor(ContextCompat.getColor(context, textColor))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            textView.text = textStr
            addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }

    }

    constructor(context: Context) : this(context, null)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startRotation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopRotation()
    }


    /**
     * Each call builds and stores a new animator, so every attach replaces the one kept from the
     * previous attach.
     */
    private fun startRotation() {
        visibility = VISIBLE
        iconView?.let {
            val animator = ValueAnimator.ofFloat(0f, 360f)
            animator.repeatMode = ValueAnimator.RESTART
            animator.repeatCount = ValueAnimator.INFINITE
            // One full 0 to 360 degree turn every 600 ms at constant speed, restarting forever
            // until it is cancelled.
            animator.duration = 600
            animator.interpolator = LinearInterpolator()
            animator.addUpdateListener {
                val rotation: Float = it.animatedValue as Float
                iconView?.rotation = rotation
            }
            loadingAnimator = animator
            loadingAnimator?.start()
        }
    }

    /**
     * Cancel stops the rotation at its current angle; the icon is not reset to 0.
     */
    private fun stopRotation() {
        visibility = GONE
        loadingAnimator?.cancel()
    }
}
