package com.velberix.island.feed.detail

import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ExoPlaybackException
import com.velberix.island.feed.FeedResources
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

/**
 * 视频播放页面
 */
open class VideoFeedDetailFragment() : InfoStreamFragmentBase() {
    var mRootView: ConstraintLayout? = null

    private val accountService = AccountServiceLocator.instance.accountService

    private var dataList = arrayListOf<Video>()

    private var mFeedPlayerViewController: FeedPlayerViewController? = null
    private var mSourcePage: String = ""

    /**
     * 存储列表中所有的viewObject的list
     */
    private val viewObjectList = arrayListOf<ViewObject<*>>()

    /**
     * 当前视频位置
     */
    internal var mCurrentPosition: Int = 0
    internal var mCurrentVideo: Video?

    private var isFirstVideo = true

    // video
    private lateinit var mBottomSheetBehavior: CommentBottomSheetBehavior<View>

    private var mCurrentItemView: View? = null
    internal var mCurrentPlayerView: FeedPlayerView? = null // 当前feed流中正在播放的视频

    // 弹层状态相关
    private var mIsCommentFragmentOpen = false // comment弹层是否展开
    private var mVideoCommentFragment: VideoCommentFragment? = null
    private var mCommentTitleView: TextView? = null


    private var mVideoLoadingStat: PlaybackReporter

    /**
     * 已经上报过播放量视频的videoIdList,用于去重
     */
    private var trackedPlayVideoList = ArrayList<String>()


    /**
     * 从私信列表进入视频滑屏页
     */
    private var mIsFromMessagePage: Boolean = false

    init {
        mVideoLoadingStat = PlaybackReporter()
        mCurrentVideo = null
    }

    private val simplePlayerListener = object : PlayerListenerAdapter() {
        override fun onStateChanged(playerState: PlayerState) {
            when (playerState) {
                PlayerState.PLAY -> {
                    // Only the first PLAY starts the postponed enter transition. Overlays and
                    // resume tips appear 400 ms later; later plays skip this block.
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
                    val position = mFeedPlayerViewController?.savedPosition ?: 0L
                    // A resume point is kept only when strictly between 0 and the duration. With a
                    // duration of 60000, a stop at 5000 is saved; a stop at 0 or 60000, or a video
                    // with no duration, saves nothing.
                    if (position > 0 && position < (mCurrentVideo?.duration ?: 0L)) {
                        savePlayStatus(mCurrentVideo?.videoId, position)
                        // The index check keeps an empty or shorter list from throwing when
                        // mCurrentPosition points past its end.
                        if (dataList.size > mCurrentPosition) {
                            dataList[mCurrentPosition].endpoint = position
                        }
                    }
                }
                PlayerState.COMPLETE -> {
                    // Finishing resets the stored point to 0, so the next play starts from the
                    // beginning.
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
            // The cover follows the loading state only on screens where ScreenUtils asks for it.
            if (ScreenUtils.needCoverOnLoading()) {
                changeVideoCoverVisibility(loading)
            }
        }

        override fun onPositionChanged(position: Long) {
            // Once position updates arrive after a seek, the cover shown in onSeekTo is hidden
            // again.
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
            val videoInfoId = mCurrentVideo?.videoId ?: return
            // Each videoId is reported once for this fragment's lifetime; the list only grows.
            if (!trackedPlayVideoList.contains(videoInfoId)) {
                trackedPlayVideoList.add(videoInfoId)
                AppStatsTracker.trackView(videoInfoId, Consumer { })
            }
            // Pre-caching waits 3000 ms after buffering ends; a drag in the list schedules it with
            // no delay.
            schedulePreCacheVideo(3000)
        }

        override fun onPlayingChanged(isPlaying: Boolean) {
            playTrackController?.updateMode(PlayerViewMode.IMMERSIVE, isPlaying)
        }

        override fun onBufferStart() {
            // A buffering stall moves to the next item; the last item stays where it is.
            if (!isLastPosition()) {
                // 滑到下一个视频
                commonRecyclerLayout.scrollToPosition(mCurrentPosition + 1, true)
            }
        }

        override fun onError(error: Throwable) {
            // A renderer failure from the first video renderer turns PlayerFactory off as a whole,
            // so later players are affected too, not only the one stopped here.
            if (error is ExoPlaybackException && error.rendererName == "MediaCodecVideoRenderer" && error.rendererIndex == 0) {
                PlayerFactory.instance.enabled = false
                mFeedPlayerViewController?.stopPlayback()
            }
        }
    }

    // ui相关变量
    private var isTranslucent = false
    private var mLastConfigOrientation: Int = 0
    private var needResetView = false
    private var playTrackController: PlayProgressTracker? = null

    private var visibilityFlags = 0

    private var mIsOrientationChanged = false

    private var mGuideFocusHelper = VideoGuideController()

    private val recyclerScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                schedulePreCacheVideo(0)
            }
        }
    }

    private val mLoginConsumer = object : Consumer<Boolean> {
        override fun accept(b: Boolean) {
            handleLoginResult(b)
        }

        private fun handleLoginResult(b: Boolean) {
            if (b) {
                // 如果登陆了更新一下头像
                mVideoCommentFragment?.updateMineAvatar()
            } else {
                // On logout the cached video actions are cleared.
                VideoActionCache.clear()
            }
        }
    }

    private val mViewPagerListener = object : PageChangeListener() {
        override fun onFirstChildAttached() {
            startPlay(mCurrentPosition)
        }

        override fun onPageDetached(isMoveOut: Boolean, state: Int) {
            // Only the page at the current position releases the player, so detaching a neighbour
            // leaves playback running.
            if (state == mCurrentPosition) {
                mFeedPlayerViewController?.releasePlayerView()
            }
        }

        override fun onPageSettled(pagePosition: Int, isMyItem: Boolean) {
            //如果滑动的position是原本的position，不触发逻辑
            if (mCurrentPosition == pagePosition) return
            // From here on, tracking labels the source as this page, not the page that opened it.
            mSourcePage = "视频播放页"
            startPlay(pagePosition)
        }
    }

    private val scrollOffsetObserver = object : Observer<Point> {
        override fun onChanged(point: Point) {
            handleOnScrollOffset(point)
        }

        private fun handleOnScrollOffset(point: Point) {
            animateToBack(point.x, point.y)
            needResetView = true
        }
    }

    /**
     * Clearing the flag first stops a later action-up from resetting a view that is already
     * closing.
     */
    private val scrollDownObserver = Observer<Any?> {
        needResetView = false
        mCurrentPlayerView?.realPlayerView?.hideController()
        activity?.finishAfterTransition()
    }

    private val actionUpObserver = Observer<Any?> {
        // A reset runs only if a scroll offset moved the view since the last action-up.
        if (needResetView) {
            resetView()
            needResetView = false
        }
    }

    // User profile跳转监听
    private val openUserProfileObserver = Observer<Any> {
        openUserProfilePage(requireContext(), mCurrentVideo?.authorInfo)
    }

    // 关注监听
    private val followUserObserver = object : Observer<Video> {
        override fun onChanged(video: Video) {
            handleOnFollowRequest(video)
        }

        private fun handleOnFollowRequest(video: Video) {
            val accountService = AccountServiceLocator.instance.accountService
            if (accountService != null) {
                val config = LoginConfig()
                config.loginShowType = LoginPage.LOGIN_PAGE
                config.dialogTitle = getString(FeedResources.FeedStrings.login_hint) + getString(FeedResources.FeedStrings.follow_user)
                config.loginSource = "2"
                accountService.checkLogin(requireContext(), config, Consumer<Boolean> {
                    // The login result can arrive after the user has swiped on, so a follow for a
                    // video that is no longer current is dropped.
                    if (it && video == mCurrentVideo) {
                        // 自己关注自己
                        if (video.authorInfo?.userId == AccountServiceLocator.instance.accountService?.getUser()?.userId) {
                            ToastUtils.showRes(FeedResources.FeedStrings.follow_self_tip)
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
            // Only a request carrying this fragment's own title opens its comment sheet.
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
            playLikeAnimation(event)
        }
    }

    private val doubleTapUpObserver = Observer<Any?> {
        //若未点赞时才进行点赞
        if (mCurrentVideo?.isLike == false) {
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

        private fun onBarrageStateChanged(show: Boolean) {
            VideoTracker.trackVideoOperate(mCurrentVideo, mSourcePage,
                if (show) {
                    "danmu_open"
                } else {
                    "danmu_close"
                })
        }
    }
    private val flingLeftHorizontalObserver = Observer<Any?> {
        // 打开用户主页
        openUserProfilePage(requireContext(), mCurrentVideo?.authorInfo)
    }

    private val coverInflateObserver = object : Observer<Video> {
        override fun onChanged(video: Video?) {
            onCoverInflated(video)
        }

        private fun onCoverInflated(video: Video?) {
            // Inflations for videos that are no longer current are ignored. The orientation flag
            // is used up by the first matching one.
            if (video == mCurrentVideo && mCurrentItemView != null) {
                if (mIsOrientationChanged) {
                    mIsOrientationChanged = false
                    val userInfo = mCurrentVideo?.authorInfo
                    // The guide gets a focus view only when the author is not yet followed;
                    // otherwise it gets null.
                    val followView: View? = if (userInfo != null && !userInfo.isFollowedBy) {
                        val videoCoverView = mCurrentItemView!!.findViewById<VideoCoverView>(FeedResources.ActionIds.video_cover)
                        videoCoverView.getFocusView()
                    } else null
                    mGuideFocusHelper.bindGuide(followView, mCurrentVideo?.authorInfo)
                }
            }
        }
    }

    companion object {
        const val TAG_FRAGMENT = "relate_video_list"
    }

}
