/*
 * Base fragment for a vertical, page-at-a-time video feed. It plays the video on whichever page
 * settles and routes taps on each video to login-gated actions. onCreateView builds a
 * CommonRecyclerLayout whose ViewPagerLayoutManager paging events call startPlay. startPlay
 * records the current position and video and hands a VideoInfo to the FeedPlayerViewController.
 * Player state callbacks then steer VideoPreloader over dataList and schedule delayed play
 * reports. Loaded pages are mirrored into dataList by the presenter's data listener. onDestroyView
 * releases the player, the login consumer, the comment dialog callback and pending handler
 * messages.
 */
package com.velberix.island.feed

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bikan.reading.social.share.ShareCallback
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.cache.VideoStateCache
import com.velberix.island.feed.comment.model.Comment
import com.velberix.island.feed.comment.ui.CommentDialogFragment
import com.velberix.island.feed.comment.ui.CommentDialogProxy
import com.velberix.island.feed.data.VideoFeedDataSource
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.vo.VideoViewObject
import com.velberix.island.feed.vo.VideoViewObjectCreator
import com.velberix.island.playerview.player.FeedPlayerViewController
import com.velberix.island.user.export.model.CurrentUserInfo
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.export.service.UserServiceManager
import com.galbelix.account.export.model.LoginParams
import com.galbelix.account.export.services.AccountServiceManager
import com.galbelix.commonbase.AppConstants
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.statistics.StatisticsManager
import com.galbelix.commonbase.util.ShareUtils
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerLayout
import com.galbelix.feedlist.common_recycler_layout.RefreshLayoutParam
import com.galbelix.feedlist.common_recycler_layout.action.ActionDelegate
import com.galbelix.feedlist.common_recycler_layout.action.ActionDelegateFactory
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectProvider
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.BaseInfoStreamPresenter
import com.galbelix.feedlist.info_stream_architecutre.DefaultInfoStreamView
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamFragmentBase
import com.galbelix.feedlist.info_stream_architecutre.contract.InfoStreamPresenter
import com.galbelix.feedlist.info_stream_architecutre.contract.InfoStreamView
import com.galbelix.feedlist.info_stream_architecutre.contract.LoadType
import com.galbelix.feedlist.info_stream_architecutre.contract.OnDataLoadedListener
import com.galbelix.feedlist.info_stream_architecutre.data.FeedDataSource
import com.galbelix.feedlist.info_stream_architecutre.processor.DefaultDataProcessor
import com.galbelix.feedlist.view.OnViewPagerListener
import com.galbelix.feedlist.view.ViewPagerLayoutManager
import com.galbelix.player.PlayConfig
import com.galbelix.player.SimplePlayerListener
import com.galbelix.player.VideoInfo
import com.galbelix.player.VideoPlayerView
import com.galbelix.player.state.PlayerState
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.uber.autodispose.AutoDispose
import com.xiaomi.bn.utils.coreutils.ClickUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import com.xiaomi.bn.utils.coreutils.WeakHandler
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Subclasses must supply getO2OPath; the remaining hooks (onDataLoaded, onStartPlay, onLoginResult
 * and others) default to doing nothing.
 */
abstract class BaseVideoFeedFragment : InfoStreamFragmentBase(), View.OnClickListener, CommentDialogProxy.Callback {
    /**
     * Mirrors the Video items the presenter delivered: cleared on refresh, appended on load-more.
     * It feeds VideoPreloader only; startPlay reads the recycler view's own list instead.
     */
    internal var dataList: ArrayList<Video> = ArrayList()
    /**
     * Any callbacks still pending on this handler are removed in onDestroyView.
     */
    internal var handler: WeakHandler = WeakHandler()
    private val accountService = AccountServiceManager.get()
    private var commentDialogFragment: CommentDialogFragment? = null
    /**
     * Negative values are clamped to 0. For example, checkReplay on an empty list computes size -
     * 1 = -1 and stores 0.
     */
    internal var mCurrentPosition = 0
        set(value) {
            var actualValue = value
            if (value < 0) {
                actualValue = 0
            }
            field = actualValue
        }
    /**
     * Set by startPlay from the page's view-object data, and null when that data is not a Video.
     * Sharing, the open_comment event and the delayed play report all read it.
     */
    internal var mCurrentVideo: Video? = null
    internal var mFeedPlayerViewController: FeedPlayerViewController? = null
    /**
     * When true, the presenter's init registers providers and delegates but skips the base init,
     * so no load starts from there.
     */
    internal var mIsLazyLoad = false
    /**
     * Read once in onInitComplete to force playback from page 0, then reset.
     */
    internal var mIsRefreshByButton = false
    /**
     * checkReplay acts only while this is true and clears it after replaying.
     */
    private var mNeedCheckReplay = false
    /**
     * While the current video is preparing, buffering or seeking, its URL is given priority in the
     * preloader. Once buffering ends or playback runs, preloading moves on to the following items.
     * Both the first start and every repeat schedule a play report.
     */
    private val simplePlayerListener = object : SimplePlayerListener() {
        override fun onStateChanged(state: PlayerState) {
            when (state) {
                PlayerState.PREPARING, PlayerState.PREPARED, PlayerState.BUFFERING_START, PlayerState.SEEKING -> {
                    // This return leaves onStateChanged when there is no current video or URL.
                    val url = this@BaseVideoFeedFragment.mCurrentVideo?.url ?: return
                    VideoPreloader.prioritize(url)
                }
                PlayerState.BUFFERING_END, PlayerState.PLAYING -> {
                    // The page position is used as an index into dataList: playing page 3 preloads
                    // from index 4 onward.
                    VideoPreloader.preloadFrom(this@BaseVideoFeedFragment.dataList, this@BaseVideoFeedFragment.mCurrentPosition + 1)
                }
                else -> {
                }
            }
        }

        override fun onPlayStarted() {
            this@BaseVideoFeedFragment.trackVideoPlay()
        }

        // Each loop of the same video schedules another report, subject to the same three-second
        // check.
        override fun onRepeatPlay(repeatCount: Int) {
            this@BaseVideoFeedFragment.trackVideoPlay()
        }
    }
    internal var mRootView: ConstraintLayout? = null
    /**
     * Last scroll state from the recycler view's scroll listener; it is only written here.
     */
    private var state = 0

    /**
     * Registered in onViewCreated and unregistered in onDestroyView. A false result clears
     * VideoStateCache before the subclass hook onLoginResult runs.
     */
    private val mLoginConsumer = Consumer<Boolean> { result ->
        if (!result) {
            VideoStateCache.clear()
        }
        onLoginResult(result)
    }

    /**
     * Turns paging events from ViewPagerLayoutManager into playback changes.
     */
    val mViewPagerListener: OnViewPagerListener = object : OnViewPagerListener {
        override fun onInitComplete() {
            // After a button refresh the list starts over, so playback begins at 0 instead of the
            // restored position.
            if (mIsRefreshByButton) {
                startPlay(0)
                mIsRefreshByButton = false
            } else {
                startPlay(mCurrentPosition)
            }
        }

        // The player is stopped only when the released page is the one playing; checkReplay may
        // then restart playback.
        override fun onPageRelease(isNext: Boolean, position: Int) {
            if (position == mCurrentPosition) {
                mFeedPlayerViewController?.stop()
            }
            checkReplay()
        }

        override fun onPageSelected(position: Int, isBottom: Boolean) {
            // Reselecting the current page does not restart playback. Otherwise startPlay moves
            // mCurrentPosition first, so notifyViewObjectDataChanged refreshes the newly selected
            // page.
            if (mCurrentPosition == position) {
                return
            }
            startPlay(position)
            notifyViewObjectDataChanged()
        }
    }

    // Reports the play once the same video has stayed current for three seconds.
    private fun trackVideoPlay() {
        val currentId = mCurrentVideo?.id ?: return
        // The id is captured now and compared after the delay, so scrolling to another video
        // within three seconds drops the report. Empty ids are never reported. The report's
        // response is ignored and errors are only printed. AutoDispose ties the timer to
        // scopeProvider.
        Observable.just(currentId)
            .delay(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(Consumer { videoId ->
                if (videoId == mCurrentVideo?.id && videoId != null && videoId.isNotEmpty()) {
                    StatisticsManager.reportVideoPlay(videoId, Consumer { })
                }
            }, Consumer { it.printStackTrace() })
    }

    internal fun isLogin(): Boolean {
        // Treated as logged out when no account service is available.
        return accountService?.isLogin() ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both values are read back in onCreateView before the layout is rebuilt.
        outState.putInt("currentPosition", mCurrentPosition)
        outState.putParcelable("currentVideo", mCurrentVideo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One controller per fragment instance, bound to the fragment lifecycle. Each new view
        // calls init on it and sets the listener, and onDestroyView releases it.
        mFeedPlayerViewController = FeedPlayerViewController(requireContext(), lifecycle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Restoring before the layout exists means onInitComplete resumes at the saved position.
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt("currentPosition")
            mCurrentVideo = savedInstanceState.getParcelable("currentVideo")
        }
        mFeedPlayerViewController?.init(requireContext())
        mFeedPlayerViewController?.setPlayerListener(simplePlayerListener)
        mRootView = inflater.inflate(R.layout.layout_base_video_list, container, false) as ConstraintLayout
        commonRecyclerLayout = mRootView!!.findViewById<CommonRecyclerLayout>(R.id.common_recycler_layout)
        commonRecyclerLayout.setLayoutType(3)
        commonRecyclerLayout.commonRecyclerView.isVerticalScrollBarEnabled = false
        commonRecyclerLayout.commonRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        commonRecyclerLayout.setRefreshLayoutParam(
            RefreshLayoutParam()
                .setRefreshEnable(true)
                .setAutoRefresh(false)
                .setProgressOffset(48)
                .setColorSchemeColors(resources.getIntArray(R.array.material_colors))
        )
        commonRecyclerLayout.footerView.setIdleText("")
        commonRecyclerLayout.commonRecyclerView.setHasFixedSize(true)
        // Goes through the overridable createPresenter, so subclasses can replace the whole
        // presenter.
        infoStreamPresenter = createPresenter(DefaultInfoStreamView(this, commonRecyclerLayout, getRefreshListener()))
        setLoadMoreEnable(true)
        infoStreamPresenter.setOnDataLoadedListener(OnDataLoadedListener { pair, isLoadMore, loadType ->
            // A refresh replaces the cached list, a load-more appends to it.
            if (!isLoadMore) {
                dataList.clear()
            }
            val items = pair.second?.list
            // Only the first element's type is checked. A list starting with a Video is added
            // whole through an unchecked cast. Empty or non-Video lists add nothing but still
            // reach onDataLoaded.
            if (items != null && items.isNotEmpty() && items[0] is Video) {
                @Suppress("UNCHECKED_CAST")
                dataList.addAll(items as List<Video>)
            }
            // After a refresh that yields data, preloading starts at index 0 because page 0 plays
            // first.
            if (!isLoadMore && dataList.isNotEmpty()) {
                VideoPreloader.preloadFrom(dataList, 0)
            }
            // Subclasses receive the raw loaded list, not the accumulated dataList.
            onDataLoaded(pair.second?.list, isLoadMore, loadType)
        })
        // The empty view and the error view both retry with a full LoadType.TYPE_BOTH load.
        commonRecyclerLayout.setEmptyViewClickListener(View.OnClickListener {
            infoStreamPresenter.loadData(LoadType.TYPE_BOTH)
        })
        commonRecyclerLayout.setErrorViewClickListener(View.OnClickListener {
            infoStreamPresenter.loadData(LoadType.TYPE_BOTH)
        })
        // If the layout manager is not a ViewPagerLayoutManager, no paging listener is installed
        // and nothing here starts playback.
        val manager = commonRecyclerLayout?.layoutManager as? ViewPagerLayoutManager
        manager?.setOnViewPagerListener(mViewPagerListener)
        commonRecyclerLayout.commonRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                state = newState
            }
        })
        return mRootView
    }

    internal fun startPlay(position: Int) {
        // The position is stored before the item checks below. For position 5 with 3 view objects,
        // mCurrentPosition becomes 5, mCurrentVideo keeps its old value and nothing plays.
        if (commonRecyclerLayout == null || position < 0) {
            return
        }
        mCurrentPosition = position
        // There is no view for a position that is not laid out yet, so playback waits for a later
        // event.
        val group = findItemView(position) as? ViewGroup ?: return
        val viewObjects = commonRecyclerLayout.commonRecyclerView.list
        if (position >= viewObjects.size) {
            return
        }
        mCurrentVideo = viewObjects[position].data as? Video
        // A resume position passed in the arguments is used for the first play only.
        val playPosition = arguments?.getLong("playPosition") ?: 0L
        // The argument is zeroed once read, so later pages start from the beginning. Only the
        // continuePlay flag is derived from it.
        if (playPosition > 0L) {
            arguments?.putLong("playPosition", 0L)
        }
        // The hook runs before the player-view check, so it fires even when the item holds no
        // VideoPlayerView.
        onStartPlay(mCurrentVideo, mCurrentPosition)
        // The item's first child must be the VideoPlayerView.
        val playerView = group.getChildAt(0) as? VideoPlayerView ?: return
        val videoInfo = VideoInfo()
        videoInfo.videoId = mCurrentVideo?.id
        videoInfo.url = mCurrentVideo?.url
        videoInfo.coverUrl = mCurrentVideo?.coverUrl
        // Missing dimensions are passed as 0.
        videoInfo.width = mCurrentVideo?.width ?: 0
        videoInfo.height = mCurrentVideo?.height ?: 0
        val playConfig = PlayConfig()
        if (playPosition > 0L) {
            playConfig.continuePlay = true
        }
        videoInfo.playConfig = playConfig
        mFeedPlayerViewController?.play(videoInfo, playerView)
    }

    fun findItemView(position: Int): View? {
        // Returns null when the position is not currently laid out.
        return commonRecyclerLayout.layoutManager.findViewByPosition(position)
    }

    /**
     * After 200 ms on the main thread, the position is pulled back into the list and replayed.
     * With 4 items and position 6, playback restarts at 3. With an empty list the setter turns -1
     * into 0, and startPlay then returns early.
     */
    fun checkReplay() {
        if (mNeedCheckReplay) {
            Observable.timer(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(Consumer<Long> {
                    val size = commonRecyclerLayout.commonRecyclerView.list.size
                    if (mCurrentPosition >= size) {
                        mCurrentPosition = size - 1
                    }
                    startPlay(mCurrentPosition)
                    mNeedCheckReplay = false
                }, Consumer(Throwable::printStackTrace))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is created in onCreateView, so it is initialised here, after the view
        // exists.
        infoStreamPresenter.init(false)
        accountService?.registerLoginConsumer(mLoginConsumer)
        // Bound to the fragment view's lifecycle. An event opens comments for whatever video is current
        // at that moment.
        LiveEventBus.get("open_comment").observe(viewLifecycleOwner, Observer<Any> {
            if (mCurrentVideo != null) {
                showCommentDialogIfLogin(mCurrentVideo!!)
            }
        })
    }

    /**
     * The anonymous presenter's init registers one provider that turns Video data into view
     * objects. It also registers six action delegates keyed by resource ids, each routed to a
     * handler in this class. The base init, which may start loading, is skipped when mIsLazyLoad
     * is set.
     */
    override fun createPresenter(view: InfoStreamView): InfoStreamPresenter {
        return object : BaseInfoStreamPresenter(view, createFeedDataSource(), DefaultDataProcessor()) {
            override fun init(autoLoad: Boolean) {
                registerViewObjectProvider(Video::class.java, ViewObjectProvider<Video> { data, context, actionDelegateFactory, viewObjectFactory ->
                    createVideoObject(data, context, actionDelegateFactory, viewObjectFactory)
                })
                registerActionDelegate(R.id.vo_action_video_avatar_click, Video::class.java, ActionDelegate(this@BaseVideoFeedFragment::onVideoAvatarClicked))
                registerActionDelegate(R.id.vo_action_video_input_comment_click, Video::class.java, ActionDelegate(this@BaseVideoFeedFragment::onVideoCommentClicked))
                registerActionDelegate(R.id.vo_action_video_share_click, Video::class.java, ActionDelegate(this@BaseVideoFeedFragment::onVideoShareClicked))
                registerActionDelegate(R.id.vo_action_video_like_click, Video::class.java, ActionDelegate(this@BaseVideoFeedFragment::onVideoLikeClicked))
                registerActionDelegate(R.id.vo_action_video_more_click, Video::class.java, ActionDelegate(this@BaseVideoFeedFragment::onMoreClicked))
                registerActionDelegate(R.id.vo_action_video_follow_click, Video::class.java, ActionDelegate(this@BaseVideoFeedFragment::onVideoFollowUserClicked))
                if (!mIsLazyLoad) {
                    super.init(false)
                }
            }
        }
    }

    open fun createVideoObject(data: Video, context: Context, actionDelegateFactory: ActionDelegateFactory, viewObjectFactory: ViewObjectFactory): ViewObject<*> {
        return VideoViewObjectCreator.create(data, context, actionDelegateFactory, viewObjectFactory)
    }

    open fun createFeedDataSource(): FeedDataSource {
        return VideoFeedDataSource(requireContext())
    }

    open fun onVideoAvatarClicked(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        openUserProfilePage(context, video.author)
    }

    open fun openUserProfilePage(context: Context, userInfo: UserInfo?) {
        // Without a user id nothing opens. The source extra is added only when a subclass returns
        // a non-empty value.
        val userId = userInfo?.userId ?: return
        val request = DefaultUriRequest(context, "/user")
        request.putExtra("userId", userId)
        request.putExtra("userInfo", userInfo)
        val source = getO2OSourceForUserPage()
        if (source != null && source.isNotEmpty()) {
            request.putExtra("user_page_expose_source", source)
        }
        request.start()
    }

    fun onVideoCommentClicked(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        // Rapid repeat taps are ignored before any login or dialog work.
        if (ClickUtils.isFastClick()) {
            return
        }
        showCommentDialogIfLogin(video)
    }

    /**
     * When logged out, the dialog opens only if the login consumer receives true. The top comment
     * ids are passed through unchanged.
     */
    open fun showCommentDialogIfLogin(video: Video, topCommentId: String = "", topCommentReplyId: String = "") {
        if (isLogin()) {
            showCommentDialog(video, topCommentId, topCommentReplyId)
        } else {
            login("点击评论登陆", Consumer {
                if (it) {
                    showCommentDialog(video, topCommentId, topCommentReplyId)
                }
            })
        }
    }

    private fun showCommentDialog(video: Video, topCommentId: String = "", topCommentReplyId: String = "") {
        // Videos that have not passed review get a toast instead of a dialog.
        if (!video.isReviewPassed) {
            ToastUtils.showShort(resources.getString(R.string.toast_review_process))
            return
        }
        val dialogFragment = commentDialogFragment
        // A single dialog instance is kept. The first call creates it and wires this fragment as
        // its callback, and later calls rebind it with a fresh Comment. It is shown only when not
        // already added, so a call while it is visible just rebinds.
        if (dialogFragment == null) {
            commentDialogFragment = CommentDialogFragment.newInstance(video, mCurrentPosition, topCommentId, topCommentReplyId)
            commentDialogFragment!!.scopeProvider = scopeProvider
            commentDialogFragment!!.commentDialogProxy?.setCallback(this)
        } else {
            dialogFragment.bindVideo(video, Comment(), mCurrentPosition, topCommentId, topCommentReplyId)
        }
        if (!commentDialogFragment!!.isAdded) {
            commentDialogFragment?.showSafely(requireFragmentManager(), "comment")
        }
    }

    fun onVideoShareClicked(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        if (ClickUtils.isFastClick()) {
            return
        }
        // share() works on mCurrentVideo, not on the tapped video. A logged-out user gets a login
        // prompt with no follow-up, so sharing does not continue after login.
        if (isLogin()) {
            share()
        } else {
            login("点击分享登陆")
        }
    }

    fun onVideoLikeClicked(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        // The fast-click filter applies only to the login prompt; logged-in users go straight to
        // the review check.
        if (isLogin()) {
            if (!video.isReviewPassed) {
                ToastUtils.showShort(resources.getString(R.string.toast_review_process))
                return
            }
        } else if (!ClickUtils.isFastClick()) {
            login("点击打赏登陆")
        }
    }

    fun onVideoFollowUserClicked(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        // After a login that reports success, the follow proceeds automatically.
        if (isLogin()) {
            doFollow(video, viewObject)
        } else {
            login("关注", Consumer {
                if (it) {
                    doFollow(video, viewObject)
                }
            })
        }
    }

    private fun doFollow(video: Video, viewObject: ViewObject<*>) {
        val userService = UserServiceManager.get() ?: return
        // A missing author id is sent as an empty string. The request runs on the io scheduler and
        // results arrive on the main thread. Success needs status 200 and a true "success" field,
        // and any error reports failure.
        userService.followUser(true, video.author?.userId ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(Consumer<ModelBase<JsonObject>> {
                onFollowResult(it.status == 200 && it.data.get("success").asBoolean, video, viewObject)
            }, Consumer { e ->
                e.printStackTrace()
                onFollowResult(false, video, viewObject)
            })
    }

    open fun onFollowResult(isSuccess: Boolean, video: Video, viewObject: ViewObject<*>) {
        // The default only toasts on failure; subclasses update the follow UI.
        if (!isSuccess) {
            ToastUtils.showShort(R.string.followed_failed)
        }
    }

    override fun onSupportInvisible() {
        // Pending preloads are cancelled whenever the fragment becomes invisible.
        VideoPreloader.cancelAll()
        super.onSupportInvisible()
    }

    private fun notifyViewObjectDataChanged() {
        // changed turns true if VideoStateCache.update reports a difference, or if the user
        // service has cached info for the author, which then replaces video.author. Only then is
        // the view object rebound at mCurrentPosition.
        var changed = false
        val viewObject = commonRecyclerLayout.adapter.getViewObject(mCurrentPosition) as? VideoViewObject ?: return
        val video = viewObject.data as? Video
        if (video != null) {
            changed = VideoStateCache.update(video)
            val userInfo = UserServiceManager.get()?.getUserInfo(video.author?.userId)
            if (userInfo != null) {
                changed = true
                video.author = userInfo
            }
        }
        if (changed) {
            commonRecyclerLayout.adapter.updateViewObject(mCurrentPosition, viewObject)
        }
    }

    override fun onDestroyView() {
        // The dialog callback is detached and the dialog dropped, so it cannot call back into a
        // destroyed view. The player is then released and listeners and handler messages are
        // cleared, all before the base teardown.
        dataList.clear()
        commentDialogFragment?.commentDialogProxy?.setCallback(null)
        commentDialogFragment = null
        mFeedPlayerViewController?.release()
        accountService?.unregisterLoginConsumer(mLoginConsumer)
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        // Only the back icon is handled; it finishes the host activity.
        if (v == view?.findViewById<ImageView>(R.id.iv_back)) {
            activity?.finish()
        }
    }

    internal fun login(source: String) {
        login(source, null)
    }

    internal fun login(source: String, consumer: Consumer<Boolean>?) {
        // When already logged in this does nothing, and the consumer is never called, which is why
        // callers check isLogin first.
        if (!isLogin()) {
            AccountServiceManager.get()?.login(requireContext(), LoginParams(source = source), consumer)
        }
    }

    fun updatePlayingUserInfo(video: Video?) {
        // A video without an author leaves the current user unchanged.
        val userInfo = video?.author
        if (userInfo != null) {
            UserServiceManager.get()?.setCurrentUser(CurrentUserInfo(userInfo))
        }
    }

    private fun share() {
        // The id and position are captured now, so a scroll before the share completes does not
        // redirect the count update. Without a current id nothing is shared. The link is
        // VIDEO_SHARE_URL followed by the id.
        val videoId = mCurrentVideo?.id
        val position = mCurrentPosition
        if (videoId != null) {
            val shareUrl = AppConstants.VIDEO_SHARE_URL + videoId
            val baseInfo = JsonObject()
            baseInfo.addProperty("videoId", videoId)
            baseInfo.addProperty("source", mCurrentVideo?.source ?: "")
            val imageUrl = mCurrentVideo?.coverUrl ?: ""
            ShareUtils.share("我在新岛发现了一个精彩视频，你也赶紧来看看吧", "不仅有实拍小视频，还可以边看边挖宝哦~", shareUrl, imageUrl, "点击", "分享按钮点击", baseInfo, object : ShareCallback {
                override fun onShareSuccess() {
                    notifyVideoShared(videoId, position)
                }

                override fun onShareFailed(e: Exception?) {
                }

                override fun onShareCancel() {
                }
            })
        }
    }

    private fun notifyVideoShared(videoId: String, position: Int) {
        val video = commonRecyclerLayout.adapter.getViewObject(position)?.data as? Video
        // The count changes only if the item at the captured position still has the same id. For
        // example a shareCount of 7 becomes 8, the cache stores 8 and the item is redrawn.
        if (video != null && TextUtils.equals(videoId, video.id)) {
            video.shareCount = video.shareCount + 1L
            VideoStateCache.updateShareCount(videoId, video.shareCount)
            commonRecyclerLayout.adapter.notifyItemChanged(position)
        }
    }

    override fun onAuthorFollowClicked(video: Video) {
        // Follow requests from the comment dialog are honoured only for the video that is
        // currently playing. The view object is taken from mCurrentPosition.
        if (mCurrentVideo != video) {
            return
        }
        doFollow(video, commonRecyclerLayout.adapter.getViewObject(mCurrentPosition))
    }

    abstract fun getO2OPath(): String

    open fun getO2OSourceForUserPage(): String? {
        return null
    }

    open fun getRefreshListener(): DefaultInfoStreamView.RefreshListener? {
        return null
    }

    /**
     * Empty defaults that subclasses override as needed.
     */
    override fun onCommentSuccess(position: Int, comment: Comment) {
    }

    open fun onDataLoaded(list: List<Any>?, isLoadMore: Boolean, loadType: LoadType) {
    }

    open fun onLoginResult(result: Boolean) {
    }

    fun onMoreClicked(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
    }

    open fun onStartPlay(video: Video?, position: Int) {
    }

    open fun onVideoListEmpty() {
    }
}
