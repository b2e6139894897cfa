/*
 * A tip banner that offers to resume playback. show() sets the text and attaches the view to a
 * parent with a top margin of 56% of the screen height. It then slides the view in from 220dp to
 * the left. Once the slide-in ends, it waits 3 seconds, slides back out and removes itself. The
 * close button dismisses the banner at once, and the play button notifies PlayClickCallback before
 * dismissing. Child views are looked up through a lazily built id cache.
 */
package com.velberix.island.feed.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velberix.island.feed.R
import com.galbelix.commonbase.util.setOnQuickClickListener
import com.galbelix.commonres.animation.interpolator.CallbackInterpolator
import com.galbelix.commonres.animation.interpolator.EasingCurve
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class PlayResumeTipsView : ConstraintLayout {
    /**
     * Chains through the inflating constructor first, so the listener is stored after the click
     * handlers exist; the handlers only read it when tapped.
     */
    constructor(context: Context, listener: PlayClickCallback?) : this(context) {
        this.listener = listener
    }

    constructor(context: Context) : this(context, null as AttributeSet?)
    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)
    /**
     * Every other constructor ends here: the layout is inflated into this view itself, then the
     * buttons are wired.
     */
    constructor(context: Context, set: AttributeSet?, i: Int) : super(context, set, i) {
        LayoutInflater.from(context).inflate(R.layout.layout_play_resume_tips, this)
        setupClickListeners()
    }

    private var listener: PlayClickCallback? = null
    private var viewCache: HashMap<Int, View>? = null

    fun show(parent: ViewGroup, text: String) {
        // 设置续播提示文本
        val tvLastPlayed = findViewCached<TextView>(R.id.tv_resume_tips)
        tvLastPlayed.text = text

        // 设置布局并显示
        parent.addView(this, createLayoutParams())
        // Starts 220dp left of the resting position so slideIn can animate translationX back to 0.
        translationX = -ScreenUtils.dp2px(220f).toFloat()
        slideIn()
    }


    private fun createLayoutParams(): ConstraintLayout.LayoutParams {
        // Zero width and height with all four edges tied to the parent (id 0) make the view
        // stretch across a ConstraintLayout parent; the top margin then pushes it down, e.g. a
        // 2000px screen gives a 1120px margin.
        val params = ConstraintLayout.LayoutParams(0, 0)
        val h =
            ScreenUtils.getScreenHeight() * 0.56

        params.apply {
            topToTop = 0
            startToStart = 0
            bottomToBottom = 0
            endToEnd = 0

            setMargins(0, h.toInt(), 0, 0)
        }
        return params
    }

    private fun setupClickListeners() {
        // 设置关闭按钮点击事件
        val ivClose = findViewCached<ImageView>(R.id.iv_close)
        ivClose.setOnQuickClickListener {
            dismiss()
        }

        // 设置开始播放按钮点击事件
        val tvPlayStart = findViewCached<TextView>(R.id.tv_play_start)
        tvPlayStart.setOnQuickClickListener {
            listener?.onPlayClick()
            dismiss()
        }
    }

    private fun slideIn() {
        animate()
            .translationX(0f)
            .setInterpolator(CallbackInterpolator(EasingCurve.CIRC_OUT))
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The auto slide-out is posted 3000ms after the entrance animation finishes,
                    // on the looper of the thread running this callback.
                    Handler().postDelayed({
                        // 3 秒后自动滑出
                        slideOut()
                    }, 3000)
                }
            })
            .start()
    }

    private fun slideOut() {
        animate()
            .translationX(-ScreenUtils.dp2px(220f).toFloat())
            .setInterpolator(CallbackInterpolator(EasingCurve.CIRC_OUT))
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    dismiss()
                }
            })
            .start()
    }

    /**
     * Removes the view only while it still has a ViewGroup parent, then drops the callback
     * reference.
     */
    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
        listener = null
    }

    /**
     * Each id is looked up once with findViewById and kept in viewCache, which is created on first
     * use; the stored view is cast unchecked to the requested type.
     */
    private inline fun <reified V : View> findViewCached(id: Int): V {
        return (viewCache ?: hashMapOf<Int, View>().also {
            viewCache = it
        }).getOrPut(id) {
            findViewById(id)
        } as V
    }

    interface PlayClickCallback {
        fun onPlayClick()
    }


}
