/*
 * Builds a bottom tab bar whose selected look is changed only from outside. A click only notifies
 * the OnTabSelectListener through onTabSelect or onTabReselect, and the owner then calls
 * setSelectedIndex to swap backgrounds and icons. Tab 0 starts selected because addTabs runs in
 * the constructor while selectedIndex is still 0. The last tab is handled on its own: it alone
 * carries a badge, which setBadgeText shows and hideBadge hides, and when selected it loses its
 * background and enlarges its icon instead of swapping it. loadTabIcon puts a circular image from
 * a url into the tab at index 2.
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.velberix.island.home.R
import com.velberix.island.home.bottomlayout.OnTabSelectListener
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.imageloader.core.ImageLoader
import com.galbelix.commonres.widget.shape.ShapeTextView
import com.xiaomi.bn.aop.AopAutoTrackHelper
import com.xiaomi.bn.utils.coreutils.DimenUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils

/**
 * A horizontal row of fixed-size tabs, one per entry of TabConfig.titles. Child
 * view i is tab i, and child 0 inside each tab is its icon. updateTabState and loadTabIcon rely on
 * both orders.
 */
class BottomTabLayout2 : LinearLayout {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Tab drawn as selected. The click listener reads it to tell a reselect from a new selection,
     * and only setSelectedIndex changes it.
     */
    private var selectedIndex = 0
    private var tabSelectListener: OnTabSelectListener? = null
    private val tabSize: Int
    private val selectedTabSize: Int
    private val tabSizeRatio: Float
    /**
     * Edge length of an unselected icon. The last tab's icon shrinks back to this size when it
     * loses selection.
     */
    private val iconSize: Int
    private val selectedIconSize: Int
    private val iconSizeRatio: Float
    private val tabSpacing: Int
    /**
     * Edge length of the last tab's icon while it is selected, and the square size requested for
     * the image in loadTabIcon.
     */
    private var selectedLayoutSize: Int
    /**
     * Keyed by tab index. addTabs adds an entry only for the last tab, so lookups for any other
     * index find nothing.
     */
    private val badges: HashMap<Int, ShapeTextView> = HashMap()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)

    constructor(context: Context, attr: AttributeSet?, def: Int) : super(context, attr, def) {
        tabSize = ScreenUtils.dp2px(52f)
        selectedTabSize = ScreenUtils.dp2px(62f)
        tabSizeRatio = (selectedTabSize.toFloat() / tabSize)
        iconSize = ScreenUtils.dp2px(22f)
        selectedIconSize = ScreenUtils.dp2px(30f)
        iconSizeRatio = (selectedIconSize.toFloat() / iconSize)
        tabSpacing = ScreenUtils.dp2px(2f)
        selectedLayoutSize = ScreenUtils.dp2px(40f)
        orientation = HORIZONTAL
        gravity = Gravity.BOTTOM
        addTabs()
    }

    /**
     * Appends one frame per title, and a title's index becomes its child position. TabConfig.icons
     * and selectedIcons must have at least as many entries as there are titles.
     */
    private fun addTabs() {
        if (PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 1168, arrayOfNulls<Class<*>?>(0), Void.TYPE).isSupported) {
            return
        }
        val tabNames = TabConfig.titles
        for (index in tabNames.indices) {
            val imageView = AppCompatImageView(context)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            val frameLayout = FrameLayout(context)
            // Each tab is a square frame of tabSize with a centered image of iconSize.
            val layoutParams = LinearLayout.LayoutParams(tabSize, tabSize)
            val imageLayoutParams = FrameLayout.LayoutParams(iconSize, iconSize)
            if (selectedIndex == index) {
                imageView.setImageResource(TabConfig.selectedIcons[index])
                frameLayout.setBackgroundResource(R.drawable.bg_bottom_tab_selected_with_shadow)
            } else {
                imageView.setImageResource(TabConfig.icons[index])
                frameLayout.setBackgroundResource(R.drawable.bg_bottom_tab_with_shadow)
            }
            imageLayoutParams.gravity = Gravity.CENTER
            frameLayout.addView(imageView, imageLayoutParams)
            // The badge goes in after the icon, so the icon stays child 0, which updateTabState
            // and loadTabIcon expect.
            if (index == tabNames.size - 1) {
                addBadge(frameLayout, selectedIndex == index, index)
            }
            frameLayout.layoutParams = layoutParams
            addView(frameLayout)
            frameLayout.setOnClickListener {
                // Even when a patch handles the click, the tap is still tracked before returning.
                if (PatchProxy.proxy(arrayOf<Any?>(it), this, changeQuickRedirect, false, 1181, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                    AopAutoTrackHelper.trackViewOnClick(it)
                    return@setOnClickListener
                }
                // The view does not change its own look here. Selection only becomes visible once
                // the owner calls setSelectedIndex.
                if (index == selectedIndex) {
                    tabSelectListener?.onTabReselect(index)
                } else {
                    tabSelectListener?.onTabSelect(index)
                }
                AopAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }

    private fun addBadge(group: FrameLayout, isSelect: Boolean, index: Int) {
        val changeQuickRedirect2 = changeQuickRedirect
        if (PatchProxy.proxy(arrayOf<Any?>(group, (if (isSelect) 1 else 0).toByte(), Integer.valueOf(index)), this, changeQuickRedirect2, false, 1169, arrayOf<Class<*>>(FrameLayout::class.java, java.lang.Boolean.TYPE, Integer.TYPE), Void.TYPE).isSupported) {
            return
        }
        val badge = ShapeTextView(context)
        badge.id = View.generateViewId()
        badge.setTextColor(badge.resources.getColor(R.color.white))
        badge.setCornerSolidColor(ScreenUtils.dp2px(8f), Color.parseColor("#FF6666"))
        badge.setCornerStrokeColor(ScreenUtils.dp2px(16f), ScreenUtils.dp2px(1f), badge.context.resources.getColor(R.color.white))
        badge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f)
        badge.typeface = Typeface.createFromAsset(badge.resources.assets, "fonts/Mitype2018-100.otf")
        badge.setHeight(ScreenUtils.dp2px(16f))
        badge.minWidth = ScreenUtils.dp2px(16f)
        badge.setPadding(DimenUtils.dp2px(2f), DimenUtils.dp2px(1f), DimenUtils.dp2px(2f), 0)
        badge.gravity = Gravity.CENTER
        // Starts invisible and still takes its layout space in the frame. Only setBadgeText makes
        // it visible.
        badge.visibility = View.INVISIBLE
        val layoutParams = FrameLayout.LayoutParams(-2, -2)
        layoutParams.gravity = 8388613
        badges[index] = badge
        group.addView(badge, layoutParams)
    }

    public fun setBadgeText(index: Int, text: String) {
        if (PatchProxy.proxy(arrayOf<Any?>(Integer.valueOf(index), text), this, changeQuickRedirect, false, 1170, arrayOf<Class<*>>(Integer.TYPE, String::class.java), Void.TYPE).isSupported) {
            return
        }
        // Does nothing for an index without a badge, which is every index except the last.
        badges[index]?.let {
            it.text = text
            it.visibility = View.VISIBLE
        }
    }

    public fun hideBadge(index: Int) {
        if (PatchProxy.proxy(arrayOf<Any?>(Integer.valueOf(index)), this, changeQuickRedirect, false, 1171, arrayOf<Class<*>>(Integer.TYPE), Void.TYPE).isSupported) {
            return
        }
        badges[index]?.visibility = View.INVISIBLE
    }

    public fun setSelectedIndex(index: Int) {
        if (PatchProxy.proxy(arrayOf<Any?>(Integer.valueOf(index)), this, changeQuickRedirect, false, 1172, arrayOf<Class<*>>(Integer.TYPE), Void.TYPE).isSupported) {
            return
        }
        // Example with four tabs, moving from 0 to 3: tab 3 loses its background and its icon
        // grows to selectedLayoutSize, then tab 0 gets the unselected background and its normal
        // icon. selectedIndex is updated last because the second call needs the old value. Passing
        // the current index does nothing.
        if (index != selectedIndex) {
            updateTabState(index, true)
            updateTabState(selectedIndex, false)
            selectedIndex = index
        }
    }

    private fun updateTabState(index: Int, selected: Boolean) {
        if (PatchProxy.proxy(arrayOf<Any?>(Integer.valueOf(index), (if (selected) 1 else 0).toByte()), this, changeQuickRedirect, false, 1176, arrayOf<Class<*>>(Integer.TYPE, java.lang.Boolean.TYPE), Void.TYPE).isSupported) {
            return
        }
        // index must be a child position below TabConfig.titles.size. Otherwise getChildAt returns
        // null and the cast throws.
        val group = getChildAt(index) as ViewGroup
        val appCompatImageView = group.getChildAt(0) as? AppCompatImageView
        if (selected) {
            // The last tab keeps its image and shows selection only through the clear background
            // and the larger size.
            if (index == TabConfig.titles.size - 1) {
                group.setBackgroundResource(0)
                if (appCompatImageView != null) {
                    val params = FrameLayout.LayoutParams(selectedLayoutSize, selectedLayoutSize)
                    params.gravity = Gravity.CENTER
                    appCompatImageView.layoutParams = params
                }
            } else {
                group.setBackgroundResource(R.drawable.bg_bottom_tab_selected_with_shadow)
                appCompatImageView?.setImageResource(TabConfig.selectedIcons[index])
            }
        } else {
            // Every tab gets the unselected background back here, including the last tab, whose
            // background was cleared on selection.
            group.setBackgroundResource(R.drawable.bg_bottom_tab_with_shadow)
            if (index == TabConfig.titles.size - 1) {
                if (appCompatImageView != null) {
                    val params = FrameLayout.LayoutParams(iconSize, iconSize)
                    params.gravity = Gravity.CENTER
                    appCompatImageView.layoutParams = params
                }
            } else {
                appCompatImageView?.setImageResource(TabConfig.icons[index])
            }
        }
    }

    public fun loadTabIcon(url: String?) {
        if (PatchProxy.proxy(arrayOf<Any?>(url), this, changeQuickRedirect, false, 1177, arrayOf<Class<*>>(String::class.java), Void.TYPE).isSupported) {
            return
        }
        // The tab at index 2 shows the loaded image, or the default icon when no url is given
        val group = getChildAt(2) as ViewGroup
        // Returns without change if child 0 is not an image view.
        val appCompatImageView: AppCompatImageView = group.getChildAt(0) as? AppCompatImageView ?: return
        if (url.isNullOrEmpty()) {
            appCompatImageView.setImageResource(R.drawable.ic_tab_mine)
        } else {
            // The load is queued on the view's message queue instead of running during this call.
            appCompatImageView.post {
                if (PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 1185, arrayOfNulls<Class<*>?>(0), Void.TYPE).isSupported) {
                    return@post
                }
                // Crops the image, scales it to a square of selectedLayoutSize and draws it as a
                // circle.
                ImageLoader.with(context).load(url).centerCrop().override(selectedLayoutSize, selectedLayoutSize).asCircle().into(appCompatImageView)
            }
        }
    }

    public fun setOnTabSelectListener(listener: OnTabSelectListener) {
        if (PatchProxy.proxy(arrayOf<Any?>(listener), this, changeQuickRedirect, false, 1178, arrayOf<Class<*>>(OnTabSelectListener::class.java), Void.TYPE).isSupported) {
            return
        }
        // Replaces any earlier listener. With none set, a click is only tracked.
        tabSelectListener = listener
    }
}
