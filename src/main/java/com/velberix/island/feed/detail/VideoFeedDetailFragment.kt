/*
 * Shows a vertically paged list of videos, one item per screen, and plays whichever item the pager
 * settles on. Data flows from createFeedDataSource, whose first page holds only the video passed
 * in the "myVideoCurrent" argument, through the presenter into onPageTransformed, which mirrors
 * videos into dataList and lets onDataLoaded pick the start position. The pager listener then
 * calls startPlay, which binds the item's player through mFeedPlayerViewController, and
 * simplePlayerListener saves progress, preloads and advances. mCurrentPosition, mCurrentVideo and
 * mCurrentItemView are shared by almost every handler. onCreate must build the controllers before
 * onCreateView attaches listeners, and onViewCreated starts the first load; gesture events arrive
 * through LiveEventBus observers held only while the page is visible.
 */
package com.velberix.island.feed.detail

import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ExoPlaybackException
import com.velberix.island.feed.R
import com.velberix.island.feed.VideoGuideController
import com.velberix.island.feed.cache.VideoActionCache
import com.velberix.island.feed.comment.ui.VideoCommentFragment
import com.velberix.island.feed.export.VideoTracker
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.playback.PlaybackReporter
import com.velberix.island.playerview.PlayerViewMode
import com.velberix.island.playerview.player.FeedPlayerView
import com.velberix.island.playerview.player.FeedPlayerViewController
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.export.services.LoginPage
import com.galbelix.commonbase.statistics.AppStatsTracker
import com.galbelix.commonres.widget.behavior.CommentBottomSheetBehavior
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamFragmentBase
import com.galbelix.feedlist.view.PageChangeListener
import com.galbelix.player.PlayerFactory
import com.galbelix.player.PlayerListenerAdapter
import com.galbelix.player.overlay.PlayerState
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.functions.Consumer
import java.util.ArrayList
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.velberix.island.feed.VideoPreloader
import com.velberix.island.feed.export.FeedServiceHolder
import com.velberix.island.feed.export.PlayStatusCache
import com.velberix.island.feed.view.PlayResumeTipsView
import com.xiaomi.bn.utils.coreutils.TimeUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import android.os.Bundle
import com.velberix.island.feed.PlayerInfoMapper
import com.velberix.island.feed.cache.VideoListStore
import com.velberix.island.feed.export.SourcePageProvider
import com.velberix.island.feed.model.toVideoLoadingStatModel
import com.galbelix.player.PlayerControl
import android.content.Context
import android.view.LayoutInflater
import androidx.core.util.Pair
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerLayout
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamPresenter
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamViewImpl
import com.galbelix.feedlist.info_stream_architecutre.a.FeedPage
import com.galbelix.feedlist.info_stream_architecutre.a.PageLoader
import com.galbelix.feedlist.info_stream_architecutre.b.MergeableListMerger
import com.galbelix.feedlist.view.ViewPagerLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.share.VideoShareHelper
import com.velberix.island.user.export.model.UserInfo
import com.galbelix.commonbase.swipeback.SwipeBackHelper2
import com.velberix.island.feed.FeedPreferences
import com.velberix.island.feed.detail.vo.VideoFeedItemViewObject
import com.velberix.island.user.export.AttentionTracker
import com.velberix.island.user.export.router.UserServiceProvider
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonbase.util.NotificationHelper
import com.galbelix.commonres.widget.CustomHeaderBuilder
import com.galbelix.commonres.widget.CustomToast
import io.reactivex.schedulers.Schedulers
import com.uber.autodispose.AutoDispose
import android.content.res.Configuration
import android.os.Parcelable
import com.velberix.island.feed.stream.FeedDataSource
import com.galbelix.commonbase.util.ImmersiveHelper
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.xiaomi.bn.utils.coreutils.ClickUtils
import io.reactivex.Observable
import me.jessyan.autosize.AutoSizeCompat
import android.content.DialogInterface

/**
 * 视频播放页面
 */
open class VideoFeedDetailFragment() : InfoStreamFragmentBase() {
    /**
     * Inflated in onCreateView. Besides holding the layout, it is the view that delayed work is
     * posted on: the first-play UI reveal and the delayed comment opening.
     */
    var mRootView: ConstraintLayout? = null

    /**
     * Looked up once, when the fragment is constructed, and may be null; when it is, login
     * registration in onViewCreated and removal in onDestroyView are both skipped.
     */
    private val accountService = AccountServiceLocator.instance.accountService

    /**
     * Videos collected from each loaded page in arrival order: a refresh page clears it and a
     * load-more page appends to it. It is indexed by mCurrentPosition when saving endpoints and is
     * the list handed to the preloader.
     */
    private var dataList = arrayListOf<Video>()

    /**
     * Built in onCreate with this fragment's lifecycle and destroyed in onDestroyView. Every
     * player listener in this class is added to it, so it must exist before onCreateView runs.
     */
    private var mFeedPlayerViewController: FeedPlayerViewController? = null
    /**
     * Starts as the "source_page" argument. After the user settles on a different page it becomes
     * this page's own title, and it is passed to tracking, the share actions, the video cover and
     * the comment fragment.
     */
    private var mSourcePage: String = ""

    /**
     * 存储列表中所有的viewObject的list
     */
    private val viewObjectList = arrayListOf<ViewObject<*>>()

    /**
     * 当前视频位置
     */
    internal var mCurrentPosition: Int = 0
        set(value) {
            // Negative positions are clamped to 0. For example, when notifyListOrientationChanged
            // cannot find the playing item, indexOf gives -1 and the stored position becomes 0.
            field =
                    if (value < 0) {
                        0
                    } else {
                        value
                    }
        }
    /**
     * Set in onCreate from the arguments, possibly replaced from saved state in onCreateView, and
     * then replaced by startPlay on every page change. Several event handlers compare incoming
     * videos with it by equality and ignore events about any other video.
     */
    internal var mCurrentVideo: Video?

    private var isFirstVideo = true

    // video
    private var mBottomSheetBehavior: CommentBottomSheetBehavior<View>? = null

    /**
     * Item view of the page passed to startPlay; coverInflateObserver uses it to locate the cover
     * view after an orientation change.
     */
    private var mCurrentItemView: View? = null
    /**
     * Taken from the item's PlayerControl in startPlay; it stays null when that player view is not
     * a FeedPlayerView.
     */
    internal var mCurrentPlayerView: FeedPlayerView? = null // 当前feed流中正在播放的视频

    // 弹层状态相关
    private var mIsCommentFragmentOpen = false // comment弹层是否展开
    /**
     * Created by the first openCommentFragment call and then reused, being reloaded whenever it
     * holds a different video than the current one.
     */
    private var mVideoCommentFragment: VideoCommentFragment? = null
    private var mCommentTitleView: TextView? = null


    /**
     * Added as a player listener in onCreateView and handed each new video's loading model in
     * startPlay, so loading statistics always refer to the video being started.
     */
    private var mVideoLoadingStat: PlaybackReporter

    /**
     * 已经上报过播放量视频的videoIdList,用于去重
     */
    private var trackedPlayVideoList = ArrayList<String>()


    /**
     * 从私信列表进入视频滑屏页
     */
    private var mIsFromMessagePage: Boolean = false

    /**
     * Gives the two properties declared without initializers their starting values. Kotlin runs
     * initializers and init blocks in declaration order, so properties declared below this block
     * are not yet set when it runs.
     */
    init {
        mVideoLoadingStat = PlaybackReporter()
        mCurrentVideo = null
    }

    /**
     * Added to the player controller in onCreateView, so it receives the events of whichever video
     * the controller is currently playing.
     */
    private val simplePlayerListener = object : PlayerListenerAdapter() {
        override fun onStateChanged(playerState: PlayerState) {
            when (playerState) {
                PlayerState.PLAY -> {
                    // Only the first PLAY of the fragment's life does this work. It resumes the
                    // activity's postponed enter transition and, 400 ms later, reveals the overlay
                    // and controller and offers the resume tip.
                    if (isFirstVideo) {
                        isFirstVideo = false
                        activity?.supportStartPostponedEnterTransition()
                        mRootView?.postDelayed({
                            toggleViewOnVideoVisibility(true)
                            showResumePlayTips()
                        }, 400)
                    }
                }
                PlayerState.STOP -> {
                    // A progress value is stored only when it lies strictly between 0 and the
                    // duration. For a 60000 ms video stopped at 45000 ms, 45000 is saved and
                    // copied into dataList; a stop at 0, or with no current video (duration
                    // treated as 0), saves nothing. The size check keeps the index inside
                    // dataList.
                    val position = mFeedPlayerViewController?.savedPosition ?: 0L
                    if (position > 0 && position < (mCurrentVideo?.duration ?: 0L)) {
                        savePlayStatus(mCurrentVideo?.videoId, position)
                        if (dataList.size > mCurrentPosition) {
                            dataList[mCurrentPosition].endpoint = position
                        }
                    }
                }
                PlayerState.END -> {
                    // Playing to the end stores 0, so a finished video is not offered as a resume
                    // point later.
                    savePlayStatus(mCurrentVideo?.videoId, 0L)
                    if (dataList.size > mCurrentPosition) {
                        dataList[mCurrentPosition].endpoint = 0L
                    }
                }
                else -> {
                }
            }
        }

        override fun onLoadingChanged(loading: Boolean) {
            // The cover is shown while loading and hidden afterwards, but only where ScreenUtils
            // says this is needed.
            if (ScreenUtils.needCoverOnLoading()) {
                changeVideoCoverVisibility(loading)
            }
        }

        override fun onPositionChanged(position: Long) {
            // On those same devices, progress after a seek hides the cover that onSeekTo showed.
            if (ScreenUtils.needCoverOnSeek()) {
                changeVideoCoverVisibility(false)
            }
        }

        override fun onSeekTo(position: Long, fromUser: Boolean) {
            if (ScreenUtils.needCoverOnSeek()) {
                changeVideoCoverVisibility(true)
            }
        }

        override fun onBufferEnd() {
            // Each videoId is counted as one view per fragment instance: trackedPlayVideoList
            // remembers the ids already reported. Preloading of the following videos is scheduled
            // after 3 s whether or not the view was reported.
            val videoInfoId = mCurrentVideo?.videoId ?: return
            if (!trackedPlayVideoList.contains(videoInfoId)) {
                trackedPlayVideoList.add(videoInfoId)
                AppStatsTracker.trackView(videoInfoId, Consumer { })
            }
            schedulePreCacheVideo(3000)
        }

        override fun onPlayingChanged(isPlaying: Boolean) {
            // Keeps the progress tracker in immersive mode for the current orientation whenever
            // playback starts or pauses.
            playTrackController?.updateMode(PlayerViewMode.IMMERSIVE, ScreenUtils.isLandscape())
        }

        // Scrolling here does not start the next video directly; playback of the new item is left
        // to the pager listener's onPageSettled once the scroll lands.
        override fun onComplete() {
            // A finished video moves to the next item; the last item stays where it is (it loops).
            if (!isLastPosition()) {
                // 滑到下一个视频
                commonRecyclerLayout.commonRecyclerView.smoothScrollToPosition(mCurrentPosition + 1)
            }
        }

        override fun onError(error: Throwable) {
            // Only a failure of the renderer reporting that name at renderer index 0 is handled.
            // It turns PlayerFactory.isEnabled off, which also stops startPlay from pre-binding
            // later videos, and then stops playback. All other errors are ignored here.
            if (error is ExoPlaybackException && error.rendererName == "MediaCodecVideoRenderer" && error.rendererIndex == 0) {
                PlayerFactory.isEnabled = false
                mFeedPlayerViewController?.stopPlayback()
            }
        }
    }

    // ui相关变量
    private var isTranslucent = false
    /**
     * Starts at 0, which equals neither ORIENTATION_PORTRAIT nor ORIENTATION_LANDSCAPE, so the
     * first real portrait or landscape change always passes the check in onConfigurationChanged.
     */
    private var mLastConfigOrientation: Int = 0
    /**
     * Set when a drag offset has moved and shrunk the container. The action-up observer restores
     * the view only while it is set, and the scroll-down observer clears it before finishing.
     */
    private var needResetView = false
    /**
     * Created in onCreate and also registered as a player listener there; startPlay gives it each
     * new player and video.
     */
    private var playTrackController: PlayProgressTracker? = null

    /**
     * System UI flags recorded on entering landscape and written back on returning to portrait; 0
     * until the first landscape switch.
     */
    private var visibilityFlags = 0

    /**
     * Set by notifyListOrientationChanged and cleared by the first cover inflation of the current
     * video, so the follow guide is rebound exactly once per orientation change.
     */
    private var mIsOrientationChanged = false

    /**
     * Also registered as a player listener. followUser reads its guideType for tracking and then
     * resets it to 0.
     */
    private val mGuideFocusHelper = VideoGuideController()

    private val recyclerScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Preloading starts as soon as the user begins dragging, without the 3 s delay used
            // after buffering.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                schedulePreCacheVideo(0)
            }
        }
    }

    /**
     * Registered in onViewCreated and removed in onDestroyView. A login refreshes the avatar in
     * the comment fragment, if one exists; a logout clears VideoActionCache.
     */
    private val mLoginConsumer = object : Consumer<Boolean> {
        override fun accept(b: Boolean) {
            handleLoginResult(b)
        }

        private fun handleLoginResult(b: Boolean) {
            if (b) {
                // 如果登陆了更新一下头像
                mVideoCommentFragment?.updateMineAvatar()
            } else {
                VideoActionCache.clear()
            }
        }
    }

    /**
     * Installed in onCreateView only when the layout manager is a ViewPagerLayoutManager. The
     * first attached child starts playback at the position chosen by onDataLoaded.
     */
    private val mViewPagerListener = object : PageChangeListener {
        override fun onFirstChildAttached() {
            startPlay(mCurrentPosition)
        }

        override fun onPageDetached(isMoveOut: Boolean, state: Int) {
            // The detached value is compared with mCurrentPosition, and the player view is
            // released only when they match.
            if (state == mCurrentPosition) {
                mFeedPlayerViewController?.releasePlayerView()
            }
        }

        override fun onPageSettled(pagePosition: Int, isMyItem: Boolean) {
            //如果滑动的position是原本的position，不触发逻辑
            if (mCurrentPosition == pagePosition) return
            // The source is switched to this page's own title before startPlay, so tracking for
            // the new video reports this page as its source.
            mSourcePage = "视频播放页"
            startPlay(pagePosition)
        }
    }

    private val scrollOffsetObserver = object : Observer<Point> {
        override fun onChanged(point: Point) {
            handleOnScrollOffset(point)
        }

        // Each offset scales and shifts the activity container and marks the view as needing a
        // reset when the finger lifts.
        private fun handleOnScrollOffset(point: Point) {
            animateToBack(point.x, point.y)
            needResetView = true
        }
    }

    private val scrollDownObserver = Observer<Any?> {
        // Clearing the flag first keeps a following action-up from restoring the view while the
        // activity finishes with its transition.
        needResetView = false
        mCurrentPlayerView?.getRealPlayerView()?.hideController()
        activity?.finishAfterTransition()
    }

    private val actionUpObserver = Observer<Any?> {
        // Restores the container only if a drag actually moved it.
        if (needResetView) {
            resetView()
            needResetView = false
        }
    }

    // User profile跳转监听
    private val openUserProfileObserver = Observer<Any> {
        // Opens the author of the current video; with no current video, null author info is passed
        // on.
        openUserProfilePage(requireContext(), mCurrentVideo?.authorInfo)
    }

    // 关注监听
    private val followUserObserver = object : Observer<Video> {
        override fun onChanged(video: Video) {
            handleOnFollowRequest(video)
        }

        // Nothing happens when no account service exists. After the login check succeeds, the
        // follow goes ahead only if the video is still the one on screen and its author is not the
        // logged-in user; following oneself shows a toast instead.
        private fun handleOnFollowRequest(video: Video) {
            val accountService = AccountServiceLocator.instance.accountService
            if (accountService != null) {
                val config = LoginConfig()
                config.loginShowType = LoginPage.LOGIN_PAGE
                config.dialogTitle = getString(R.string.login_hint) + getString(R.string.follow_user)
                config.loginSource = "2"
                accountService.checkLogin(requireContext(), config, Consumer<Boolean> {
                    if (it && video == mCurrentVideo) {
                        // 自己关注自己
                        if (video.authorInfo?.userId == AccountServiceLocator.instance.accountService?.getUser()?.userId) {
                            ToastUtils.showRes(R.string.follow_self_tip)
                            return@Consumer
                        }
                        followUser(video)
                    }
                })
            }
        }
    }

    // 打开评论弹层监听
    private val openCommentObserver = object : Observer<String> {
        override fun onChanged(type: String) {
            onOpenComment(type)
        }

        private fun onOpenComment(type: String) {
            // The payload must equal this page's title, so requests meant for other pages that
            // listen on the same key are ignored.
            if (type == getFragmentTitle()) {
                openCommentFragment(true)
            }
        }
    }

    // 双击点赞监听
    private val doubleTapObserver = object : Observer<MotionEvent> {
        override fun onChanged(event: MotionEvent) {
            handleOnDoubleTap(event)
        }

        private fun handleOnDoubleTap(event: MotionEvent) {
            // The heart animation is played only for ACTION_DOWN events; playLikeAnimation ignores
            // every other action.
            playLikeAnimation(event)
        }
    }

    private val doubleTapUpObserver = Observer<Any?> {
        //若未点赞时才进行点赞
        if (mCurrentVideo?.isLike == false) {
            // Only an explicit false likes the video, so a missing video or one already liked is
            // left alone and a double tap never removes a like.
            likeVideo()
        }
    }

    private val commentDismissObserver = Observer<Any?> {
        // 隐藏评论窗口
        hideCommentLayout()
    }

    private val barrageStateChangedObserver = object : Observer<Boolean> {
        override fun onChanged(show: Boolean) {
            onBarrageStateChanged(show)
        }

        // Reports opening or closing the bullet-comment layer as an operation on the current
        // video, with the current source page.
        private fun onBarrageStateChanged(show: Boolean) {
            VideoTracker.trackVideoOperate(mCurrentVideo, mSourcePage,
                if (show) {
                    "danmu_open"
                } else {
                    "danmu_close"
                })
        }
    }
    /**
     * A left fling on the player opens the current author's profile, the same as the profile event
     * above.
     */
    private val flingLeftHorizontalObserver = Observer<Any?> {
        // 打开用户主页
        openUserProfilePage(requireContext(), mCurrentVideo?.authorInfo)
    }

    private val coverInflateObserver = object : Observer<Video> {
        override fun onChanged(video: Video) {
            onCoverInflated(video)
        }

        // After an orientation change the list is rebuilt and covers are inflated again. The first
        // inflation of the current video's cover rebinds the follow guide, pointing it at the
        // cover's focus view only while the author is not followed, and then clears the flag.
        private fun onCoverInflated(video: Video?) {
            if (video == mCurrentVideo && mCurrentItemView != null) {
                if (mIsOrientationChanged) {
                    mIsOrientationChanged = false
                    val userInfo = mCurrentVideo?.authorInfo
                    val followView: View? = if (userInfo != null && !userInfo.followedBy) {
                        val videoCoverView = mCurrentItemView!!.findViewById<VideoCoverView>(R.id.video_cover)
                        videoCoverView.getFocusView()
                    } else null
                    mGuideFocusHelper.bindGuide(followView, mCurrentVideo?.authorInfo)
                }
            }
        }
    }


    /**
     * Skipped when the fragment is detached or was started with "isAutoPlay". The threshold is
     * 30000 ms: an endpoint of 45000 ms gives a tip with the clock for 45 s, while 20000 ms shows
     * nothing. Tapping play clears the endpoint and seeks to 0, and the tip is tied to the item
     * view through TipsDetachListener.
     */
    private fun showResumePlayTips() {
        if (context == null || arguments?.getBoolean("isAutoPlay", false) == true) {
            return
        }
        // Offer to restart only when more than 30 seconds have already been watched
        if ((mCurrentVideo?.endpoint ?: 0L) > 30000) {
            val tips =
                    "上次观看到${TimeUtils.formatClock((mCurrentVideo?.endpoint ?: 0L) / 1000)}"
            val playTipsView =
                    PlayResumeTipsView(requireContext(), object : PlayResumeTipsView.PlayClickCallback {
                        override fun onPlayClick() {
                            mCurrentVideo?.endpoint = 0
                            mCurrentPlayerView?.seekTo(0)
                        }
                    })
            val itemView = findItemView(mCurrentPosition) as? ViewGroup ?: return
            itemView.addOnAttachStateChangeListener(TipsDetachListener(playTipsView, itemView))
            playTipsView.show(itemView, tips)
        }
    }

    private fun isLastPosition(): Boolean {
        // Compares with the adapter's item count: with 5 items, positions 4 and above count as
        // last. With an empty adapter the bound is -1, so even position 0 counts as last.
        return mCurrentPosition >= commonRecyclerLayout.adapter.viewObjects.size - 1
    }

    /**
     * The coroutine belongs to lifecycleScope and is cancelled with the fragment's lifecycle.
     * mCurrentPosition is read after the delay, so the preload starts after whichever item is
     * current at that moment.
     */
    private fun schedulePreCacheVideo(delay: Long) {
        lifecycleScope.launch {
            delay(delay)
            VideoPreloader.preloadVideos(dataList, mCurrentPosition + 1)
        }
    }

    private fun savePlayStatus(videoId: String?, playProgress: Long) {
        // A null or empty id is ignored. Otherwise progress goes to the in-process PlayStatusCache
        // and, when a feed service exists, to that service too.
        if (videoId.isNullOrEmpty()) {
            return
        }
        PlayStatusCache.savePlayStatus(videoId, playProgress)
        FeedServiceHolder.getFeedService()?.saveVideoPlayStatus(videoId, playProgress)
    }

    private fun changeVideoCoverVisibility(visible: Boolean) {
        // Acts only on the current item's cover, found by id inside its item view. Hiding uses
        // GONE, not INVISIBLE.
        commonRecyclerLayout ?: return
        if (mCurrentPosition < 0) return

        val itemView = findItemView(mCurrentPosition) as? ViewGroup ?: return
        val coverView = itemView.findViewById<View>(R.id.video_cover)
        coverView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Starts playback of the item at position, which the pager listener supplies. The position is
     * stored before the item view is looked up, so it moves even when that view is not yet laid
     * out and the method returns early. The player is the item's first child, which must implement
     * PlayerControl.
     */
    private fun startPlay(position: Int) {
        val layout = commonRecyclerLayout ?: return
        if (position < 0) return
        mCurrentPosition = position
        val itemView = findItemView(position) as? ViewGroup ?: return
        mCurrentItemView = itemView

        val list = layout.commonRecyclerView.list
        if (position >= list.size) return
        val viewObj = list[position]
        mCurrentVideo = viewObj.data as? Video

        //清空起播位置
        if ((arguments?.getLong("playPosition") ?: 0L) > 0) {
            // Zeroes "playPosition" in the arguments once it has been set, and does nothing when
            // it is 0 or missing.
            arguments?.putLong("playPosition", 0L)
        }
        val playerControl = itemView.getChildAt(0) as? PlayerControl ?: return
        mCurrentPlayerView = playerControl.getPlayerView() as? FeedPlayerView
        val video = mCurrentVideo ?: return
        val playerInfo = PlayerInfoMapper.buildPlayerInfo(video).apply {
            // Only the last item loops, which is why onComplete does not scroll on from the last
            // position.
            config.isRepeat = isLastPosition()
        }
        mVideoLoadingStat.trackVideo(
            playerInfo.toVideoLoadingStatModel().apply {
                // Loading statistics are labelled with this fragment's tag name and the video's
                // own source.
                page = getTagName() ?: ""
                source = mCurrentVideo?.source ?: ""
            })
        // feed播放控制
        mFeedPlayerViewController?.play(playerInfo, playerControl)
        playTrackController?.setPlayer(playerControl)
        playTrackController?.bindVideo(
            mCurrentVideo,
            PlayerViewMode.IMMERSIVE,
            ScreenUtils.isLandscape()
        )
        // The non-null assertion rests on the return after video above, which already ended the
        // method when mCurrentVideo was null.
        VideoListStore.putVideo("视频播放页", mCurrentVideo!!)

        //预加载下一个视频
        if (PlayerFactory.isEnabled) {
            // Skipped once a video renderer failure has turned PlayerFactory off.
            preInitNextVideo(position + 1)
        }

        //设置videoCover的来源页
        val videoCoverView = (itemView.findViewById<View>(R.id.video_cover) as VideoCoverView)
            .apply {
                setSourcePage(mSourcePage)
            }
        // The follow guide gets the cover's focus view only when the author is explicitly not
        // followed; otherwise it is bound with null.
        mGuideFocusHelper.bindGuide(
            if (mCurrentVideo?.authorInfo?.followedBy == false) {
                videoCoverView.getFocusView()
            } else {
                null
            },
            mCurrentVideo?.authorInfo
        )
    }

    /**
     * Hands the next item's player info to the controller ahead of time. An index past the list or
     * an item that is not a Video does nothing.
     */
    private fun preInitNextVideo(position: Int) {
        lifecycleScope.launch {
            val list = commonRecyclerLayout.commonRecyclerView.list
            if (position >= list.size) {
                return@launch
            }
            val item = list[position].data as? Video ?: return@launch
            mFeedPlayerViewController?.bindVideo(PlayerInfoMapper.buildPlayerInfo(item))
        }
    }

    /**
     * Returns null when the item at position is not currently laid out, which is why callers
     * return early on null.
     */
    private fun findItemView(position: Int): View? {
        val layout = commonRecyclerLayout
        val viewLayoutManager = layout.layoutManager
        return viewLayoutManager.findViewByPosition(position)
    }


    /**
     * Both values are read back in onCreateView, which runs after onCreate, so a restored video
     * replaces the one from the arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("currentPosition", mCurrentPosition)
        outState.putParcelable("currentVideo", mCurrentVideo)
    }

    /**
     * Reads the launch arguments, then builds the controller before the trackers it receives,
     * because each addListener call needs the controller. The progress tracker gets the activity
     * as its source-page provider only when the activity implements SourcePageProvider.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCurrentVideo = requireArguments().getParcelable("myVideoCurrent")
        mSourcePage = requireArguments().getString("source_page") ?: ""
        mIsFromMessagePage = requireArguments().getBoolean("is_from_message_page", false)

        mFeedPlayerViewController = FeedPlayerViewController(requireContext(), lifecycle)
        playTrackController = PlayProgressTracker(null, activity as? SourcePageProvider)
        mFeedPlayerViewController?.addListener(playTrackController!!)
        mFeedPlayerViewController?.addListener(mGuideFocusHelper)
    }

    /**
     * Restores position and video before anything reads them. It then registers the remaining
     * player listeners, sets up the list, creates and starts the presenter with pull-to-refresh
     * off and load-more on, and hooks the presenter's page results into dataList.
     */
    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt("currentPosition")
            mCurrentVideo = savedInstanceState.getParcelable("currentVideo")
        }
        mFeedPlayerViewController?.addListener(simplePlayerListener)
        mFeedPlayerViewController?.addListener(mVideoLoadingStat)
        mRootView = inflater.inflate(R.layout.layout_video_feed_detail, container, false) as ConstraintLayout
        commonRecyclerLayout = mRootView!!.findViewById(R.id.common_recycler_layout)
        commonRecyclerLayout.setLayoutType(3)
        commonRecyclerLayout.commonRecyclerView.setVerticalScrollBarEnabled(false)
        commonRecyclerLayout.commonRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER)
        commonRecyclerLayout.getFooterView().setIdleText("")
        commonRecyclerLayout.commonRecyclerView.setHasFixedSize(true)
        commonRecyclerLayout.commonRecyclerView.setDisallowInterceptTouchEvent(true)
        infoStreamPresenter = createPresenter(InfoStreamViewImpl(this, commonRecyclerLayout))
        infoStreamPresenter.start()
        setPullToRefreshEnable(false)
        setLoadMoreEnable(true)

        mCommentTitleView = mRootView?.findViewById(R.id.tv_comment_title)

        infoStreamPresenter.addListener(object : InfoStreamContract.InfoStreamListener {
            override fun onPageTransformed(pair: Pair<Int, FeedPage<*>>, isLoadMore: Boolean, loadType: InfoStreamContract.LoadType) {
                // A refresh replaces dataList, while a load-more page is appended to it.
                if (!isLoadMore) {
                    dataList.clear()
                }
                val datas: List<Any>? = pair.second?.items as List<Any>?
                // Only lists of videos are kept for the pager state
                if (!datas.isNullOrEmpty() && datas[0] is Video) {
                    dataList.addAll(datas as List<Video>)
                }
                onDataLoaded(datas, isLoadMore, loadType)
            }

            override fun onError(state: Int) {
            }

            override fun onLoadComplete() {
                // Each finished load asks whether comments should open automatically.
                openCommentFragmentIfNeeded()
            }
        })

        commonRecyclerLayout.setEmptyViewClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Tapping the empty or error view reloads with TYPE_BOTH.
                infoStreamPresenter.loadPage(InfoStreamContract.LoadType.TYPE_BOTH)
            }
        })
        commonRecyclerLayout.setErrorViewClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                infoStreamPresenter.loadPage(InfoStreamContract.LoadType.TYPE_BOTH)
            }
        })
        commonRecyclerLayout.getCommonRecyclerView().addOnScrollListener(recyclerScrollListener)

        val layoutManager: RecyclerView.LayoutManager? = commonRecyclerLayout?.getLayoutManager()
        if (layoutManager != null && layoutManager is ViewPagerLayoutManager) {
            val pagerLayoutManager: ViewPagerLayoutManager = layoutManager
            pagerLayoutManager.setPageListener(mViewPagerListener)
        }
        return mRootView
    }

    /**
     * On a load-more page that is empty, the adapter is refreshed on the main thread. On a first
     * or refresh page, the argument video's index in that page becomes the start position: third
     * in the page gives 2, absent or a null page gives 0, and no argument video leaves the
     * position as it is. Afterwards the player is set full screen when comments are open or the
     * position is the last in dataList: with 5 videos, position 4 gives true.
     */
    open fun onDataLoaded(datas: List<Any>?, isLoadMore: Boolean, type: InfoStreamContract.LoadType) {
        val parcelable: Video? = requireArguments().getParcelable("myVideoCurrent")
        if (isLoadMore) {
            if (datas == null || datas.isEmpty()) {
                AndroidSchedulers.mainThread().scheduleDirect(object : Runnable {
                    override fun run() {
                        commonRecyclerLayout.adapter.notifyDataSetChanged()
                    }
                })
            }
        } else {
            if (parcelable != null) {
                // A null list or a page without the video falls back to 0.
                mCurrentPosition = datas?.indexOf(parcelable)?.takeIf { it >= 0 } ?: 0
            }
        }

        AndroidSchedulers.mainThread().scheduleDirect(object : Runnable {
            override fun run() {
                mCurrentPlayerView?.setFullScreen(mIsCommentFragmentOpen || mCurrentPosition >= dataList.size - 1)
            }
        })
    }

    /**
     * Opens the comments 300 ms after a load completes when "open_comment" is true. The flag is
     * read on every completed load, and nothing here changes it.
     */
    private fun openCommentFragmentIfNeeded() {
        if (requireArguments().getBoolean("open_comment", false)) {
            mRootView?.let { it.postDelayed(object : Runnable {
                override fun run() {
                    openCommentFragment(true)
                }
            }, 300L) }
        }
    }

    /**
     * The loadData override registers the Video view-object binder and the three click actions
     * before the base load runs, so they are in place for every load, first or load-more.
     */
    override fun createPresenter(view: InfoStreamContract.InfoStreamView): InfoStreamContract.InfoStreamPresenterApi {
        val dataSource: PageLoader = createFeedDataSource()
        return object : InfoStreamPresenter(view, dataSource, MergeableListMerger()) {
            override fun loadData(isLoadMore: Boolean) {
                registerItemBinder(Video::class.java, object : ItemListener<Video> {
                    override fun createViewObject(data: Video, context: Context, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory): ViewObject<*> {
                        return createVideoObject(data, context, actionDelegateFactory, viewObjectFactory)
                    }
                })
                registerViewCreator(R.id.vo_action_follow_open_island, Video::class.java, this@VideoFeedDetailFragment::onIslandInfoClicked)
                registerViewCreator(R.id.vo_action_change_orientation, Video::class.java, this@VideoFeedDetailFragment::onChangeOrientationClicked)
                registerViewCreator(R.id.vo_action_video_more_click, Video::class.java, this@VideoFeedDetailFragment::onVideoMoreClick)
                super.loadData(isLoadMore)
            }
        }
    }

    /**
     * Follows a drag on the player. Example: with a screen 2000 px high and offsetY -300, scale is
     * 1700/2000 = 0.85, so background alpha becomes 216 and the container is scaled to 0.85. At
     * offsetY -700, scale 0.65 is at or below 0.7, so scale and alpha stay where they were. The
     * container is always shifted by offset / 1.6 in the opposite sign: -300 moves it down 187.5
     * px.
     */
    private fun animateToBack(offsetX: Int, offsetY: Int) {
        //下拉半透滑动
        val mVideoActivity = activity as? VideoFeedDetailActivity
        val mVideoContainer =
            mVideoActivity?.findViewById<FrameLayout>(R.id.container) ?: return

        val screenHeight = ScreenUtils.getScreenHeight()
        if (screenHeight < 0) {
            return
        }

        //隐藏UI
        toggleViewOnVideoVisibility(false)

        //设置背景透明
        if (!isTranslucent) {
            // The activity is made translucent only once per drag; resetView clears the flag.
            isTranslucent = true
            SwipeBackHelper2.convertActivityToTranslucent(activity)
        }

        //下滑时背景渐隐、窗口缩小，scale 不大于 0.7 后不再变化
        val scale = (screenHeight + offsetY).toFloat() / screenHeight.toFloat()

        if (scale > 0.7f) {
            (activity as? VideoFeedDetailActivity)?.findViewById<ConstraintLayout>(R.id.activity_root)?.background?.mutate()
                ?.run {
                    alpha = (255 * scale).toInt()
                }

            mVideoContainer.scaleX = scale
            mVideoContainer.scaleY = scale
        }

        //transX and transY
        mVideoContainer.translationX = -offsetX.div(1.6f)
        mVideoContainer.translationY = -offsetY.div(1.6f)
    }

    /**
     * Undoes animateToBack: opaque window, overlay visible again, container back to scale 1 and no
     * translation.
     */
    private fun resetView() {

        SwipeBackHelper2.convertActivityFromTranslucent(activity)

        //恢复visible
        toggleViewOnVideoVisibility(true)

        //状态复位
        isTranslucent = false
        (activity as? VideoFeedDetailActivity)?.findViewById<FrameLayout>(R.id.container)
            ?.run {
                scaleX = 1f
                scaleY = 1f
                translationX = 0f
                translationY = 0f
            }
    }

    /**
     * Wires the page title, login consumer, view-scoped bus observers and the close, more and
     * close-comment buttons. The placeholder consumes every touch while the sheet is expanded,
     * closing it on ACTION_UP, and lets touches through otherwise. The final loadData call starts
     * the data flow that leads to the first startPlay.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mGuideFocusHelper.setPageName(getFragmentTitle())
        accountService?.registerLoginConsumer(mLoginConsumer)
        initLiveEventBusWithOnCreate()

        requireView().findViewById<AppCompatImageView?>(R.id.iv_close)
            ?.setOnClickListener {
                mCurrentPlayerView?.getRealPlayerView()?.hideController()
                activity?.finishAfterTransition()
            }
        requireView().findViewById<AppCompatImageView?>(R.id.iv_more)
            ?.setOnClickListener {
                showMoreDialog()
            }
        requireView().findViewById<AppCompatImageView?>(R.id.iv_close_comment)
            ?.setOnClickListener {
                hideCommentLayout()
            }
        requireView().findViewById<View?>(R.id.place_holder)
            ?.setOnTouchListener { _, event ->
                if (mBottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                    if (event.action == MotionEvent.ACTION_UP) {
                        hideCommentLayout()
                    }
                    true
                } else {
                    false
                }
            }
        infoStreamPresenter.loadData(false)
    }

    /**
     * These observers are tied to viewLifecycleOwner and are removed with the view, unlike the
     * observeForever ones in registerLiveEventBus, which need an explicit removal.
     */
    @SuppressLint("AutoDispose")
    private fun initLiveEventBusWithOnCreate() {

        //监听评论发布动作
        LiveEventBus
            .get<Video>(EVENT_BUS_VIDEO_COMMENT_RESULT, Video::class.java)
            .observe(viewLifecycleOwner, Observer<Video> {
                notifyCommentResult(it)
            })

        //监听删除评论动作
        LiveEventBus
            .get<Video>(EVENT_BUS_VIDEO_COMMENT_DELETE, Video::class.java)
            .observe(viewLifecycleOwner, Observer<Video> {
                notifyCommentDelete(it)
            })

        //监听关注状态改变
        LiveEventBus
            .get<UserInfo>(EVENT_BUS_USER_FOLLOW, UserInfo::class.java)
            .observe(viewLifecycleOwner, Observer {
                // Follow changes posted by followUser also arrive here, because EVENT_FOLLOW_USER
                // has the same key as EVENT_BUS_USER_FOLLOW.
                updateListFollowStatus(it)
            })

        //监听视频点赞动作
        LiveEventBus
            .get<Video>(EVENT_BUS_VIDEO_LIKE, Video::class.java)
            .observe(viewLifecycleOwner, Observer<Video> {
                notifyLikeResult(it)
            })
    }

    /**
     * Shows or hides the cover, the close and more buttons and the player controller together;
     * drag gestures hide them and resetView and the first play show them.
     */
    fun toggleViewOnVideoVisibility(visible: Boolean) {
        changeVideoCoverVisibility(visible)
        val visibility = if (visible) View.VISIBLE else View.GONE
        view?.findViewById<AppCompatImageView?>(R.id.iv_close)
            ?.run {
                this.visibility = visibility
            }
        view?.findViewById<AppCompatImageView?>(R.id.iv_more)
            ?.run {
                this.visibility = visibility
            }
        if (visible) {
            mCurrentPlayerView?.getRealPlayerView()?.showController()
        } else {
            mCurrentPlayerView?.getRealPlayerView()?.hideController()
        }
    }

    private fun showMoreDialog() {
        val context = requireContext()
        // Does nothing until a current video exists.
        mCurrentVideo?.run {
            VideoShareHelper.showVideoActions(context, this, mSourcePage)
        }
    }

    private fun hideCommentLayout() {
        // Acts only from the expanded state. Nested scrolling is blocked before hiding, and the
        // sheet callback's HIDDEN branch then restores the player and hides the comment fragment.
        if (mBottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior?.setBlockNestedScroll(true)
            mBottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    open fun openUserProfilePage(context: Context, info: UserInfo?) {

        // Starts the "/user" route with both the id and the full user info; a null info sends
        // nulls for both.
        val request = DefaultUriRequest(requireContext(), "/user")
        request.putExtra("userId", info?.userId)
        request.putExtra("userInfo", info)
        request.start()
    }

    /**
     * 关注作者
     */
    private fun followUser(video: Video) {
        // Returns at once without a user service. The request runs on the io scheduler, delivers
        // on the main thread and is disposed with the fragment's lifecycle. Success requires
        // status 200 and a true "success" field: the author is marked followed, both follow events
        // are posted, the notification prompt is shown once per install, and list items are
        // updated. Anything else shows the server message or a default failure toast. The
        // attention report runs right after subscribing, without waiting for the result, and the
        // guide type is then reset.
        val userService = UserServiceProvider.getUserService() ?: return
        userService.followUser(true, video.authorInfo?.userId ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(getLifecycleProvider()))
                .subscribe(Consumer { base ->
                    if (base.status == 200 && base.data.get("success").asBoolean) {
                        // update follow status
                        video.authorInfo?.followedBy = true
                        LiveEventBus.get(EVENT_FOLLOW_USER, UserInfo::class.java).post(video.authorInfo)
                        LiveEventBus.get(EVENT_UPDATE_USER_INFO, UserInfo::class.java).post(video.authorInfo)
                        // The preference is marked before the dialog is shown, so the prompt is
                        // offered at most once even if this path runs again.
                        if (!FeedPreferences.isNotificationDialogShown()) {
                            FeedPreferences.markNotificationDialogShown()
                            showOpenNotificationDialog()
                        }
                        video.authorInfo?.let { updateListFollowStatus(it) }
                    } else {
                        if (base.msg.isNullOrEmpty()) {
                            ToastUtils.showRes(R.string.followed_failed)
                        } else {
                            ToastUtils.showText(base.msg)
                        }
                    }
                }, Consumer<Throwable> {
                    it.printStackTrace()
                    ToastUtils.showRes(R.string.followed_failed)
                })
        AttentionTracker.reportAuthorAttention(
                isFollow = true,
                pageName = (activity as? BaseActivity2)?.getPageName()
                        ?: "", authorId = video.authorInfo?.userId, authorName = video.authorInfo?.nickname, guideType = mGuideFocusHelper.guideType)

        mGuideFocusHelper.guideType = 0
    }

    /**
     * Builds a dialog whose one action opens the system notification settings and then dismisses
     * itself.
     */
    private fun showOpenNotificationDialog() {
        CustomHeaderBuilder(requireContext(), 0, true, true)
                .setTitle(getString(R.string.open_notification_title))
                .setMessage(getString(R.string.open_notification_msg))
                .addAction(0, R.string.open_notification_go, 1) { dialog, _ ->
                    NotificationHelper.openNotificationSettings(requireContext())
                    dialog?.dismiss()
                }.create().show()
    }

    /**
     * 更新列表中作者的关注状态
     */
    private fun updateListFollowStatus(userInfo: UserInfo) {
        notifyFollowStatus(userInfo)
        (commonRecyclerLayout ?: return).run {
            var startIndex = -1
            adapter.viewObjects.forEachIndexed { index, viewObject ->
                val video = viewObject.data as Video
                if (video.authorInfo == userInfo) {
                    if (startIndex < 0) {
                        startIndex = index
                    }
                    video.authorInfo?.followedBy = userInfo.followedBy
                }
            }
            if (startIndex >= 0) {
                adapter.notifyItemRangeChanged(startIndex, adapter.viewObjects.size)
            }
        }
    }

    /**
     * Empty by default; subclasses override it to react before the list is updated.
     */
    open fun notifyFollowStatus(userInfo: UserInfo) {
        // 供子类重写
    }

    /**
     * Copies the like flag and count into the first item equal to the posted video. The heart is
     * redrawn only when that item's view is laid out; other items show the copied values when next
     * bound.
     */
    private fun notifyLikeResult(video: Video) {
        (commonRecyclerLayout ?: return).run {
            var index = -1
            for ((position, viewObject) in adapter.viewObjects.withIndex()) {
                val vo = viewObject.data as Video
                if (vo == video) {
                    vo.isLike = video.isLike
                    vo.supportCount = video.supportCount
                    index = position
                    break
                }
            }
            if (index >= 0) {
                val viewHolder = findItemView(index) as? ViewGroup ?: return
                val videoCoverView: VideoCoverView? = viewHolder.findViewById(R.id.video_cover)
                videoCoverView?.setVideoFavorite(video.isLike)
            }
        }
    }

    private fun notifyCommentResult(video: Video) {
        // This checks the current video's count before the count from this event is copied in
        // below.
        if ((mCurrentVideo?.reviewCount ?: 0L) == 1L) {
            CustomToast.ToastFactory.showText(R.string.comment_post_success, 0).show()
        }
        // Events about any other video stop here, so the count and the comment sheet stay
        // unchanged.
        if (mCurrentVideo != video) return
        mCurrentVideo?.run {
            reviewCount = video.reviewCount
            notifyVideoCommentCountChanged(reviewCount)
        }

        // Reopens the comment sheet without the input dialog after a new comment.
        openCommentFragment(false)
    }

    private fun notifyCommentDelete(video: Video) {
        if (video != mCurrentVideo) return
        mCurrentVideo?.run {
            reviewCount = video.reviewCount
            notifyVideoCommentCountChanged(reviewCount)
        }
    }

    /**
     * Writes the comment count into the cover of the current item and the sheet title. A count
     * above 0 fills the numbered title; 0 or less uses the default title.
     */
    private fun notifyVideoCommentCountChanged(count: Long) {
        if (commonRecyclerLayout == null || mCurrentPosition < 0) return
        val viewHolder = findItemView(mCurrentPosition) as? ViewGroup ?: return
        val videoCoverView: VideoCoverView? = viewHolder.findViewById(R.id.video_cover)
        videoCoverView?.setPlayCount(count)
        if (mCurrentVideo!!.reviewCount > 0) {
            mCommentTitleView?.text = requireContext().getString(R.string.video_comment_title, mCurrentVideo?.reviewCount)
        } else {
            mCommentTitleView?.text = requireContext().getString(R.string.video_comment_title_default)
        }
    }

    /**
     * Redraws the favorite group on the current item's cover; nothing happens when that item view
     * is not laid out.
     */
    private fun likeVideo() {
        if (commonRecyclerLayout == null || mCurrentPosition < 0) return
        val viewHolder = findItemView(mCurrentPosition) as? ViewGroup ?: return
        val videoCoverView: VideoCoverView? = viewHolder.findViewById(R.id.video_cover)
        videoCoverView?.refreshFavoriteGroup()
    }


    private fun playLikeAnimation(e: MotionEvent) {
        if (e.action == MotionEvent.ACTION_DOWN) {
            lifecycleScope.launch {
                // 在按下的位置播放点赞动画
                addLikeHeart(e)
            }
        }

    }

    /**
     * Every view object created is also kept in viewObjectList, which notifyListOrientationChanged
     * filters when switching orientation; subclasses overriding this lose that unless they add to
     * the list too.
     */
    open fun createVideoObject(
            video: Video,
            context: Context,
            actionDelegateFactory: ActionResolver,
            viewObjectFactory: ViewObjectFactory
    ): ViewObject<*> {
        return VideoFeedItemViewObject(
                context,
                video,
                actionDelegateFactory,
                viewObjectFactory
        ).also { viewObjectList.add(it) }
    }

    /**
     * The first page comes from the arguments: a one-video list, with counts merged from
     * VideoActionCache, or an empty list when no video was passed, wrapped with page number 1. The
     * source is configured with the current video's id and the RELATED source type.
     */
    open fun createFeedDataSource(): PageLoader {
        return object : FeedDataSource(requireContext()) {
            override fun createObservable(): Observable<Pair<Int, FeedPage<Any>>> {
                val video = arguments?.getParcelable<Video>("myVideoCurrent")
                val list = video?.let {
                    VideoActionCache.mergeCounts(it)
                    mutableListOf(it)
                } ?: emptyList()
                val pair = Pair<Int, FeedPage<Any>>(1, FeedPage(list))
                val detailObservable = Observable.just(pair)
                return detailObservable
            }
        }.apply {
            // mCurrentVideo is already set by onCreate here, because the presenter and this data
            // source are created in onCreateView.
            setVideoId(mCurrentVideo?.videoId ?: "")
            sourceType = FeedDataSource.FeedSourceType.RELATED
        }
    }

    fun onIslandInfoClicked(context: Context, itemType: Int, video: Video, vo: ViewObject<*>) {
        // Clicks within 1000 ms of the previous one are ignored; the other two click actions below
        // use the same guard.
        if (ClickUtils.isFastClick(1000)) return
        openIslandDetailPage(context, video)
    }

    /**
     * Opens the island detail route with the video's island info and this page's title as its
     * source.
     */
    open fun openIslandDetailPage(context: Context, video: Video) {
        DefaultUriRequest(context, "/island_detail")
                .putExtra("island_info", video.islandInfo as Parcelable?)
                .putExtra("source_page", getFragmentTitle())
                .start()
    }


    fun onChangeOrientationClicked(context: Context, itemType: Int, video: Video, vo: ViewObject<*>) {
        if (ClickUtils.isFastClick(1000)) return
        // Flips between portrait and landscape based on the current orientation.
        ScreenUtils.setPortrait(requireActivity(), !ScreenUtils.isPortrait())
    }

    fun onVideoMoreClick(context: Context, itemType: Int, video: Video, vo: ViewObject<*>) {
        if (ClickUtils.isFastClick(1000)) return
        showMoreDialog()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Runs only while the page is visible and only for a real switch to portrait or landscape.
        // The density is recomputed, sound is muted in landscape and unmuted in portrait, and the
        // layout and list are rebuilt for the new orientation.
        if (isSupportVisible) {
            if (mLastConfigOrientation != newConfig.orientation && (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
                mLastConfigOrientation = newConfig.orientation
                restoreAutoSizeConfig()
                mFeedPlayerViewController?.run {
                    setMuted(ScreenUtils.isLandscape())
                }
                changeVideoFeedLayout()
            }
        }
    }

    /**
     * Landscape hides the close and more buttons, saves the current system UI flags and enters
     * immersive mode; portrait shows the buttons and writes the saved flags back.
     */
    private fun changeVideoFeedLayout() {
        if (ScreenUtils.isLandscape()) {
            view?.findViewById<AppCompatImageView>(R.id.iv_more)?.visibility = View.GONE
            view?.findViewById<AppCompatImageView>(R.id.iv_close)?.visibility = View.GONE
        } else {
            view?.findViewById<AppCompatImageView>(R.id.iv_more)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatImageView>(R.id.iv_close)?.visibility = View.VISIBLE
        }
        if (ScreenUtils.isLandscape()) {
            // 横屏下记录当前的系统UI标志并进入沉浸模式
            visibilityFlags = view?.systemUiVisibility ?: 0
            view?.run {
                ImmersiveHelper.setImmersiveMode(requireView())
            }
        } else {
            // 竖屏下恢复之前记录的系统UI标志
            view?.systemUiVisibility = visibilityFlags
        }
        notifyListOrientationChanged()
    }

    /**
     * Density is restored before super, and the global bus observers are attached whenever the
     * page becomes visible.
     */
    override fun onSupportVisible() {
        restoreAutoSizeConfig()
        super.onSupportVisible()
        registerLiveEventBus()
    }

    /**
     * observeForever is not bound to any lifecycle, so each key registered here has a matching
     * removal in unregisterLiveEventBus, with the same key and the same observer object.
     */
    private fun registerLiveEventBus() {
        LiveEventBus.get("player_scrolled_offset", Point::class.java).observeForever(scrollOffsetObserver)
        LiveEventBus.get<Any?>("player_scrolled_down").observeForever(scrollDownObserver)
        LiveEventBus.get<Any?>("player_scrolled_action_up").observeForever(actionUpObserver)
        LiveEventBus.get<Any>("player_open_user_page").observeForever(openUserProfileObserver)
        LiveEventBus.get("player_follow_user", Video::class.java).observeForever(followUserObserver)
        LiveEventBus.get("goto_comment_tab", String::class.java).observeForever(openCommentObserver)
        LiveEventBus.get("double_tap_event", MotionEvent::class.java).observeForever(doubleTapObserver)
        LiveEventBus.get<Any?>("double_tap_up").observeForever(doubleTapUpObserver)
        LiveEventBus.get<Any?>("comment_dialog_dismiss").observeForever(commentDismissObserver)
        LiveEventBus.get("barrage_state_changed", Boolean::class.java).observeForever(barrageStateChangedObserver)
        LiveEventBus.get<Any?>("fling_left_horizontal").observeForever(flingLeftHorizontalObserver)
        LiveEventBus.get("feed_cover_inflate", Video::class.java).observeForever(coverInflateObserver)
        mGuideFocusHelper.registerLikeObserver()
        mGuideFocusHelper.registerCollectObserver()
    }

    /**
     * Stops preloading and detaches the global observers before super, so an invisible page no
     * longer reacts to player gestures.
     */
    override fun onSupportInvisible() {
        VideoPreloader.dispose()
        unregisterLiveEventBus()
        super.onSupportInvisible()
    }

    /*
    * 取消注册各事件的观察者
    * */
    private fun unregisterLiveEventBus() {
        LiveEventBus.get("player_scrolled_offset", Point::class.java).removeObserver(scrollOffsetObserver)
        LiveEventBus.get<Any?>("player_scrolled_down").removeObserver(scrollDownObserver)
        LiveEventBus.get<Any?>("player_scrolled_action_up").removeObserver(actionUpObserver)
        LiveEventBus.get<Any>("player_open_user_page").removeObserver(openUserProfileObserver)
        LiveEventBus.get("player_follow_user", Video::class.java).removeObserver(followUserObserver)
        LiveEventBus.get("goto_comment_tab", String::class.java).removeObserver(openCommentObserver)
        LiveEventBus.get("double_tap_event", MotionEvent::class.java).removeObserver(doubleTapObserver)
        LiveEventBus.get<Any?>("double_tap_up").removeObserver(doubleTapUpObserver)
        LiveEventBus.get<Any?>("comment_dialog_dismiss").removeObserver(commentDismissObserver)
        LiveEventBus.get("barrage_state_changed", Boolean::class.java).removeObserver(barrageStateChangedObserver)
        LiveEventBus.get<Any?>("fling_left_horizontal").removeObserver(flingLeftHorizontalObserver)
        LiveEventBus.get("feed_cover_inflate", Video::class.java).removeObserver(coverInflateObserver)
        mGuideFocusHelper.unregisterLikeObserver()
        mGuideFocusHelper.unregisterCollectObserver()
    }

    /**
     * In landscape AutoSize converts density against a 360 dp size based on height, because the
     * false flag means not width; in portrait the global AutoSize setting is applied.
     */
    private fun restoreAutoSizeConfig() {
        if (ScreenUtils.isLandscape()) {
            AutoSizeCompat.autoConvertDensity(resources, 360f, false)
        } else {
            AutoSizeCompat.autoConvertDensityOfGlobal(resources)
        }
    }

    /**
     * 当前页面session中列表横竖屏发生了变化，需要刷新列表
     * 注意：
     * 横竖屏切换会重设adapter中的列表，重设后，对于的position数据也会移位，
     * 因此需要对mCurrentPosition进行重设，保证现在已经播放的position是正确定位的。
     */
    private fun notifyListOrientationChanged() {
        // Example: five view objects with ratio types 1, 2, 1, 2, 1 and the third playing.
        // Landscape keeps only type 1, so the list becomes three items and the position becomes 1.
        // If the fourth item had been playing, indexOf gives -1 and the setter clamps it to 0.
        // Portrait puts back all of viewObjectList.
        mIsOrientationChanged = true
        // The playing view object is fetched before the adapter list is swapped, so it can be
        // found again in the new list.
        val vo = commonRecyclerLayout?.adapter?.getViewObject(mCurrentPosition)
        val voList = if (ScreenUtils.isLandscape()) {
            val list = ArrayList<ViewObject<*>>()
            viewObjectList.forEach { v ->
                val video = v.data as? Video
                if (video?.getRatioType() == 1) {
                    list.add(v)
                }
            }
            list
        } else {
            val list = ArrayList<ViewObject<*>>()
            list.addAll(viewObjectList)
            list
        }
        mCurrentPosition = voList.indexOf(vo)
        voList.forEach {
            (it as? VideoFeedItemViewObject)?.isOrientationChanged = true
        }

        //刷新界面
        commonRecyclerLayout?.adapter?.run {
            setViewObjects(voList)
            // Each kept item is flagged as orientation-changed before the adapter is refreshed and
            // scrolled back to the playing item.
            notifyItemRangeChanged(0, commonRecyclerLayout?.adapter?.viewObjects?.size ?: 0)
        }
        commonRecyclerLayout?.scrollToPositionWithOffset(mCurrentPosition, 0)
    }

    /**
     * Needs a current video. The comment fragment is created on first use and reused afterwards,
     * reloading only for a different video. The sheet behavior is set up after the fragment
     * exists. With no comments and an input request, only the input dialog opens, and its
     * dismissal leaves full screen; otherwise the player is prepared and the sheet is expanded.
     */
    private fun openCommentFragment(showInputDialog: Boolean) {

        if (mCurrentVideo == null) return
        mCurrentPlayerView?.setFullScreen(true)
        val commentFragment = mVideoCommentFragment
        if (commentFragment == null) {
            val newCommentFragment = VideoCommentFragment()
            // The bundle is this fragment's own arguments object, so "video" and "source_page"
            // written here are also stored in this fragment's arguments.
            val bundle = requireArguments()
            bundle.putParcelable("video", mCurrentVideo)
            bundle.putString("source_page", mSourcePage)
            newCommentFragment.arguments = bundle
            newCommentFragment.setContainerId(R.id.comment_container)
            addFragments(newCommentFragment)
            mVideoCommentFragment = newCommentFragment
        } else {
            commentFragment.updateSourcePage(mSourcePage)
            if (mVideoCommentFragment?.isSameVideoTo(mCurrentVideo!!) != true) {
                mVideoCommentFragment?.reload(mCurrentVideo ?: return)
            }
            showFragment(mVideoCommentFragment!!)
        }
        if (mBottomSheetBehavior == null) {
            initBottomSheetBehavior()
        }
        if (mCurrentVideo!!.reviewCount <= 0 && showInputDialog) {
            mVideoCommentFragment?.showInputCommentDialog(object :
                DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    mCurrentPlayerView?.setFullScreen(false)
                }
            })
        } else {
            togglePlayerViewStateWhenCommentLayoutVisible(true)
            mBottomSheetBehavior?.setBlockNestedScroll(false)
            mBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }

        if (mCurrentVideo!!.reviewCount > 0) {
            mCommentTitleView?.text = requireContext().getString(
                R.string.video_comment_title,
                mCurrentVideo?.reviewCount
            )
        } else {
            mCommentTitleView?.text =
                requireContext().getString(R.string.video_comment_title_default)
        }
    }

    /**
     * True prepares the player for an open comment sheet and false undoes it. The extra window
     * change applies only to videos whose ratio type is 2.
     */
    private fun togglePlayerViewStateWhenCommentLayoutVisible(toggle: Boolean) {
        if (toggle) {
            mFeedPlayerViewController?.restorePlayback()
            mCurrentPlayerView?.getRealPlayerView()?.hideController()
            if (mCurrentVideo?.getRatioType() == 2) {
                mCurrentPlayerView?.handleWindowChange(false)
            }
        } else {
            mFeedPlayerViewController?.isTopActivity()
            mCurrentPlayerView?.getRealPlayerView()?.showController()
            if (mCurrentVideo?.getRatioType() == 2) {
                mCurrentPlayerView?.restoreResizeMode()
            }
        }
    }

    /**
     * The sheet starts hidden. Its slide callback resizes the player placeholder, and its state
     * callback keeps mIsCommentFragmentOpen, the player mode and resize handling in step. The
     * result is cast to CommentBottomSheetBehavior, so the layout must declare that behavior on
     * comment_root_layout.
     */
    private fun initBottomSheetBehavior() {
        val sheet = (view?.findViewById<ConstraintLayout>(
            R.id.comment_root_layout
        )
                as View)
        val behavior = BottomSheetBehavior.from(sheet)
            ?.also { bottomSheetBehavior ->
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {

                        changePlayerViewSize(slideOffset)
                    }

                    override fun onStateChanged(bottomSheet: View, newState: Int) {

                        when (newState) {
                            BottomSheetBehavior.STATE_HIDDEN -> {
                                // When no comment fragment exists, the return skips the final
                                // full-screen update.
                                mIsCommentFragmentOpen = false
                                // 恢复播放器的状态
                                togglePlayerViewStateWhenCommentLayoutVisible(false)
                                playTrackController?.updateMode(
                                    PlayerViewMode.IMMERSIVE,
                                    ScreenUtils.isLandscape()
                                )
                                // 隐藏评论页面
                                hideFragment(mVideoCommentFragment ?: return)
                                // After closing, full screen is kept only on the last item.
                                mCurrentPlayerView?.setFullScreen(isLastPosition())
                            }
                            BottomSheetBehavior.STATE_EXPANDED -> {
                                // Videos of ratio type 1 get a window change while the sheet is
                                // open; the settling and dragging branches restore their resize
                                // mode.
                                mIsCommentFragmentOpen = true
                                if (mCurrentVideo?.getRatioType() == 1) {
                                    mCurrentPlayerView?.handleWindowChange(false)

                                }
                                playTrackController?.updateMode(
                                    PlayerViewMode.NORMAL,
                                    ScreenUtils.isLandscape()
                                )
                            }
                            BottomSheetBehavior.STATE_SETTLING -> {
                                if (mIsCommentFragmentOpen) {
                                    if (mCurrentVideo?.getRatioType() == 1) {
                                        mCurrentPlayerView?.restoreResizeMode()
                                    }
                                }
                            }
                            BottomSheetBehavior.STATE_DRAGGING -> {
                                if (mIsCommentFragmentOpen) {
                                    if (mCurrentVideo?.getRatioType() == 1) {
                                        mCurrentPlayerView?.restoreResizeMode()
                                    }
                                }
                            }
                        }
                    }
                })
            }
        if (behavior != null) {
            mBottomSheetBehavior = behavior as CommentBottomSheetBehavior<View>
        }
    }

    /**
     * Sets the placeholder height to the slide offset times the space left above a 16:9 player.
     * Example: on a 1080 x 2340 item that space is 2340 - 607.5 = 1732.5, so offset 0.5 gives 866
     * and offset 1 gives 1732.
     */
    private fun changePlayerViewSize(slideOffset: Float) {
        val itemView: View = findItemView(mCurrentPosition) ?: return
        val itemViewGroup: ViewGroup = itemView as? ViewGroup ?: return
        //占位播放View
        val placeHolderView = itemViewGroup.findViewById<View>(
            R.id.comment_place_holder
        )
        //占位播放View，屏占比为16/9
        val playerHeight_16_9 =
            itemViewGroup.height - itemViewGroup.width * 9 / 16f
        val placeHolderViewLP = placeHolderView?.layoutParams
        if (placeHolderView != null && placeHolderViewLP != null) {
            val alpha = slideOffset
            //根据滑动偏移量调整PlayerView高度
            placeHolderViewLP.height = (alpha * playerHeight_16_9).toInt()
        }
        placeHolderView?.layoutParams = placeHolderViewLP
    }

    /**
     * Back handling runs in order: leave landscape first, then close an expanded comment sheet,
     * and only then hide the controller and let the base class handle the press.
     */
    override fun handleBackPressed(): Boolean {
        // 如果当前播放视频为全屏播放，先转化为竖屏
        if (ScreenUtils.isLandscape()) {
            ScreenUtils.setScreenOrientation(requireActivity(), if (!ScreenUtils.isPortrait()) 1 else 0)
            return true
        }
        // 如果评论页面被打开，先关闭评论页面
        if (mBottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
            hideCommentLayout()
            return true
        }
        mCurrentPlayerView?.getRealPlayerView()?.hideController()
        return super.handleBackPressed()
    }

    override fun onDestroyView() {
        // Removes mLoginConsumer so a later login no longer reaches this destroyed view.
        accountService?.unregisterLoginConsumer(mLoginConsumer)
        // The player controller is destroyed before the base class tears down the view.
        mFeedPlayerViewController?.destroy()
        super.onDestroyView()
    }


    /**
     * Lets other components report an operation on the current video with this page's source and
     * title.
     */
    fun trackVideoOperate(actionType: String, componentName: String?) {
        VideoTracker.trackVideoOperate(
            mCurrentVideo,
            mSourcePage,
            actionType,
            "视频播放页",
            componentName
        )
    }

    fun getSourcePage(): String? {

        return mSourcePage
    }

    /**
     * Enabling calls isTopActivity and disabling calls restorePlayback, the same pair used when
     * the comment sheet closes and opens.
     */
    fun toggleSensor(enable: Boolean) {
        if (enable) {
            mFeedPlayerViewController?.isTopActivity()
        } else {
            mFeedPlayerViewController?.restorePlayback()
        }
    }

    /**
     * Used as this page's source name, to filter comment-open requests and as the guide's page
     * name.
     */
    override fun getFragmentTitle() = "视频播放页"

    override fun getTagName(): String? = "relate_video_list"

    /**
     * EVENT_FOLLOW_USER and EVENT_BUS_USER_FOLLOW have the same value, so a follow posted by
     * followUser reaches this fragment's own follow observer too.
     */
    companion object {
        const val TAG_FRAGMENT = "relate_video_list"
        private const val EVENT_BUS_VIDEO_COMMENT_RESULT = "video_comment_result"
        private const val EVENT_BUS_VIDEO_COMMENT_DELETE = "video_comment_delete"
        private const val EVENT_BUS_VIDEO_LIKE = "like_video"
        private const val EVENT_BUS_USER_FOLLOW = "follow_userInfo"

        // EventBus event type
        const val EVENT_UPDATE_USER_INFO = "player_follow_user_update_result"

        const val EVENT_FOLLOW_USER = "follow_userInfo"
    }

}
