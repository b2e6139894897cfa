/*
 * Runs a video detail screen: a short-video player sits above a tab pager of intro and comment
 * pages, and the screen switches between a 16:9 normal layout and a full-height immersive layout.
 * applyTheme reads the intent and builds the player controller with its login checker and stats
 * listener. initView inflates the layout, builds the pager and tabs, and swaps the player view
 * into a placeholder. initExtra starts playback and subscribes to bus events and network changes.
 * The video field is the shared state: bus events change it in place and copy it to the covers,
 * the end cover and the comment tab title. currentWatchMode decides the close icon, the cover and
 * the status bar.
 */
package com.velberix.island.feed.detail

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.transition.Transition
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.transition.AutoTransition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.FeedPreferences
import com.velberix.island.feed.R
import com.velberix.island.feed.cache.VideoListStore
import com.velberix.island.feed.comment.CommentStatTracker
import com.velberix.island.feed.comment.ui.VideoCommentFragment
import com.velberix.island.feed.export.FeedServiceHolder
import com.velberix.island.feed.export.SourcePageProvider
import com.velberix.island.feed.export.VideoTracker
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.share.VideoShareHelper
import com.velberix.island.feed.view.AutoSizeConstraintLayout
import com.velberix.island.playerview.PlayerPrefs
import com.velberix.island.playerview.PlayerViewMode
import com.velberix.island.playerview.VideoOperateListener
import com.velberix.island.playerview.barrage.BarrageInputLayout
import com.velberix.island.playerview.overlay.PlayEndView
import com.velberix.island.playerview.player.ShortVideoPlayerView
import com.velberix.island.playerview.player.ShortVideoPlayerViewController
import com.velberix.island.user.export.AttentionTracker
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.export.router.UserServiceProvider
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.export.services.LoginPage
import com.galbelix.commonbase.adapter.FragmentPagerItemAdapter
import com.galbelix.commonbase.base.CheckBackActivity
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.statistics.AppStatsTracker
import com.galbelix.commonbase.util.ImmersiveHelper
import com.galbelix.commonbase.util.NotificationHelper
import com.galbelix.commonres.widget.CommonViewPager
import com.galbelix.commonres.widget.tab.SlidingTabLayout
import com.galbelix.feedlist.materialrefresh.MaterialRefreshLayout
import com.galbelix.feedlist.materialrefresh.MaterialRefreshListener
import com.galbelix.player.PlayerConfig
import com.galbelix.player.PlayerListenerAdapter
import com.galbelix.player.VideoData
import com.galbelix.player.overlay.PlayerState
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.uber.autodispose.AutoDispose
import com.xiaomi.bn.utils.coreutils.NetworkUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class VideoDetailActivity : CheckBackActivity(), SourcePageProvider, VideoOperateListener {

    /**
     * The video on screen. updateVideo replaces it, and the bus observers edit its like, collect,
     * follow and comment fields in place, so later bindings read the current values.
     */
    private var video: Video? = null
    private var playerController: ShortVideoPlayerViewController? = null
    private lateinit var pagerAdapter: FragmentPagerItemAdapter
    /**
     * From the "start_page_with_shared_element" extra. It is passed to the controller and, in
     * initExtra, decides whether transitionListener is attached to the window's shared-element
     * enter transition.
     */
    private var startWithSharedElement: Boolean = false
    private var playerView: ShortVideoPlayerView? = null
    /**
     * The mode the page opened in. handleBackPress returns to it before leaving, and the
     * "player_scrolled_down" handler sets the shared-element name only while the page is still in
     * this mode.
     */
    private var defaultWatchMode: PlayerViewMode? = null

    /**
     * Set from defaultWatchMode in applyTheme and changed afterwards only by switchWatchMode.
     * Several callers force-unwrap it, so it must not be null once applyTheme has run.
     */
    private var currentWatchMode: PlayerViewMode? = null
    private var immersiveCoverView: VideoCoverView? = null
    private var normalCoverView: VideoCoverView? = null
    /**
     * The controller visibility reported last. Covers attached later start GONE or VISIBLE to
     * match it, so a cover added while the controls are hidden stays hidden.
     */
    private var coverVisible: Boolean = false
    private var playerControlView: VideoEndCover? = null
    private var barrageInputLayout: BarrageInputLayout? = null
    private var fromMessagePage: Boolean = false
    private var userInfo: UserInfo? = null
    private var topCommentUserInfo: UserInfo? = null
    /**
     * Limits AppStatsTracker.trackView to one call per video. updateVideo clears it so the next
     * video is counted too.
     */
    private var statsReported = false
    /**
     * Starts as null, so the first callback that carries any network counts as a change.
     */
    private var networkInfo: NetworkInfo? = null
    /**
     * Acts only when the network type differs from the last one seen. For example, a change from
     * Wi-Fi to a connected mobile network shows the mobile-data tip, while a second
     * mobile-to-mobile callback is ignored.
     */
    private val networkCallback = object : NetworkUtils.NetworkChangeListener {
        override fun onNetworkChanged(info: NetworkInfo?) {
            if (networkInfo?.type != info?.type) {
                networkInfo = info
                if (info?.isConnected == true && NetworkUtils.isMobileData()) {
                    NetworkTipsHelper.showMobileNetTips(true)
                }
            }
        }
    }
    /**
     * Set by onRestoreInstanceState. When it is set, handleBackPress uses a plain finish instead
     * of finishAfterTransition.
     */
    private var restoredFromState = false

    /**
     * Attached only when the page starts with a shared element. Playback is posted to the player
     * view when the enter animation starts, and at its end the listener removes itself and tells
     * the controller.
     */
    private val transitionListener = object : Transition.TransitionListener {
        override fun onTransitionStart(transition: Transition) {
            playerView?.post { startPlayback() }
        }

        override fun onTransitionResume(transition: Transition) {}
        override fun onTransitionPause(transition: Transition) {}
        override fun onTransitionCancel(transition: Transition) {}
        override fun onTransitionEnd(transition: Transition) {
            window?.sharedElementEnterTransition?.removeListener(this)
            playerController?.onEnterTransitionEnd()
        }
    }

    private var videoType: String = ""
    private var topCommentId: String = ""
    private var sourcePage: String = ""
    /**
     * Created without a video. applyTheme binds the video and mode and registers it as a player
     * listener, setupPlayerLayout gives it the player view, and switchWatchMode and
     * onFullScreenChanged update its mode.
     */
    private var playerStatsHelper: PlayProgressTracker = PlayProgressTracker(null, this)

    /**
     * Called on PLAY and PAUSE so the end-of-play cover is dropped once playback moves on.
     * setupControlView builds a fresh one on the next completion.
     */
    private fun releaseControlView() {
        playerControlView?.clear()
        playerControlView = null
    }

    /**
     * Builds the end cover only when the player's current status view is a PlayEndView; otherwise
     * playerControlView stays null. A tap on a recommended video swaps it into this page through
     * updateVideo, and a null video is ignored.
     */
    private fun setupControlView() {
        val statusPlayView = playerView?.getCurrentStatusView()

        (statusPlayView as? PlayEndView)?.let {
            playerControlView = VideoEndCover(this, it)

            playerControlView?.onBackClickListener = View.OnClickListener {
                onBackPressed()
            }
            playerControlView?.onMoreClickListener = View.OnClickListener {
                shareVideo()
            }

            playerControlView?.listener = (object : VideoEndCover.EndCoverListener {
                override fun onRecVideoClick(video: Video?) {
                    updateVideo(video ?: return)
                }

                override fun onReplayClick() {
                    playerController?.replay()
                }
            })
            updateControlViewForMode(currentWatchMode)
        }
    }

    /**
     * Binds only while the player is at END. Landscape takes priority over the mode: landscape
     * with IMMERSIVE binds LANDSCAPE. The list comes from page 0, and only when that page is a
     * VideoIntroFragment; otherwise null is passed.
     */
    private fun updateControlViewForMode(currentWatchMode: PlayerViewMode?) {
        if (playerView?.getPlayerState() == PlayerState.END) {
            val detailType = if (ScreenUtils.isLandscape()) {
                VideoDetailType.LANDSCAPE
            } else if (currentWatchMode == PlayerViewMode.IMMERSIVE) {
                VideoDetailType.IMMERSIVE
            } else {
                VideoDetailType.NORMAL
            }
            val fragment = pagerAdapter.findFragmentByPos(0)
            val videoList = (fragment as? VideoIntroFragment)?.getVideoList()

            playerControlView?.bind(detailType, video, videoList)
        }
    }

    /**
     * Manages the cover bound as LANDSCAPE, which lives in android.R.id.content above the whole
     * layout. onFullScreenChanged calls this. The cover is created once and reused, and hiding it
     * only detaches it. Creating it force-unwraps video.
     */
    private fun setCoverVisible(visible: Boolean) {
        if (visible) {
            if (normalCoverView == null) {
                normalCoverView = VideoCoverView(this)
                normalCoverView?.bind(VideoDetailType.LANDSCAPE, video!!, playerView)
                normalCoverView?.setNavigationBackClickListener(View.OnClickListener {
                    onBackPressed()
                })
                normalCoverView?.setNavigationMoreClickListener(View.OnClickListener {
                    shareVideo()
                })
            }
            if (normalCoverView?.parent == null) {
                normalCoverView?.visibility = if (!coverVisible) View.GONE else View.VISIBLE
                val content = findViewById<ViewGroup>(android.R.id.content)
                content?.addView(normalCoverView, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        } else {
            (normalCoverView?.parent as? ViewGroup)?.removeView(normalCoverView)
        }
    }

    /**
     * setupPlayerLayout and initExtra use the controller, the modes and the stats binding set up
     * here.
     */
    override fun applyTheme() {
        super.applyTheme()
        StatusBarUtils.setLightMode(this, false)

        video = intent.getParcelableExtra<Video>("myVideoCurrent")
        // The "myVideoCurrent" extra is required: if it is missing, the force-unwrap here throws.
        VideoListStore.putVideo(getPageName(), video!!)

        startWithSharedElement = intent.getBooleanExtra("start_page_with_shared_element", false)
        // A missing "immersive_watch_mode" extra means NORMAL.
        defaultWatchMode = if (intent.getBooleanExtra("immersive_watch_mode", false)) {
            PlayerViewMode.IMMERSIVE
        } else {
            PlayerViewMode.NORMAL
        }
        // Missing string extras become "" so that later comparisons, such as videoType ==
        // "message", need no null checks.
        videoType = intent.getStringExtra("myVideoType") ?: ""
        fromMessagePage = intent.getBooleanExtra("is_from_message_page", false)
        sourcePage = intent.getStringExtra("source_page") ?: ""

        currentWatchMode = defaultWatchMode

        playerController = ShortVideoPlayerViewController(this, lifecycle, currentWatchMode!!, startWithSharedElement)

        playerController?.addPlayerListener(playerListener)

        // The checker gets an action to run once login is confirmed. If no account service is
        // available, or the check reports false, the action is dropped.
        playerController?.setLoginChecker { sendAction ->
            val user = AccountServiceLocator.getAccountService()
            if (user != null) {
                val config = LoginConfig()
                config.loginShowType = LoginPage.LOGIN_PAGE
                config.dialogTitle = getString(R.string.publish_login_hint)
                config.loginSource = "8"
                // runs the pending action once the login check passes
                user.checkLoginAndPhone(this@VideoDetailActivity, config, Consumer<Boolean> {
                    if (it) {
                        sendAction.run()
                    }
                })
            }
        }
        // The stats helper is bound here and also added as a listener, so it sees the same player
        // events as playerListener.
        playerStatsHelper.bindVideo(video, currentWatchMode, ScreenUtils.isLandscape())
        playerController?.addPlayerListener(playerStatsHelper)
    }

    /**
     * The layout must be set before any view lookup, and the extras must be read before bindViews
     * because the page arguments use topCommentId, userInfo and topCommentUserInfo.
     */
    override fun initView() {
        setContentView(R.layout.activity_video_detail)
        readIntentExtras()
        bindViews()
    }

    private fun readIntentExtras() {
        video = intent.getParcelableExtra<Video>("myVideoCurrent")
        topCommentId = intent.getStringExtra("top_comment_id") ?: ""
        userInfo = intent.getParcelableExtra<UserInfo>("userInfo")
        topCommentUserInfo = intent.getParcelableExtra<UserInfo>("top_comment_user_info")
    }

    /**
     * Wires the toolbar icons, the pull gesture and the lamp cord, then builds the pager, the tabs
     * and the player in that order.
     */
    private fun bindViews() {
        (findCachedView(R.id.iv_close) as? AppCompatImageView)?.setOnClickListener {
            onBackPressed()
        }
        (findCachedView(R.id.iv_more) as? AppCompatImageView)?.setOnClickListener {
            shareVideo()
        }
        (findCachedView(R.id.material_refresh) as? MaterialRefreshLayout)?.apply {
            setHeadViewStyle(2)
            setCustomHeaderLayoutId(R.layout.pull_immersive)
        }
        (findCachedView(R.id.material_refresh) as? MaterialRefreshLayout)?.setMaterialRefreshListener(object :
                MaterialRefreshListener() {
            // The pull-to-refresh gesture reloads nothing. It ends the refresh at once and,
            // through a post so it runs after finishRefresh returns, switches to immersive mode. A
            // click on the lamp cord triggers the same path through autoRefresh.
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                (findCachedView(R.id.material_refresh) as? MaterialRefreshLayout)?.finishRefresh()
                (findCachedView(R.id.material_refresh) as? MaterialRefreshLayout)?.post {
                    switchWatchMode(PlayerViewMode.IMMERSIVE)
                }
            }

            // The cord grows with the pull. For example, a fraction of 40.7 gives 40 px plus 22
            // dp, and any fraction of 0 or less resets it to 22 dp.
            override fun onPullProgress(fraction: Float) {
                if (fraction > 0) {
                    (findCachedView(R.id.lamp_cord_layout) as? ConstraintLayout)?.layoutParams?.height =
                            fraction.toInt() + ScreenUtils.dp2px(22f)
                } else {
                    (findCachedView(R.id.lamp_cord_layout) as? ConstraintLayout)?.layoutParams?.height =
                            ScreenUtils.dp2px(22f)
                }
            }
        })
        (findCachedView(R.id.lamp_cord_layout) as ConstraintLayout).setOnClickListener {
            (findCachedView(R.id.material_refresh) as? MaterialRefreshLayout)?.autoRefresh(true)
        }

        // The tab layout binds to the pager's adapter, so setupViewPager has to come first.
        setupViewPager()
        setupTabLayout()
        setupPlayerLayout()
    }

    /**
     * Does nothing when no video is loaded.
     */
    private fun shareVideo() {
        VideoShareHelper.showShareSheet(this, video ?: return, sourcePage)
    }

    /**
     * Does nothing if the mode is unchanged. Otherwise it updates the stats, the controller, the
     * close icon and the cover, then animates the resulting layout change.
     */
    private fun switchWatchMode(newWatchMode: PlayerViewMode) {
        if (currentWatchMode == newWatchMode) {
            return
        }
        currentWatchMode = newWatchMode
        playerStatsHelper.updateMode(currentWatchMode, ScreenUtils.isLandscape())
        playerController?.changeWatchMode(newWatchMode)
        updateCloseIcon(newWatchMode)
        updateCoverForMode(newWatchMode)
        // The pager is excluded from the animation, so only the player, the icons and the covers
        // move.
        val autoTransition = AutoTransition().apply {
            excludeTarget((findCachedView(R.id.view_pager) as CommonViewPager), true)
            addListener(object : TransitionListenerAdapter() {
                override fun onTransitionStart(transition: androidx.transition.Transition) {
                    // Going to NORMAL paints the status bar black as the animation starts; going
                    // to IMMERSIVE makes it translucent only once the animation ends. The
                    // controller stays disabled in between and is re-enabled at the end.
                    if (newWatchMode == PlayerViewMode.NORMAL) {
                        updateStatusBar(newWatchMode)
                    }
                    playerController?.setControllerEnabled(false)
                }

                override fun onTransitionEnd(transition: androidx.transition.Transition) {
                    if (newWatchMode == PlayerViewMode.IMMERSIVE) {
                        updateStatusBar(newWatchMode)
                    }
                    playerController?.setControllerEnabled(true)
                    playerController?.onWatchModeChanged(newWatchMode)
                    updateControlViewForMode(newWatchMode)
                }
            })
        }
        // beginDelayedTransition captures the current layout, and the changes made above are
        // animated on the next layout pass.
        TransitionManager.beginDelayedTransition((findCachedView(R.id.root_view) as AutoSizeConstraintLayout), autoTransition)
    }

    /**
     * Each title in tabs becomes a page. "简介" gets a VideoIntroFragment, and every other title
     * gets a VideoCommentFragment, which also receives top_comment_user_info when one was passed.
     */
    private fun setupViewPager() {
        pagerAdapter = FragmentPagerItemAdapter.Builder(this, supportFragmentManager).apply {
            tabs.forEach { tab ->
                val args = buildPageArgs(tab)
                when (tab) {
                    "简介" -> {
                        addPage(tab, VideoIntroFragment::class.java, args)
                    }
                    else -> {
                        topCommentUserInfo?.apply {
                            args.putParcelable("top_comment_user_info", this)
                        }
                        addPage(tab, VideoCommentFragment::class.java, args)
                    }
                }
            }
        }.build()

        (findCachedView(R.id.view_pager) as CommonViewPager).apply {
            offscreenPageLimit = 2
            adapter = pagerAdapter
            // Opens on page 1 when videoType is "message" or the "open_video_detail_tab" extra is
            // "comment"; otherwise it opens on page 0.
            currentItem = if (
                    videoType == "message"
                    || intent.getStringExtra("open_video_detail_tab") == "comment"
            ) {
                1
            } else {
                0
            }
        }
    }

    /**
     * The styling values are passed to SlidingTabLayout exactly as written.
     */
    private fun setupTabLayout() {
        (findCachedView(R.id.slt_tab) as SlidingTabLayout).apply {
            setShouldExpand(true)
            setPaddingForLastTabRight(60)
            setTextColor(ContextCompat.getColor(this@VideoDetailActivity, R.color.black_type1_45))
            setUnderlineHeight(0)
            setDividerColor(0)
            setStartOffset(60)
            setDrawIndicator(false)
            setMinAlpha(153f)
            setMaxAlpha(255f)
            setAnimStyle(116)
            setTextSize(14)
            setSelectedTabTextSize(14)
            setSelectedTabTextColor(ContextCompat.getColor(this@VideoDetailActivity, R.color.black_type1_85))
            setSelectTextBold(true)
            setViewPager(findCachedView(R.id.view_pager) as CommonViewPager)
            setOnTabClickListener(object : SlidingTabLayout.OnTabClickListener {
                // Tapping the tab that is already selected scrolls that page back to the top.
                override fun onTabReselected(view: View, position: Int) {
                    val fragment = pagerAdapter.getCurrentFragment()
                    scrollFragmentToTop(fragment)
                }
                override fun onTabSelected(view: View, position: Int) {
                }
            })

            // A video without a count, or with no video at all, shows the plain title.
            updateCommentTabTitle(video?.reviewCount ?: 0L)
        }
    }

    /**
     * For example, a count of 12 gives "评论 12" with "12" drawn at 70% size, while 0 or a negative
     * count gives "评论" alone. The tab index comes from tabs.indexOf("评论").
     */
    private fun updateCommentTabTitle(count: Long) {
        val commentTabTitle = if (count > 0) {
            TextUtils.concat("评论", " ", SpannableString((count).toString()).apply {
                setSpan(RelativeSizeSpan(0.7f), 0, (count).toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            })
        } else {
            "评论"
        }
        (findCachedView(R.id.slt_tab) as SlidingTabLayout).setTabSpannableText(tabs.indexOf("评论"),
                SpannableString(commentTabTitle))
    }

    /**
     * Builds the argument bundle every page starts from. comment_reply_time falls back to 0 and
     * island_info is copied straight from the intent.
     */
    private fun buildPageArgs(page: String): Bundle {
        val args = Bundle()
        args.putString("page_channel", page)
        args.putBoolean("is_from_message_page", fromMessagePage)
        args.putParcelable("video", video)
        args.putString("myVideoType", videoType)
        args.putString("top_comment_id", topCommentId)
        args.putParcelable("userInfo", userInfo)
        args.putString("comment_reply_content", intent.getStringExtra("comment_reply_content"))
        args.putLong("comment_reply_time", intent.getLongExtra("comment_reply_time", 0))
        args.putString("source_page", sourcePage)
        args.putParcelable("island_info", intent.getParcelableExtra("island_info"))
        return args
    }

    /**
     * The barrage input is given to the controller before the player view is created. The player
     * view is created from the current video and then takes the placeholder's slot.
     */
    private fun setupPlayerLayout() {
        barrageInputLayout = findViewById(R.id.barrage_input_layout)
        playerController?.setBarrageInputLayout(barrageInputLayout)
        playerView = playerController?.createPlayerView(buildPlayerParams(video))
        // In immersive mode the player fills the parent. Otherwise it is pinned to the top below
        // the status bar at 16:9, so a 1080 px wide screen gets a player about 608 px tall.
        val playerParams: ConstraintLayout.LayoutParams = when (currentWatchMode) {
            PlayerViewMode.IMMERSIVE -> {
                ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT).apply {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                }
            }
            else -> {
                ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT).apply {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    verticalBias = 0f
                    dimensionRatio = "16:9"
                    topMargin = StatusBarUtils.getStatusBarHeight()
                }
            }
        }
        // the player view takes the placeholder's position in the layout
        val placeholder = findViewById<View>(R.id.player_placeholder)
        // Without a placeholder the player goes in at index 0.
        val index = placeholder?.let {
            (findCachedView(R.id.root_view) as AutoSizeConstraintLayout).indexOfChild(it)
        } ?: 0
        placeholder?.let {
            (findCachedView(R.id.root_view) as? AutoSizeConstraintLayout)?.removeView(it)
        }
        // The player also takes the placeholder's id, which the tabs below are constrained to.
        playerView?.id = R.id.player_placeholder
        (findCachedView(R.id.root_view) as? AutoSizeConstraintLayout)?.addView(playerView, index, playerParams)
        // The barrage input is placed directly under the player, and the close icon is aligned to
        // the player's top edge.
        ConstraintSet().apply {
            clone((findCachedView(R.id.root_view) as AutoSizeConstraintLayout))
            connect(R.id.barrage_input_layout, ConstraintSet.TOP, playerView!!.id, ConstraintSet.BOTTOM)
            setVerticalBias(R.id.barrage_input_layout, 0f)
            connect(R.id.iv_close, ConstraintSet.TOP, playerView!!.id, ConstraintSet.TOP)
        }.also { it.applyTo((findCachedView(R.id.root_view) as AutoSizeConstraintLayout)) }
        // switchWatchMode returns early for the current mode, so the initial icon and cover are
        // applied here directly.
        updateCloseIcon(currentWatchMode!!)
        updateCoverForMode(currentWatchMode!!)
        playerStatsHelper.setPlayer(playerView)
    }

    /**
     * A null video yields null ids and URLs and zero for duration and size. Playback is set not to
     * repeat and not to start muted.
     */
    private fun buildPlayerParams(videoData: Video?): VideoData {
        val data = VideoData()
                .apply {
                    videoId = videoData?.videoId
                    playUrl = videoData?.videoUrl
                    coverUrl = videoData?.posterUrl
                    duration = videoData?.duration ?: 0L
                    width = videoData?.width ?: 0
                    height = videoData?.height ?: 0
                }
        val config = PlayerConfig()
        config.isRepeat = false
        config.isSilencePlay = false
        data.config = config
        data.propertyProvider = videoData
        return data
    }

    /**
     * The close icon is tied to the player's top. In normal mode the player already sits below the
     * status bar, so the margin is 0. In immersive mode the player fills the screen, so the icon
     * takes the status bar height as its margin.
     */
    private fun updateCloseIcon(mode: PlayerViewMode) {
        if (mode == PlayerViewMode.IMMERSIVE) {
            (findCachedView(R.id.iv_close) as? AppCompatImageView)?.setImageResource(R.drawable.ic_close_white)
            ((findCachedView(R.id.iv_close) as? AppCompatImageView)?.layoutParams as? ConstraintLayout.LayoutParams)
                    ?.topMargin = StatusBarUtils.getStatusBarHeight()
        } else {
            (findCachedView(R.id.iv_close) as? AppCompatImageView)?.setImageResource(R.drawable.ic_back_white)
            ((findCachedView(R.id.iv_close) as? AppCompatImageView)?.layoutParams as? ConstraintLayout.LayoutParams)
                    ?.topMargin = 0
        }
    }

    /**
     * Manages the immersive cover, which is created once and bound with a force-unwrapped video.
     * It is added to the root layout while in immersive mode, and only detached in other modes so
     * it can be reused.
     */
    private fun updateCoverForMode(mode: PlayerViewMode) {
        if (mode == PlayerViewMode.IMMERSIVE) {
            if (immersiveCoverView == null) {
                immersiveCoverView = VideoCoverView(this)
                immersiveCoverView?.bind(VideoDetailType.IMMERSIVE, video!!, playerView)
                immersiveCoverView?.setOrientationIconClickListener(View.OnClickListener {
                    ScreenUtils.setScreenOrientation(this@VideoDetailActivity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                })
                immersiveCoverView?.setToggleWatchModeIconClickListener(View.OnClickListener {
                    // The toggle flips whichever mode is current. Because this cover is attached
                    // only in immersive mode, a tap normally goes to NORMAL.
                    switchWatchMode((if (currentWatchMode == PlayerViewMode.IMMERSIVE) {
                        PlayerViewMode.NORMAL
                    } else {
                        PlayerViewMode.IMMERSIVE
                    }))
                })
            }
            if (immersiveCoverView?.parent == null) {
                immersiveCoverView?.visibility = if (!coverVisible) View.GONE else View.VISIBLE
                (findCachedView(R.id.root_view) as? AutoSizeConstraintLayout)?.addView(immersiveCoverView, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams
                        .MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT))
            }
        } else {
            (immersiveCoverView?.parent as? ViewGroup)?.removeView(immersiveCoverView)
        }
    }

    /**
     * Playback starts here directly. When a shared element is used, transitionListener also posts
     * a start once the enter animation begins.
     */
    override fun initExtra() {
        super.initExtra()
        NetworkTipsHelper.showMobileNetTips(false)
        if (startWithSharedElement) window?.sharedElementEnterTransition?.addListener(transitionListener)
        updateStatusBar(currentWatchMode!!)
        startPlayback()

        observeLiveEvents()
        NetworkUtils.registerNetworkChangeListener(networkCallback)
    }

    /**
     * Immersive mode uses a fully transparent, translucent status bar; every other mode uses a
     * solid black bar.
     */
    private fun updateStatusBar(mode: PlayerViewMode) {
        if (mode == PlayerViewMode.IMMERSIVE) {
            StatusBarUtils.setTranslucent(this, 0)
        } else {
            StatusBarUtils.setStatusBarColor(this, Color.BLACK)
        }
    }

    /**
     * Public so the posted call in transitionListener can reach it. Called from initExtra as well.
     */
    fun startPlayback() {
        playerController?.start()
    }

    /**
     * sourcePage can change after launch (updateVideo sets it), so the current value is saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("source_page", sourcePage)
        super.onSaveInstanceState(outState)
    }

    /**
     * This runs after the intent has been read, so the restored sourcePage replaces the one from
     * the intent.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        restoredFromState = true

        sourcePage = savedInstanceState.getString("source_page") ?: ""
    }

    /**
     * Keeps the page's own views in step with the player: it handles the end cover, saving the
     * resume point, view stats, the toolbar icons and the covers.
     */
    private val playerListener = object : PlayerListenerAdapter() {
        override fun onStateChanged(state: PlayerState) {
            when (state) {
                PlayerState.PLAY, PlayerState.PAUSE -> {
                    releaseControlView()
                }
                // The position is saved only when it lies strictly between 0 and the duration. For
                // a duration of 60000, 30000 is saved, while 0 or 60000 is not.
                PlayerState.END -> {
                    val progress = playerView?.getCurrentPosition() ?: 0L
                    if (progress > 0 && progress < (video?.duration ?: 0L)) {
                        saveVideoPlayStatus(video?.videoId, progress)
                    }
                }
                else -> {
                }
            }
        }

        // Reports a view once per video. A missing video id reports nothing and leaves the flag
        // unset.
        override fun onVideoStart(videoData: VideoData) {
            val videoId = video?.videoId
            if (videoId != null) {
                if (!statsReported) {
                    statsReported = true
                    AppStatsTracker.trackView(videoId, Consumer { })
                }
            }
        }

        // After playback completes, the toolbar icons are shown again and the end cover is built.
        override fun onComplete() {
            (findCachedView(R.id.iv_close) as? AppCompatImageView)?.visibility = View.VISIBLE
            (findCachedView(R.id.iv_more) as? AppCompatImageView)?.visibility = View.VISIBLE
            setupControlView()
        }

        // Entering fullscreen attaches the LANDSCAPE cover and leaving it detaches that cover. The
        // end cover is then rebound, because landscape changes its type.
        override fun onFullScreenChanged(fullscreen: Boolean) {
            playerStatsHelper.updateMode(currentWatchMode, fullscreen)
            setCoverVisible(fullscreen)
            immersiveCoverView?.setBarrageInputState(PlayerPrefs.isBarrageOpen(), false)
            updateControlViewForMode(currentWatchMode)
        }

        // The visibility is stored first, so covers attached later can match it. Covers that are
        // currently attached follow it right away.
        override fun onControllerVisibilityChanged(visible: Boolean) {
            coverVisible = visible
            val visibility = if (visible) View.VISIBLE else View.GONE
            (findCachedView(R.id.iv_close) as? AppCompatImageView)?.visibility = visibility
            (findCachedView(R.id.iv_more) as? AppCompatImageView)?.visibility = visibility
            if (immersiveCoverView?.parent != null) {
                immersiveCoverView?.visibility = visibility
            }
            if (normalCoverView?.parent != null) {
                normalCoverView?.visibility = visibility
            }
        }
    }

    /**
     * Each observer is tied to this activity as its LifecycleOwner.
     */
    private fun observeLiveEvents() {
        // Scrolling down leaves the page. While the page is still in its default mode, the player
        // content gets the launch transition name so the return animation can find it.
        LiveEventBus.get<Any>("player_scrolled_down").observe(this, Observer<Any> { _ ->
            if (currentWatchMode == defaultWatchMode) {
                ViewCompat.setTransitionName(playerView!!.getPlayerContentLayout()!!,
                        intent.getStringExtra("shared_element_transition_name"))
            }
            handleBackPress()
        })
        // Scrolling up moves back to the normal layout; this does nothing if the page is already
        // in it.
        LiveEventBus.get<Any>("player_scrolled_up").observe(this, object : Observer<Any> {
            override fun onChanged(data: Any) {
                switchWatchMode(PlayerViewMode.NORMAL)
            }
        })

        // The key carries the page that asks; this page always turns to its comment tab.
        LiveEventBus.get("goto_comment_tab", String::class.java).observe(this, Observer { _ ->
            (findCachedView(R.id.view_pager) as CommonViewPager).setCurrentItem(tabs.indexOf("评论"), true)
            if (currentWatchMode == PlayerViewMode.IMMERSIVE) {
                switchWatchMode(PlayerViewMode.NORMAL)
            }
        })
        // Updates the LANDSCAPE cover's barrage toggle and logs "danmu_open" or "danmu_close" for
        // the change.
        LiveEventBus.get("barrage_state_changed", Boolean::class.java).observe(this, Observer { state ->
            normalCoverView?.setBarrageInputState(state!!, false)
            VideoTracker.trackVideoOperate(video, sourcePage, if (state!!) {
                "danmu_open"
            } else {
                "danmu_close"
            })
        })
        // For the user's own video this page finishes. Otherwise it opens "/user" with the
        // author's id and info.
        LiveEventBus.get<Any>("player_open_user_page").observe(this, object : Observer<Any> {
            override fun onChanged(data: Any) {
                if (isOwnVideo()) {
                    finish()
                } else {
                    DefaultUriRequest(this@VideoDetailActivity, "/user").apply {
                        putExtra("userId", video?.authorInfo?.userId)
                        putExtra("userInfo", video?.authorInfo as Parcelable?)
                    }.start()
                }
            }
        })
        // The posted video holds the author to follow. If login fails or the video is null,
        // nothing happens. Following oneself echoes the current author info back through the
        // result event and shows a tip instead of calling the service.
        LiveEventBus.get("player_follow_user", Video::class.java).observe(this, Observer { followedSelf ->
            val user = AccountServiceLocator.getAccountService()
            if (user != null) {
                val config = LoginConfig()
                config.loginShowType = LoginPage.LOGIN_PAGE
                config.dialogTitle = getString(R.string.login_hint) + getString(R.string.follow_user)
                config.loginSource = "2"
                user.checkLogin(this@VideoDetailActivity, config, Consumer<Boolean> {
                    if (it) {
                        if (followedSelf == null) {
                            return@Consumer
                        }
                        val userId = followedSelf.authorInfo?.userId
                        val accountUserId = AccountServiceLocator.getAccountService()?.getUser()?.userId
                        if (userId == accountUserId) {
                            LiveEventBus.get("player_follow_user_update_result", UserInfo::class.java).post(video?.authorInfo)
                            ToastUtils.showRes(R.string.follow_self_tip)
                            return@Consumer
                        }
                        followUser(followedSelf)
                    }
                })
            }

        })
        // Every follow change, whether it comes from followUser or from another page, ends here
        // and is copied to all views.
        LiveEventBus.get("player_follow_user_update_result", UserInfo::class.java).observe(this, Observer {
            setFollowState(it!!.followedBy)
        })
        LiveEventBus.get("video_like_result", Video::class.java).observe(this, Observer {
            setLikedState(it!!.isLike)
        })
        LiveEventBus.get("video_comment_result", Video::class.java).observe(this, Observer {
            increaseCommentCount()
        })
        // For example, a local count of 10 and a posted count of 7 remove 3, which leaves 7.
        LiveEventBus.get("video_comment_delete", Video::class.java).observe(this, Observer { deleted ->
            // The posted video carries the count after the delete; the difference is removed here.
            decreaseCommentCount(((video?.reviewCount ?: 0L) - deleted.reviewCount).toInt())
        })
        LiveEventBus.get("video_collect_result", Video::class.java).observe(this, Observer {
            setVideoCollectedState(it!!.isCollect)
        })
        // This sets only the tab title; video.reviewCount is left as it is.
        LiveEventBus.get("video_comment_count_update", Long::class.java).observe(this, Observer {
            updateCommentTabTitle(it!!)
        })
    }

    /**
     * The request runs on the io scheduler, delivers its result on the main thread, and is
     * disposed through the provider from getLifecycleProvider. The video parameter shadows the
     * field, so the activity's own video is reached through this@VideoDetailActivity.
     */
    private fun followUser(video: Video) {
        val service = UserServiceProvider.getUserService() ?: return
        val userId = video.authorInfo?.userId ?: ""
        service.followUser(true, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(getLifecycleProvider()))
                .subscribe(Consumer<ModelBase<JsonObject>> {
                    // Success needs status 200 and a true "success" field in data. Every other
                    // response shows the server message, or a generic failure when the message is
                    // empty. Errors show the generic failure.
                    if (it.status == 200) {
                        val success = it.data.get("success")
                        if (success.asBoolean) {

                            // Marks this page's author as followed, then posts on both channels.
                            // The result event comes back to the observer above and updates the
                            // covers.
                            this@VideoDetailActivity.video?.authorInfo?.followedBy = true
                            LiveEventBus.get("follow_userInfo", UserInfo::class.java).post(video.authorInfo)
                            LiveEventBus.get("player_follow_user_update_result", UserInfo::class.java)
                                    .post(this@VideoDetailActivity.video?.authorInfo)

                            // When notifications are off and the dialog flag is not yet set, only
                            // the flag is set. In every other case the success toast shows.
                            if (!NotificationHelper.areNotificationsEnabled(applicationContext) && !FeedPreferences.isNotificationDialogShown()) {
                                if (!FeedPreferences.isNotificationDialogShown()) {
                                    FeedPreferences.markNotificationDialogShown()
                                }
                            } else {
                                ToastUtils.showRes(R.string.followed_success)
                            }
                            return@Consumer
                        }
                    }
                    if (it.msg?.isNotEmpty() == true) {
                        ToastUtils.showText(it.msg)
                    } else {
                        ToastUtils.showRes(R.string.followed_failed)
                    }
                }, Consumer<Throwable> { ToastUtils.showRes(R.string.followed_failed) })
        // This runs as soon as the request is subscribed, before and regardless of its result.
        AttentionTracker.reportAuthorAttention(true, getPageName(), video.authorInfo?.userId, video.authorInfo?.nickname)
    }

    /**
     * Stores the follow flag on the video and pushes it to the end cover and to both covers,
     * whether or not they are attached.
     */
    private fun setFollowState(followed: Boolean) {
        video?.authorInfo?.followedBy = followed
        playerControlView?.updateFocusState(followed)
        normalCoverView?.setFollowed(followed)
        immersiveCoverView?.setFollowed(followed)
    }

    /**
     * Stores the like flag on the video and pushes it to the end cover and both covers.
     */
    private fun setLikedState(liked: Boolean) {
        video?.isLike = liked
        playerControlView?.setVideoLiked(liked)
        normalCoverView?.setVideoFavorite(liked)
        immersiveCoverView?.setVideoFavorite(liked)
    }

    /**
     * Stores the collect flag on the video and pushes it to the end cover and both covers.
     */
    private fun setVideoCollectedState(collected: Boolean) {
        video?.isCollect = collected
        playerControlView?.setVideoCollected(collected)
        normalCoverView?.setVideoLiked(collected)
        immersiveCoverView?.setVideoLiked(collected)
    }
    /**
     * Increments the count on the video and redraws the tab title from it; this does nothing when
     * no video is loaded.
     */
    private fun increaseCommentCount() {
        video?.apply {
            reviewCount = reviewCount + 1
            updateCommentTabTitle(reviewCount)
        }
    }
    /**
     * The value passed in is subtracted as given, so a value of 0 leaves the count unchanged.
     */
    private fun decreaseCommentCount(deleteCommentCount: Int) {
        video?.apply {
            reviewCount = reviewCount - deleteCommentCount
            updateCommentTabTitle(reviewCount)
        }
    }

    /**
     * The mode reverts only when the page is immersive but opened in NORMAL. Opened in IMMERSIVE
     * and now NORMAL, or in the mode it opened in, the page finishes instead, with the controller
     * disabled first so it takes no more input.
     */
    private fun handleBackPress() {
        if (currentWatchMode != defaultWatchMode && currentWatchMode != PlayerViewMode.NORMAL) {
            switchWatchMode(defaultWatchMode!!)
        } else {
            playerController?.setControllerEnabled(false)
            if (restoredFromState) {
                finish()
            } else {
                finishAfterTransition()
            }
            CommentStatTracker.clearAll()
        }
    }

    /**
     * Compares the author of the current video with the author of the launch video, and requires
     * the "userMine" extra. After updateVideo loads another author's video, this returns false.
     */
    fun isOwnVideo(): Boolean {
        val video = intent.getParcelableExtra<Video>("myVideoCurrent")
        return intent.getBooleanExtra("userMine", false) && this.video?.authorInfo == video?.authorInfo
    }

    /**
     * Returns the value from the intent, from a restored state, or the one set by updateVideo.
     */
    override fun getSourcePage(): String {
        return sourcePage
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        playerController?.onConfigurationChanged(newConfig)
    }

    override fun onFinishing() {
        super.onFinishing()
        NetworkUtils.unregisterNetworkChangeListener(networkCallback)
        playerController?.release()
    }

    /**
     * The controller handles the back press first. The page's own back handling runs only when the
     * controller reports that it did not consume it.
     */
    override fun onBackPressed() {
        if (playerController?.onBackPressed() != true) {
            handleBackPress()
        }
    }

    /**
     * In landscape, immersive mode is applied again each time the window regains focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && ScreenUtils.isLandscape()) {
            findViewById<ViewGroup>(android.R.id.content)?.also { ImmersiveHelper.setImmersiveMode(it) }
        }
    }

    /**
     * The barrage input's visibility is restored before super.onStart and saved before
     * super.onStop.
     */
    override fun onStart() {
        barrageInputLayout?.restoreVisibility()
        super.onStart()
    }

    override fun onStop() {
        barrageInputLayout?.saveVisibility()
        super.onStop()
    }

    /**
     * Swaps in a new video without leaving the page. The pages are reloaded first, then the field,
     * the store, the stats, the player, the covers and the tab title are updated, and
     * "video_update" is posted last.
     */
    fun updateVideo(newVideo: Video) {
        for (index in 0 until pagerAdapter.count) {
            val fragment = pagerAdapter.findFragmentByPos(index)
            reloadFragment(fragment, newVideo)
        }
        video = newVideo
        VideoListStore.putVideo(getPageName(), video!!)

        // Cleared so that onVideoStart reports a view for the new video.
        statsReported = false
        playerStatsHelper.bindVideo(newVideo, currentWatchMode, ScreenUtils.isLandscape())
        playerController?.changeVideo(buildPlayerParams(newVideo))
        normalCoverView?.setVideo(newVideo)
        immersiveCoverView?.setVideo(newVideo)
        updateCommentTabTitle(video?.reviewCount ?: 0L)
        // From now on the page counts as its own source, which is the same value getPageName
        // returns.
        sourcePage = "视频播放页"
        LiveEventBus.get("video_update", Video::class.java).post(video)
    }

    /**
     * An empty or null id is ignored. Otherwise the position goes to the feed service, if one is
     * available.
     */
    private fun saveVideoPlayStatus(videoId: String?, playTime: Long) {
        if (videoId.isNullOrEmpty()) {
            return
        }
        val service = FeedServiceHolder.getFeedService()
        service?.saveVideoPlayStatus(videoId, playTime)
    }

    /**
     * CommentStatTracker is cleared on each call, so a loop over several pages clears it once per
     * page. Pages of any other type are left unchanged.
     */
    private fun reloadFragment(fragment: Fragment, video: Video) {
        CommentStatTracker.clearAll()
        when (fragment) {
            is VideoIntroFragment -> {
                fragment.reload(video)
            }
            is VideoCommentFragment -> {
                fragment.reload(video)
            }
            else -> {
            }
        }
    }

    /**
     * Only the intro and comment pages can scroll; any other fragment is ignored.
     */
    private fun scrollFragmentToTop(fragment: Fragment) {
        when (fragment) {
            is VideoIntroFragment -> {
                fragment.scrollToTop()
            }
            is VideoCommentFragment -> {
                fragment.scrollToTop()
            }
            else -> {
            }
        }
    }

    /**
     * Each operation is logged with the current video and source, using this page's name.
     */
    override fun trackVideoOperate(actionType: String, content: String?) {
        VideoTracker.trackVideoOperate(video, sourcePage, actionType, "视频播放页", content)
    }

    /**
     * Each id is looked up once and then cached. A null result is also stored, but because the
     * code checks for null, a missing view is looked up again on every call.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Created on first use by findCachedView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun getPageName(): String {
        return "视频播放页"
    }

    /**
     * Swipe-back is turned off for this page.
     */
    override fun supportsSwipeBack(): Boolean = false

    override fun isTransparent(): Boolean {
        return true
    }
}
