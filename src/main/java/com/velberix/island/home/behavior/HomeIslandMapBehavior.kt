/*
 * Implements a CoordinatorLayout behavior for the home AppBarLayout that turns a pull past the top
 * into a two-stage gesture. A short pull drives the refresh view, and a longer one slides a root
 * container down to reveal a map page. Each nested pre-scroll first reclassifies scrollState from
 * the app bar's bottom edge. Scroll deltas then go to the pull offset, to the toolbar fade and
 * light mode, or to the container's translation. When the gesture stops, the refresh view's state
 * decides between collapse, expand and refresh. Views are looked up once on the first layout, and
 * every later callback depends on them.
 */
package com.velberix.island.home.behavior

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IntDef
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import com.google.android.material.appbar.AppBarLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.home.R
import com.velberix.island.home.export.FocusState
import com.velberix.island.home.view.BottomTabLayout3
import com.velberix.island.home.view.HomeRefreshView
import com.velberix.island.home.view.HomeTopView
import com.velberix.island.home.view.map.IslandMapView
import com.galbelix.commonbase.statistics.PageTracker
import com.galbelix.commonbase.statistics.TrackPropertyProvider
import com.xiaomi.bn.utils.coreutils.SizeUtils
import kotlin.math.abs

/**
 * The (Context, AttributeSet) constructor is the form CoordinatorLayout uses when a behavior is
 * named in layout XML; as TrackPropertyProvider it also feeds properties to the map page's
 * tracking.
 */
class HomeIslandMapBehavior(private val context: Context, attrs: AttributeSet?) : AppBarLayout.Behavior(context, attrs),
    TrackPropertyProvider {
    companion object {
        /**
         * When the app bar's bottom equals exactly this value, scrollState is 0 and scrolling
         * drives the toolbar fade instead of the pull.
         */
        private val expandedTop = SizeUtils.dp2px(174f)
        /**
         * Pulls up to this distance keep the refresh view reset.
         */
        private val dragThreshold = SizeUtils.dp2px(3f).toFloat()
        /**
         * While atTop is true, the pull is capped one pixel below this value, so the refresh view
         * stays in its pulling display.
         */
        private val midOffset = SizeUtils.dp2px(116f).toFloat()
        /**
         * On release, refresh state 2 expands to the map only if dragOffset has reached this
         * distance; otherwise it collapses.
         */
        private val lowerOffset = SizeUtils.dp2px(125f).toFloat()
        private val refreshLimit = SizeUtils.dp2px(150f).toFloat()
        /**
         * This value is negative, and currentOffset holding it puts scrollState at 2 and enables
         * the guide bounce in animateCollapse.
         */
        private val collapsedOffset = -SizeUtils.dp2px(56f).toFloat()
        /**
         * The toolbar fades out over the first half of this distance and fades back in over the
         * second half.
         */
        private val tabHeight = SizeUtils.dp2px(30f).toFloat()
    }


    /**
     * Source retention means this IntDef only informs lint and leaves nothing at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(0, 1, 2)
    annotation class AppbarState {
        companion object HOLDER
    }

    // scroll bottom uninit trans
    // -1    0      1      1
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(-1, 0, 1)
    annotation class Direction {
        companion object HOLDER
    }


    private var appBarLayout: AppBarLayout? = null

    private var topView: HomeTopView? = null
    private var refreshView: HomeRefreshView? = null
    private var rootContainer: ConstraintLayout? = null
    private var mapView: IslandMapView? = null
    private var logoView: ImageView? = null
    private var backHomeView: TextView? = null
    private var guideView: TextView? = null

    private var indicatorView: ImageView? = null
    private var bottomTab: BottomTabLayout3? = null

    private var toolbar: Toolbar? = null

    // properties
    // IslandMapView 移动的上限
    private var maxTranslation = 0

    // 当前下拉的偏移量
    private var currentOffset = 0F

    // 上一次的指示器状态
    private var indicatorState = 0

    // drag or fling offset
    private var dragOffset = 0F
    /**
     * This is refreshed on every layout pass, and scrollState 1 requires the app bar's bottom to
     * reach it.
     */
    private var appBarHeight = 0

    // -1: 其他位置, 0: 底部等于 expandedTop, 1: 底部不低于 AppBar 高度, 2: 容器上移
    private var scrollState = -1
    /**
     * This guards the one-time view lookup and intro animation in onLayoutChild.
     */
    private var layoutDone = false
    private var scrollingDown = false

    /**
     * The field is nullable so the first setLightMode call always applies, whichever mode it asks
     * for.
     */
    private var lightMode: Boolean? = null
    private var accumulatedScroll = 0 // 累计上滚多少
    /**
     * The starting value of -1 differs from every alpha passed in, which all lie between 0 and 1,
     * so the first call always applies.
     */
    private var lastAlpha = -1F
    private var atTop = true // 到达顶部，此时下拉距离受限

    override fun onLayoutChild(parent: CoordinatorLayout, child: AppBarLayout, layoutDirection: Int): Boolean {
        if (!layoutDone) {
            // initViews must run before setupDrag, because setupDrag dereferences rootContainer
            // and reads appBarLayout.
            initViews(parent, child)
            setupDrag()
            layoutDone = true
        }
        appBarHeight = child.height
        return super.onLayoutChild(parent, child, layoutDirection)
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        scrollingDown = dy >= 0
        // This uses the scrollState from the previous event, since it is only recomputed on the
        // next line.
        updateIndicator(if (scrollState == 0) 0 else if (scrollingDown) 1 else -1)
        updateScrollState(child.bottom)
        handleInitialRefresh()
        // 处理向上滚动的情况
        if (currentOffset > 0 && dy > 0) {
            dragOffset -= dy
            rootContainer?.let { container ->
                if (container.translationY > 0) {
                    consumed[1] = dy
                    applyOffset((container.translationY - dy).coerceAtLeast(0F), false)
                }
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
    }

    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View,
        dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int,
    ) {
        // Only finger-driven scrolls are handled here; non-touch flings fall straight through to
        // super.
        if (type == ViewCompat.TYPE_TOUCH) {
            when (scrollState) {
                1 -> {
                    // Unconsumed negative dy is over-pull at the top and adds to dragOffset, so a
                    // dyUnconsumed of -20 adds 20.
                    if (dyUnconsumed < 0) {
                        dragOffset -= dyUnconsumed
                        if (atTop && dragOffset >= midOffset) {
                            dragOffset = midOffset - 1
                        } else if (!atTop && dragOffset > refreshLimit) {
                            dragOffset = refreshLimit
                        }
                        // Passing slow as true halves the visible translation, so a 100px pull
                        // moves the container 50px.
                        applyOffset(dragOffset, true)
                        updateRefreshProgress()
                    }
                }
                // Consumed scroll accumulates here. For the first half of tabHeight the
                // sea-background toolbar fades from 1 to 0. After that it turns white and fades
                // back in, and past tabHeight it stays fully opaque. With a half of 15dp, 7.5dp
                // gives alpha 0.5 in light mode and 22.5dp gives alpha 0.5 in white mode.
                0 -> {
                    if (dyConsumed > 0) {
                        accumulatedScroll += dyConsumed
                        val upThreshold = 0F
                        val downThreshold = Float.MAX_VALUE
                        val ac = accumulatedScroll.toFloat()
                        // 滑动距离在此阈值内时，海洋背景，alpha逐渐变小
                        if (ac in upThreshold..(tabHeight / 2)) {
                            setLightMode(true)
                            setToolbarAlpha((1 - accumulatedScroll / (tabHeight / 2)))
                        } else if (ac in (tabHeight / 2)..downThreshold) {
                            setLightMode(false)
                            if (accumulatedScroll < tabHeight) {
                                setToolbarAlpha(((accumulatedScroll - tabHeight / 2) / (tabHeight / 2)))
                            } else {
                                setToolbarAlpha(1F)
                            }
                        }
                    }
                }
                // The container sits above its rest position here. Pulling down moves it toward 0,
                // and any positive result is applied as 0, which also resets currentOffset through
                // applyOffset's non-negative branch.
                2 -> {
                    currentOffset -= dyUnconsumed
                    if (dyUnconsumed < 0) {
                        applyOffset(if (currentOffset > 0) 0F else currentOffset, false)
                    }
                }
            }
            // The guide text is hidden by any touch scroll, in every state.
            guideView?.visibility = View.GONE
        }
        super.onNestedScroll(
            coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type
        )
    }


    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, type: Int) {
        // dragOffset is cleared only when the container is at rest, so handleRefreshRelease still
        // sees the full pull otherwise.
        resetDragOffset()
        handleRefreshRelease()
        super.onStopNestedScroll(coordinatorLayout, child, target, type)
    }

    private fun initViews(parent: CoordinatorLayout, child: AppBarLayout) {
        topView = child.findViewById(R.id.topView_expand)
        refreshView = topView?.findViewById(R.id.refresh_view)
        refreshView?.setRefreshFinishCallback {
            collapse()
            setLightMode(true)
        }
        rootContainer = parent.findViewById(R.id.root_container)
        mapView = null
        logoView = child.findViewById(R.id.iv_logo)
        indicatorView = parent.findViewById(R.id.iv_indicator)
        backHomeView = parent.findViewById(R.id.tv_back_home)
        guideView = child.findViewById(R.id.tv_guide)
        appBarLayout = child
        toolbar = child.findViewById(R.id.toolbar)
        // The bottom tab is found from the root view rather than the CoordinatorLayout.
        bottomTab = child.rootView.findViewById(R.id.bottom_tab)
        // The toolbar's alpha follows the app bar's collapse fraction. For example, a range of 200
        // and an offset of -50 give toolbar alpha 0.25, and topView alpha 0.75 when the container
        // is not translated. At alpha 0 the toolbar is GONE, and at either end the indicator
        // returns to neutral.
        child.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appbarLayout: AppBarLayout, verticalOffset: Int) {
                val alpha = (abs(verticalOffset) / appbarLayout.totalScrollRange.toFloat())
                toolbar?.alpha = alpha
                toolbar?.visibility = if (toolbar?.alpha == 0f) View.GONE else View.VISIBLE
                if (currentOffset == 0F) {
                    topView?.alpha = 1 - alpha
                }
                if (alpha == 0f || alpha == 1f) updateIndicator(0)
            }
        })
        updateBottomOffset()
    }

    private fun setupDrag() {
        // Refusing drags on the app bar itself means only nested scrolls from the content can move
        // it.
        setDragCallback(NoDragCallback())
        animateCollapse()
        updateScrollState(appBarLayout?.bottom ?: 0)
        setLightMode(true)
    }

    private fun handleInitialRefresh() {
        // A value of -1 means the app bar is partly scrolled, so any half-finished pull is
        // dropped.
        if (scrollState == -1) {
            refreshView?.reset()
            resetDragOffset()
        }
    }

    private fun updateRefreshProgress() {
        // The ranges share their end points and the first match wins; a negative dragOffset
        // matches no range and leaves the refresh view unchanged.
        when (dragOffset) {
            in 0F..dragThreshold -> refreshView?.reset()
            in dragThreshold..midOffset -> refreshView?.showPulling()
            in midOffset..lowerOffset -> refreshView?.showRelease()
            in lowerOffset..Float.MAX_VALUE -> refreshView?.showRelease()
        }
    }

    private fun updateScrollState(bottom: Int) {
        // The order of checks matters: a negative currentOffset yields 2 even when the bottom edge
        // also matches expandedTop.
        scrollState = when {
            currentOffset < 0 -> 2
            bottom == expandedTop -> 0
            bottom >= appBarHeight -> 1
            else -> -1
        }
    }

    private fun handleRefreshRelease() {
        // State 1 collapses, and state 3 starts a refresh only in scrollState 1. A null or any
        // other state does nothing.
        when (refreshView?.state) {
            1 -> collapse()
            2 -> if (dragOffset >= lowerOffset) expand() else collapse()
            3 -> if (scrollState == 1) refreshView?.startRefresh()
        }
    }

    private fun applyOffset(offset: Float, slow: Boolean) {
        // A non-negative offset above maxTranslation changes nothing but the indicator. Otherwise,
        // with maxTranslation 400 and offset 100, topView alpha and the posted "update_alpha"
        // value both become 0.75, and the translation is 50 when slow. A negative offset is
        // applied only in scrollState 2.
        when {
            offset >= 0 -> {
                if (offset <= maxTranslation) {
                    currentOffset = offset
                    val effectivOffset = if (slow) offset / 2 else offset
                    ViewCompat.setTranslationY(rootContainer!!, effectivOffset)
                    topView?.alpha = 1 - offset / maxTranslation
                    mapView?.alpha = offset / maxTranslation
                    LiveEventBus.get("update_alpha", Float::class.java)
                        .post(1 - offset / maxTranslation)
                }
            }

            scrollState == 2 -> {
                currentOffset = offset
                ViewCompat.setTranslationY(rootContainer!!, currentOffset)
            }
        }

        // toInt truncates, so 399.6 does not count as reaching a maxTranslation of 400.
        val offsetInt = offset.toInt()
        updateIndicator(
            when {
                offsetInt == maxTranslation -> 0
                offsetInt == 0 -> 0
                scrollState == 0 -> 0
                scrollingDown -> 1
                else -> -1
            }
        )
    }

    private fun updateIndicator(state: Int) {
        // The early return skips reloading the drawable when the state has not changed.
        if (indicatorState == state) return

        indicatorView?.setImageDrawable(
            ResourcesCompat.getDrawable(
                context.resources, when (state) {
                    -1 -> R.drawable.ic_home_indicator_down
                    0 -> R.drawable.ic_home_indicator
                    1 -> R.drawable.ic_home_indicator_up
                    else -> -1
                }, null
            )
        )
        // The neutral icon gets 10dp of bottom padding unless light mode is on; a null lightMode
        // counts as off.
        indicatorView?.setPadding(0, 0, 0, if (state == 0 && lightMode != true) SizeUtils.dp2px(10f) else 0)
        indicatorState = state
    }

    /**
     * When startValue equals endValue it returns at once, so the end-of-animation resets below do
     * not run.
     */
    private fun animateOffset(startValue: Float, endValue: Float) {
        if (startValue == endValue) {
            return
        }

        val animator = ValueAnimator.ofFloat(startValue, endValue)
        animator.duration = 300
        // Each frame goes through applyOffset unslowed, so topView, the alpha broadcast and the
        // indicator track the animation.
        animator.addUpdateListener {
            val animatedValue = it.animatedValue as Float
            applyOffset(animatedValue, false)
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // After the animation the offsets are pinned to the exact target, so later drags
                // start from it.
                dragOffset = endValue
                currentOffset = endValue
                refreshView?.reset()
                scrollingDown = true
            }
        })
        animator.start()
    }

    private fun resetDragOffset() {
        if (currentOffset == 0F) {
            dragOffset = 0F
        }
    }

    fun expand() {
        // Focus is turned off while the map is shown, and page tracking uses this behavior for its
        // properties.
        FocusState.setFocusEnabled(false)
        animateOffset(currentOffset, maxTranslation.toFloat())
        backHomeView?.visibility = View.VISIBLE
        PageTracker.onPageStart(context.getString(R.string.PAGE_ISLAND_MAP), this)
        setToolbarAlpha(0F)
    }

    fun collapse() {
        FocusState.setFocusEnabled(true)
        appBarLayout?.setExpanded(false)
        animateOffset(currentOffset, 0F)
        // In scrollState 0 the white toolbar stays. Otherwise the fade counter restarts, so the
        // next scroll fades in from the sea background.
        setLightMode(scrollState != 0)
        if (scrollState != 0) accumulatedScroll = 0
        backHomeView?.visibility = View.GONE
        PageTracker.onPageEnd(context.getString(R.string.PAGE_ISLAND_MAP))
        setToolbarAlpha(1F)
    }

    // 切换明亮背景模式
    fun setLightMode(lightMode: Boolean) {
        // The drawables are swapped only when the mode actually changes.
        if (this.lightMode != lightMode) {
            this.lightMode = lightMode
            toolbar?.let {
                if (lightMode) {
                    it.findViewById<ConstraintLayout>(R.id.topRootView)
                        ?.background = it.context.resources.getDrawable(R.drawable.bg_island_sea)
                    it.findViewById<ImageView>(R.id.iv_logo)
                        ?.setImageDrawable(it.context.resources.getDrawable(R.drawable.ic_logo_white))
                } else {
                    it.findViewById<ConstraintLayout>(R.id.topRootView)?.setBackgroundColor(Color.WHITE)
                    it.findViewById<ImageView>(R.id.iv_logo)
                        ?.setImageDrawable(it.context.resources.getDrawable(R.drawable.ic_logo_black))
                }
            }
        }
    }

    private fun setToolbarAlpha(alpha: Float) {
        // Repeated values skip the two findViewById lookups during scrolling.
        if (lastAlpha != alpha) {
            lastAlpha = alpha
            toolbar?.let {
                it.findViewById<ConstraintLayout>(R.id.topRootView)?.alpha = alpha
                it.findViewById<ImageView>(R.id.iv_logo)?.alpha = alpha
            }
        }
    }

    fun isExpanded(): Boolean {
        // A negative currentOffset, such as collapsedOffset, also counts as expanded.
        return currentOffset != 0F
    }

    fun resetToCollapsed() {
        // This only sets the field. The guide bounce in animateCollapse sees it only if this runs
        // before the first layout, because setupDrag runs once there.
        currentOffset = collapsedOffset
    }

    override fun getTrackProperty(eventName: String): MutableMap<String, Any> {
        // Every event name receives the same single property.
        val properties = mutableMapOf<String, Any>()
        properties["belong_page"] = "岛屿地图页"
        return properties
    }

    class NoDragCallback : DragCallback() {
        override fun canDrag(appbarLayout: AppBarLayout): Boolean {
            return false
        }
    }

    private fun animateCollapse() {
        // The guide shows only when currentOffset holds collapsedOffset. In every other case the
        // app bar simply collapses and nothing animates.
        guideView?.visibility = if (currentOffset == collapsedOffset) View.VISIBLE else View.GONE
        if (guideView?.visibility == View.GONE) {
            // 折叠
            appBarLayout?.setExpanded(false)
            return
        }

        ViewCompat.setTranslationY(rootContainer!!, currentOffset)
        // The container moves collapsedOffset, 0, collapsedOffset, 0 over 2000ms. currentOffset
        // stays at collapsedOffset, because only the view moves.
        val animator = ValueAnimator.ofFloat(currentOffset, 0F, currentOffset, 0F)
        animator.duration = 2000
        animator.addUpdateListener {
            val animatedValue = it.animatedValue as Float
            ViewCompat.setTranslationY(rootContainer!!, animatedValue)
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                appBarLayout?.setExpanded(false, true)
                setLightMode(true)
            }
        })
        animator.start()
    }

    fun updateBottomOffset() {
        // Posting defers the calculation until after layout, when top positions are known. For
        // example, a tab top of 1800 and a container top of 200 with 35dp as 105px give
        // maxTranslation 1495.
        rootContainer?.post {
            maxTranslation = (bottomTab?.top ?: 0) - rootContainer!!.top - SizeUtils.dp2px(35f)
        }
    }
}
