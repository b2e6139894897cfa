/*
 * A FrameLayout that acts as a follow toggle, showing a centered CheckedTextView and, once either
 * image resource is positive, a centered image view. Styled attributes seed the texts, sizes,
 * colors, corner radius and image resources. The color and radius setters write straight into two
 * GradientDrawables and a checked-state ColorStateList, but the text, size, image and fans setters
 * only store values, which show on the next setFollowed call. setFollowed picks the text or image
 * and the background from the followed and fans flags. fadeOut disables the view and fades it,
 * then refreshState restores it and reports the followed flag to the consumer.
 */
package com.galbelix.commonres.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.CheckedTextView
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer

import com.galbelix.commonres.R
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class FocusButton : FrameLayout {
    private var followedText: String = ""
    private var unFollowedText: String = ""
    private var followedTextSize: Float = 0F
    private var unFollowedTextSize: Float = 0F

    private val unFollowedBackground = GradientDrawable()
    private val followedBackground = GradientDrawable()

    /**
     * Built from the view's context in a property initializer, which runs before the constructor
     * body, so the setters called there can already change its colors.
     */
    private var textView: CheckedTextView = CheckedTextView(context)

    private var followed: Boolean = false
    /**
     * Left without an initializer because it is assigned in the three-argument constructor, which
     * the other two constructors delegate to.
     */
    private var eachOtherText: String

    private var followedTextColor: Int = 0
    private var unFollowedTextColor: Int = 0

    private var followedBackgroundColor: Int = 0
    private var unFollowedBackgroundColor: Int = 0

    private var cornerRadius: Float = 0F
    /**
     * Zero or -1 from getResourceId mean no image, because only values above zero are treated as
     * set.
     */
    private var followedImageRes = 0
    private var unFollowedImageRes = 0
    private var imageView: AppCompatImageView? = null
    /**
     * Read only by setFollowed, so changing it has no visible effect until setFollowed runs again.
     */
    private var fans: Boolean = false

    private var consumer: Consumer<Boolean>? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

        eachOtherText = context.getString(R.string.followed_each_other)

        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.FocusButton,
            defStyleAttr,
            0
        )

        followedText =
            typedArray.getString(R.styleable.FocusButton_btn_followed_text)
                ?: context.getString(R.string.followed)

        unFollowedText = typedArray.getString(R.styleable.FocusButton_btn_unfollow_text)
            ?: context.getString(R.string.follow)

        setFollowedTextColor(
            typedArray.getColor(
                R.styleable.FocusButton_btn_followed_text_color,
                ContextCompat.getColor(
                    context,
                    R.color.white
                )
            )
        )
        setUnFollowedTextColor(
            typedArray.getColor(
                R.styleable.FocusButton_btn_unfollow_text_color,
                ContextCompat.getColor(
                    context, R.color.black_type1
                )
            )
        )

        // getDimensionPixelSize yields whole pixels, and setFollowed applies these sizes in
        // COMPLEX_UNIT_PX, so they are stored as pixels, with an 11dp default.
        followedTextSize =
            typedArray.getDimensionPixelSize(
                R.styleable.FocusButton_followed_text_size,
                ScreenUtils.dpToPx(11F)
            )
                .toFloat()

        unFollowedTextSize = typedArray.getDimensionPixelSize(
            R.styleable.FocusButton_unfollowed_text_size,
            ScreenUtils.dpToPx(11F)
        )
            .toFloat()

        setFollowedBackgroundColor(
            typedArray.getColor(
                R.styleable.FocusButton_followed_background_color, ContextCompat.getColor(
                    context,
                    R.color.colorAccent
                )
            )
        )
        setUnFollowedBackgroundColor(
            typedArray.getColor(
                R.styleable.FocusButton_unfollow_background_color,
                ContextCompat.getColor(context, R.color.colorAccent)
            )
        )

        setCornerRadius(
            typedArray.getDimensionPixelSize(R.styleable.FocusButton_fb_corner_radius, 0)
                .toFloat()
        )

        // When either id is positive, ensureImageView adds the image view here, before setupViews
        // adds the text view, so the text is drawn above the image.
        setFollowedImageRes(typedArray.getResourceId(R.styleable.FocusButton_followed_image_res, -1))
        setUnFollowedImageRes(
            typedArray.getResourceId(R.styleable.FocusButton_unfollowed_image_res, -1)
        )

        typedArray.recycle()

        setupViews()
    }

    fun getFollowedText() = followedText

    /**
     * Stores only; the new text appears on the next setFollowed call.
     */
    fun setFollowedText(followedText: String) {
        this.followedText = followedText
    }

    fun getUnFollowedText() = unFollowedText

    fun setUnFollowedText(unFollowedText: String) {
        this.unFollowedText = unFollowedText
    }

    fun getFollowedTextSize() = followedTextSize

    fun setFollowedTextSize(followedTextSize: Float) {
        this.followedTextSize = followedTextSize
    }

    fun getUnFollowedTextSize() = unFollowedTextSize

    fun setUnFollowedTextSize(unFollowedTextSize: Float) {
        this.unFollowedTextSize = unFollowedTextSize
    }

    fun getFollowedTextColor() = followedTextColor

    /**
     * Rebuilds the text color list at once, so the color shows without calling setFollowed.
     */
    fun setFollowedTextColor(followedTextColor: Int) {
        this.followedTextColor = followedTextColor
        updateTextColor()
    }

    fun getUnFollowedTextColor() = unFollowedTextColor

    fun setUnFollowedTextColor(unFollowedTextColor: Int) {
        this.unFollowedTextColor = unFollowedTextColor
        updateTextColor()
    }

    fun getFollowedImageRes() = followedImageRes

    /**
     * May create the image view, but the image itself is set only by setFollowed.
     */
    fun setFollowedImageRes(res: Int) {
        this.followedImageRes = res
        ensureImageView()
    }

    fun getUnFollowedImageRes() = unFollowedImageRes

    fun setUnFollowedImageRes(res: Int) {
        this.unFollowedImageRes = res
        ensureImageView()
    }

    fun getFollowedBackgroundColor() = followedBackgroundColor

    /**
     * Mutates the drawable in place, so if it is the current background the change shows without
     * reassigning it.
     */
    fun setFollowedBackgroundColor(followedBackgroundColor: Int) {
        this.followedBackgroundColor = followedBackgroundColor
        followedBackground.setColor(followedBackgroundColor)
    }

    fun getUnFollowedBackgroundColor() = unFollowedBackgroundColor

    fun setUnFollowedBackgroundColor(unFollowedBackgroundColor: Int) {
        this.unFollowedBackgroundColor = unFollowedBackgroundColor
        unFollowedBackground.setColor(unFollowedBackgroundColor)
    }

    fun getCornerRadius() = cornerRadius

    fun setCornerRadius(cornerRadius: Float) {
        this.cornerRadius = cornerRadius
        followedBackground.cornerRadius = cornerRadius
        unFollowedBackground.cornerRadius = cornerRadius
    }

    /**
     * Example: followed true, followedImageRes 0 and fans true give an invisible image,
     * eachOtherText at 11dp and the followed background. With unfollowed and unFollowedImageRes
     * positive, the text is cleared and the image shown. The imageView calls are skipped while no
     * image view exists.
     */
    fun setFollowed(isFollowed: Boolean) {
        followed = isFollowed
        textView.isChecked = followed

        if (followed) {
            if (followedImageRes > 0) {
                textView.text = ""

                imageView?.visibility = View.VISIBLE
                imageView?.setImageResource(followedImageRes)
            } else {
                imageView?.visibility = View.INVISIBLE
                if (fans) {
                    textView.text = eachOtherText
                    // The mutual-follow text uses a fixed 11dp and ignores followedTextSize.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dpToPx(11F).toFloat())
                } else {
                    textView.text = followedText
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, followedTextSize)
                }
            }

            background = followedBackground
        } else {
            if (unFollowedImageRes > 0) {
                textView.text = ""

                imageView?.visibility = View.VISIBLE
                imageView?.setImageResource(unFollowedImageRes)
            } else {
                imageView?.visibility = View.INVISIBLE
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unFollowedTextSize)
                textView.text = unFollowedText
            }
            background = unFollowedBackground
        }
    }

    fun setFans(fans: Boolean) {
        this.fans = fans
    }

    fun getConsumer() = consumer

    fun setConsumer(consumer: Consumer<Boolean>?) {
        this.consumer = consumer
    }

    /**
     * Colors are set first, and setFollowed(false) gives the text view its starting text and size
     * and the button its unfollowed background before the view is attached.
     */
    private fun setupViews() {

        updateTextColor()
        val layoutParams = FrameLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER
        setFollowed(false)
        addView(textView, layoutParams)

        ensureImageView()
    }

    private fun updateTextColor() {
        // A negative attribute id matches when the state is absent. ColorStateList takes the first
        // matching entry, so a checked text view (followed) gets followedTextColor and any other
        // gets unFollowedTextColor.
        val checkedState = intArrayOf(android.R.attr.state_checked)
        val unCheckedState = intArrayOf(-android.R.attr.state_checked)
        val states = arrayOf(checkedState, unCheckedState)
        val colors = intArrayOf(followedTextColor, unFollowedTextColor)
        textView.setTextColor(ColorStateList(states, colors))
    }

    private fun ensureImageView() {
        // The image view is created at most once and is never removed, even if both ids later drop
        // to zero or below.
        if (imageView == null && (followedImageRes > 0 || unFollowedImageRes > 0)) {
            imageView = AppCompatImageView(context)

            val layoutParams = FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.CENTER
            addView(imageView, layoutParams)
        }
    }

    /**
     * Disabling first makes the setVisibility override drop outside visibility changes until
     * refreshState re-enables the view. The fade waits 800 ms, then runs linearly for 500 ms to
     * zero alpha.
     */
    fun fadeOut() {
        isEnabled = false

        animate()
            .alpha(0f)
            .setStartDelay(800)
            .setInterpolator(LinearInterpolator())
            .setDuration(500)
            .setListener(object : AnimatorListenerAdapter() {
                // A cancelled animator also reports its end, so this flag keeps refreshState and
                // the consumer from running twice for one cancelled fade.
                private var cancelled = false

                override fun onAnimationStart(animation: Animator?) {
                    cancelled = false
                }

                override fun onAnimationEnd(animation: Animator?) {
                    if (!cancelled) {
                        refreshState()
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {
                    cancelled = true
                    refreshState()
                }
            })
            .start()
    }

    /**
     * isEnabled is restored before visibility is assigned, so the override lets this change
     * through. A followed button becomes INVISIBLE and keeps its layout space, while an unfollowed
     * one stays visible with alpha reset to 1.
     */
    private fun refreshState() {
        isEnabled = true
        visibility = if (followed) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
        alpha = 1.0f

        consumer?.accept(followed)
    }

    // Visibility changes are ignored while the button is disabled (e.g. during the fade-out).
    override fun setVisibility(visibility: Int) {
        // Calls made while disabled are dropped, not deferred, so refreshState's own assignment
        // decides the final visibility.
        if (!isEnabled) return
        super.setVisibility(visibility)
    }
}
