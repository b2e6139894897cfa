/*
 * Follow button built from a text label, a plus icon and a tick icon. It can be restyled by follow
 * state, shown or hidden, and animated. playFollowAnimation spins and fades the plus out while the
 * tick spins and fades in over 465 ms. A second 300 ms stage then fades the label and tick. Both
 * stages finish in resetHidden. resetHidden and resetVisible both restore alpha and rotation, so
 * each run of the animation starts from the same values.
 */
package com.velberix.island.feed.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.velberix.island.feed.R

class FollowButton : ConstraintLayout {

    private var attentionText: TextView? = null

    private var plusIcon: ImageView? = null

    private var tickIcon: ImageView? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.follow_btn, this, true)
        attentionText = findViewById(R.id.tv_attention_btn)
        plusIcon = findViewById(R.id.iv_attention_ic)
        tickIcon = findViewById(R.id.iv_followed_ic)
    }

    /**
     * followed=true gives white text and white icons on the guide background; false gives
     * primary-coloured text and the default icons on a grey background.
     */
    fun setFollowState(followed: Boolean) {
        if (followed) {
            attentionText?.setBackgroundResource(R.drawable.bg_attention_guide_btn)
            attentionText?.setTextColor(ContextCompat.getColor(context, R.color.white))
            plusIcon?.setImageResource(R.drawable.ic_plus_w)
            tickIcon?.setImageResource(R.drawable.ic_tick_w)
        } else {
            attentionText?.setBackgroundResource(R.drawable.bg_follow_grey)
            attentionText?.setTextColor(ContextCompat.getColor(context, R.color.primary))
            plusIcon?.setImageResource(R.drawable.ic_plus)
            tickIcon?.setImageResource(R.drawable.ic_tick)
        }
    }

    fun setContentVisible(visible: Boolean) {
        if (visible) {
            resetHidden()
        } else {
            resetVisible()
        }
    }

    fun playFollowAnimation() {
        // Returns early if any view was not found. The local copy of tickIcon lets the nested
        // listeners use it without null checks.
        if (attentionText == null || plusIcon == null || tickIcon == null) return;
        var tickIcon = tickIcon!!;
        // The tick starts visible but fully transparent so that c7 can fade it in.
        tickIcon.setAlpha(0f)
        tickIcon.visibility = View.VISIBLE
        //加号外延动画
        val c1 = ObjectAnimator.ofFloat(plusIcon!!, "rotation", 0F, -15F, 64F)?.apply {
            // Plus phase: rotation goes 0 to -15 to 64 degrees over 0–210 ms, then c2 takes it
            // from 64 to 117 over 210–315 ms while c3 fades it out.
            duration = 210
        }
        val c2 = ObjectAnimator.ofFloat(plusIcon!!, "rotation", 64F, 117F)?.apply {
            duration = 105
            startDelay = 210
        }
        val c3 = ObjectAnimator.ofFloat(plusIcon!!, "alpha", 1F, 0F)?.apply {
            duration = 105
            startDelay = 210
        }

        //对号入门动画
        val c4 = ObjectAnimator.ofFloat(tickIcon, "rotation", -120F, -60F)?.apply {
            // Tick phase, chained on one property by startDelay: -120 to -60 (210–315 ms), -60 to
            // 15 (315–435 ms), then 15 to 0 (435–465 ms), with c7 fading it in over 210–315 ms.
            duration = 105
            startDelay = 210
        }
        val c5 = ObjectAnimator.ofFloat(tickIcon, "rotation", -60F, 15F)?.apply {
            duration = 120
            startDelay = 315
        }
        val c6 = ObjectAnimator.ofFloat(tickIcon, "rotation", 15F, 0F)?.apply {
            duration = 30
            startDelay = 435
        }
        val c7 = ObjectAnimator.ofFloat(tickIcon, "alpha", 0F, 1F)?.apply {
            duration = 105
            startDelay = 210
        }

        //组合动画
        val animator = AnimatorSet().apply {
            // playTogether starts all seven animators at once; their delays alone set the order,
            // so the set ends at 435 + 30 = 465 ms.
            playTogether(c1, c2, c3, c4, c5, c6, c7)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // Second stage, started from the end callback: the label and tick fade from 1
                    // to 0 together over 300 ms.
                    var c = ObjectAnimator.ofFloat(attentionText!!, "alpha", 1F, 0F)
                    var d = ObjectAnimator.ofFloat(tickIcon, "alpha", 1F, 0F)
                    AnimatorSet().apply {
                        playTogether(c, d)
                        duration = 300
                        addListener(object : Animator.AnimatorListener{
                            override fun onAnimationEnd(animation: Animator?) {
                                // Whether this stage ends or is cancelled, resetHidden restores
                                // alpha and rotation and then hides all three views.
                                resetHidden()
                            }

                            override fun onAnimationCancel(animation: Animator?) {
                                resetHidden()
                            }

                            override fun onAnimationRepeat(animation: Animator?) {
                            }

                            override fun onAnimationStart(animation: Animator?) {
                            }

                        })
                        start()
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {
                    resetHidden()
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
            start()
        }
    }

    private fun resetHidden() {
        // Resets the values the animation changes (label alpha, plus rotation and alpha, tick
        // alpha) before hiding, so a later show starts from the resting look.
        attentionText?.alpha = 1f
        plusIcon?.rotation = 0f
        plusIcon?.alpha = 1f
        tickIcon?.alpha = 0f
        attentionText?.visibility = View.GONE
        plusIcon?.visibility = View.GONE
        tickIcon?.visibility = View.GONE
    }

    /**
     * Resting shown state: the label and plus are visible, and the tick stays gone and transparent
     * until playFollowAnimation reveals it.
     */
    private fun resetVisible() {
        attentionText?.alpha = 1f
        plusIcon?.rotation = 0f
        plusIcon?.alpha = 1f
        tickIcon?.alpha = 0f
        attentionText?.visibility = View.VISIBLE
        plusIcon?.visibility = View.VISIBLE
        tickIcon?.visibility = View.GONE
    }
}
