/*
 * Shows a small overlay in one of four modes: playback time as text, brightness or volume as an
 * icon with a bar, or fast-forward speed with an animated icon. Each show method hides the
 * children its mode does not use and shows the rest. It positions itself in its parent only when
 * it is not already on screen. Time and fast-forward modes share the value text and move its start
 * constraint back and forth with a ConstraintSet. The animated icon background that fast-forward
 * sets is cleared by the brightness and volume modes and by setVisibility(GONE).
 */
package com.velberix.island.playerview.controller

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.span.QMUICustomTypefaceSpan
import com.velberix.island.playerview.R
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import com.xiaomi.bn.utils.coreutils.TimeUtils

import java.text.DecimalFormat

/**
 * Media Indicator
 */
@SuppressLint("SetTextI18n")
class MediaIndicator(context: Context) : ConstraintLayout(context) {
    /**
     * Shared by time mode, where it is centred at 15sp, and fast-forward mode, where it sits after
     * the speed text at 10sp.
     */
    private val valueText: AppCompatTextView
    private val icon: AppCompatImageView

    private val progressBar: ProgressBar

    private val fastForwardText: AppCompatTextView

    /**
     * Must be set above zero before showVolume, which divides by it to get a percent.
     */
    var maxVolume: Int = 0

    /**
     * Must be set above zero before showBrightness, which divides by it to get a percent.
     */
    var maxBrightness = 0

    var currentBrightness = 0

    var currentVolume: Int = 0

    var indicatorTopMargin = 0

    /**
     * Built on the first fast-forward and then kept on the speed text's paint, so its width comes
     * from the first speed string measured.
     */
    private var fastForwardGradient: LinearGradient? = null
    /**
     * Keeps the running icon animation so that later modes and setVisibility(GONE) can stop it.
     */
    private var iconAnimation: AnimationDrawable? = null

    init {
        setBackgroundResource(R.drawable.bg_media_indicator)
        valueText = AppCompatTextView(context).apply {
            id = generateViewId()
            setTextColor(ContextCompat.getColor(context, R.color.white))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        }
        // Constrained on all four sides to the parent, so the text is centred until a
        // ConstraintSet moves its start edge.
        addView(valueText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
        })
        icon = AppCompatImageView(context).apply {
            id = R.id.iv_icon
        }
        // Zero horizontal bias plus the start margin pins the icon to the left edge, vertically
        // centred.
        addView(icon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
            horizontalBias = 0f
            marginStart = ScreenUtils.dp(14f)
        })
        progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            id = generateViewId()
            progressDrawable =
                ContextCompat.getDrawable(context, R.drawable.media_indicator_progress)
        }
        // Zero width means match constraints: the bar fills the space from the icon's end to the
        // parent's end, less margins, and is centred on the icon's height.
        addView(progressBar, LayoutParams(0, ScreenUtils.dp(2f)).apply {
            startToEnd = icon.id
            endToEnd = PARENT_ID
            topToTop = icon.id
            bottomToBottom = icon.id
            horizontalBias = 0f
            marginStart = ScreenUtils.dp(4f)
            marginEnd = ScreenUtils.dp(12f)
        })

        fastForwardText = AppCompatTextView(context).apply {
            id = generateViewId()
            setTextColor(ContextCompat.getColor(context, R.color.white))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dp(11f).toFloat())
            typeface = Typeface.createFromAsset(resources.assets, "fonts/Mitype2018-100.otf")
        }
        // Sits just after the icon; the 0.55 vertical bias places it slightly below centre.
        addView(fastForwardText, LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            startToEnd = icon.id
            endToEnd = PARENT_ID
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
            horizontalBias = 0f
            verticalBias = 0.55f
            marginStart = ScreenUtils.dp(2f)
        })
    }

    /**
     * 显示时间进度
     *
     * @param current 当前时间
     * @param duration 时间总和
     */
    @SuppressLint("SetTextI18n")
    fun showTimeProgress(current: Long, duration: Long) {
        // isShown is true only when this view and all its ancestors are visible and attached, so
        // placement changes only when the indicator appears, not on every update during a gesture.
        if (isShown.not()) {
            applyLayoutGravity(0)
            visibility = VISIBLE
        }
        icon.visibility = GONE
        progressBar.visibility = GONE
        fastForwardText.visibility = GONE
        // Reconnecting the start edge to the parent with a 0.5 bias undoes fast-forward's link to
        // the speed text, so the time is centred again.
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        constraintSet.connect(valueText.id, START, PARENT_ID, START)
        constraintSet.setHorizontalBias(valueText.id, 0.5f)
        constraintSet.applyTo(this)
        // Restores the size that fast-forward shrinks to 10sp.
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        valueText.visibility = VISIBLE
        val currentTime = SpannableString(TimeUtils.formatClock(current))
        // Both clock strings get this asset typeface through a span over their whole length; the
        // slash between them keeps the view's default typeface.
        val typeface = Typeface.createFromAsset(context.resources.assets, "fonts/Mitype2018-100.otf")
        currentTime.setSpan(
            QMUICustomTypefaceSpan(
                "",
                typeface
            ), 0, currentTime.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val durationText =
            SpannableString(TimeUtils.formatClock(duration))
        durationText.setSpan(
            QMUICustomTypefaceSpan(
                "",
                typeface
            ), 0, durationText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        valueText.text = TextUtils.concat(
            currentTime, "/", durationText
        )
    }

    /**
     * 显示当前亮度
     */
    fun showBrightness(brightness: Int) {
        if (isShown.not()) {
            applyLayoutGravity(0)
            visibility = VISIBLE
        }
        icon.visibility = VISIBLE
        progressBar.visibility = VISIBLE
        fastForwardText.visibility = GONE
        valueText.visibility = GONE
        // Integer division truncates: with maxBrightness 255 and brightness 128, 12800 / 255 gives
        // 50.
        progressBar.progress = brightness * 100 / maxBrightness
        // Clears the animated background left by fast-forward and drops the reference, so the icon
        // shows only the brightness image.
        icon.setBackgroundResource(0)
        iconAnimation?.stop()
        iconAnimation = null
        icon.setImageResource(R.drawable.ic_brightness)
    }

    /**
     * 显示当前音量
     */
    fun showVolume(volume: Int) {
        if (isShown.not()) {
            applyLayoutGravity(0)
            visibility = VISIBLE
        }
        icon.visibility = VISIBLE
        progressBar.visibility = VISIBLE
        fastForwardText.visibility = GONE
        valueText.visibility = GONE

        // With maxVolume 15, volume 7 gives 700 / 15 = 46 and the medium icon, while volume 8
        // gives 53 and the large icon.
        val percent = volume * 100 / maxVolume
        progressBar.progress = percent
        val drawableRes = when {
            percent == 0 -> R.drawable.ic_volume_mute
            percent in 1..50 -> R.drawable.ic_volume_medium
            else -> R.drawable.ic_volume_large
        }

        icon.setBackgroundResource(0)
        iconAnimation?.stop()
        iconAnimation = null
        icon.setImageResource(drawableRes)
    }

    /**
     * The parent's layout params must be FrameLayout.LayoutParams, or the cast throws. A positive
     * topMargin anchors the view at the top centre. Zero centres it in landscape, or places it
     * 133dp above the bottom in portrait.
     */
    private fun applyLayoutGravity(topMargin: Int) {
        val params = layoutParams as FrameLayout.LayoutParams
        if (topMargin > 0) {
            params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            params.topMargin = topMargin
        } else {
            if (ScreenUtils.isLandscape()) {
                params.gravity = Gravity.CENTER
                params.topMargin = 0
                params.bottomMargin = 0
            } else {
                params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                params.bottomMargin = ScreenUtils.dp(133f)
            }
        }
    }

    /**
     * 显示快进速度
     */
    fun showFastForward(speed: Float) {
        if (isShown.not()) {
            // Placed 48dp below the status bar, so fast-forward appears near the top while the
            // other modes use the bottom or the centre.
            applyLayoutGravity(ScreenUtils.dp(48f) + StatusBarUtils.statusBarHeight())
            visibility = VISIBLE
        }
        icon.visibility = VISIBLE
        progressBar.visibility = GONE

        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        // Linking the tip text's start to the speed text's end with a 0 bias makes the tip follow
        // the speed text 2dp to its right.
        constraintSet.connect(valueText.id, START, fastForwardText.id, END, ScreenUtils.dp(2f))
        constraintSet.setHorizontalBias(valueText.id, 0.0f)
        constraintSet.applyTo(this)

        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        valueText.visibility = VISIBLE
        fastForwardText.visibility = VISIBLE

        valueText.text = context.getString(R.string.player_fast_forward_tips)

        icon.setImageResource(0)
        // The image is cleared so only the animated background shows in the icon.
        icon.setBackgroundResource(R.drawable.anim_fast_forward)
        // The "0.0" pattern always gives one decimal: 2f becomes "2.0x" and 1.5f becomes "1.5x".
        fastForwardText.text = "${DecimalFormat("0.0").format(speed)}x"

        if (fastForwardGradient == null) {
            val paint = fastForwardText.paint
            val width: Float =
                paint.measureText(fastForwardText.text.toString())
            // The gradient runs diagonally from the origin to the measured text width and the text
            // size. Null positions spread the five colours evenly, and CLAMP repeats the edge
            // colours beyond that span.
            fastForwardGradient = LinearGradient(
                0f, 0f, width, fastForwardText.textSize,
                intArrayOf(
                    Color.parseColor("#D9FFD4"),
                    Color.parseColor("#FFFAE0"),
                    Color.parseColor("#FFD8FC"),
                    Color.parseColor("#CED1FF"),
                    Color.parseColor("#D4FFF8")
                ), null, Shader.TileMode.CLAMP
            )
            paint.shader = fastForwardGradient
        }
        // Depends on anim_fast_forward loading as an AnimationDrawable, since this cast has no
        // fallback.
        iconAnimation = icon.background as AnimationDrawable
        iconAnimation?.start()
    }

    /**
     * GONE clears the animated background and stops the animation. INVISIBLE leaves them in
     * place until a later volume or brightness view clears them.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == GONE) {
            icon.setBackgroundResource(0)
            iconAnimation?.stop()
            iconAnimation = null
        }

    }
}
