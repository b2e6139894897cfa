/*
 * Runs a vertically paged video feed: it inflates a recycler layout, binds an info-stream
 * presenter that loads pages of Video items, and plays the video on whichever page settles through
 * one FeedPlayerViewController. Paging callbacks drive startPlay, which records mCurrentPosition
 * and mCurrentVideo; view tracking, sharing, the open_comment event and view-object refresh all
 * read that pair afterwards. Item actions (avatar, comment, share, like, more, follow) are
 * registered as view-object action handlers, and most of them check login through the account
 * service first, retrying the action from a login consumer where one is passed. The controller is
 * built in onCreate, listeners are wired in onCreateView, loading and event observation start in
 * onViewCreated, and onDestroyView tears all of it down. Every method first asks PatchProxy
 * whether a replacement body should run instead.
 */
package com.velberix.island.feed.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.Pair
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bikan.reading.social.share.ShareCallback
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.R
import com.velberix.island.feed.VideoPreloader
import com.velberix.island.feed.cache.VideoActionCache
import com.velberix.island.feed.comment.model.Comment
import com.velberix.island.feed.comment.ui.CommentDialogFragment
import com.velberix.island.feed.comment.ui.CommentDialogProxy
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.stream.FeedDataSource
import com.velberix.island.feed.vo.FeedViewObjectFactory
import com.velberix.island.feed.vo.VideoViewObject
import com.velberix.island.playerview.player.FeedPlayerViewController
import com.velberix.island.user.export.model.UserBridge
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.export.router.UserServiceProvider
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.AppUrls
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.statistics.AppStatsTracker
import com.galbelix.commonbase.util.ShareHelper
import com.galbelix.feedlist.common_recycler_layout.RefreshLayoutParams
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamFragmentBase
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamPresenter
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamViewImpl
import com.galbelix.feedlist.info_stream_architecutre.a.FeedPage
import com.galbelix.feedlist.info_stream_architecutre.a.PageLoader
import com.galbelix.feedlist.info_stream_architecutre.b.MergeableListMerger
import com.galbelix.feedlist.view.PageChangeListener
import com.galbelix.feedlist.view.ViewPagerLayoutManager
import com.galbelix.player.PlayerConfig
import com.galbelix.player.PlayerControl
import com.galbelix.player.PlayerListenerAdapter
import com.galbelix.player.VideoData
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.tencent.matrix.trace.core.AppMethodBeat
import com.uber.autodispose.AutoDispose
import com.xiaomi.bn.aop.AopAutoTrackHelper
import com.xiaomi.bn.utils.coreutils.CancelableHandler
import com.xiaomi.bn.utils.coreutils.ClickUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Abstract base for video feed screens: subclasses must supply getO2OPath and may override the
 * open hooks. It implements View.OnClickListener only to finish the host activity from the back
 * image, and CommentDialogProxy.Listener so the comment dialog can report deleted comments.
 */
abstract class BaseVideoFeedFragment : InfoStreamFragmentBase(), View.OnClickListener,
    CommentDialogProxy.Listener {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Video items gathered from loaded pages, in load order. onPageTransformed clears it on a
     * fresh load and appends on load-more, and onDestroyView clears it.
     */
    internal var dataList: ArrayList<Video> = ArrayList()
        set(value) {
            // The setter asks PatchProxy first; when a replacement handles the call, the field is
            // not assigned.
            if (PatchProxy.proxy(arrayOf<Any?>(value), this,
                    changeQuickRedirect, false, 1314, arrayOf<Class<*>>(ArrayList::class.java), Void.TYPE).isSupported
            ) {
                return
            }

            field = value
        }


    /**
     * Created on the first showCommentDialog call and rebound for later videos, so one dialog
     * instance serves the whole view lifetime; onDestroyView detaches its listener and drops it.
     */
    private var commentDialogFragment: CommentDialogFragment? = null

    /**
     * Owns the single player view shared by all pages; it is null between onDestroyView and the
     * next onCreateView, so every use goes through a safe call.
     */
    internal var mFeedPlayerViewController: FeedPlayerViewController? = null

    /**
     * Holds the newState value last passed to the RecyclerView scroll listener.
     */
    private var state: Int = 0

    /**
     * Index of the page that is playing or was last asked to play. The setter clamps negatives to
     * 0, so checkReplay's size - 1 on an empty list (-1) is stored as 0. It is saved and restored
     * through the instance-state bundle.
     */
    internal var mCurrentPosition = 0
        set(value) {
            field = if (value >= 0) {
                value
            } else {
                0
            }
        }

    /**
     * Taken from the adapter item in startPlay; it is null when that item's data is not a Video.
     * sharing, view tracking and the open_comment observer all act on it.
     */
    internal var mCurrentVideo: Video? = null

    /**
     * Once set, the next onFirstChildAttached plays page 0 instead of mCurrentPosition and then
     * resets the flag.
     */
    internal var mIsRefreshByButton = false

    internal var mRootView: ConstraintLayout? = null


    /**
     * When true, the presenter's loadData still registers binders and action handlers but skips
     * super.loadData, so no page is requested.
     */
    internal var mIsLazyLoad = false


    /**
     * Passed to InfoStreamViewImpl when the presenter is built in onCreateView; the default null
     * supplies no page listener.
     */
    open fun getRefreshListener(): InfoStreamViewImpl.PageListener? = null

    abstract fun getO2OPath(): String?

    open fun getO2OSourceForUserPage(): String? = null

    /**
     * Read once when the fragment is constructed. When it is null, isLogin reports false and
     * registering or unregistering the login consumer is skipped.
     */
    private val accountService = AccountServiceLocator.accountService

    /**
     * onDestroyView removes all of its pending callbacks and messages.
     */
    internal var handler = CancelableHandler()
        set(value) {
            if (PatchProxy.proxy(arrayOf<Any?>(value), this,
                    changeQuickRedirect, false, 1313, arrayOf<Class<*>>(CancelableHandler::class.java), Void.TYPE).isSupported
            ) {
                return
            }

            field = value
        }

    /**
     * checkReplay schedules a replay only while this is true and clears it once the replay has
     * run.
     */
    private var mNeedCheckReplay = false

    /**
     * Lets trackVideoPlay report a view at most once per started video; startPlay resets it to
     * false for each new page.
     */
    private var mViewTracked = false

    /**
     * Installed on the ViewPagerLayoutManager in onCreateView; it turns page attach, detach and
     * settle events into playback changes.
     */
    val mViewPagerListener = object : PageChangeListener {

        override fun onFirstChildAttached() {
            // AppMethodBeat.i and o bracket the method for Matrix method tracing; every early
            // return calls o first so each i has a matching o.
            AppMethodBeat.i(13345)
            if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false,
                    1371, arrayOf<Class<*>>(), Void.TYPE).isSupported
            ) {
                AppMethodBeat.o(13345); return
            }

            // The first attached child appears after a load. A refresh triggered by the button
            // starts again at page 0, while any other case resumes the restored or current
            // position.
            if (mIsRefreshByButton) {
                startPlay(0)
                mIsRefreshByButton = false
            } else {
                startPlay(mCurrentPosition)
            }
            AppMethodBeat.o(13345)
        }

        override fun onPageDetached(isNext: Boolean, position: Int) {
            AppMethodBeat.i(13346)
            if (PatchProxy.proxy(
                    arrayOf<Any?>(isNext, position), this, changeQuickRedirect,
                    false, 1372, arrayOf<Class<*>>(Boolean::class.java, Integer.TYPE), Void.TYPE
                ).isSupported
            ) {
                AppMethodBeat.o(13346); return
            }

            // The player view is released only when the page leaving the screen is the one
            // playing; detaching a neighbouring page leaves playback running.
            if (position == mCurrentPosition) {
                mFeedPlayerViewController?.releasePlayerView()
            }
            // After any detach, checkReplay may schedule a delayed replay of the current position.
            checkReplay()
            AppMethodBeat.o(13346)
        }

        override fun onPageSettled(position: Int, atBottom: Boolean) {
            AppMethodBeat.i(13347)
            if (PatchProxy.proxy(
                    arrayOf<Any?>(position, atBottom), this, changeQuickRedirect,
                    false, 1373, arrayOf<Class<*>>(Integer.TYPE, Boolean::class.java), Void.TYPE
                ).isSupported
            ) {
                AppMethodBeat.o(13347); return
            }

            // Settling back on the page that is already playing, for example after a partial drag
            // that snaps back, neither restarts the video nor refreshes its view object.
            if (mCurrentPosition == position) {
                AppMethodBeat.o(13347)
                return
            }
            // startPlay runs first because it moves mCurrentPosition to the new page, and
            // notifyViewObjectDataChanged reads that position.
            startPlay(position)
            notifyViewObjectDataChanged()
            AppMethodBeat.o(13347)
        }
    }

    /**
     * Added to the player controller in onCreateView. Buffer callbacks can fire many times per
     * video; each one schedules a delayed check, but mViewTracked limits the actual report to one
     * per started video.
     */
    private val simplePlayerListener = object : PlayerListenerAdapter() {
        override fun onBufferEnd() {
            AppMethodBeat.i(13360)
            if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 1382,
                    arrayOf<Class<*>>(), Void.TYPE).isSupported
            ) {
                AppMethodBeat.o(13360); return
            }

            trackVideoPlay()
            AppMethodBeat.o(13360)
        }

        override fun onBufferProgress(progress: Int) {
            AppMethodBeat.i(13361)
            if (PatchProxy.proxy(arrayOf<Any?>(progress), this, changeQuickRedirect,
                    false, 1383, arrayOf<Class<*>>(Integer.TYPE), Void.TYPE).isSupported
            ) {
                AppMethodBeat.o(13361); return
            }

            trackVideoPlay()
            AppMethodBeat.o(13361)

        }
    }

    open fun onVideoListEmpty() {}

    /**
     * Hook called from onPageTransformed after dataList has been updated; it receives the page's
     * raw items, which may include non-Video entries or be null.
     */
    open fun onDataLoaded(data: List<Any>?, isLoadMore: Boolean, loadType: InfoStreamContract.LoadType) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(data, isLoadMore, loadType),
                this, changeQuickRedirect, false, 1320,
                arrayOf<Class<*>>(List::class.java, Boolean::class.java, InfoStreamContract.LoadType::class.java), Void.TYPE
            ).isSupported
        ) {
            return
        }

    }


    override fun onSaveInstanceState(outState: Bundle) {
        if (PatchProxy.proxy(arrayOf<Any?>(outState), this,
                changeQuickRedirect, false, 1317, arrayOf<Class<*>>(Bundle::class.java), Void.TYPE).isSupported
        ) {
            return
        }

        super.onSaveInstanceState(outState)
        // Both keys are read back in onCreateView; putParcelable requires Video to be Parcelable.
        outState.putInt("currentPosition", mCurrentPosition)
        outState.putParcelable("currentVideo", mCurrentVideo)
    }

    private fun trackVideoPlay() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false,
                1315, arrayOf<Class<*>>(), Void.TYPE).isSupported
        ) {
            return
        }
        // Captures the current videoId now and re-checks it after 3 seconds. delay with no
        // scheduler argument emits on RxJava's computation scheduler, and AutoDispose drops the
        // pending emission when lifecycleProvider ends.
        Observable.just(mCurrentVideo?.videoId).delay(3L, TimeUnit.SECONDS)
            .`as`(AutoDispose.autoDisposable<String>(lifecycleProvider))
            .subscribe(object : Consumer<String> {
                override fun accept(videoId: String?) {
                    AppMethodBeat.i(13363)
                    if (PatchProxy.proxy(
                            arrayOf<Any?>(videoId),
                            this,
                            changeQuickRedirect,
                            false,
                            1384,
                            arrayOf<Class<*>>(String::class.java),
                            Void.TYPE
                        ).isSupported
                    ) {
                        AppMethodBeat.o(13363); return
                    }

                    // The view counts only if the same video is still current after the delay and
                    // has not been reported yet. For example, if the user swipes to another video
                    // 2 seconds in, the ids differ and nothing is sent.
                    if (videoId == mCurrentVideo?.videoId && !mViewTracked) {
                        if (!videoId.isNullOrEmpty()) {
                            mViewTracked = true
                            // The empty Consumer ignores whatever trackView delivers.
                            AppStatsTracker.trackView(videoId, Consumer { })
                        }
                    }
                    AppMethodBeat.o(13363)

                }

            }, Consumer<Throwable> { it.printStackTrace() })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (PatchProxy.proxy(arrayOf<Any?>(savedInstanceState), this,
                changeQuickRedirect, false, 1318, arrayOf<Class<*>>(Bundle::class.java), Void.TYPE).isSupported
        ) {
            return
        }

        super.onCreate(savedInstanceState)
        // The controller is created in onCreate, so it already exists when onCreateView adds the
        // player listener to it. It is destroyed in onDestroyView and created again in
        // onCreateView when the view is recreated.
        mFeedPlayerViewController = FeedPlayerViewController(requireContext(), lifecycle)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val result = PatchProxy.proxy(
            arrayOf<Any?>(inflater, container, savedInstanceState),
            this,
            changeQuickRedirect,
            false,
            1319,
            arrayOf<Class<*>>(
                LayoutInflater::class.java,
                ViewGroup::class.java,
                Bundle::class.java
            ),
            View::class.java
        )
        if (result.isSupported) {
            return result.result as View
        }

        // Restoring here, before any page callback, lets onFirstChildAttached resume the page that
        // was showing when the state was saved.
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt("currentPosition")
            mCurrentVideo = savedInstanceState.getParcelable("currentVideo")
        }

        if (mFeedPlayerViewController == null) {
            mFeedPlayerViewController = FeedPlayerViewController(requireContext(), lifecycle)
        }
        // onDestroyView discards the controller, so the listener is attached to each controller
        // instance once.
        mFeedPlayerViewController?.addListener(simplePlayerListener)

        mRootView = inflater.inflate(
            R.layout.layout_base_video_list, container, false
        ) as ConstraintLayout
        // commonRecyclerLayout is inherited and must be assigned before the presenter is created
        // and before the listener setup below, all of which dereference it.
        commonRecyclerLayout = mRootView!!.findViewById(R.id.common_recycler_layout)

        commonRecyclerLayout.setLayoutType(3)

        /* 视频容器默认不显示滚动条 */
        commonRecyclerLayout.commonRecyclerView.isVerticalScrollBarEnabled = false
        // Disables the overscroll glow and stretch at the ends of the paged list.
        commonRecyclerLayout.commonRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER

        // Pull-to-refresh is enabled but does not refresh automatically; the first load comes from
        // loadData(false) in onViewCreated.
        commonRecyclerLayout.setRefreshLayoutParam(
            RefreshLayoutParams()
                .setRefreshEnabled(true)
                .setAutoRefresh(false)
                .setOffset(48)
                .setProgressColors(
                    resources.getIntArray(R.array.material_colors)
                )
        )

        // The footer shows an empty text while idle.
        commonRecyclerLayout.footerView.setIdleText("")
        /* 我们的宽高都是确定的 */
        commonRecyclerLayout.getCommonRecyclerView().setHasFixedSize(true)
        /* 绑定 presenter */
        infoStreamPresenter = createPresenter(
            InfoStreamViewImpl(
                this,
                commonRecyclerLayout, getRefreshListener()
            )
        )
        /* 开启infostream的上拉加载 */
        setLoadMoreEnable(true)

        // Keeps dataList in step with the presenter. A non-load-more page replaces the list and a
        // load-more page appends to it. Only the first item's type is checked: a page whose first
        // item is a Video has all its items added, while a page that starts with another type adds
        // nothing.
        infoStreamPresenter.addListener(object : InfoStreamContract.InfoStreamListener {
            override fun onError(state: Int) {}

            override fun onLoadComplete() {}

            override fun onPageTransformed(
                dataInfo: Pair<Int, FeedPage<Any>>,
                isLoadMore: Boolean,
                loadType: InfoStreamContract.LoadType
            ) {
                AppMethodBeat.i(13348)
                if (PatchProxy.proxy(
                        arrayOf<Any?>(dataInfo, isLoadMore, loadType),
                        this,
                        changeQuickRedirect,
                        false,
                        1374,
                        arrayOf<Class<*>>(
                            Pair::class.java,
                            Boolean::class.java,
                            InfoStreamContract.LoadType::class.java
                        ),
                        Void.TYPE
                    ).isSupported
                ) {
                    AppMethodBeat.o(13348); return
                }

                if (!isLoadMore) {
                    dataList.clear()
                }
                val listLoaded: List<Any>? = dataInfo.second?.items
                if (listLoaded != null && listLoaded.isNotEmpty()) {
                    if (listLoaded[0] is Video) {
                        dataList.addAll(listLoaded as Collection<Video>)
                    }
                }
                // Subclasses receive the unfiltered items, even when nothing was added to
                // dataList.
                onDataLoaded(dataInfo.second?.items, isLoadMore, loadType)
                AppMethodBeat.o(13348)
            }
        })

        // Both the empty view and the error view retry by loading with TYPE_BOTH.
        commonRecyclerLayout.setEmptyViewClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppMethodBeat.i(13349)
                if (PatchProxy.proxy(
                        arrayOf<Any?>(v),
                        this,
                        changeQuickRedirect,
                        false,
                        1375,
                        arrayOf<Class<*>>(View::class.java),
                        Void.TYPE
                    ).isSupported
                ) {
                    // trackViewOnClick is called on the replacement path too, so the click is
                    // recorded whichever body runs.
                    AopAutoTrackHelper.trackViewOnClick(v)
                    AppMethodBeat.o(13349); return
                }

                infoStreamPresenter.loadData(InfoStreamContract.LoadType.TYPE_BOTH)
                AopAutoTrackHelper.trackViewOnClick(v)
                AppMethodBeat.o(13349)

            }
        })

        // Same retry as the empty view, applied to the error view.
        commonRecyclerLayout.setErrorViewClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppMethodBeat.i(13350)
                if (PatchProxy.proxy(
                        arrayOf<Any?>(v),
                        this,
                        changeQuickRedirect,
                        false,
                        1376,
                        arrayOf<Class<*>>(
                            View::class.java
                        ),
                        Void.TYPE
                    ).isSupported
                ) {
                    AopAutoTrackHelper.trackViewOnClick(v)
                    AppMethodBeat.o(13350); return
                }

                infoStreamPresenter.loadData(InfoStreamContract.LoadType.TYPE_BOTH)
                AopAutoTrackHelper.trackViewOnClick(v)
                AppMethodBeat.o(13350)
            }

        })

        (commonRecyclerLayout?.layoutManager as? ViewPagerLayoutManager)?.setPageListener(mViewPagerListener)
        // Records the latest scroll state; no playback decision is made here.
        commonRecyclerLayout.commonRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                AppMethodBeat.i(13351)
                if (PatchProxy.proxy(
                        arrayOf<Any?>(recyclerView, newState),
                        this,
                        changeQuickRedirect,
                        false,
                        1377,
                        arrayOf<Class<*>>(RecyclerView::class.java, Integer.TYPE), Void.TYPE
                    ).isSupported
                ) {
                    AppMethodBeat.o(13351); return
                }

                super.onScrollStateChanged(recyclerView, newState)
                state = newState
                AppMethodBeat.o(13351)

            }
        })

        return mRootView
    }


    /**
     * 开始播放
     *
     * @param position 要播放的内容的下标
     */
    internal fun startPlay(position: Int) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(position), this, changeQuickRedirect, false, 1321,
                arrayOf<Class<*>>(Integer.TYPE), Void.TYPE
            ).isSupported
        ) {
            return
        }

        // Until onCreateView assigns the layout there is nothing to play.
        if (commonRecyclerLayout == null) {
            return
        }
        // Negative positions are ignored before mCurrentPosition is touched.
        if (position < 0) {
            return
        }
        // The position is stored even if the item view is not laid out yet. A later
        // onFirstChildAttached or checkReplay then plays it once the view exists.
        mCurrentPosition = position
        // findItemView returns null for a position that is not attached, and the let block is
        // skipped.
        val itemView = findItemView(position)
        (itemView as? ViewGroup)?.let {
            val recyclerView = commonRecyclerLayout.commonRecyclerView
            val items = recyclerView.list

            // The adapter list can be shorter than the attached views suggest, for example right
            // after a refresh; the method then returns without changing mCurrentVideo.
            if (items.size <= position) {
                return
            }
            val extra = items[position]
            // A non-Video item leaves mCurrentVideo null, so the VideoData below gets null ids and
            // URLs and a size of 0 by 0.
            val video = extra.getData() as? Video
            mCurrentVideo = video
            // Reset so that trackVideoPlay can report this newly started video once.
            mViewTracked = false
            // playPosition is a one-shot argument: any positive value is written back as 0 on the
            // first play, so only that play sets isPlayResumePosition and later pages start
            // normally.
            val playPosition: Long = arguments?.getLong("playPosition") ?: 0L
            if (playPosition > 0) {

                arguments?.putLong("playPosition", 0L)

            }
            // The hook runs before the player control lookup, so subclasses see every started page
            // even when no playback follows.
            onStartPlay(mCurrentVideo, mCurrentPosition)

            /* 默认第一个子视图是 PlayControl*/
            val playerControl = itemView.getChildAt(0) as? PlayerControl ?: return
            val data = VideoData()
            data.videoId = mCurrentVideo?.videoId
            data.playUrl = mCurrentVideo?.videoUrl
            data.coverUrl = mCurrentVideo?.posterUrl
            data.width = mCurrentVideo?.width ?: 0
            data.height = mCurrentVideo?.height ?: 0

            val config = PlayerConfig()
            if (playPosition > 0) {
                config.isPlayResumePosition = true
            }

            data.config = config
            // After onDestroyView the controller is null and the call is skipped.
            mFeedPlayerViewController?.play(data, playerControl)

        }
    }

    open fun onStartPlay(video: Video?, pos: Int) {}

    /**
     * Looks the view up through the layout manager, which returns null for positions not currently
     * attached.
     */
    fun findItemView(pos: Int): View? {
        val result = PatchProxy.proxy(
            arrayOf<Any?>(pos), this,
            changeQuickRedirect, false, 1322, arrayOf<Class<*>>(Integer.TYPE), View::class.java
        )
        if (result.isSupported) {
            return result.result as View
        }

        return commonRecyclerLayout.layoutManager.findViewByPosition(pos)
    }


    /**
     * Called after every page detach; it only acts while mNeedCheckReplay is set.
     */
    fun checkReplay() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 1323,
                arrayOf<Class<*>>(), Void.TYPE).isSupported
        ) {
            return
        }

        /* 延迟一段时间再调用 startPlay */
        if (mNeedCheckReplay) {

            // Waits 200 ms on the main thread before replaying; AutoDispose cancels the timer if
            // lifecycleProvider ends first.
            Observable.timer(200L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable<Long>(lifecycleProvider))
                .subscribe(object : Consumer<Long> {
                    override fun accept(t: Long?) {
                        AppMethodBeat.i(13313)
                        if (PatchProxy.proxy(
                                arrayOf<Any?>(t),
                                this,
                                changeQuickRedirect,
                                false,
                                1351,
                                arrayOf<Class<*>>(Long::class.javaObjectType),
                                Void.TYPE
                            ).isSupported
                        ) {
                            AppMethodBeat.o(13313); return
                        }

                        // Clamps the position to the current list. For example, with 3 items and
                        // position 5 it becomes 2; with 0 items it becomes -1, which the setter
                        // stores as 0.
                        val size = commonRecyclerLayout.commonRecyclerView.list.size
                        if (mCurrentPosition >= size) {
                            mCurrentPosition = size - 1
                        }
                        startPlay(mCurrentPosition)
                        mNeedCheckReplay = false
                        AppMethodBeat.o(13313)
                    }
                }, Throwable::printStackTrace)

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(view, savedInstanceState),
                this,
                changeQuickRedirect,
                false,
                1324,
                arrayOf<Class<*>>(View::class.java, Bundle::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }

        super.onViewCreated(view, savedInstanceState)

        // Starts the first, non-load-more page load, which goes through the presenter's loadData
        // override below.
        infoStreamPresenter.loadData(false)
        // Paired with unregisterLoginConsumer in onDestroyView.
        accountService?.registerLoginConsumer(mLoginConsumer)

        // The observer is bound to this fragment's view lifecycle. The event opens comments for the
        // video playing at that moment and is ignored when there is none.
        LiveEventBus.get<Any>("open_comment")
            .observe(viewLifecycleOwner, object : Observer<Any> {
                override fun onChanged(t: Any) {
                    AppMethodBeat.i(13354)
                    if (PatchProxy.proxy(
                            arrayOf<Any?>(t),
                            this,
                            changeQuickRedirect,
                            false,
                            1379,
                            arrayOf<Class<*>>(Any::class.java),
                            Void.TYPE
                        ).isSupported
                    ) {
                        AppMethodBeat.o(13354); return
                    }

                    mCurrentVideo?.let {
                        showCommentDialogIfLogin(it)
                    }
                    AppMethodBeat.o(13354)
                }

            })

    }

    /**
     * Builds the presenter around the data source from createFeedDataSource. Its loadData override
     * registers the Video binder and the six action handlers before each load, so handlers exist
     * before any item is bound. Each handler has the signature (Context, Int, Video, ViewObject).
     */
    override fun createPresenter(view: InfoStreamContract.InfoStreamView?): InfoStreamContract.InfoStreamPresenterApi {
        val result = PatchProxy.proxy(
            arrayOf<Any?>(view), this, changeQuickRedirect, false, 1325,
            arrayOf<Class<*>>(InfoStreamContract.InfoStreamView::class.java),
            InfoStreamContract.InfoStreamPresenterApi::class.java
        )
        if (result.isSupported) {
            return result.result as InfoStreamContract.InfoStreamPresenterApi
        }

        // Called once per presenter, which means once for each view creation.
        val feedDataSource = createFeedDataSource()
        return object :
            InfoStreamPresenter(view, feedDataSource, MergeableListMerger()) {

            override fun loadData(isLoadMore: Boolean) {
                AppMethodBeat.i(13318)
                if (PatchProxy.proxy(arrayOf<Any?>(isLoadMore), this, changeQuickRedirect,
                        false, 1354, arrayOf<Class<*>>(Boolean::class.java), Void.TYPE).isSupported
                ) {
                    AppMethodBeat.o(13318); return
                }

                // Every Video item is turned into a view object by createVideoObject, which
                // subclasses can override.
                registerItemBinder(Video::class.java, object : ItemListener<Video> {
                    override fun createViewObject(
                        data: Video,
                        context: Context,
                        actionDelegateFactory: ActionResolver,
                        viewObjectFactory: ViewObjectFactory
                    ): ViewObject<*> {
                        AppMethodBeat.i(13320)
                        val itemResult = PatchProxy.proxy(
                            arrayOf<Any?>(data, context, actionDelegateFactory, viewObjectFactory),
                            this,
                            changeQuickRedirect,
                            false,
                            1355,
                            arrayOf<Class<*>>(
                                Video::class.java,
                                Context::class.java,
                                ActionResolver::class.java,
                                ViewObjectFactory::class.java
                            ),
                            ViewObject::class.java
                        )
                        if (itemResult.isSupported) {
                            val supported = itemResult.result as ViewObject<*>
                            AppMethodBeat.o(13320)
                            return supported
                        }

                        val createVideoObject = createVideoObject(data, context, actionDelegateFactory, viewObjectFactory)
                        AppMethodBeat.o(13320)
                        return createVideoObject
                    }
                })

                // Maps each action id raised by a video view object to its handler method on this
                // fragment.
                registerViewCreator(R.id.vo_action_video_avatar_click, Video::class.java,
                    this@BaseVideoFeedFragment::onVideoAvatarClicked)
                registerViewCreator(R.id.vo_action_video_input_comment_click, Video::class.java,
                    this@BaseVideoFeedFragment::onVideoCommentClicked)
                registerViewCreator(R.id.vo_action_video_share_click, Video::class.java,
                    this@BaseVideoFeedFragment::onVideoShareClicked)
                registerViewCreator(R.id.vo_action_video_like_click, Video::class.java,
                    this@BaseVideoFeedFragment::onVideoLikeClicked)
                registerViewCreator(R.id.vo_action_video_more_click, Video::class.java,
                    this@BaseVideoFeedFragment::onMoreClicked)
                registerViewCreator(R.id.vo_action_video_follow_click, Video::class.java,
                    this@BaseVideoFeedFragment::onVideoFollowUserClicked)

                if (!mIsLazyLoad) {
                    // The superclass is called with the same isLoadMore value.
                    super.loadData(isLoadMore)
                }
                AppMethodBeat.o(13318)
            }
        }
    }

    /**
     * Override point for the view object of a Video item; the default delegates to
     * FeedViewObjectFactory.
     */
    open fun createVideoObject(
        data: Video, context: Context, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory
    ): ViewObject<*> {
        val result = PatchProxy.proxy(
            arrayOf<Any?>(
                data,
                context,
                actionDelegateFactory,
                viewObjectFactory
            ),
            this, changeQuickRedirect, false, 1326, arrayOf<Class<*>>(
                Video::class.java,
                Context::class.java,
                ActionResolver::class.java,
                ViewObjectFactory::class.java
            ), ViewObject::class.java
        )
        if (result.isSupported) {
            return result.result as ViewObject<*>
        }

        return FeedViewObjectFactory.createVideoViewObject(data, context, actionDelegateFactory, viewObjectFactory)
    }

    /**
     * Override point for the page source; the default builds a FeedDataSource with requireContext,
     * which throws if the fragment is not attached.
     */
    open fun createFeedDataSource(): PageLoader {
        val result = PatchProxy.proxy(
            arrayOf<Any?>(),
            this,
            changeQuickRedirect,
            false,
            1327,
            arrayOf<Class<*>>(),
            PageLoader::class.java
        )
        if (result.isSupported) {
            return result.result as PageLoader
        }

        return FeedDataSource(requireContext())
    }

    /**
     * 点击视频头像，打开用户信息页
     */
    open fun onVideoAvatarClicked(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(context, position, video, viewObject), this, changeQuickRedirect, false, 1328,
                arrayOf<Class<*>>(
                    Context::class.java,
                    Integer.TYPE,
                    Video::class.java,
                    ViewObject::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

        // Opens the page for the video's author; a null authorInfo is handled in
        // openUserProfilePage.
        openUserProfilePage(context, video.authorInfo)
    }

    /**
     * 打开用户信息页
     */
    open fun openUserProfilePage(context: Context, info: UserInfo?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(context, info), this,
                changeQuickRedirect, false, 1329,
                arrayOf<Class<*>>(Context::class.java, UserInfo::class.java), Void.TYPE
            ).isSupported
        ) {
            return
        }

        // Nothing opens without a userId. Otherwise the "/user" route gets the id and the full
        // info, plus the expose source only when getO2OSourceForUserPage returns a non-empty
        // string.
        info?.userId?.let { userId ->
            DefaultUriRequest(context, "/user").let {
                it.putExtra("userId", userId)
                it.putExtra("userInfo", info)
                val exposeSource = getO2OSourceForUserPage()
                if (exposeSource?.isNotEmpty() == true) {
                    it.putExtra("user_page_expose_source", exposeSource)
                }
                it.start()
            }
        }
    }

    fun onVideoCommentClicked(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(
                    context,
                    position,
                    video,
                    viewObject
                ),
                this,
                changeQuickRedirect, false, 1330, arrayOf<Class<*>>(
                    Context::class.java,
                    Integer.TYPE,
                    Video::class.java,
                    ViewObject::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

        // Repeated taps within ClickUtils' fast-click window are dropped, so the dialog is not
        // opened twice.
        if (ClickUtils.isFastClick()) {
            return
        }
        showCommentDialogIfLogin(video)
    }

    /**
     * 已登录则显示评论框，否则先登录
     */
    open fun showCommentDialogIfLogin(video: Video, topCommentId: String = "", topCommentReplyId: String = "") {
        if (PatchProxy.proxy(
                arrayOf<Any?>(video, topCommentId, topCommentReplyId), this, changeQuickRedirect, false, 1331,
                arrayOf<Class<*>>(
                    Video::class.java,
                    String::class.java,
                    String::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

        // A user who is not logged in goes through login first, and the dialog opens only if the
        // consumer later receives true. Both comment ids are passed through unchanged either way.
        if (!isLogin()) {
            login("点击评论登陆", object : Consumer<Boolean> {
                override fun accept(t: Boolean) {
                    AppMethodBeat.i(13359)
                    if (PatchProxy.proxy(
                            arrayOf<Any?>(t),
                            this,
                            changeQuickRedirect,
                            false,
                            1381,
                            arrayOf<Class<*>>(Boolean::class.javaObjectType), Void.TYPE
                        ).isSupported
                    ) {
                        AppMethodBeat.o(13359); return
                    }

                    if (t) {
                        showCommentDialog(video, topCommentId, topCommentReplyId)
                    }
                    AppMethodBeat.o(13359)
                }

            })
        } else {
            showCommentDialog(video, topCommentId, topCommentReplyId)
        }

    }

    private fun showCommentDialog(video: Video, topCommentId: String = "", topCommentReplyId: String = "") {
        if (PatchProxy.proxy(
                arrayOf<Any?>(video, topCommentId, topCommentReplyId), this, changeQuickRedirect, false, 1332,
                arrayOf<Class<*>>(
                    Video::class.java,
                    String::class.java,
                    String::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

        // Videos whose status is not valid show a toast instead of the dialog.
        if (!video.isStatusValid) {
            ToastUtils.showText(resources.getString(R.string.toast_review_process))
            return
        }

        // The first call creates the dialog, ties it to lifecycleProvider and registers this
        // fragment as its listener. Later calls rebind the existing dialog to the new video with a
        // fresh Comment and the current position.
        if (commentDialogFragment == null) {
            commentDialogFragment = CommentDialogFragment.createFragment(
                video,
                mCurrentPosition
                , topCommentId
                , topCommentReplyId
            )
            commentDialogFragment!!.setScopeProvider(lifecycleProvider)
            val commentDialogProxy = commentDialogFragment!!.getCommentDialogProxy()
            commentDialogProxy?.setListener(this)
        } else {
            commentDialogFragment!!.bindVideo(
                video,
                Comment(),
                mCurrentPosition
                , topCommentId
                , topCommentReplyId
            )
        }
        // Skips showing when the dialog is already added, so repeated calls do not add it twice.
        if (!commentDialogFragment!!.isAdded()) {
            commentDialogFragment?.let {
                it.showSafely(requireFragmentManager(), "comment")
            }
        }
    }

    /**
     * Required by CommentDialogProxy.Listener; the base class takes no action when a comment is
     * deleted.
     */
    override fun onCommentDeleted(comment: Comment, viewObject: ViewObject<*>) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(
                    comment,
                    viewObject
                ), this, changeQuickRedirect, false, 1348, arrayOf<Class<*>>(
                    Comment::class.java,
                    ViewObject::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

    }

    /**
     * Registered for the "more" action; the base body takes no action.
     */
    fun onMoreClicked(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(
                    context,
                    position,
                    video,
                    viewObject
                ), this, changeQuickRedirect, false, 1334, arrayOf<Class<*>>(
                    Context::class.java,
                    Integer.TYPE,
                    Video::class.java,
                    ViewObject::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

    }

    fun onVideoShareClicked(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(
                    context,
                    position,
                    video,
                    viewObject
                ),
                this,
                changeQuickRedirect,
                false,
                1333,
                arrayOf<Class<*>>(
                    Context::class.java,
                    Integer.TYPE,
                    Video::class.java,
                    ViewObject::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }

        // The fast-click guard runs before the login check, so a double tap neither shares twice
        // nor starts login twice.
        if (ClickUtils.isFastClick()) {
            return
        }
        if (isLogin()) {
            share()
        } else {
            // No consumer is passed, so the share is not retried after login completes.
            login("点击分享登陆")
        }
    }

    fun onVideoLikeClicked(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(
                    context,
                    position,
                    video,
                    viewObject
                ),
                this,
                changeQuickRedirect,
                false,
                1335,
                arrayOf<Class<*>>(
                    Context::class.java,
                    Integer.TYPE,
                    Video::class.java,
                    ViewObject::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }

        // A logged-in user gets a toast for a video with invalid status and no further action
        // otherwise. A logged-out user is sent to login, after a fast-click guard, without a
        // retry.
        if (isLogin()) {
            if (!video.isStatusValid) {
                ToastUtils.showText(resources.getString(R.string.toast_review_process))
                return
            }

        } else {
            if (ClickUtils.isFastClick()) {
                return
            }
            login("点击打赏登陆")
        }
    }

    fun onVideoFollowUserClicked(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(
                    context,
                    position,
                    video,
                    viewObject
                ),
                this,
                changeQuickRedirect,
                false,
                1336,
                arrayOf<Class<*>>(
                    Context::class.java,
                    Integer.TYPE,
                    Video::class.java,
                    ViewObject::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }

        // A logged-in user follows at once.
        if (isLogin()) {
            doFollow(video, viewObject)

        } else {
            // After the login flow returns, doFollow runs only if the consumer receives true.
            login("关注", object : Consumer<Boolean> {
                override fun accept(t: Boolean?) {
                    AppMethodBeat.i(13353)
                    if (PatchProxy.proxy(
                            arrayOf<Any?>(t),
                            this,
                            changeQuickRedirect,
                            false,
                            1378,
                            arrayOf<Class<*>>(Boolean::class.javaObjectType),
                            Void.TYPE
                        ).isSupported
                    ) {
                        AppMethodBeat.o(13353); return
                    }

                    if (t == true) {
                        doFollow(video, viewObject)
                    }
                    AppMethodBeat.o(13353)
                }

            })
        }
    }

    /**
     * Sends the follow request on the io scheduler and handles the result on the main thread. If
     * userService is null, nothing is sent and onFollowResult is never called. A missing author id
     * is sent as an empty string.
     */
    private fun doFollow(video: Video, viewObject: ViewObject<*>) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(video, viewObject), this,
                changeQuickRedirect, false, 1337, arrayOf<Class<*>>(
                    Video::class.java,
                    ViewObject::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

        val userService = UserServiceProvider.userService
        userService?.let {
            userService.followUser(true, video.authorInfo?.userId ?: "").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable<ModelBase<JsonObject>>(lifecycleProvider))
                .subscribe(object : Consumer<ModelBase<JsonObject>> {
                    override fun accept(t: ModelBase<JsonObject>) {
                        AppMethodBeat.i(13340)
                        if (PatchProxy.proxy(
                                arrayOf<Any?>(t),
                                this,
                                changeQuickRedirect,
                                false,
                                1368,
                                arrayOf<Class<*>>(ModelBase::class.java),
                                Void.TYPE
                            ).isSupported
                        ) {
                            AppMethodBeat.o(13340); return
                        }

                        // Success needs both a status of 200 and a true "success" member in data;
                        // if status is not 200, data is not read.
                        var success = t.status == 200
                        if (success) {
                            success = t.data.get("success").asBoolean
                        }
                        onFollowResult(success, video, viewObject)
                        AppMethodBeat.o(13340)

                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        AppMethodBeat.i(13342)
                        if (PatchProxy.proxy(
                                arrayOf<Any?>(t),
                                this,
                                changeQuickRedirect,
                                false,
                                1369,
                                arrayOf<Class<*>>(Throwable::class.java),
                                Void.TYPE
                            ).isSupported
                        ) {
                            AppMethodBeat.o(13342); return
                        }

                        // A failed request is reported as an unsuccessful follow.
                        t.printStackTrace()
                        onFollowResult(false, video, viewObject)
                        AppMethodBeat.o(13342)
                    }

                })
        }
    }

    /**
     * The base implementation only shows a failure toast; success is left to subclasses.
     */
    open fun onFollowResult(isSuccess: Boolean, video: Video, viewObject: ViewObject<*>) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(isSuccess, video, viewObject), this, changeQuickRedirect, false, 1338, arrayOf<Class<*>>(
                    Boolean::class.java, Video::class.java, ViewObject::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

        if (!isSuccess) {
            ToastUtils.showRes(R.string.followed_failed)
        }

    }

    override fun onSupportInvisible() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 1339,
                arrayOf<Class<*>>(), Void.TYPE).isSupported
        ) {
            return
        }

        // Preloading stops as soon as the fragment becomes invisible, before the superclass
        // handles the change.
        VideoPreloader.dispose()
        super.onSupportInvisible()
    }

    /**
     * Refreshes the current page's view object from local caches. mergeCounts reports whether
     * cached counts changed the video, and a cached author replaces authorInfo. For example,
     * unchanged counts plus a cached author still count as a change. The adapter slot is replaced
     * only when something changed.
     */
    private fun notifyViewObjectDataChanged() {
        if (PatchProxy.proxy(
                arrayOf<Any?>(),
                this,
                changeQuickRedirect,
                false,
                1340,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }

        var changed = false
        val should = commonRecyclerLayout.adapter.getViewObject(mCurrentPosition)
        (should as? VideoViewObject)?.let { videoViewObject ->
            val video = videoViewObject.getData() as? Video
            if (video != null) {
                changed = VideoActionCache.mergeCounts(video)
                val userInfo = UserServiceProvider.userService?.getUserInfo(video.authorInfo?.userId)
                if (userInfo != null) {
                    changed = true
                    video.authorInfo = userInfo
                }
            }
            if (changed) {
                commonRecyclerLayout.adapter.replaceViewObjectAt(mCurrentPosition, videoViewObject)
            }
        }

    }

    override fun onDestroyView() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 1341,
                arrayOf<Class<*>>(), Void.TYPE).isSupported
        ) {
            return
        }

        // Detaching the dialog listener before dropping the dialog stops a dialog that outlives
        // the view from calling back into this fragment.
        dataList.clear()
        commentDialogFragment?.getCommentDialogProxy()?.setListener(null)
        commentDialogFragment = null
        // Destroying the controller releases the player. The null left behind makes onCreateView
        // build a new one and makes later play calls no-ops.
        mFeedPlayerViewController?.destroy()
        mFeedPlayerViewController = null
        accountService?.unregisterLoginConsumer(mLoginConsumer)
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(v),
                this,
                changeQuickRedirect,
                false,
                1342,
                arrayOf<Class<*>>(View::class.java),
                Void.TYPE
            ).isSupported
        ) {
            AopAutoTrackHelper.trackViewOnClick(v)
            return
        }

        // Only the back image finishes the host activity; other views routed here are just
        // tracked.
        if (v == view?.findViewById<ImageView>(R.id.iv_back)) {
            activity?.finish()
        }
        AopAutoTrackHelper.trackViewOnClick(v)
    }


    /**
     * Registered with the account service for login state changes. A false result clears
     * VideoActionCache before the onLoginResult hook runs, so cached counts are dropped whenever
     * the user is not logged in.
     */
    private val mLoginConsumer = object : Consumer<Boolean> {
        override fun accept(result: Boolean) {
            AppMethodBeat.i(13344)
            if (PatchProxy.proxy(
                    arrayOf<Any?>(result),
                    this,
                    changeQuickRedirect,
                    false,
                    1370,
                    arrayOf<Class<*>>(Boolean::class.javaObjectType),
                    Void.TYPE
                ).isSupported
            ) {
                AppMethodBeat.o(13344); return
            }

            if (!result) {
                VideoActionCache.clear()
            }
            onLoginResult(result)
            AppMethodBeat.o(13344)
        }
    }

    /**
     * Hook for subclasses; the base class does nothing with the login result.
     */
    open fun onLoginResult(isLogin: Boolean) {
    }

    /**
     * 检测是否登录
     */
    internal fun isLogin(): Boolean {
        val result = PatchProxy.proxy(
            arrayOf<Any?>(),
            this,
            changeQuickRedirect,
            false,
            1316,
            arrayOf<Class<*>>(),
            Boolean::class.java
        )
        return if (result.isSupported) {
            result.result as Boolean
        } else {
            // With no account service the user counts as not logged in.
            accountService?.isLogin() ?: false
        }
    }

    internal fun login(source: String) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(source),
                this,
                changeQuickRedirect,
                false,
                1343,
                arrayOf<Class<*>>(String::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }

        // Delegates with no consumer, so the caller is not told the outcome.
        login(source, null)
    }

    internal fun login(source: String, consumer: Consumer<Boolean>?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(source, consumer),
                this,
                changeQuickRedirect,
                false,
                1344,
                arrayOf<Class<*>>(String::class.java, Consumer::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }

        // An already logged-in user gets no call at all, so the consumer is never invoked; callers
        // check isLogin first when they need the follow-up.
        if (!isLogin()) {
            AccountServiceLocator.accountService?.login(
                requireContext(),
                LoginConfig(loginSource = source),
                consumer
            )
        }
    }

    /**
     * 更新当前播放用户的数据
     */
    fun updatePlayingUserInfo(video: Video?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(video), this, changeQuickRedirect, false, 1345, arrayOf<Class<*>>(
                    Video::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

        // Returns without changing the current user when the video or its author is null.
        val info = video?.authorInfo ?: return
        UserServiceProvider.userService?.setCurrentUser(
            UserBridge(
                info
            )
        )
    }

    private fun share() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 1346,
                arrayOf<Class<*>>(), Void.TYPE).isSupported
        ) {
            return
        }

        // The id and position are captured now, so a swipe before sharing finishes still updates
        // the page that was shared.
        val id = mCurrentVideo?.videoId
        val position = mCurrentPosition
        if (id != null) {
            // The share URL is the configured video share prefix with the id appended; with no
            // current video id, nothing is shared.
            val url = AppUrls.shareVideoUrl + id
            val extra = JsonObject()
            extra.addProperty("videoId", id)
            extra.addProperty("source", mCurrentVideo?.source ?: "")
            val thumbUrl = mCurrentVideo?.posterUrl ?: ""
            ShareHelper.shareWeChatEx(
                "我在新岛发现了一个精彩视频，你也赶紧来看看吧",
                "不仅有实拍小视频，还可以边看边挖宝哦~", url, thumbUrl, "点击", "分享按钮点击", extra,
                object : ShareCallback {
                    override fun onShareCancel() {
                    }

                    override fun onShareSuccess() {
                        AppMethodBeat.i(13357)
                        if (PatchProxy.proxy(
                                arrayOf<Any?>(),
                                this,
                                changeQuickRedirect,
                                false,
                                1380,
                                arrayOf<Class<*>>(),
                                Void.TYPE
                            ).isSupported
                        ) {
                            AppMethodBeat.o(13357); return
                        }

                        // Only a successful share updates the count; cancel and failure do
                        // nothing.
                        notifyVideoShared(id, position)
                        AppMethodBeat.o(13357)

                    }

                    override fun onShareFailed(e: Exception?) {
                    }
                })
        }
    }

    private fun notifyVideoShared(id: String, position: Int) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(id, position),
                this, changeQuickRedirect, false, 1347, arrayOf<Class<*>>(String::class.java, Integer.TYPE), Void.TYPE
            ).isSupported
        ) {
            return
        }

        // The id check guards against the list changing during the share. If a refresh has put
        // another video at that position, nothing is incremented.
        val viewObject = commonRecyclerLayout.adapter.getViewObject(position)
        val video = viewObject?.getData()
        if (video is Video) {
            if (TextUtils.equals(id, video.videoId)) {
                // The new count is written to the item and to VideoActionCache, and
                // notifyItemChanged then rebinds that page. For example, 4 becomes 5 in both
                // places.
                video.shareCount = video.shareCount + 1
                VideoActionCache.setShareCount(id, video.shareCount)
                commonRecyclerLayout.adapter.notifyItemChanged(position)
            }
        }
    }
}
