/*
 * Draws one tab of a bottom tab bar: a title, an optional Lottie or static icon, a selection
 * indicator and a message badge view, all inflated from one layout. bindTab reads a TabEntity once
 * to decide which parts show and how large they are. After that, updateSelectionState restyles the
 * title, toggles the indicator and sets the icon's selected state whenever the tab's selection is
 * pushed in. bindTab must run first, because the indicator code reads the lateinit tabEntity
 * field. The fields selectedState and selectionChanged let the title animate only when the
 * selection actually flips, and set its style directly otherwise.
 */
package com.velberix.island.home.bottomlayout

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.velberix.island.home.R
import com.galbelix.commonres.widget.MsgView
import com.xiaomi.bn.utils.coreutils.SizeUtils

/**
 * Fills one slot of BottomTabLayout through the TabItemView callbacks. The constructor inflates
 * the layout and looks up the child views, so they are ready before bindTab is called.
 */
class BottomTabView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), BottomTabLayout.TabItemView {
    /**
     * Animation tuning: the selected title grows to 4% above its size at 66% of the 300 ms run.
     * Unselected titles rest at half opacity (1 - ALPHA_DROP).
     */
    companion object {
        private const val PEAK_POINT = 0.66f
        private const val MAX_SCALE = 1.04f
        private const val ALPHA_DROP = 0.5f
        private const val ANIM_DURATION = 300L
    }

    private lateinit var titleTextView: AppCompatTextView
    private lateinit var iconAnim: LottieAnimationView
    private lateinit var indicatorView: AppCompatImageView
    private lateinit var msgView: MsgView
    private var hasTitle: Boolean = true
    /**
     * hasIcon is set by bindIcon and later decides whether bindIconSelection shows or hides the
     * icon.
     */
    private var hasIcon: Boolean = false
    private var hasIndicator: Boolean = false
    /**
     * Holds the last applied selection and starts false. A first call with selected = false is
     * therefore no change and sets alpha directly, while a first call with true animates.
     */
    private var selectedState: Boolean = false
    private var selectionChanged: Boolean = false

    private lateinit var tabEntity: TabEntity
    /**
     * When true, unbindTab clears the icon's view animation.
     */
    var refresh = false
    private var paintCache: Paint? = null
    private val msgOffset = SizeUtils.dp2px(4f)
    private val msgOffsetSmall = SizeUtils.dp2px(2f)

    init {
        LayoutInflater.from(context).inflate(
            R.layout.bottom_tab_view,
            this, true
        );
        initViews()
    }

    private fun initViews() {
        titleTextView = findViewById(R.id.tv_title)
        iconAnim = findViewById(R.id.img_icon)
        indicatorView = findViewById(R.id.iv_indicator)
        msgView = findViewById(R.id.msg_tip)
        val typeface =
            Typeface.createFromAsset(resources.assets, "fonts/Mitype2018-100.otf")
        msgView.setTypeface(typeface)
    }

    override fun bindTab(tabEntity: TabEntity) {
        this.tabEntity = tabEntity
        bindTitle();
        bindIcon();
        bindIndicator(false)
        // Margins are only changed when the entity carries bounds; otherwise the layout's own
        // margins stay.
        if (tabEntity.tabBounds != null) {
            applyPadding(titleTextView, tabEntity.tabBounds)
            applyPadding(iconAnim, tabEntity.tabBounds)
            applyPadding(indicatorView, tabEntity.tabBounds)
        }
    }

    /**
     * Copies the four sides of tabEntity.tabBounds into the view's margins. The cast requires the
     * view to be a direct child of this ConstraintLayout.
     */
    private fun applyPadding(view: View, bounds: BottomTabLayout.TabBounds) {
        val layoutParams =
            view.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.marginStart = tabEntity.tabBounds.left
        layoutParams.marginEnd = tabEntity.tabBounds.right
        layoutParams.topMargin = tabEntity.tabBounds.top;
        layoutParams.bottomMargin = tabEntity.tabBounds.bottom;
    }

    private fun bindTitle() {
        // An empty or null title sets the text view to GONE, so it takes no space.
        if (TextUtils.isEmpty(tabEntity.title)) {
            titleTextView.visibility = View.GONE
            hasTitle = false
        } else {
            titleTextView.visibility = View.VISIBLE
            titleTextView.text = tabEntity.title
            hasTitle = true
        }
    }

    private fun bindIcon() {
        // The icon shows if either resource id is positive. unselectedColor takes priority and is
        // loaded as a looping Lottie animation; otherwise selectedIconId is set as a plain image.
        if (tabEntity.unselectedColor <= 0 && tabEntity.selectedIconId <= 0) {
            iconAnim.visibility = View.GONE
            hasIcon = false
        } else {
            if (tabEntity.unselectedColor > 0) {
                iconAnim.visibility = View.VISIBLE
                iconAnim.setAnimation(tabEntity.unselectedColor)
                iconAnim.loop(true)
            } else {
                iconAnim.visibility = View.VISIBLE
                iconAnim.setImageResource(tabEntity.selectedIconId)
            }
            // Both values must be positive to override the layout size: topMargin becomes the
            // height and rightMargin the width, in pixels as given.
            if (tabEntity.rightMargin > 0 && tabEntity.topMargin > 0) {
                val layoutParams = iconAnim.layoutParams
                layoutParams.height = tabEntity.topMargin
                layoutParams.width = tabEntity.rightMargin
            }
            hasIcon = true;
        }
    }

    /**
     * bindTab calls this with false, so the indicator starts hidden; afterwards it gets the
     * selection flag, so only the selected tab shows it. It needs a positive bottomMargin as the
     * background resource and is sized msgLeftMargin by msgTopMargin.
     */
    private fun bindIndicator(isCurrentChanged: Boolean) {
        if (tabEntity.bottomMargin > 0) {
            indicatorView.setBackgroundResource(tabEntity.bottomMargin)
            val imageParams = indicatorView.layoutParams
            imageParams.width = tabEntity.msgLeftMargin
            imageParams.height = tabEntity.msgTopMargin
            hasIndicator = true
            if (isCurrentChanged) {
                indicatorView.visibility = View.VISIBLE
            } else {
                indicatorView.visibility = View.GONE
            }
        } else {
            indicatorView.visibility = View.GONE
        }
    }


    override fun updateTabStyle(selected: Boolean, tabEntity: TabEntity) {
        updateSelectionState(selected, tabEntity)
    }

    override fun updateSelectionState(selected: Boolean, tabEntity: TabEntity) {
        // selectionChanged must be computed before selectedState is overwritten, and
        // applyTextStyle reads it. bindIndicator uses the tabEntity stored by bindTab, not this
        // argument.
        selectionChanged = selectedState != selected
        selectedState = selected
        applyTextStyle(selected, tabEntity)
        bindIndicator(selected)
        bindIconSelection(selected)
    }

    /**
     * Selected titles take selectedTextSize and, if positive, selectedColor. Unselected titles
     * take textSize and, if positive, badgeColor. Sizes are raw pixels.
     */
    private fun applyTextStyle(selected: Boolean, tabEntity: TabEntity) {
        if (selected) {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabEntity.selectedTextSize.toFloat())
            if (tabEntity.selectedColor > 0) {
                titleTextView.setTextColor(AppCompatResources.getColorStateList(context, tabEntity.selectedColor))
            }
            if (selectionChanged) {
                animateSelectedScale();
            }
        } else {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabEntity.textSize.toFloat())
            if (selectionChanged) {
                animateUnselectedAlpha()
            } else {
                // When the tab is unselected and nothing flipped, alpha jumps straight to the
                // resting 0.5. A selected tab without a flip keeps its current alpha.
                titleTextView.alpha = 1.0f - ALPHA_DROP;
            }
            if (tabEntity.badgeColor > 0) {
                titleTextView.setTextColor(AppCompatResources.getColorStateList(context, tabEntity.badgeColor))
            }
        }
        // Bold mode: 2 = always bold, 0 = never bold, 1 = bold only when selected
        if (tabEntity.leftMargin == 2) {
            titleTextView.paint.isFakeBoldText = true;
        } else if (tabEntity.leftMargin == 0) {
            titleTextView.paint.isFakeBoldText = false;
        } else if (tabEntity.leftMargin == 1) {
            titleTextView.paint.isFakeBoldText = selected;
        }
        // Cleared here so that a later restyle with the same selection does not replay the
        // animation.
        selectionChanged = false
    }

    // Scales the title up to MAX_SCALE until PEAK_POINT, then back to 1 while fading in
    private fun animateSelectedScale() {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val d = animation.animatedValue as Float
                // Example: d = 0.33 gives intervalScale = 0.5 and scale 1.02. The scale peaks at
                // 1.04 at d = 0.66 and falls back to 1.0 at d = 1.
                if (d <= PEAK_POINT) {
                    val intervalScale = d / PEAK_POINT
                    val tempScale = 1 + (MAX_SCALE - 1) * intervalScale
                    titleTextView.scaleX = tempScale;
                    titleTextView.scaleY = tempScale;
                } else {
                    val intervalScale = (d - PEAK_POINT) / (1 - PEAK_POINT)
                    val tempScale = MAX_SCALE - (MAX_SCALE - 1) * intervalScale
                    titleTextView.scaleX = tempScale;
                    titleTextView.scaleY = tempScale;
                }
                // Alpha rises linearly from 0.5 at d = 0 through 0.665 at d = 0.33 to 1.0 at the
                // end.
                titleTextView.alpha = 1.0f - ((1.0f - d) * ALPHA_DROP)
            }

        })
        animator.duration = ANIM_DURATION
        animator.start()
    }

    /**
     * Fades the title from 1.0 to 0.5 over 300 ms; halfway, at d = 0.5, alpha is 0.75.
     */
    private fun animateUnselectedAlpha() {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                val d = animation!!.animatedValue as Float
                titleTextView.alpha = 1.0f - d * ALPHA_DROP
            }
        })
        animator.duration = ANIM_DURATION
        animator.start()
    }

    private fun bindIconSelection(selected: Boolean) {
        if (hasIcon) {
            iconAnim.visibility = View.VISIBLE
            // Setting isSelected lets a selected-state drawable switch its look.
            iconAnim.isSelected = selected
        } else {
            iconAnim.visibility = View.GONE
        }
    }

    override fun unbindTab(tabEntity: TabEntity) {
        // Only clears the icon's view animation, and only when refresh is set; the entity argument
        // is not read.
        if (refresh) {
            iconAnim.clearAnimation()
        }
    }

    fun getTitleView(): TextView = titleTextView

    fun getIconView(): View = iconAnim

    fun getMsgView(): MsgView = msgView


    private fun getPaint(): Paint {
        paintCache = paintCache ?: Paint(Paint.ANTI_ALIAS_FLAG)
        return paintCache!!
    }

}
