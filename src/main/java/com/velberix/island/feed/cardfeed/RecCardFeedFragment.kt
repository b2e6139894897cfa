/*
 * Shows recommended videos as a vertical stack of cards, each holding a horizontal row of videos,
 * and plays the video under focus. Once the view exists, the presenter loads data into
 * RecVerticalAdapter, and onLoadData mirrors the list and a position into RecommendRepository
 * through cacheVideoList, then restores that position with scrollToPosition. Each settled page or
 * horizontal swipe goes through onItemSelected to startPlay. startPlay sets mCurrentPosition,
 * mHorizontalPos and mCurrentVideo, and findItemView, the count updaters and the comment handlers
 * all read those three fields afterwards. loadReason picks where the list lands after a load and
 * then falls back to FEED_SCROLL, while canUpdatePosition blocks repository writes while a load is
 * in flight.
 */
package com.velberix.island.feed.cardfeed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.VideoGuideController
import com.velberix.island.feed.FeedPreferences
import com.velberix.island.feed.PlayerInfoMapper
import com.velberix.island.feed.R
import com.velberix.island.feed.VideoPreloader
import com.velberix.island.feed.stream.RecommendRepository
import com.velberix.island.feed.cardfeed.guide.LeftSwipeGuide
import com.velberix.island.feed.cardfeed.guide.UpSwipeGuide
import com.velberix.island.feed.component.favorite.view.FavoriteGroup
import com.velberix.island.feed.detail.setMobileNetTipEnabled
import com.velberix.island.feed.detail.PlayProgressTracker
import com.velberix.island.feed.detail.VideoFeedDetailActivity
import com.velberix.island.feed.export.VideoTracker
import com.velberix.island.feed.export.PlayStatusCache
import com.velberix.island.feed.export.SourcePageProvider
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.model.toVideoLoadingStatModel
import com.velberix.island.feed.playback.PlaybackReporter
import com.velberix.island.feed.view.CardPlayerViewController
import com.velberix.island.feed.view.FollowButton
import com.velberix.island.home.export.FocusState
import com.velberix.island.playerview.PlayerViewMode
import com.velberix.island.playerview.player.FeedCardPlayerView
import com.velberix.island.user.export.UserStat
import com.velberix.island.user.export.model.IslandInfo
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.export.router.UserService
import com.velberix.island.user.export.service.UserServiceHolder
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.services.AccountService
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.export.services.LoginPage
import com.galbelix.commonbase.base.BaseFragment2
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.statistics.AppStatsTracker
import com.galbelix.commonbase.util.BaseTypeUtils
import com.galbelix.commonbase.util.LaunchTimer
import com.galbelix.commonres.widget.CustomToast
import com.galbelix.commonres.widget.DrawSkipConstraintLayout
import com.galbelix.commonres.widget.indicator.ScrollingPagerIndicator
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerLayout
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract.LoadType
import com.galbelix.feedlist.toptoast.TopToast
import com.galbelix.feedlist.view.PageChangeListener
import com.galbelix.feedlist.view.SkidLayoutManager
import com.galbelix.feedlist.view.FeedViewCallback
import com.galbelix.player.PlayerFactory
import com.galbelix.player.PlayerControl
import com.galbelix.player.PlayerListenerAdapter
import com.galbelix.player.overlay.PlayerState
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.uber.autodispose.AutoDispose
import com.xiaomi.bn.utils.coreutils.ClickUtils
import com.xiaomi.bn.utils.coreutils.DisplayUtils
import com.xiaomi.bn.utils.coreutils.NetworkUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implements the CardFeedView callbacks the presenter drives (onLoadData, onLoadFailed,
 * onLoadIslandVideo, hasIslandData), while LiveEventBus observers registered in initEvent feed it
 * follow, like, comment, barrage and refresh events from other screens.
 */
class RecCardFeedFragment : BaseFragment2(), CardFeedView {

    private lateinit var recCardPresenter: CardFeedPresenter
    private var recSlideAdapter: RecVerticalAdapter? = null
    private var mPlayerViewController: CardPlayerViewController? = null
    /**
     * Index of the focused vertical card, and the setter clamps negatives to zero, so assigning -1
     * stores 0.
     */
    internal var mCurrentPosition = 0
        set(value) {
            field = if (value < 0) 0 else value
        }
    /**
     * Video resolved by startPlay from the adapter at (mCurrentPosition, mHorizontalPos), and the
     * event handlers compare incoming videos against it before touching the visible card.
     */
    internal var mCurrentVideo: Video? = null
    private var mCurrentPlayerView: FeedCardPlayerView? = null
    /**
     * While true, onItemSelected returns at once, so neither page settles nor horizontal swipes
     * start playback; the "page_cell_play" event sets and clears it.
     */
    private var mPlayPause: Boolean = false
    /**
     * Index inside the focused card's horizontal list; findItemView, findItemViewObject and
     * resetVideoEndPoint use it together with mCurrentPosition.
     */
    private var mHorizontalPos = 0
    /**
     * Keeps a second load-more from being issued while one is pending; onLoadData or onLoadFailed
     * with loadMore set clears it.
     */
    private var isLoadMore = false
    private var hasHorizontalScroll = false
    /**
     * Lets onResume tell a return from onPause apart from an already resumed state, so the refresh
     * in onResume only runs after a pause.
     */
    private var isResume = false
    private var container: DrawSkipConstraintLayout? = null
    private lateinit var layoutManager: SkidLayoutManager
    /**
     * Makes onPageSettled go on even when the settled index equals mCurrentPosition; goRefresh
     * sets it, because reloaded data may land on the same index with different videos.
     */
    private var isLinkPosition: Boolean = false
    private var accountService: AccountService? = AccountServiceLocator.getAccountService()
    private val userService: UserService? = UserServiceHolder.get()
    private var itemExposeHelper: CardItemExposeHelper? = null
    private var errorLayout: View? = null
    /**
     * When the account service hands false to this consumer, the adapter's follow states are
     * cleared and the current card shows its follow button again.
     */
    private val loginConsumer = Consumer<Boolean> {
        if (!it) {
            resetFollowStatus()
        }
    }
    private var islandId: String? = null
    /**
     * Reacts only when the network type differs from the last one seen; on the first callback
     * mNetworkInfo is null, so any non-null type counts as a change. Turning on mobile data while
     * connected enables the mobile-network tip.
     */
    private val networkChangedListener = NetworkUtils.OnNetworkChangedListener { info ->
        if (mNetworkInfo?.type != info?.type) {
            mNetworkInfo = info
            if (info != null && info.isConnected && NetworkUtils.isMobileData()) {
                setMobileNetTipEnabled(true)
            }
        }
    }
    /**
     * Last network info passed to networkChangedListener, kept only to compare types.
     */
    private var mNetworkInfo: NetworkInfo? = null
    /**
     * False while a reload or load-more is pending, so onPageSettled skips writing the list to
     * RecommendRepository. It is set back to true by onLoadData, scrollToPosition and onHiddenChanged.
     */
    private val canUpdatePosition: AtomicBoolean = AtomicBoolean(true)
    /**
     * Tells cacheVideoList which position to store and onLoadData whether to scroll; goRefresh,
     * onHiddenChanged and the first load set it, and the scroll callback after a reposition sets
     * it back to FEED_SCROLL.
     */
    @LoadReason
    private var loadReason: Int = LoadReason.FEED_SCROLL

    /**
     * Video ids already reported through AppStatsTracker.trackView, so each id is reported at most
     * once for this fragment instance, however often it restarts.
     */
    private var trackedPlayVideoList = ArrayList<String>()
    /**
     * Registered as a player listener in onCreateView, and startPlay hands it a loading model for
     * each video before play is called.
     */
    private var mVideoLoadingStat = PlaybackReporter()
    /**
     * True until the first onLoadData, which then takes the FIRST_LOCAL or FIRST_REMOTE path and
     * always repositions the list.
     */
    private var mIsFirstLoad = true
    private var playTrackController: PlayProgressTracker? = null
    /**
     * Player listener driving the newbie guides; startPlay binds it to the current author and
     * follow button, and followUser reads and resets its guideType.
     */
    private var mGuideFocusHelper = VideoGuideController()
    private var mIsInitFromModeSwitch = false

    /**
     * Created lazily on first use and reused afterwards; each one is cancelled before the other
     * starts, so the fades never overlap.
     */
    private var indicatorVisibleAnim: ObjectAnimator? = null
    private var indicatorGoneAnim: ObjectAnimator? = null

    /**
     * Shared player callbacks that save progress, report views, schedule preloading, auto-advance
     * and fall back when the video renderer fails.
     */
    private val simplePlayerListener = object : PlayerListenerAdapter() {
        override fun onStateChanged(state: PlayerState) {
            when (state) {
                // Saves progress only when the stop point lies strictly inside the video. For a
                // duration of 60000, a stop at 30000 is saved, while 0 or 60000 is not. With an
                // unknown duration (null, so 0) nothing is saved.
                PlayerState.STOP -> {
                    val curr = mPlayerViewController?.savedPosition ?: 0L
                    if (curr > 0 && curr < (mCurrentVideo?.duration ?: 0L)) {
                        savePlayStatus(mCurrentVideo?.videoId, curr)
                    }
                }
                // At the end the cached progress and the card's endpoint are cleared, so reopening
                // the video starts from zero.
                PlayerState.END -> {
                    resetVideoEndPoint()
                }
                else -> {
                }
            }
        }

        // Reports the view once per video id, then asks for the following videos to be preloaded
        // three seconds after playback starts.
        override fun onStart() {
            val video = mCurrentVideo ?: return
            val videoId = video.videoId ?: return
            if (!trackedPlayVideoList.contains(videoId)) {
                trackedPlayVideoList.add(videoId)
                AppStatsTracker.trackView(videoId, Consumer { })
            }
            schedulePreCacheVideo(3000L)
        }

        override fun onPlayingChanged(playWhenReady: Boolean) {
            playTrackController?.updateMode(PlayerViewMode.IMMERSIVE, false)
        }

        // Scrolls smoothly to the next card when playback finishes, unless the current card is the
        // last one.
        override fun onComplete() {
            if (!isLastPosition()) {
                this@RecCardFeedFragment.view?.findViewById<RecyclerView>(R.id.rv_card_layout)
                    ?.smoothScrollToPosition(mCurrentPosition + 1)
            }
        }

        // Only an ExoPlaybackException from the renderer named MediaCodecVideoRenderer at index 0
        // switches PlayerFactory off and refreshes playback. Once switched off, startPlay also
        // stops pre-initialising the next video.
        override fun onError(e: Throwable) {
            if (e is ExoPlaybackException && e.rendererName == "MediaCodecVideoRenderer" && e.rendererIndex == 0) {
                PlayerFactory.isEnabled = false
                mPlayerViewController?.refreshPlayback()
            }
        }
    }

    /**
     * Lets the "card_init_complete" event start the first playback only once per data set;
     * onLoadData sets it back to true whenever non-empty data arrives.
     */
    private var isFirstPlay = true

    /**
     * 延时预缓存视频
     */
    private fun schedulePreCacheVideo(time: Long) {
        // Runs in lifecycleScope, so a pending delay is cancelled with the fragment's lifecycle.
        // mCurrentPosition is read after the delay, so preloading starts from whatever card
        // follows the focus at that moment, not at scheduling time.
        lifecycleScope.launch {
            delay(time)
            recSlideAdapter?.apply {
                VideoPreloader.preloadVideos(getVideos(), mCurrentPosition + 1)
            }
        }
    }

    /**
     * 保存视频播放进度
     */
    private fun savePlayStatus(videoId: String?, position: Long) {
        // Null or empty ids are ignored, so nothing is written under an empty key.
        if (videoId == null || videoId.isEmpty()) return
        PlayStatusCache.savePlayStatus(videoId, position)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The controller and progress tracker belong to the fragment rather than its view, and the
        // tracker is registered here before the listeners added in onCreateView.
        mPlayerViewController = CardPlayerViewController(requireContext(), lifecycle)
        playTrackController = PlayProgressTracker(
            null,
            activity as? SourcePageProvider
        )
        mPlayerViewController?.addListener(playTrackController!!)
        initData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // These listeners receive every playback event from the controller: progress saving and
        // auto-advance, load timing, and the guide helper.
        mPlayerViewController?.addListener(simplePlayerListener)
        //注册mVideoLoadingStat
        mPlayerViewController?.addListener(mVideoLoadingStat)
        //注册新手引导监听
        mPlayerViewController?.addListener(mGuideFocusHelper)
        mGuideFocusHelper.setPageName(getFragmentTitle())
        //注册网络切换监听
        NetworkUtils.registerNetworkChangedListener(networkChangedListener)
        return inflater.inflate(R.layout.layout_feed_card_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All of the setup below needs the view, and it must run in this order: presenter, layout
        // manager, adapter, presenter.onStart, and only then the first load.
        itemExposeHelper = CardItemExposeHelper()
        accountService?.registerLoginConsumer(loginConsumer)
        container = view.findViewById(R.id.cl_container)
        // The presenter has to exist before the adapter, which receives it, and before loadData;
        // recCardPresenter is lateinit, so any earlier access would throw.
        recCardPresenter = createPresenter()
        layoutManager = SkidLayoutManager(
            2,
            0.96f,
            DisplayUtils.dp2px(6f)
        )
        view.findViewById<RecyclerView>(R.id.rv_card_layout).layoutManager =
            layoutManager
        recSlideAdapter = RecVerticalAdapter(requireContext(), recCardPresenter)
        // The change animations are switched off right after, so notifyItemChanged from
        // cacheVideoList rebinds a card without the default cross-fade.
        view.findViewById<RecyclerView>(R.id.rv_card_layout).adapter = recSlideAdapter
        (view.findViewById<RecyclerView>(R.id.rv_card_layout).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations =
            false
        // onStart in createPresenter registers the view-object factory and click handlers, and it
        // must run before loadData builds any item.
        recCardPresenter.onStart()
        startAnim()
        // A "deeplink" ref loads both local and remote data (TYPE_BOTH); any other or missing ref
        // starts from local data alone.
        val ref = arguments?.getString("ref")
        recCardPresenter.loadData(
            false,
            if (ref == "deeplink") LoadType.TYPE_BOTH else LoadType.TYPE_LOCAL
        )
        layoutManager.setScrollListener(object : FeedViewCallback { })
        layoutManager.setSelectionListener(object : PageChangeListener {
            override fun onFirstChildAttached() {
            }

            override fun onPageDetached(isNext: Boolean, position: Int) {
            }

            // Fires when a vertical swipe settles on a card, and it selects that card, updates
            // guides and repository state, and may trigger load-more.
            override fun onPageSettled(position: Int, isBottom: Boolean) {
                // Repeated settles on the same card are ignored unless goRefresh asked for a
                // forced reselection.
                if (position == mCurrentPosition && !isLinkPosition) {
                    return
                }
                isLinkPosition = false
                // Runs before onItemSelected changes mCurrentPosition, so it clears the progress
                // of the card being left, not the new one.
                resetVideoEndPoint()
                updateIslandText()
                val currentPos = recSlideAdapter?.getMappedPosition(position) ?: 0
                // The direction label comes from comparing with mCurrentPosition before startPlay
                // overwrites it: moving from 3 to 4 gives the first label, from 4 to 3 the second.
                onItemSelected(
                    position, currentPos, if (position > mCurrentPosition) "上滑" else "下滑"
                )
                invokeFingerLeftGuide()
                recSlideAdapter?.apply {
                    setCardSelection(Pair(position, getVideoAt(position, currentPos)))
                }
                // 接近列表底部时加载更多
                if (!isLoadMore && (recSlideAdapter?.itemCount
                        ?: 0) - position < 5
                ) {
                    // Load-more starts when fewer than five cards remain below the settled one:
                    // with 20 items, settling on 16 leaves 4 and triggers it, while 15 leaves 5
                    // and does not. Clearing canUpdatePosition first skips the repository write
                    // below until onLoadData finishes.
                    canUpdatePosition.getAndSet(false)
                    recCardPresenter.loadData(true, LoadType.TYPE_REMOTE)
                    isLoadMore = true
                }
                if (canUpdatePosition.get()) {
                    cacheVideoList(LoadReason.FEED_SCROLL)
                }
            }
        })
        // Dragging starts preloading at once and fades the page indicator out, and going idle
        // brings it back for the current card.
        view.findViewById<RecyclerView>(R.id.rv_card_layout)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        schedulePreCacheVideo(0L)
                        indicatorVisibleAnim?.cancel()
                        if (indicatorGoneAnim == null) {
                            // The non-null assertion needs bottom_indicator in the layout, and the
                            // animator keeps that indicator view for as long as the fragment holds
                            // it.
                            indicatorGoneAnim = ObjectAnimator.ofFloat(
                                this@RecCardFeedFragment.view?.findViewById<ScrollingPagerIndicator>(R.id.bottom_indicator)!!,
                                "alpha", 1f, 0f
                            ).apply {
                                duration = 200
                                addListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        super.onAnimationEnd(animation)
                                        this@RecCardFeedFragment.view?.findViewById<ScrollingPagerIndicator>(R.id.bottom_indicator)
                                            ?.visibility = View.GONE
                                    }

                                    // A cancel also hides the indicator. resetIndicator cancels
                                    // this animator first, so a fade interrupted mid-way leaves
                                    // the indicator GONE, and the early-return check there then
                                    // lets it be shown again.
                                    override fun onAnimationCancel(animation: Animator) {
                                        super.onAnimationCancel(animation)
                                        this@RecCardFeedFragment.view?.findViewById<ScrollingPagerIndicator>(R.id.bottom_indicator)
                                            ?.visibility = View.GONE
                                    }
                                })
                            }
                        }
                        indicatorGoneAnim?.start()
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        resetIndicator(mCurrentPosition)
                    }
                }
            })
        initEvent()
    }

    private fun invokeFingerLeftGuide() {
        // The left-swipe guide shows only after the slide-up guide, only once, and only for
        // islands whose level is 2.
        if (FeedPreferences.isFingerUpPlayed() && !FeedPreferences.isFingerLeftPlayed()) {
            // Runs after onItemSelected in onPageSettled, so mCurrentVideo is already the card
            // just settled on.
            mCurrentVideo?.islandInfo?.takeIf {
                it.level == 2
            }?.let {
                LeftSwipeGuide(context, view?.findViewById<ConstraintLayout>(R.id.playGuide)).show()
            }
        }
    }

    private fun startAnim() {
        // Called from onViewCreated, where the view is already attached to the fragment, so the
        // loading overlay appears before the first load; onLoadData and an initial onLoadFailed
        // hide it.
        view?.findViewById<FrameLayout>(R.id.fl_loading)?.visibility = View.VISIBLE
        val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim)
        view?.findViewById<ImageView>(R.id.iv_loading)?.animation = animation
    }

    private fun stopAnim() {
        view?.findViewById<FrameLayout>(R.id.fl_loading)?.visibility = View.GONE
    }

    private fun initData() {
        // A missing argument Bundle or key leaves the flag false.
        mIsInitFromModeSwitch = arguments?.getBoolean("is_mode_switch") ?: false
    }


    override fun onPause() {
        super.onPause()
        isResume = false
        mPlayerViewController?.onPause()
    }

    /**
     * Refreshes only when focus is enabled, the fragment is coming back from a paused state and a
     * main recommendation id is stored. goRefresh still does nothing unless the fragment is
     * visible.
     */
    override fun onResume() {
        super.onResume()
        if (FocusState.getFocusEnabled()) {
            if (!isResume && !TextUtils.isEmpty(AppPrefs.getMainRecVideoId())) {
                goRefresh()
            }
            mPlayerViewController?.onResume()
        }
        isResume = true
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Layout and drawing are re-enabled whenever the fragment becomes visible, undoing
        // onSupportInvisible.
        layoutManager.setLayoutSuspended(false)
        container?.setDisableDraw(false)
        //开始新手引导逻辑
        mGuideFocusHelper.registerLikeObserver()
    }

    /**
     * Layout is suspended only while focus is disabled, and drawing is turned off 800 ms later,
     * and only if the fragment is still invisible and focus still disabled, so a brief hide does
     * not blank the list.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        if (!FocusState.getFocusEnabled()) {
            layoutManager.setLayoutSuspended(true)
        }
        mGuideFocusHelper.unregisterLikeObserver()
        container?.postDelayed({
            if (!isSupportVisible() && !FocusState.getFocusEnabled()) {
                container?.setDisableDraw(true)
            }
        }, 800)
    }

    private fun updateIslandText() {
        // Posts the island only when its tagId differs from the last one posted. If the first
        // island has a null tagId it matches the initial null islandId, so nothing is posted.
        val islandInfo = recSlideAdapter?.getVideoAt(mCurrentPosition, mHorizontalPos)?.islandInfo ?: return
        if (islandId != islandInfo.tagId) {
            islandId = islandInfo.tagId
            LiveEventBus.get("update_island_name", IslandInfo::class.java)
                .post(islandInfo)
        }
    }

    /**
     * Reloads remote data from the top. ENTRANCE_REFRESH makes cacheVideoList return 0 and
     * onLoadData scroll there, and isLinkPosition forces the settle on index 0 to start playback
     * even if the focus was already 0.
     */
    private fun goRefresh() {
        if (!isSupportVisible()) {
            return
        }
        isLinkPosition = true
        mPlayerViewController?.stopPlayback()
        canUpdatePosition.getAndSet(false)
        loadReason = LoadReason.ENTRANCE_REFRESH
        recCardPresenter.loadData(false, LoadType.TYPE_REMOTE)
        LiveEventBus.get("island_data_changed", Boolean::class.java).post(true)
    }

    private fun initEvent() {
        // Every observer is bound to viewLifecycleOwner, so it stops receiving events when the
        // view is destroyed and is registered again with a new view.
        LiveEventBus.get<Any>("home_bottom_refresh").observe(viewLifecycleOwner, {
            goRefresh()
        })
        // The Pair carries the card index first and the horizontal index second. A swipe marks the
        // left-swipe guide as played and reselects only when the horizontal index really changed,
        // labelling the direction by comparing with mHorizontalPos.
        LiveEventBus.get("card_horizontal_start_play", Pair::class.java).observe(viewLifecycleOwner, {
            hasHorizontalScroll = true
            resetVideoEndPoint()
            FeedPreferences.markFingerLeftPlayed()
            val toPosition: Int = it.second as Int
            if (toPosition != mHorizontalPos) {
                onItemSelected(
                    it.first as Int,
                    toPosition,
                    if (toPosition > mHorizontalPos) "左划" else "右划",
                )
            }
        })
        LiveEventBus.get("card_init_complete", Int::class.java).observe(viewLifecycleOwner, {
            // Only an initial event for card 0 starts playback, and only once until new data
            // resets isFirstPlay.
            if (it != null && it == 0 && isFirstPlay) {
                resetIndicator(0, false)
                onItemSelected(it, 0, "首屏")
                isFirstPlay = false
            }
        })
        LiveEventBus.get("activity_result", Pair::class.java)
            .observe(viewLifecycleOwner, {
                // Once the up-swipe guide has played it is never shown here again, and it needs at
                // least one card.
                if (FeedPreferences.isFingerUpPlayed()) {
                    return@observe
                }
                val cardCount = recSlideAdapter?.itemCount ?: 0
                if (cardCount > 0) {
                    UpSwipeGuide(context, view?.findViewById<ConstraintLayout>(R.id.playGuide)).show()
                }
            })
        // The key carries a Video or a UserInfo.
        LiveEventBus.get("follow_userInfo", Any::class.java)
            .observe(viewLifecycleOwner, {
                // A Video is first reduced to its author; anything that is neither type becomes
                // null, which updateFollowStatus ignores.
                updateFollowStatus((it as? Video)?.authorInfo ?: it as? UserInfo)
            })
        LiveEventBus.get("like_video", Video::class.java)
            .observe(viewLifecycleOwner, {
                updateLikeCount(it)
            })
        LiveEventBus.get("goto_comment_tab", String::class.java)
            .observe(viewLifecycleOwner, {
                if (it == getFragmentTitle()) {
                    openComment()
                }
            })
        LiveEventBus.get("video_comment_result", Video::class.java)
            .observe(viewLifecycleOwner, {
                // The empty source means show_comment is not posted again; only the count and
                // auto-next are updated.
                notifyCommentResult(it, "")
            })
        LiveEventBus.get("video_comment_delete", Video::class.java)
            .observe(viewLifecycleOwner, { deleted ->
                if (deleted == mCurrentVideo) {
                    mCurrentVideo?.let {
                        it.reviewCount = deleted.reviewCount
                        notifyVideoCommentCountChanged(deleted.reviewCount)
                    }
                }
            })
        LiveEventBus.get<Any>("comment_list_hide")
            .observe(viewLifecycleOwner, {
                // When the comment list closes, automatic advance is allowed again unless the
                // current card is the last.
                mCurrentPlayerView?.setStopAutoNext(isLastPosition())
            })
        LiveEventBus.get("video_data_changed", Boolean::class.java)
            .observe(viewLifecycleOwner, {
                // onHiddenChanged reads this when the fragment is shown again and decides between
                // a plain restore and a reload.
                mVideoDataChanged = it
            })
        LiveEventBus.get("page_cell_play", Boolean::class.java)
            .observe(viewLifecycleOwner, {
                // True stops playback and blocks selection through mPlayPause; false lifts the
                // block and restarts from card 0 with the first-screen label.
                if (it) {
                    mPlayerViewController?.stopPlayback()
                    mPlayPause = true
                } else {
                    mPlayPause = false
                    resetIndicator(0, false)
                    onItemSelected(0, 0, "首屏")
                }
            })
        LiveEventBus.get("barrage_data_result", Video::class.java)
            .observe(viewLifecycleOwner, {
                if (it != null) {
                    // Each matching result adds exactly one to the current video's barrage count
                    // before the player info is rebound.
                    if (mCurrentVideo?.videoId == it.videoId) {
                        mCurrentVideo!!.danMuCnt = mCurrentVideo!!.danMuCnt + 1
                        updateViewCount(mCurrentVideo)
                    }
                }
            })
        LiveEventBus.get("player_follow_user_update_result", UserInfo::class.java)
            .observe(viewLifecycleOwner, {
                // followUser posts this same key after updating the adapter itself, so while
                // visible the event is ignored and only updates that arrive while hidden are
                // applied.
                if (!isSupportVisible()) {
                    updateFollowStatus(it)
                }
            })
    }

    private fun resetFollowStatus() {
        // Clears every cached follow state in the adapter, but only the currently visible card's
        // views are switched back.
        recSlideAdapter?.clearFollowState()
        findItemView()?.let {
            it.findViewById<View>(R.id.follow_btn)?.visibility = View.VISIBLE
            it.findViewById<TextView>(R.id.tv_attention_tag)?.visibility = View.GONE
        }
    }

    /**
     * Updates the adapter first, then replaces the current video's author when the user ids match,
     * then shows or hides the follow button and tag on the visible card according to followedBy.
     */
    private fun updateFollowStatus(info: UserInfo?) {
        info ?: return
        recSlideAdapter?.updateUserInfo(info)

        if (info.userId?.equals(mCurrentVideo?.authorInfo?.userId) == true) {
            mCurrentVideo?.authorInfo = info
        }
        findItemView()?.let {
            it.findViewById<FollowButton>(R.id.follow_btn)?.setContentVisible(info.followedBy)
            if (info.followedBy) {
                it.findViewById<TextView>(R.id.tv_attention_tag)?.visibility = View.VISIBLE
            } else {
                it.findViewById<TextView>(R.id.tv_attention_tag)?.visibility = View.GONE
            }
        }
    }

    /**
     * Applies only to the current video, copying its like count and flag and rebinding the
     * favorite group from the incoming video.
     */
    private fun updateLikeCount(video: Video?) {
        video ?: return
        if (video.videoId == mCurrentVideo?.videoId) {
            mCurrentVideo?.supportCount = video.supportCount
            mCurrentVideo?.isLike = video.isLike
            findItemView()?.let {
                it.findViewById<FavoriteGroup>(R.id.favorite_group_feed_card).bindVideo(video)
            }
        }
    }

    /**
     * Rebinds the player info on the visible card, and only when the given video is the current
     * one.
     */
    private fun updateViewCount(video: Video?) {
        video ?: return
        if (video.videoId == mCurrentVideo?.videoId) {
            findItemView()?.let {
                it.findViewById<FeedCardPlayerView>(R.id.feedPlayerView).setPlayInfo(video)
            }
        }
    }

    /**
     * Playback starts before the island text and exposure are updated, because both read positions
     * that startPlay sets. After a return to the list, the next exposure is reported once with the
     * list-return label instead of the given one.
     */
    private fun onItemSelected(pos: Int, horiPos: Int = 0, src: String) {
        if (mPlayPause) {
            return
        }
        startPlay(pos, horiPos)
        updateIslandText()
        //上下滑曝光
        var finalSrc = src
        if (isListBack) {
            isListBack = false
            finalSrc = "列表返回"
        }
        val video = recSlideAdapter?.getVideoAt(pos, horiPos) ?: return
        itemExposeHelper?.reportExpose(video, finalSrc)

    }

    /**
     * Without isClick, the indicator is left alone while it is still shown for the same card;
     * scrollToPosition passes true to force a rebuild. The indicator is reattached to the
     * horizontal list of the card at pos, starting at the adapter's mapped index, and faded in.
     */
    private fun resetIndicator(pos: Int, isClick: Boolean = false) {
        indicatorGoneAnim?.cancel()
        if (!isClick && (view?.findViewById<ScrollingPagerIndicator>(R.id.bottom_indicator)
                ?.visibility != View.GONE && pos == mCurrentPosition)
        ) {
            return
        }
        val itemView = view?.findViewById<RecyclerView>(R.id.rv_card_layout)
            ?.layoutManager
            ?.findViewByPosition(pos)
        val card = itemView?.findViewById<CommonRecyclerLayout>(R.id.vp_card_horizontal_cell)
        if (card != null) {
            card.let {
                view?.findViewById<ScrollingPagerIndicator>(R.id.bottom_indicator)?.detach()
                view?.findViewById<ScrollingPagerIndicator>(R.id.bottom_indicator)?.attachToRecyclerView(
                    (it.commonRecyclerView),
                    recSlideAdapter?.getMappedPosition(pos) ?: 0,
                )
                view?.findViewById<ScrollingPagerIndicator>(R.id.bottom_indicator)?.visibility =
                    View.VISIBLE
                if (indicatorVisibleAnim == null) {
                    indicatorVisibleAnim = ObjectAnimator.ofFloat(
                        view?.findViewById<ScrollingPagerIndicator>(R.id.bottom_indicator)!!,
                        "alpha", 0f, 1f
                    ).apply {
                        duration = 200
                    }
                }
                indicatorVisibleAnim?.start()
            }
        }
    }

    /**
     * Playback of the previous video stops first, then both positions are stored before
     * findItemView reads them. This means the positions change even when a later check returns
     * early, for example when position is not below the item count.
     */
    private fun startPlay(position: Int, mHorizontal: Int) {
        view?.findViewById<RecyclerView>(R.id.rv_card_layout) ?: return
        if (position < 0) return
        mPlayerViewController?.stopPlayback()
        this.mCurrentPosition = position
        this.mHorizontalPos = mHorizontal
        val item = findItemView() ?: return
        val count = recSlideAdapter?.itemCount
        if (position >= count ?: 0) return
        mCurrentVideo = recSlideAdapter?.getVideoAt(position, mHorizontal)
        // A positive "playPosition" argument is cleared on the first play, so it can only ever
        // apply to the first video started.
        if ((arguments?.getLong("playPosition") ?: 0L) > 0) {
            arguments?.putLong("playPosition", 0)
        }
        val playerView = item.findViewById<View>(R.id.feedPlayerView) as? PlayerControl ?: return
        mCurrentPlayerView = playerView.getPlayerView() as? FeedCardPlayerView
        val playInfo = PlayerInfoMapper.buildPlayerInfo(mCurrentVideo ?: return)
        //更新mVideoLoadingStat
        mVideoLoadingStat.trackVideo(
            playInfo.toVideoLoadingStatModel().apply {
                source = getTagName() ?: ""
                page = getFragmentTitle()
            })
        mPlayerViewController?.play(playInfo, playerView)
        playTrackController?.let {
            it.setPlayer(playerView)
            it.bindVideo(
                mCurrentVideo,
                PlayerViewMode.IMMERSIVE,
                false,
                "卡片页"
            )
        }
        // Safe to assert non-null here because the play-info line above already returned when
        // mCurrentVideo was null.
        VideoTracker.trackVideoPlay(mCurrentVideo!!.getTrackProperty("video_play"), getFragmentTitle(), "视频播放页")
        // The factory's second player, which preloads, can be switched off by onError above.
        if (PlayerFactory.isEnabled) {
            preInitNextVideo(position, mHorizontal)
        }
        // The follow button is passed to the guide only when the author is not yet followed;
        // otherwise the guide gets null for it.
        mGuideFocusHelper.bindGuide(
            mCurrentVideo?.authorInfo
                ?.takeIf { !it.followedBy }
                ?.let { item.findViewById<View>(R.id.follow_btn) },
            mCurrentVideo?.authorInfo, findItemViewObject()
        )
    }

    /**
     * Binds the video at the next vertical card, at that card's mapped horizontal index, so the
     * controller can prepare it. Nothing happens when there is no next card.
     */
    private fun preInitNextVideo(position: Int, horizontalPosition: Int) {
        lifecycleScope.launch {
            val positionVideo =
                recSlideAdapter?.getVideoAt(position + 1, recSlideAdapter?.getMappedPosition(position + 1) ?: 0)
                    ?: return@launch
            mPlayerViewController?.bindVideo(PlayerInfoMapper.buildPlayerInfo(positionVideo))
        }
    }

    /**
     * An anonymous presenter that registers the video view object and four click actions before
     * the base onStart runs, so every item built afterwards has its handlers.
     */
    private fun createPresenter(): CardFeedPresenter =
        object :
            CardFeedPresenter(
                CardFeedRepository(),
                this
            ) {
            override fun onStart() {
                this.registerViewObject(
                    Video::class.java,
                    ItemListener<Video> { data, context, actionDelegateFactory, viewObjectFactory ->
                        CardItemVideoViewObject(context, data, actionDelegateFactory, viewObjectFactory)
                    }
                )
                this.registerItemType(
                    R.id.vo_action_feed_card_attention_click,
                    Video::class.java,
                    object : ActionHandler<Video> {
                        override fun handle(context: Context, position: Int, data: Video, viewObject: ViewObject<*>) {
                            attentionUser(context, position, data, viewObject)
                        }
                    })
                this.registerItemType(
                    R.id.vo_action_feed_card_user_click,
                    Video::class.java,
                    object : ActionHandler<Video> {
                        override fun handle(context: Context, position: Int, data: Video, viewObject: ViewObject<*>) {
                            openUser(context, position, data, viewObject)
                        }
                    })
                this.registerItemType(R.id.vo_action_feed_card_island_click,
                    Video::class.java,
                    object : ActionHandler<Video> {
                        override fun handle(context: Context, position: Int, data: Video, viewObject: ViewObject<*>) {
                            openIsland(context, position, data, viewObject)
                        }
                    })
                this.registerItemType(R.id.vo_action_feed_card_item_click,
                    Video::class.java,
                    object : ActionHandler<Video> {
                        override fun handle(context: Context, position: Int, data: Video?, viewObject: ViewObject<*>) {
                            openVideoDetail(context, position, data, viewObject)
                        }
                    })
                super.onStart()
            }
        }


    /**
     * An empty result leaves the adapter and isFirstPlay untouched but still runs the positioning
     * steps. A load-more clears isLoadMore, while a full load posts "home_data_loaded".
     */
    override fun onLoadData(loadMore: Boolean, data: List<Video>, loadType: LoadType) {
        //结束loading
        stopAnim()
        hideErrorLayout()
        if (data.isNotEmpty()) {
            recSlideAdapter?.updateVideos(loadMore, data)
            isFirstPlay = true
        }
        if (loadMore) {
            isLoadMore = false
        } else {
            LiveEventBus.get<String>("home_data_loaded").post("")
        }
        // Only the first load picks a reason from the load type; later loads keep whatever
        // goRefresh or onHiddenChanged set.
        if (mIsFirstLoad) {
            loadReason = if (loadType == LoadType.TYPE_LOCAL) {
                LoadReason.FIRST_LOCAL
            } else {
                LoadReason.FIRST_REMOTE
            }
        }
        // The list is always written to the repository here. For a first local load the stored
        // index comes back, e.g. 7, and the list is scrolled to card 7; for a first remote load or
        // a refresh it is 0.
        val currentPosition = cacheVideoList(loadReason)
        // Only refreshes and the first load reposition the list, and scrollToPosition re-enables
        // canUpdatePosition afterwards. Any other load, such as load-more, re-enables it directly.
        if (loadReason == LoadReason.ENTRANCE_REFRESH || loadReason == LoadReason.CARD_AUTO_REFRESH || mIsFirstLoad) {
            scrollToPosition(currentPosition) {
                // After a return from a detail page, the view count and horizontal reset wait 200
                // ms and loadReason is reset inside that delay, so it still reads
                // CARD_AUTO_REFRESH there.
                if (backFromDetail) {
                    backFromDetail = false
                    view?.findViewById<RecyclerView>(R.id.rv_card_layout)
                        ?.postDelayed({
                            updateViewCount(
                                recSlideAdapter?.getVideoAt(
                                    currentPosition,
                                    0
                                )
                            )
                            if (loadReason == LoadReason.CARD_AUTO_REFRESH) {
                                resetHorizontalVideoPosition()
                            }
                            this@RecCardFeedFragment.loadReason = LoadReason.FEED_SCROLL
                        }, 200)
                } else {
                    if (loadReason == LoadReason.CARD_AUTO_REFRESH) {
                        resetHorizontalVideoPosition()
                    }
                    this@RecCardFeedFragment.loadReason = LoadReason.FEED_SCROLL
                }
            }
            mIsFirstLoad = false
        } else {
            canUpdatePosition.getAndSet(true)
        }
        // The up-swipe guide is attempted after every load until it has played, and only when the
        // protocol-dialog preference returns true.
        if (!FeedPreferences.isFingerUpPlayed() && AppPrefs.isShowProtocolDialog()) {
            UpSwipeGuide(context, view?.findViewById<ConstraintLayout>(R.id.playGuide)).show()
        }
    }

    /**
     * A failed first load hides the spinner, announces the load as done, toasts and shows the
     * error layout, while a failed load-more only clears isLoadMore so a later settle can try
     * again.
     */
    override fun onLoadFailed(loadMore: Boolean) {
        if (!loadMore) {
            stopAnim()
            LiveEventBus.get<String>("home_data_loaded").post("")
            TopToast.makeText(
                container,
                getString(R.string.toast_net_error), 2000
            ).show()
            showErrorLayout()
        } else {
            isLoadMore = false
        }
    }

    private fun showErrorLayout() {
        // The ViewStub is inflated only once and the result kept; its retry button hides the
        // layout and runs goRefresh.
        if (errorLayout == null) {
            errorLayout = requireView().findViewById<ViewStub>(R.id.error_view_stub)?.inflate()
            errorLayout?.let {
                it.findViewById<TextView>(R.id.tv_refresh_btn)?.setOnClickListener {
                    hideErrorLayout()
                    goRefresh()
                }
            }
        }
        errorLayout?.visibility = View.VISIBLE
        errorLayout?.findViewById<TextView>(R.id.tv_error_tips)?.text =
            getString(R.string.network_error_tips)
    }

    private fun hideErrorLayout() {
        errorLayout?.visibility = View.GONE
    }

    /**
     * An empty result is dropped. Otherwise the adapter is updated, and each vertical card of that
     * island whose holder is currently bound gets freshly built view objects.
     */
    override fun onLoadIslandVideo(loadMore: Boolean, islandId: String, videoList: List<Video>) {
        if (videoList.isEmpty())
            return
        recSlideAdapter?.updateIslandVideos(loadMore, islandId, videoList)
        recSlideAdapter?.getVideos()?.forEachIndexed { index: Int, videoInfoItemData: Video? ->
            if (islandId == (videoInfoItemData?.islandInfo?.tagId)) {
                val viewHolder =
                    requireView().findViewById<RecyclerView>(R.id.rv_card_layout)
                        .findViewHolderForAdapterPosition(index)
                if (viewHolder != null && viewHolder is RecVerticalAdapter.ViewHolder) {
                    viewHolder.commonRecyclerLayout.adapter.setViewObjects(
                        recCardPresenter.createViewObjects(requireContext(), videoList)
                    )
                }
            }
        }
    }

    /**
     * Answers false while the adapter is not created yet.
     */
    override fun hasIslandData(islandId: String): Boolean {
        return recSlideAdapter?.hasIslandVideos(islandId) ?: false
    }

    override fun onDestroyView() {
        // Releases the controller, login consumer, presenter and network listener registered in
        // onCreate, onCreateView and onViewCreated.
        super.onDestroyView()
        mPlayerViewController?.destroy()
        accountService?.unregisterLoginConsumer(loginConsumer)
        recCardPresenter.release()
        NetworkUtils.unregisterNetworkChangedListener(networkChangedListener)
    }

    private fun openVideoDetail(
        context: Context,
        position: Int,
        video: Video?,
        viewObject: ViewObject<*>
    ) {
        // Fast repeat clicks, a null video or a video without a url open nothing.
        if (ClickUtils.isFastClick()) return
        val peekVideo = video ?: return
        if (peekVideo.videoUrl == null) return
        val intent = Intent(context, VideoFeedDetailActivity::class.java)
        intent.putExtra("source_page", getFragmentTitle())
        intent.putExtra("data_type", 0)
        // When the clicked video is the one under focus, the controller's live position is handed
        // over and autoplay is requested; otherwise the cached progress is used if positive.
        if (mCurrentPosition >= 0 &&
            (recSlideAdapter?.itemCount
                ?: 0) > mCurrentPosition &&
            recSlideAdapter?.getVideoAt(mCurrentPosition, mHorizontalPos)?.videoId == peekVideo.videoId
        ) {
            mPlayerViewController?.let {
                peekVideo.endpoint = it.savedPosition
            }
            intent.putExtra("isAutoPlay", true)
        } else {
            // 从存储中获取上次进度
            val curr =
                peekVideo.videoId?.let { PlayStatusCache.getPlayStatus(it) } ?: 0L
            if (curr > 0) {
                peekVideo.endpoint = curr
            }
        }
        intent.putExtra("myVideoCurrent", peekVideo as Parcelable)
        val itemView = findItemView()
        // The card player pauses before the transition starts, and the shared-element transition
        // uses the visible card's player view.
        mPlayerViewController?.onPause()
        val playerView = itemView?.findViewById<FeedCardPlayerView>(R.id.feedPlayerView)

        val option = ActivityOptionsCompat.makeSceneTransitionAnimation(
            (activity as Activity),
            playerView!!,
            getString(R.string.transition_video_detail)
        )
        context.startActivity(intent, option.toBundle())
        activity?.overridePendingTransition(0, 0)
        LaunchTimer.start()
        VideoTracker.trackVideoClick(peekVideo, getFragmentTitle())
        // backFromDetail makes the next reposition in onLoadData or onHiddenChanged refresh the
        // view count after a 200 ms delay.
        peekVideo.isSelected = true
        updateViewCount(peekVideo)
        backFromDetail = true
    }


    private fun openUser(
        context: Context,
        position: Int,
        info: Video,
        viewObject: ViewObject<*>
    ) {
        // Navigation happens only when the author has a userId, and the author object is passed
        // along with it.
        if (ClickUtils.isFastClick()) return
        info.authorInfo?.userId?.apply {
            DefaultUriRequest(context, "/user")
                .putExtra("userId", this)
                .putExtra("userInfo", info.authorInfo as Parcelable?)
                .start()
        }
    }

    private fun openIsland(
        context: Context,
        position: Int,
        data: Video,
        viewObject: ViewObject<*>
    ) {
        // Fast repeat clicks are ignored, and videos without island info open nothing.
        if (ClickUtils.isFastClick()) return
        data.islandInfo?.let {
            DefaultUriRequest(requireContext(), "/island_detail")
                .putExtra("island_info", it as Parcelable)
                .putExtra("source_page", getFragmentTitle())
                .start()
        }
    }

    private fun attentionUser(
        context: Context,
        position: Int,
        video: Video,
        viewObject: ViewObject<*>
    ) {
        // Needs a user service and an author. A logged-in user follows at once; otherwise a login
        // page is requested and the follow runs only when that login reports success.
        if (ClickUtils.isFastClick()) {
            return
        }
        if (userService == null || video.authorInfo == null) {
            return
        }
        if (AccountServiceLocator.getAccountService()?.isLogin() == true) {
            followUser(video.authorInfo!!, viewObject, false)
        } else {
            AccountServiceLocator.getAccountService()?.apply {
                checkLogin(requireContext(),
                    LoginConfig().apply {
                        loginShowType = LoginPage.LOGIN_PAGE
                        dialogTitle = getString(R.string.login_hint) + getString(R.string.follow_user)
                        loginSource = "2"
                    }, Consumer<Boolean> {
                        if (it) {
                            followUser(video.authorInfo!!, viewObject, true)
                        }
                    })
            }
        }
    }

    private fun followUser(user: UserInfo, viewObject: ViewObject<*>, fromDoubleTap: Boolean) {
        // Toggles the author's current state: an unfollowed author is followed, a followed one
        // unfollowed.
        val toFollow = !user.followedBy
        userService!!.followUser(toFollow, BaseTypeUtils.ensureStringValidate(user.userId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<ModelBase<JsonObject>>(lifecycleProvider))
            .subscribe(Consumer<ModelBase<JsonObject>> { response ->
                if (response.status == 200 && response.data.get("success").asBoolean) {
                    user.followedBy = toFollow
                    val holder =
                        view?.findViewById<RecyclerView>(R.id.rv_card_layout)
                            ?.findViewHolderForAdapterPosition(layoutManager.getFocusedIndex())
                    if (holder is RecVerticalAdapter.ViewHolder) {
                        val itemView = holder.commonRecyclerLayout.commonRecyclerView.getViewAt(
                            holder.commonRecyclerLayout.adapter.indexOfViewObject(viewObject)
                        )
                        if (itemView != null) {
                            (viewObject as? CardItemVideoViewObject)?.playAttentionAnim(itemView)
                        }
                    }

                    //刷新数据
                    recSlideAdapter?.updateUserInfo(user)
                    LiveEventBus.get("player_follow_user_update_result", UserInfo::class.java).post(user)
                } else {
                    // A failed response shows its message, or the default text when the message is
                    // null or empty; a thrown error always shows the default text.
                    if (response.msg.isNullOrEmpty()) {
                        ToastUtils.show(R.string.followed_failed)
                    } else {
                        ToastUtils.show(response.msg)
                    }
                }
            }, Consumer<Throwable> {
                ToastUtils.show(R.string.followed_failed)
            })

        // The stat is sent when the request is made, before any result, using the guide type held
        // at that moment.
        UserStat.trackFollow(toFollow, getFragmentTitle(), user.userId, user.nickname, mGuideFocusHelper.guideType)

        // Following clears the guide type after the stat, so later follows are not attributed to
        // the guide.
        if (toFollow) {
            mGuideFocusHelper.guideType = 0
        }
    }

    private fun openComment() {
        // Opening comments stops automatic advance, so the video does not move on while the list
        // is open; comment_list_hide lifts that again.
        mCurrentVideo?.let {
            LiveEventBus.get("show_comment", Video::class.java).post(it)
            mCurrentPlayerView?.setStopAutoNext(true)
            VideoTracker.trackVideoOperate(
                it,
                "",
                "comment_click",
                "卡片页"
            )
        }
    }

    private fun notifyCommentResult(video: Video, from: String) {
        // The toast depends on the current video already having exactly one review, and it is
        // checked before the equality test below.
        if (mCurrentVideo?.reviewCount ?: 0L == 1L) {
            CustomToast.make(R.string.comment_post_success, 0).apply {
                show()
            }
        }
        // Counts are only applied when the result is for the current video. Only a "main_page"
        // source reopens the comment list.
        if (mCurrentVideo != video) {
            return
        }
        mCurrentVideo?.let {
            it.reviewCount = video.reviewCount
            notifyVideoCommentCountChanged(it.reviewCount)
        }
        if (from == "main_page") {
            LiveEventBus.get("show_comment", Video::class.java).post(mCurrentVideo)
        }
        mCurrentPlayerView?.setStopAutoNext(true)
    }

    private fun notifyVideoCommentCountChanged(commentCount: Long) {
        // Does nothing while the list view is missing or the visible card cannot be found;
        // otherwise it writes the count into the current video and rebinds the favorite group.
        if (view?.findViewById<RecyclerView>(R.id.rv_card_layout) == null || mCurrentPosition < 0) {
            return
        }
        val favoriteGroup =
            findItemView()?.findViewById<FavoriteGroup>(R.id.favorite_group_feed_card) ?: return

        mCurrentVideo!!.run {
            this.reviewCount = commentCount
            favoriteGroup.bindVideo(this)
        }
    }

    /**
     * Resolves the horizontal item at mHorizontalPos inside the vertical card at mCurrentPosition.
     * The result is null when that card is not laid out or the item is not a ViewGroup.
     */
    private fun findItemView(): ViewGroup? {
        val cardView =
            view?.findViewById<RecyclerView>(R.id.rv_card_layout)
                ?.layoutManager
                ?.findViewByPosition(mCurrentPosition)
        val card = cardView?.findViewById<CommonRecyclerLayout>(R.id.vp_card_horizontal_cell)
        return card?.commonRecyclerView?.getViewAt(mHorizontalPos) as? ViewGroup
    }

    /**
     * Same lookup as findItemView, returning the view object bound at that horizontal position.
     */
    private fun findItemViewObject(): ViewObject<*>? {
        val cardView =
            view?.findViewById<RecyclerView>(R.id.rv_card_layout)
                ?.layoutManager
                ?.findViewByPosition(mCurrentPosition)
        val card = cardView?.findViewById<CommonRecyclerLayout>(R.id.vp_card_horizontal_cell)
        return card?.let { it.adapter?.getViewObject(mHorizontalPos) }
    }

    /**
     * With 10 items, only index 9 or more counts as last; with an empty adapter the bound is -1,
     * so every position counts as last.
     */
    private fun isLastPosition(): Boolean {
        return mCurrentPosition >= (requireView().findViewById<RecyclerView>(R.id.rv_card_layout)
            .adapter?.itemCount ?: 0) - 1
    }

    /**
     * Set by onHiddenChanged when the repository index differs from the focus, and consumed by the
     * next onItemSelected.
     */
    private var isListBack = false
    // Set when a detail page is opened; the view count is refreshed on return.
    private var backFromDetail = false
    /**
     * Holds the last "video_data_changed" value, and onHiddenChanged resets it after choosing a
     * reload.
     */
    private var mVideoDataChanged = false

    /**
     * Used as the page name in tracking and intents and matched against "goto_comment_tab"
     * payloads.
     */
    override fun getFragmentTitle(): String = "卡片页"

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing again either restores the stored index when the repository list size matches and
        // no data change was flagged, or reloads local data with CARD_AUTO_REFRESH, which
        // positions at the repository index.
        if (!hidden) {
            if (RecommendRepository.getCurrentIndex() != mCurrentPosition) {
                isListBack = true
            }
            val itemCount = requireView().findViewById<RecyclerView>(R.id.rv_card_layout).adapter?.itemCount
            if ((itemCount == RecommendRepository.getVideoList().size && !mVideoDataChanged)) {
                scrollToPosition(RecommendRepository.getCurrentIndex()) {
                    if (backFromDetail) {
                        //重置标志位
                        backFromDetail = false
                        view?.findViewById<RecyclerView>(R.id.rv_card_layout)
                            ?.postDelayed({

                                updateViewCount(
                                    recSlideAdapter?.getVideoAt(
                                        RecommendRepository.getCurrentIndex(),
                                        0
                                    )
                                )
                            }, 200)
                    }
                    // The focused card's horizontal list always returns to its first video after
                    // the restore scroll.
                    resetHorizontalVideoPosition()

                }
                canUpdatePosition.getAndSet(true)
            } else {
                canUpdatePosition.getAndSet(false)
                recCardPresenter.loadData(false, LoadType.TYPE_LOCAL)
                loadReason = LoadReason.CARD_AUTO_REFRESH
                mVideoDataChanged = false
            }
        }
    }

    /**
     * Works out a position for the given reason, stores a copy of the adapter list with that
     * position in RecommendRepository, and returns it. FIRST_REMOTE and ENTRANCE_REFRESH give 0;
     * FEED_SCROLL gives the focused index; VIDEO_COMMENT_DELETE keeps mCurrentPosition; the rest
     * use the stored index.
     */
    fun cacheVideoList(reason: Int): Int {
        var currentPosition = 0
        when (reason) {
            LoadReason.FIRST_LOCAL -> {
                currentPosition = RecommendRepository.getCurrentIndex()
            }
            LoadReason.FIRST_REMOTE -> {
            }
            LoadReason.VIDEO_COMMENT_DELETE -> {
                // Writes the adapter's selected video back into the list at its card index and
                // redraws that card.
                val pair = recSlideAdapter?.getCardSelection()
                @Suppress("UNCHECKED_CAST")
                val data = recSlideAdapter?.getVideos() as? ArrayList<Video>
                data?.apply {
                    if (pair?.first != null && pair.second != null) {
                        set(pair.first as Int, pair.second ?: return 0)
                    }
                    recSlideAdapter?.apply {
                        notifyItemChanged(pair?.first ?: 0)
                    }
                }
                currentPosition = mCurrentPosition
            }
            LoadReason.CARD_AUTO_REFRESH -> {
                currentPosition = RecommendRepository.getCurrentIndex()
            }
            LoadReason.ENTRANCE_REFRESH -> {
            }
            LoadReason.FEED_SCROLL -> {
                currentPosition = layoutManager.getFocusedIndex()
            }
            else -> {
                currentPosition = RecommendRepository.getCurrentIndex()
            }
        }
        // Only the list object is copied, so the repository keeps the same Video instances while
        // later adapter list changes stay out of it; with no adapter nothing is stored.
        recSlideAdapter?.getVideos()?.let {
            RecommendRepository.appendVideos(ArrayList(it), currentPosition)
        }
        return currentPosition
    }

    private fun scrollToPosition(position: Int, callback: (() -> Unit)? = null) {
        // Posting waits for pending layout before scrolling. The callback runs before
        // canUpdatePosition is re-enabled, and the indicator rebuild comes 100 ms later with
        // isClick forcing it past the early return.
        view?.findViewById<RecyclerView>(R.id.rv_card_layout)?.post {
            layoutManager.scrollToPosition(position)
            view?.findViewById<RecyclerView>(R.id.rv_card_layout)?.postDelayed({
                resetIndicator(position, true)
            }, 100)
            callback?.invoke()
            canUpdatePosition.getAndSet(true)
        }
    }

    /**
     * Clears both the cached progress and the endpoint of the video at the current positions; the
     * index is checked against the item count first.
     */
    private fun resetVideoEndPoint() {
        savePlayStatus(mCurrentVideo?.videoId, 0L)
        if ((recSlideAdapter?.itemCount ?: 0) > mCurrentPosition)
            recSlideAdapter?.getVideoAt(mCurrentPosition, mHorizontalPos)?.endpoint = 0
    }

    /**
     * 将当前卡片的横向列表滚回第一个视频
     */
    private fun resetHorizontalVideoPosition() {
        // Uses the layout manager's focused card, which may differ from mCurrentPosition right
        // after a scroll.
        layoutManager.run {
            this.findViewByPosition(this.getFocusedIndex())
        }?.findViewById<CommonRecyclerLayout>(R.id.vp_card_horizontal_cell)?.scrollToPositionWithOffset(0, 0)
    }

    /**
     * 数据加载的原因，决定加载完成后列表定位到哪个位置
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class LoadReason {
        /**
         * cacheVideoList picks the stored position by these values, and onLoadData scrolls only
         * for CARD_AUTO_REFRESH, ENTRANCE_REFRESH or the first load.
         */
        companion object {
            const val FIRST_LOCAL = 0
            const val FIRST_REMOTE = 1
            const val VIDEO_COMMENT_DELETE = 2
            const val CARD_AUTO_REFRESH = 3
            const val ENTRANCE_REFRESH = 4
            const val FEED_SCROLL = 5
        }
    }

    /**
     * Used as the loading-stat source in startPlay.
     */
    override fun getTagName(): String? = "rec_card_feed_list2"

    override fun trackPageView(): Boolean = true
}
