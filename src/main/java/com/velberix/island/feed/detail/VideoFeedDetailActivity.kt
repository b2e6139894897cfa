/*
 * Hosts one of several video feed detail fragments inside a transparent activity with a dark
 * status bar; the fragment is picked by the intent's data_type extra. getFragmentTag chooses and
 * stores the tag that every later findFragment lookup uses, including back presses, focus changes,
 * shared-element start, sensor toggling, tracking and source page. So it must run before those
 * lookups can find anything. A network listener is registered during theming and removed on
 * finishing. It shows a mobile-data tip when the connection type changes to a connected mobile
 * network.
 */
package com.velberix.island.feed.detail

import android.net.NetworkInfo
import android.view.View
import androidx.core.app.SharedElementCallback
import androidx.fragment.app.Fragment
import com.velberix.island.feed.R
import com.velberix.island.feed.export.SourcePageProvider
import com.velberix.island.feed.fragment.HistoryFeedDetailFragment
import com.velberix.island.feed.fragment.IslandVideoListFragment
import com.velberix.island.feed.fragment.SingleVideoPlayFragment
import com.velberix.island.feed.fragment.UserVideoListFragment
import com.velberix.island.playerview.VideoOperateListener
import com.velberix.island.playerview.controller.FeedGestureLayout
import com.galbelix.commonbase.base.CheckBackActivity
import com.galbelix.commonbase.swipeback.SwipeBackHelper2
import com.galbelix.commonbase.util.ImmersiveHelper
import com.xiaomi.bn.utils.coreutils.NetworkUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils

class VideoFeedDetailActivity : CheckBackActivity(), SourcePageProvider,
    VideoOperateListener {

    /**
     * Null until getFragmentTag runs, so lookups made earlier find no fragment.
     */
    private var fragmentTag: String? = null
    private var lastNetworkInfo: NetworkInfo? = null

    override fun applyTheme() {
        super.applyTheme()
        StatusBarUtils.setStatusBarColor(this, 0)
        StatusBarUtils.setStatusBarLightMode(this, false)
        SwipeBackHelper2.addIgnoredViewClass(FeedGestureLayout::class.java.name)
        // Paired with the unregister call in onFinishing, so the listener does not outlive the
        // activity.
        NetworkUtils.registerListener(networkListener)
    }

    override fun initExtra() {
        super.initExtra()
        // Starts with the tip off; the network listener passes true once it sees mobile data.
        NetworkTipsHelper.showMobileNetTips(false)
    }

    override fun onFinishing() {
        super.onFinishing()
        NetworkUtils.unregisterListener(networkListener)
    }

    override fun isTransparent() = true

    override fun initView() {
        setContentView(R.layout.activity_video_feed_detail)
        setEnterSharedElementCallback(object : SharedElementCallback() {
            override fun onSharedElementStart(
                sharedElementNames: MutableList<String>?,
                sharedElements: MutableList<View>?,
                sharedElementSnapshots: MutableList<View>?
            ) {
                super.onSharedElementStart(
                    sharedElementNames,
                    sharedElements,
                    sharedElementSnapshots
                )
                findFragment(fragmentTag).let {
                    if (it is VideoFeedDetailFragment) {
                        // Turns off the views over the video as the shared-element enter
                        // transition starts.
                        it.toggleViewOnVideoVisibility(false)
                    }
                }
            }
        })
        // Delays the enter transition until it is explicitly started.
        supportPostponeEnterTransition()
    }

    override fun showDefaultFragment() {
        // Must stay in step with getFragmentTag. A missing extra counts as 0, and unlisted values
        // such as 3 fall through to UserVideoListFragment.
        val fragment: VideoFeedDetailFragment = when (intent.getIntExtra("data_type", 0)) {
            0 -> VideoFeedDetailFragment()
            4 -> IslandVideoListFragment()
            5 -> HistoryFeedDetailFragment()
            6 -> SingleVideoPlayFragment()
            else -> UserVideoListFragment()
        }
        // Passes every extra on, so the fragment sees the same data_type and other values the
        // activity received.
        fragment.arguments = intent.extras
        fragment.setContainerId(R.id.container)
        addFragments(fragment)
    }

    override fun getFragmentTag(): String? {
        // Same switch as showDefaultFragment; for example, 5 gives history_video_detail_list.
        fragmentTag = when (intent.getIntExtra("data_type", 0)) {
            0 -> "relate_video_list"
            4 -> "island_video_list"
            5 -> "history_video_detail_list"
            6 -> "SingleVideoPlay"
            else -> "user_video_list"
        }
        return fragmentTag
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        (findFragment(fragmentTag) as? Fragment)?.let {
            if (hasFocus && ScreenUtils.isFullScreen()) {
                // Reapplies immersive mode to the fragment's view each time focus returns while
                // the screen is full screen.
                ImmersiveHelper.setImmersiveMode(it.requireView())
            }
        }
    }

    override fun onBackPressed() {
        findFragment(fragmentTag)?.let {
            // The fragment handles back first; the activity closes only when the fragment returns
            // false.
            if(!it.handleBackPressed()){
                super.onBackPressed()
            }
        }
    }

    override fun trackVideoOperate(
        actionType: String,
        gearName: String?
    ) {
        findFragment(fragmentTag).let {
            if (it is VideoFeedDetailFragment) {
                it.trackVideoOperate(actionType, gearName)
            }
        }
    }

    override fun getSourcePage(): String {
        findFragment(fragmentTag).let {
            return if (it is VideoFeedDetailFragment) {
                // A null source page becomes "", and fragments of any other type also report "".
                it.getSourcePage() ?: ""
            } else {
                ""
            }
        }
    }

    override fun onSystemUiChange(visibility: Int) {
        // Any state other than fully visible turns the sensor off before the base class reacts;
        // onResume2 turns it back on.
        if (visibility != View.SYSTEM_UI_FLAG_VISIBLE) {
            setSensorEnabled(false)
        }
        super.onSystemUiChange(visibility)
    }

    override fun onPause2() {
        setSensorEnabled(false)
        super.onPause2()
    }

    override fun onResume2() {
        setSensorEnabled(true)
        super.onResume2()
    }

    private fun setSensorEnabled(enable:Boolean){
        findFragment(fragmentTag).let {
            if (it is VideoFeedDetailFragment) {
                it.toggleSensor(enable)
            }
        }
    }

    private val networkListener = object : NetworkUtils.OnNetworkChangedListener {
        override fun onNetworkChanged(networkInfo: NetworkInfo?) {
            // Only a change of network type gets past this check. Wifi to mobile goes through, a
            // second mobile event returns, and null to null also returns.
            if (lastNetworkInfo?.type == networkInfo?.type) {
                return
            }
            lastNetworkInfo = networkInfo
            if (networkInfo != null && networkInfo.isConnected) {
                if (NetworkUtils.isMobileData()) {
                    NetworkTipsHelper.showMobileNetTips(true)
                }
            }
        }
    }

    override fun getPageName() = "\u89c6\u9891\u64ad\u653e\u9875"
}
