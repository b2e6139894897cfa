/*
 * A follow button built in code from XML attributes: a centered horizontal row inside this
 * FrameLayout, with an optional icon, an optional label and an optional Lottie animation.
 * Assigning focusState switches the label, its color, the icon and the background between the
 * followed and unfollowed sets. The enabled flag is used to block clicks while a request or the
 * follow animation is in progress. The animation reports each frame to the ProgressCallback, and
 * its end listener enables the view again and calls onComplete. saveVisibility and
 * restoreVisibility keep one visibility value that the view can return to later.
 */
package com.galbelix.commonres.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.airbnb.lottie.LottieAnimationView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonres.R
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class FocusView : FrameLayout {
    companion object {
        @JvmField
        var patchRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Values for focusState; the setter handles exactly these four.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class STATE {
        companion object {
            const val STATE_UNFOLLOW = 0
            const val STATE_FOLLOWING = 1
            const val STATE_FOLLOWED = 2
            const val STATE_FOLLOWED_EACH_OTHER = 3
        }
    }

    /**
     * Single row that holds every child; it fills this view and centers its content.
     */
    private var container: LinearLayout? = null
    /**
     * Exists only when at least one of the two image attributes was given; the state methods
     * detach it and later reattach it at index 0.
     */
    private var iconView: AppCompatImageView? = null
    private var followTextView: TextView? = null
    /**
     * Created only when use_anim is true; otherwise it stays null and every animation branch is
     * skipped.
     */
    private var focusAnimView: LottieAnimationView? = null
    /**
     * The layout params are kept so that a detached icon is re-added with the same 8dp size.
     */
    private var containerParams: LayoutParams? = null
    private var iconParams: LinearLayout.LayoutParams? = null
    private var textParams: LinearLayout.LayoutParams? = null
    /**
     * May be null when the attribute is missing; setBackground(null) then clears the background.
     */
    private var followedBackground: Drawable? = null
    private var unfollowBackground: Drawable? = null
    /**
     * 关注文字未关注时显示颜色：unfollowTextColor
     * 已关注颜色：followedTextColor
     */
    private var followedTextColor: Int
    private var unfollowTextColor: Int
    private var loadingBg: Int
    private var loadingFront: Int
    private var followedText: String? = null
    private var unfollowText: String? = null
    private var followEachOtherText: String? = null
    /**
     * -1 means the attribute was not set; the icon logic compares against this value.
     */
    private var followedImageRes : Int
    private var unfollowImageRes:Int
    /**
     * When false, no TextView is created and the label code in both state methods does nothing.
     */
    private var hasFollowText: Boolean = false
    /**
     * Pixel size; defaults to 13dp converted to px.
     */
    private var followTextSize: Int
    /**
     * Read only when focusState becomes STATE_FOLLOWED.
     */
    private var playFocusAnim: Boolean = false
    /**
     * Starts as VISIBLE, so calling restoreVisibility before saveVisibility makes the view
     * visible.
     */
    private var savedVisibility = View.VISIBLE
    private var useAnim: Boolean
    private var focusAnimListener: ProgressCallback? = null

    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context!!, attrs, defStyleAttr
    ) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FocusView, defStyleAttr, 0)
        followedBackground = typedArray.getDrawable(R.styleable.FocusView_background_followed)
        unfollowBackground = typedArray.getDrawable(R.styleable.FocusView_background_unfollow)
        followedTextColor =
            typedArray.getColor(R.styleable.FocusView_followed_text_color, Color.WHITE)
        unfollowTextColor =
            typedArray.getColor(R.styleable.FocusView_unfollow_text_color, Color.YELLOW)
        loadingBg = typedArray.getResourceId(R.styleable.FocusView_loading_bg, -1)
        loadingFront = typedArray.getResourceId(R.styleable.FocusView_loading_front, -1)
        followedText = typedArray.getString(R.styleable.FocusView_followed_text)
        unfollowText = typedArray.getString(R.styleable.FocusView_unfollow_text)
        followEachOtherText = typedArray.getString(R.styleable.FocusView_follow_each_other_text)
        followedImageRes = typedArray.getResourceId(R.styleable.FocusView_image_follow, -1)
        unfollowImageRes = typedArray.getResourceId(R.styleable.FocusView_image_unfollow, -1)
        hasFollowText = typedArray.getBoolean(R.styleable.FocusView_has_follow_text,false)
        followTextSize = typedArray.getDimensionPixelSize(
            R.styleable.FocusView_follow_text_size,
            ScreenUtils.dp2px(13F)
        )
        useAnim = typedArray.getBoolean(R.styleable.FocusView_use_anim,false)
        typedArray.recycle()
        // The focusState initializer assigns the backing field without running its setter, so
        // label, icon and background remain unset until focusState is first assigned.
        buildLayout()
    }

    /**
     * Builds the child order icon, label, animation. removeAllViews runs first so that a repeated
     * call does not add duplicate children.
     */
    private fun buildLayout() {
        // When PatchProxy reports the call as supported, the body is skipped.
        if (PatchProxy.proxy(
                arrayOfNulls(0),
                this,
                patchRedirect,
                false,
                6421,
                arrayOfNulls(0),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        removeAllViews()
        container = LinearLayout(context)
        container?.orientation = LinearLayout.HORIZONTAL
        container?.gravity = Gravity.CENTER
        val frameLayoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        frameLayoutParams.gravity = Gravity.CENTER
        addView(container,frameLayoutParams)
        containerParams = frameLayoutParams

        // The icon is square at 8dp and goes first in the row.
        if (followedImageRes != -1 || unfollowImageRes !=-1) {
            iconView = AppCompatImageView(context)
            val iconParams = LinearLayout.LayoutParams(
                ScreenUtils.dp2px(8f),
                ScreenUtils.dp2px(8f)
            )
            this.iconParams = iconParams
            container?.addView(iconView, this.iconParams)
        }
        if (hasFollowText) {
            followTextView = TextView(context)
            followTextView?.gravity = Gravity.CENTER
            followTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX,followTextSize.toFloat());
            val linearLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            textParams = linearLayoutParams
            // The 1dp gap separates the label from the icon and is only applied when an icon
            // exists.
            if (followedImageRes != -1 || unfollowImageRes !=-1) {
                linearLayoutParams.leftMargin = ScreenUtils.dp2px(1f)
            }
            container?.addView(followTextView,
                textParams)
        }
        // The animation is loaded from R.raw.focus, with its images taken from the "focus/" assets
        // folder, and is added last with default wrap-content params.
        if (useAnim) {
            val lottieAnimationView = LottieAnimationView(context)
            lottieAnimationView.setAnimation(R.raw.focus)
            lottieAnimationView.setImageAssetsFolder("focus/")
            lottieAnimationView.addAnimatorListener(
                AnimationEndListener(lottieAnimationView,this)
            )
            // Each frame's animatedValue is forwarded as a Float to the listener, if one is set.
            lottieAnimationView.addAnimatorUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    if (PatchProxy.proxy(
                            arrayOf(valueAnimator),
                            this,
                            patchRedirect,
                            false,
                            6431,
                            arrayOf(ValueAnimator::class.java),
                            Void.TYPE
                        ).isSupported
                    ) {
                        return
                    }
                    if (focusAnimListener != null) {
                        focusAnimListener?.onProgress(valueAnimator.animatedValue as Float)
                    }
                }
            }
            )
            focusAnimView = lottieAnimationView
            container?.addView(focusAnimView)
        }
    }


    /**
     * Current state of focus [STATE.STATE_UNFOLLOW] [STATE.STATE_FOLLOWING] [STATE.STATE_FOLLOWED]
     */
    var focusState = STATE.STATE_UNFOLLOW
        set(state) {
            if (PatchProxy.proxy(
                    arrayOf<Any?>(state),
                    this,
                    patchRedirect,
                    false,
                    6422,
                    arrayOf<Class<*>?>(Int::class.javaPrimitiveType),
                    Void.TYPE
                ).isSupported
            ) {
                return
            }
            // field is stored before the UI work, so isFollowed already reflects the new state. A
            // value outside the four constants is stored without any UI change.
            field = state
            when (field) {
                STATE.STATE_FOLLOWED -> {
                    applyFollowedState()
                    // Reads playFocusAnim at the moment of the assignment, so setPlayFocusAnim
                    // must be called before focusState is set. Clicks are blocked while the
                    // animation plays. The end listener enables this view again and then notifies
                    // focusAnimListener.
                    if (playFocusAnim && focusAnimView != null) {
                        setEnabled(false)
                        startFocusAnim()
                    } else {
                        setEnabled(true)
                    }
                }
                // The animation is rewound to progress 0 so that it shows its first frame and the
                // next follow plays from the start.
                STATE.STATE_UNFOLLOW -> {
                    applyUnfollowState()
                    if (useAnim && focusAnimView != null) {
                        focusAnimView?.setProgress(0f)
                    }
                    setEnabled(true)
                }
                // Text, icon and background are kept unchanged. Only the view is disabled, which
                // blocks repeated taps while the request is pending.
                STATE.STATE_FOLLOWING -> {
                    onLoadingState()
                    setEnabled(false)
                }
                // Uses the followed look, with the label replaced when followEachOtherText is
                // non-empty. No animation is played in this state.
                STATE.STATE_FOLLOWED_EACH_OTHER -> {
                    applyFollowedState()
                    if (!TextUtils.isEmpty(followEachOtherText)) {
                        followTextView?.text = followEachOtherText
                    }
                    setEnabled(true)
                }
            }
        }

    val isFollowed: Boolean
        get() = focusState == STATE.STATE_FOLLOWED || focusState == STATE.STATE_FOLLOWED_EACH_OTHER

    private fun onLoadingState() {
    }

    /**
     * Sets the followed look: clears compound drawables, uses the followedText label or
     * R.string.followed when that text is null or empty, applies followedTextColor and
     * followedBackground.
     */
    private fun applyFollowedState() {
        if (PatchProxy.proxy(
                arrayOfNulls(0),
                this,
                patchRedirect,
                false,
                6423,
                arrayOfNulls(0),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        container?.bringToFront();
        val textView = followTextView
        if (hasFollowText && textView != null) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            textView.compoundDrawablePadding = 0
            if (TextUtils.isEmpty(followedText)) {
                textView.setText(R.string.followed)
            } else {
                textView.text = followedText
            }
            textView.setTextColor(followedTextColor)
        }
        val imageView = iconView
        // Example: with only image_follow set, unfollowing removes the icon, and this branch puts
        // it back at index 0 ahead of the label with its saved params.
        if (imageView != null) {
            if (followedImageRes != -1) {
                imageView.setImageResource(followedImageRes)
                if (imageView.getParent() == null) {
                    container?.addView(iconView, 0, iconParams)
                }
            } else {
                container?.removeView(imageView)
            }
        }
        setBackground(followedBackground)
    }

    /**
     * Mirror of applyFollowedState using the unfollow text, color, image and background, with
     * R.string.follow as the fallback label.
     */
    private fun applyUnfollowState() {
        if (PatchProxy.proxy(
                arrayOfNulls(0),
                this,
                patchRedirect,
                false,
                6424,
                arrayOfNulls(0),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        container?.bringToFront()
        val textView = followTextView
        if (hasFollowText && textView != null) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            textView.compoundDrawablePadding = 0
            if (TextUtils.isEmpty(unfollowText)) {
                textView.setText(R.string.follow)
            } else {
                textView.text = unfollowText
            }
            textView.setTextColor(unfollowTextColor)
        }
        val imageView = iconView
        // Without an unfollow image, the icon is detached.
        if (imageView != null && unfollowImageRes != -1) {
            imageView.setImageResource(unfollowImageRes)
            if (imageView.getParent() == null) {
                container?.addView(iconView, 0, iconParams);
            }
        } else if (imageView != null) {
            container?.removeView(imageView)
        }
        setBackground(unfollowBackground)
    }

    /**
     * post defers playAnimation to a later message on the view's queue, after the state change
     * that triggered it has returned.
     */
    private fun startFocusAnim() {

        if (PatchProxy.proxy(
                arrayOfNulls(0),
                this,
                patchRedirect,
                false,
                6425,
                arrayOfNulls(0),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        post(object : Runnable {
            override fun run() {
                if (PatchProxy.proxy(
                        arrayOfNulls(0),
                        this,
                        patchRedirect,
                        false,
                        6432,
                        arrayOfNulls(0),
                        Void.TYPE
                    ).isSupported
                ) {
                    return
                }
                focusAnimView?.playAnimation()
            }
        })
    }

    /**
     * Must be called before focusState is set to STATE_FOLLOWED to have any effect.
     */
    fun setPlayFocusAnim(playAnim: Boolean) {
        playFocusAnim = playAnim
    }

    val isPlayFocusAnim: Boolean
        get() = playFocusAnim

    /**
     * setVisibility is only called when the saved value differs from the current one.
     */
    fun restoreVisibility() {
        if (PatchProxy.proxy(
                arrayOfNulls(0),
                this,
                patchRedirect,
                false,
                6426,
                arrayOfNulls(0),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        if (savedVisibility != getVisibility()) {
            setVisibility(savedVisibility)
        }
    }

    fun saveVisibility() {
        if (PatchProxy.proxy(
                arrayOfNulls(0),
                this,
                patchRedirect,
                false,
                6427,
                arrayOfNulls(0),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        savedVisibility = getVisibility()
    }

    /**
     * Receives onProgress for every animation frame and onComplete when the animation ends; null
     * stops the callbacks.
     */
    fun setFocusAnimListener(focusAnimListener: ProgressCallback?) {
        this.focusAnimListener = focusAnimListener
    }

    /**
     * Attached once in buildLayout. On each animation end it re-enables the view that
     * STATE_FOLLOWED disabled, then notifies the view's current focusAnimListener.
     */
    class AnimationEndListener internal constructor(
        private val lottieAnimationView: LottieAnimationView,
        private val focusView: FocusView      ) :
        AnimatorListenerAdapter() {
        companion object {
            @JvmField
            var patchRedirect: ChangeQuickRedirect? = null
        }

        override fun onAnimationEnd(animator: Animator) {
            if (PatchProxy.proxy(
                    arrayOf<Any>(animator),
                    this,
                    patchRedirect,
                    false,
                    6430,
                    arrayOf<Class<*>>(Animator::class.java),
                    Void.TYPE
                ).isSupported
            ) {
                return
            }
            focusView.setEnabled(true)
            val listener = focusView.focusAnimListener
            if (listener != null) {
                listener.onComplete()
            }
        }
    }
}
