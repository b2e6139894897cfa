/*
 * Builds a horizontal bottom bar of fixed-width tabs from TabConfig's parallel lists of titles,
 * checked flags, normal icons and selected icons, all indexed by tab position, and keeps one tab
 * drawn as selected. A tap only reports through OnTabSelectListener, as a select or, on the
 * current tab, a reselect. The highlight moves only when the owner then calls selectTab. Other
 * calls decorate particular tabs: badges on two titled tabs, a spinning refresh icon on any tab,
 * and a looping Lottie animation on one titled tab. Each tab is a ConstraintLayout child whose
 * position in this layout equals its config index, and every getChildAt lookup relies on that.
 */
package com.velberix.island.home.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.RotateAnimation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.velberix.island.home.R
import com.velberix.island.home.bottomlayout.OnTabSelectListener
import com.galbelix.commonres.widget.shape.ShapeTextView
import com.xiaomi.bn.utils.coreutils.DensityUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class BottomTabLayout3 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(
    context, attrs, defStyleAttr
) {
    /**
     * Starts at 0, so the first tab is drawn selected on creation; only selectTab changes it, and
     * the click handler reads it at tap time.
     */
    private var selectedIndex: Int = 0
    private var tabSelectListener: OnTabSelectListener? = null
    /**
     * Makes startRefresh ignore further calls until stopRefresh clears it, so spin animations
     * never stack.
     */
    private var refreshing = false
    /**
     * Every tab gets this fixed width and the bar's full height, so the bar is 120dp times the
     * number of titles wide, centered by the gravity set in init.
     */
    private val tabWidth = ScreenUtils.dp2px(120f)
    private val tabHeight = ScreenUtils.dp2px(92f)
    private val tabAspectRatio = tabHeight.toFloat() / tabWidth
    private val iconSize = ScreenUtils.dp2px(26f)
    private val expandedIconWidth = ScreenUtils.dp2px(40f)
    private val expandedIconSize = ScreenUtils.dp2px(30f)
    private val iconScale = expandedIconSize.toFloat() / iconSize
    private val smallPadding = ScreenUtils.dp2px(2f)
    private var defaultIconSize = ScreenUtils.dp2px(26f)
    /**
     * Maps a tab index to its badge; only tabs given a badge in initTabs have an entry, so
     * showBadge and hideBadge ignore other positions.
     */
    private val badgeViews = HashMap<Int, ShapeTextView>()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        initTabs()
    }

    private fun initTabs() {
        // checked, icons and selectedIcons are read with the same i, so each must be at least as
        // long as titles or the get calls throw.
        val titles = TabConfig.titles
        val size = titles.size
        for (i in 0 until size) {
            val title = titles.get(i)
            val isBig = TabConfig.checked.get(i)

            val tab = ConstraintLayout(context)
            tab!!.setLayoutParams(LayoutParams(tabWidth, LayoutParams.MATCH_PARENT))

            val imageView = AppCompatImageView(context)
            imageView.setId(R.id.bottom_tab_image)
            val width = if (isBig) expandedIconWidth else iconSize

            var imgParams = ConstraintLayout.LayoutParams(
                width,
                LayoutParams.WRAP_CONTENT
            )
            imgParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            imgParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            imgParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            // Normal tabs center the icon 30dp from the top. Big tabs sit higher at 16dp, and
            // horizontalBias 0 between the two parent constraints pushes them to the start edge,
            // offset 33dp instead of centered.
            if (!isBig) {
                imgParams.topMargin = ScreenUtils.dp2px(30f)
            } else {
                imgParams.topMargin = ScreenUtils.dp2px(16f)
                imgParams.marginStart = ScreenUtils.dp2px(33f)
                imgParams.horizontalBias = 0f
            }
            tab.addView(imageView, imgParams)


            val textView = TextView(context)
            textView.setText(title)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
            textView.gravity = Gravity.CENTER
            textView.setId(R.id.bottom_tab_text)

            var txParams =
                ConstraintLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
            // Tying both horizontal edges to the icon's id centers the title under the icon.
            txParams.startToStart = imageView.getId()
            txParams.endToEnd = imageView.getId()
            txParams.topToBottom = imageView.getId()
            txParams.setMargins(
                txParams.leftMargin,
                0,
                txParams.rightMargin, txParams.bottomMargin
            )
            // Big tabs show only the icon, without a title
            if (!isBig) {
                tab.addView(textView, txParams)
            }


            // Uses the same icon and color pairs as updateTabState, so a later selectTab gives the
            // same look as creation.
            if (selectedIndex == i) {
                imageView.setImageResource(TabConfig.selectedIcons.get(i))
                textView.setTextColor(resources.getColor(R.color.black_85))
            } else {
                imageView.setImageResource(TabConfig.icons.get(i))
                textView.setTextColor(resources.getColor(R.color.color_6f7883_85))
            }

            // indexOf returns -1 for a title not in the list, which never equals i, so a missing
            // title means no badge or animation.
            if (i == TabConfig.titles.indexOf("关注") || i == TabConfig.titles.indexOf("我的")) {
                addBadgeView(tab, selectedIndex == i, i)
            }

            if (i == TabConfig.titles.indexOf("岛屿")) {
                addLoadingAnimation(tab)
            }

            // Tabs are added in loop order, so child index equals config index.
            addView(tab)
            // i is captured per tab and compared with selectedIndex when tapped; with no listener
            // set, taps do nothing.
            tab.setOnClickListener {
                if (i == selectedIndex) {
                    tabSelectListener?.onTabReselect(i)
                } else {
                    tabSelectListener?.onTabSelect(i)
                }
            }
        }
    }

    /**
     * Creates an invisible badge pinned to the tab's top-end corner, 42dp in from the end and 24dp
     * down. It is stored under tab index i for showBadge and hideBadge.
     */
    private fun addBadgeView(
        tab: ConstraintLayout,
        selected: Boolean,
        i: Int
    ) {
        val badgeView =
            ShapeTextView(context)
        badgeView.setId(View.generateViewId())
        badgeView.setTextColor(badgeView.getResources().getColor(R.color.white))
        badgeView.setCornerSolidColor(ScreenUtils.dp2px(8.0f), Color.parseColor("#FF6666"))
        badgeView.setCornerStrokeColor(
            ScreenUtils.dp2px(16.0f),
            ScreenUtils.dp2px(1.0f),
            badgeView.getContext().getResources().getColor(R.color.white)
        )
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.0f)
        badgeView.setTypeface(
            Typeface.createFromAsset(
                badgeView.getResources().getAssets(),
                "fonts/Mitype2018-100.otf"
            )
        )
        // A fixed 16dp height with a 16dp minimum width keeps a one-character badge square, while
        // longer text widens it.
        badgeView.setHeight(ScreenUtils.dp2px(16.0f))
        badgeView.setMinWidth(ScreenUtils.dp2px(16.0f))
        badgeView.setPadding(DensityUtils.dp2px(2.0f), DensityUtils.dp2px(1.0f), DensityUtils.dp2px(2.0f), 0)
        badgeView.setGravity(Gravity.CENTER)
        badgeView.setVisibility(View.INVISIBLE)

        val params = ConstraintLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        params.marginEnd = ScreenUtils.dp2px(42f)
        params.topMargin = ScreenUtils.dp2px(24f)
        badgeViews.put(i, badgeView)
        tab.addView(badgeView, params)
    }

    /**
     * A 56dp square constrained on all four sides to the icon, so it sits centered over it. The id
     * resolves to the icon in this tab because each tab is its own ConstraintLayout. Once played
     * it loops without end from frame 0; it stays idle until playLoadingAnimation.
     */
    private fun addLoadingAnimation(tab: ConstraintLayout) {
        val animationView = LottieAnimationView(context)
        animationView?.let {
            it.setId(R.id.bottom_tab_animation_img)
            it.setImageResource(R.drawable.ic_bottom_boat)
            it.setRepeatCount(LottieDrawable.INFINITE)
            it.setImageAssetsFolder("boat_loading_with_sea/")
            it.setAnimation(R.raw.boat_loading_with_sea)
            it.setFrame(0)
        }

        val params = ConstraintLayout.LayoutParams(
            ScreenUtils.dp2px(56f),
            ScreenUtils.dp2px(56f)
        )
        params.topToTop = R.id.bottom_tab_image
        params.startToStart = R.id.bottom_tab_image
        params.endToEnd = R.id.bottom_tab_image
        params.bottomToBottom = R.id.bottom_tab_image

        tab?.addView(animationView, params)
    }


    /**
     * Sets the text and shows the badge for a tab index; positions without a badge are ignored.
     */
    fun showBadge(position: Int, content: String) {
        val badgeView = badgeViews.get(position)
        if (badgeView != null) {
            badgeView.setText(content)
            badgeView.setVisibility(View.VISIBLE)
        }
    }

    fun hideBadge(position: Int) {
        val badgeView = badgeViews.get(position)
        if (badgeView != null) {
            badgeView.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Returns early for the current tab. stopRefresh runs first because it puts the selected icon
     * back on the refreshing tab; run later, it could leave the old tab showing its selected icon.
     * selectedIndex changes last because updateTabState(selectedIndex, false) needs the old value.
     */
    fun selectTab(index: Int) {
        if (index == selectedIndex) return
        stopRefresh()
        updateTabState(index, true)
        updateTabState(selectedIndex, false)
        selectedIndex = index
    }

    private fun updateTabState(index: Int, selected: Boolean) {
        // A missing child or view gives null and that update is skipped. The ids repeat in every
        // tab, so the search stays inside this one child.
        val child = getChildAt(index) as ViewGroup?
        val imageView =
            child?.findViewById<View>(R.id.bottom_tab_image) as? AppCompatImageView
        val textView = child?.findViewById<View>(R.id.bottom_tab_text) as? TextView
        if (selected) {
            imageView?.setImageResource(TabConfig.selectedIcons.get(index))
            textView?.setTextColor(resources.getColor(R.color.black_85))
        } else {
            imageView?.setImageResource(TabConfig.icons.get(index))
            textView?.setTextColor(resources.getColor(R.color.color_6f7883_85))
        }
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        this.tabSelectListener = listener
    }

    /**
     * Replaces the tab's icon with a refresh icon that turns once every 500ms, easing in and out
     * on each turn, without end. position must be an existing child index or the cast to ViewGroup
     * throws. A call while already refreshing is ignored, even for another position.
     */
    fun startRefresh(position: Int) {
        if (!refreshing) {
            refreshing = true
            refreshPosition = position
            val animRotate = RotateAnimation(
                0f, 360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f
            )
            animRotate.setDuration(500)
            animRotate.repeatCount = RotateAnimation.INFINITE
            animRotate.interpolator = AccelerateDecelerateInterpolator()
            animRotate.fillAfter = true

            val child = getChildAt(position) as ViewGroup
            val imageView = child
                .findViewById<View>(R.id.bottom_tab_image) as? AppCompatImageView
            if (imageView != null) {
                imageView.setImageResource(R.drawable.ic_tab_refresh)
                imageView.clearAnimation()
                imageView.startAnimation(animRotate)
            }
        }
    }

    private var refreshPosition = -1

    /**
     * Clears the spin and restores the selected icon, so it assumes the refreshing tab is the
     * selected one; with no recorded position it only resets the flag.
     */
    fun stopRefresh() {
        if (refreshing) {
            refreshing = false
            if (refreshPosition == -1) return

            val child = getChildAt(refreshPosition)
            val imageView =
                child.findViewById<View>(R.id.bottom_tab_image) as? AppCompatImageView
            if (imageView != null) {
                imageView.clearAnimation()
                imageView.setImageResource(TabConfig.selectedIcons.get(refreshPosition))
            }
            refreshPosition = -1
        }
    }

    /**
     * findViewById searches all tabs and returns the first match. Only one tab gets this view, and
     * with none the call does nothing.
     */
    fun playLoadingAnimation() {
        val animationView = findViewById<LottieAnimationView>(R.id.bottom_tab_animation_img)
        animationView?.playAnimation()
    }

    fun stopLoadingAnimation() {
        val animationView = findViewById<LottieAnimationView>(R.id.bottom_tab_animation_img)
        animationView?.cancelAnimation()
    }
}
