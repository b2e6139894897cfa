/*
 * Hosts one of two child feed screens and switches between them: RecFeedFragment in typical mode
 * or RecCardFeedFragment in card mode, both placed in R.id.container through a FragmentSwitcher2
 * built on the child fragment manager. The mode comes from FeedPreferences on first display, flips
 * on each tap of the switch icon, and is written back after every switch. Before a switch, the
 * outgoing child caches its video list. The fragment keeps the latest IslandInfo from the
 * "update_island_name" bus event for the map button, and passes pause, resume and title requests
 * on to the current child.
 */
package com.velberix.island.feed.fragment

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.FeedPreferences
import com.velberix.island.feed.R
import com.velberix.island.feed.cardfeed.RecCardFeedFragment
import com.velberix.island.home.export.FocusState
import com.velberix.island.user.export.model.IslandInfo
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.base.BaseFragment2
import com.galbelix.commonbase.base.FragmentSwitcher2
import com.galbelix.commonbase.util.setOnQuickClickListener
import com.xiaomi.bn.aop.track.IFragmentAutoTrack
import com.xiaomi.bn.utils.coreutils.StatusBarUtils

class FeedCombinedFragment : BaseFragment2() {

    private var scaleAnimation: ScaleAnimation? = null
    /**
     * Created in onCreate, so the ?. calls below do nothing if it is ever null.
     */
    private var fragmentHandler: FragmentSwitcher2? = null
    /**
     * Mode most recently passed to switchFragment; the switch icon toggles from this value and the
     * map button reads it.
     */
    private var isTypical = false

    /**
     * Stays null until the first "update_island_name" event arrives.
     */
    private var islandInfo: IslandInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentHandler = FragmentSwitcher2(childFragmentManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feed_combined, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
    }

    private fun initEvent() {
        // Tied to viewLifecycleOwner, so the observer goes away with the view and is registered
        // again each time onViewCreated runs.
        LiveEventBus.get("update_island_name", IslandInfo::class.java)
                .observe(viewLifecycleOwner, object : Observer<IslandInfo> {
                    override fun onChanged(t: IslandInfo) {
                        updateIslandInfo(t)
                    }

                    private fun updateIslandInfo(info: IslandInfo?) {
                        if (islandInfo == info) {
                            return
                        }

                        islandInfo = info
                    }
                })
    }

    private fun initView() {
        updateStatusBarAlpha(true)
        // Restores the saved mode; firstEnter true makes is_mode_switch false for this first load.
        switchFragment(FeedPreferences.isTypicalRecFeed(), true)
        val tvSwitchFragment = requireView().findViewById<ImageView>(R.id.ic_fragment_switch)
        tvSwitchFragment?.setOnQuickClickListener {
            switchFragment(!isTypical, false)
        }
        val ivMapSwitch = requireView().findViewById<AppCompatImageView>(R.id.iv_map_switch)
        ivMapSwitch?.setOnQuickClickListener {
            // Only in card mode is the latest island's tagId saved as the last island id, and only
            // if an event has supplied one.
            if (!isTypical) {
                islandInfo?.tagId?.let { AppPrefs.setLastIslandId(it) }
            }

            LiveEventBus.get("show_island_map", Boolean::class.java)
                    .post(true)
        }
    }

    /**
     * 在推荐流(typical)与卡片流(card)两种子页面之间切换
     */
    private fun switchFragment(isTypical: Boolean, firstEnter: Boolean) {
        // Set first so that later taps toggle from the mode now being shown.
        this.isTypical = isTypical

        val args = Bundle()
        args.putString("channel", "rec")
        // True for user toggles, false for the initial load.
        args.putBoolean("is_mode_switch", !firstEnter)
        val extras: Bundle? = arguments
        // Passes this fragment's "ref" argument on to the child when there is one.
        extras?.getString("ref")?.let {
            args.putString("ref", it)
        }

        //按模式取子页面的tag
        val tag = if (isTypical) getString(R.string.recommend_typical) else getString(R.string.recommend_card)
        // typical显示RecFeedFragment，card显示RecCardFeedFragment
        val showFragment = if (isTypical) RecFeedFragment::class.java else RecCardFeedFragment::class.java
        //保存缓存
        fragmentHandler?.currentFragment()?.also {
            if (it is RecCardFeedFragment) {
                it.cacheVideoList(RecCardFeedFragment.LoadReason.VIDEO_COMMENT_DELETE)
            } else if (it is RecFeedFragment) {
                it.cacheVideoList()
            }
        }

        //切换子页面
        fragmentHandler?.showFragment(tag, showFragment, R.id.container, args, null)

        //设置切换子页面的动画效果
        fragmentHandler?.setTransition(
            tag, false, R.anim.fragment_fade_enter, R.anim.fragment_fade_exit, -1, -1
        )

        // Shows ic_feed in typical mode and ic_card in card mode.
        switchIcon(isTypical)

        //保存当前子页面的模式标记
        FeedPreferences.setTypicalRecFeed(isTypical)
    }

    private fun switchIcon(isTypical: Boolean) {
        requireView().findViewById<ImageView>(R.id.ic_fragment_switch)
                .setImageResource(if (isTypical) R.drawable.ic_feed else R.drawable.ic_card)
    }

    private fun updateStatusBarAlpha(visible: Boolean) {
        (context as? Activity)?.apply {
            StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT, true)
            StatusBarUtils.setLightMode((context as Activity), visible)
        }
    }

    override fun onPause() {
        super.onPause()
        // Passes the pause on to the current child directly.
        fragmentHandler?.currentFragment()?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The resume reaches the child only while FocusState reports focus as enabled.
        if (FocusState.getFocusEnabled()) {
            fragmentHandler?.currentFragment()?.onResume()
        }
    }

    override fun getFragmentTitle(): String {
        // Uses the child's title when the child implements IFragmentAutoTrack, otherwise the base
        // title.
        return (fragmentHandler?.currentFragment() as? IFragmentAutoTrack)?.fragmentTitle
                ?: super.getFragmentTitle()
    }

    override fun onSupportVisible() {
        // While focus is disabled, neither the base handling nor the status bar update runs.
        if (FocusState.getFocusEnabled()) {
            super.onSupportVisible()
            updateStatusBarAlpha(true)
        }
    }

    override fun getTagName(): String {
        return "FeedCombined"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
