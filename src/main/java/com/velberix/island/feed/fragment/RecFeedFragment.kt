/*
 * Shows a recommended-video feed, loaded through an InfoStreamLoader over an IslandFeedRepository,
 * and autoplays the cell picked by FeedAutoPlayController through one
 * AutoPlayPlayerViewController. RecommendRepository holds the cached video list and a current
 * index. Scroll stops, cacheVideoList and onDataLoaded write them, and checkLoadAndScroll reads
 * them to restore the list after a mode switch or after the fragment is shown again. The player
 * controller is built in onCreate, or again in onCreateView after onDestroyView cleared it, so the
 * progress tracker, buffer listener, loading stats, follow guide and precache helper are attached
 * before anything plays. LiveEventBus events pause, resume or advance playback, flag changed
 * island data and ask for a refresh. Every method first calls PatchProxy.proxy and runs its own
 * body only when that result is not isSupported.
 */
package com.velberix.island.feed.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.FeedPreCacheHelper
import com.velberix.island.feed.R
import com.velberix.island.feed.PlayerInfoMapper
import com.velberix.island.feed.VideoGuideController
import com.velberix.island.feed.detail.PlayProgressTracker
import com.velberix.island.feed.export.PlayStatusCache
import com.velberix.island.feed.export.SourcePageProvider
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.model.VideoLoadingStatModel
import com.velberix.island.feed.model.toVideoLoadingStatModel
import com.velberix.island.feed.playback.PlaybackReporter
import com.velberix.island.feed.stream.IslandFeedRepository
import com.velberix.island.feed.stream.RecommendRepository
import com.velberix.island.feed.view.AutoPlayPlayerViewController
import com.velberix.island.feed.view.player.FeedAutoPlayController
import com.velberix.island.home.export.FocusState
import com.velberix.island.home.export.FocusUpdateCounter
import com.velberix.island.playerview.PlayerViewMode
import com.velberix.island.user.export.AttentionTracker
import com.velberix.island.user.export.model.UserIslandData
import com.velberix.island.user.export.model.UserInfo
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.statistics.AppStatsTracker
import com.galbelix.commonres.widget.shape.ShapeTextView
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.info_stream_architecutre.a.PageLoader
import com.galbelix.feedlist.info_stream_architecutre.b.MergeableListMerger
import com.galbelix.player.PlayerControl
import com.galbelix.player.PlayerListenerAdapter
import com.galbelix.player.VideoData
import com.uber.autodispose.AutoDispose
import com.xiaomi.bn.utils.coreutils.CustomToast
import com.xiaomi.bn.utils.coreutils.DensityUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

/**
 * mRootView, mCurrentVideo, mCurrentPosition, mCurrentViewObject, commonRecyclerLayout,
 * infoStreamPresenter, itemExposeHelper and lifecycleProvider are used here but not declared in
 * this class.
 */
class RecFeedFragment : ChannelFeedFragment2() {
    /**
     * Read from the "is_mode_switch" argument in initData. When true, onCreateView restores the
     * cached list and scroll position through checkLoadAndScroll.
     */
    internal var mIsInitFromModeSwitch: Boolean = false
    /**
     * Set by the first non-load-more, non-empty result, so the new-content toast can show at most
     * once for the life of this instance.
     */
    private var isLoadData: Boolean = false
    /**
     * Starts false and is cleared in onPause, so the first onResume and each later return from
     * pause may trigger a refresh.
     */
    private var isResume: Boolean = false
    /**
     * The last island tagId written to AppPrefs, so the pref is written only when the playing
     * video's island changes.
     */
    private var mCurrentIslandId: String? = null
    /**
     * Set to null in onDestroyView and rebuilt in onCreateView, so each view has its own
     * controller.
     */
    private var mFeedPlayerViewController: AutoPlayPlayerViewController? = null
    /**
     * Set by the island_data_changed event. It forces a reload in checkLoadAndScroll and a delayed
     * scroll in onDataLoaded, and is cleared after a load that was not caused by a switch.
     */
    private var mIslandDataChanged: Boolean = false
    /**
     * Built in onCreateView over the recycler view. It calls startPlay with the adapter position
     * it chooses to play.
     */
    internal var mPageCellPlayDetector: FeedAutoPlayController? = null
    /**
     * While true, startPlay still records the position but plays nothing, so clearing the flag can
     * replay that position.
     */
    private var mPlayPause: Boolean = false
    /**
     * Built in onViewCreated, once the recycler view exists.
     */
    private var mPreCacheHelper: FeedPreCacheHelper? = null
    /**
     * Built in onCreate. onCreateView depends on it being non-null when it rebuilds the
     * controller.
     */
    private var playTrackController: PlayProgressTracker? = null
    private val mVideoLoadingStat = PlaybackReporter()
    private val mGuideFocusHelper = VideoGuideController()
    /**
     * Starts true, so the first onDataLoaded takes the restore-and-scroll path. checkLoadAndScroll
     * sets it again when it asks for a local reload.
     */
    private var mIsLoadingDataBySwitch = true
    /**
     * Makes the first switch-driven load always wait before scrolling, even when the index is
     * small.
     */
    private var mIsFirstLoad = true
    /**
     * Cleared in startPlay for each newly played video, so at most one view is reported per play.
     */
    private var mReportedVideoId: String? = null
    /**
     * Both buffering callbacks start the delayed view check. Repeated callbacks each schedule a
     * check, and the id guard in trackVideoPlay lets only one of them report.
     */
    private val simplePlayerListener: PlayerListenerAdapter = object : PlayerListenerAdapter() {
        var changeQuickRedirect: ChangeQuickRedirect? = null

        override fun onBufferEnd() {
            if (!PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1595, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
                this@RecFeedFragment.trackVideoPlay()
            }
        }

        override fun onBufferProgress(i: Int) {
            if (!PatchProxy.proxy(arrayOf<Any>(i), this, changeQuickRedirect, false, 1596, arrayOf<Class<*>>(Integer.TYPE), Void.TYPE).isSupported) {
                this@RecFeedFragment.trackVideoPlay()
            }
        }
    }

    /** Reports a view for the current video once it has stayed current for three seconds. */
    private fun trackVideoPlay() {
        if (!PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1535, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            // Captures the video id now and compares it with the current video after 3 s. The view
            // is reported only if the user is still on the same non-empty id. Disposal is tied to
            // lifecycleProvider, so pending checks are dropped with it.
            Observable.just(mCurrentVideo?.videoId).delay(3, TimeUnit.SECONDS).`as`(AutoDispose.autoDisposable(lifecycleProvider)).subscribe(object : Consumer<String?> {
                var changeQuickRedirect: ChangeQuickRedirect? = null
                override fun accept(str: String?) {
                    // str is the id captured when the check was scheduled. Comparing it with
                    // mReportedVideoId stops a second report when several buffer events fire
                    // within the same window.
                    if (!PatchProxy.proxy(arrayOf<Any?>(str), this, changeQuickRedirect, false, 1598, arrayOf<Class<*>>(String::class.java), Void.TYPE).isSupported && str == mCurrentVideo?.videoId && !str.isNullOrEmpty() && str != mReportedVideoId) {
                        mReportedVideoId = str
                        // The result callback and any stream error are both ignored, so a failed
                        // report is not retried.
                        AppStatsTracker.trackView(str, Consumer { })
                    }
                }
            }, Consumer<Throwable> { })
        }
    }

    /**
     * Reads the grandparent fragment. If it implements FocusUpdateCounter, update_num is its
     * count. Otherwise update_num is 0, for example when there is no parent at all.
     */
    override fun getTrackProperty(eventName: String): Map<String, Any> {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(eventName), this, changeQuickRedirect, false, 1536, arrayOf<Class<*>>(String::class.java), Map::class.java)
        if (result.isSupported) {
            @Suppress("UNCHECKED_CAST")
            return result.result as Map<String, Any>
        }
        // A LinkedHashMap keeps the properties in insertion order.
        val hashMap: MutableMap<String, Any> = LinkedHashMap<String, Any>()
        val parentFragment: Fragment? = parentFragment
        val parentFragment2: Fragment? = parentFragment?.parentFragment
        hashMap.put("update_num", if (parentFragment2 is FocusUpdateCounter) {
            parentFragment2.getFocusUpdateCount()
        } else {
            0
        })
        return hashMap
    }

    /**
     * The order matters: listeners go on before the view exists, initData sets the flag that
     * checkLoadAndScroll reads, and super.onCreateView builds commonRecyclerLayout, which initView
     * and FeedAutoPlayController need.
     */
    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(inflater, viewGroup, bundle), this, changeQuickRedirect, false, 1537, arrayOf<Class<*>>(LayoutInflater::class.java, ViewGroup::class.java, Bundle::class.java), View::class.java)
        if (result.isSupported) {
            return result.result as View?
        }
        // The controller was created in onCreate, or is created again here after the view was
        // destroyed, so listeners can be attached before the view exists.
        if (mFeedPlayerViewController == null) {
            // Only reached after onDestroyView. The new controller needs the progress tracker from
            // onCreate again, hence the non-null assertion on playTrackController.
            mFeedPlayerViewController = AutoPlayPlayerViewController(requireContext(), lifecycle)
            mFeedPlayerViewController?.addListener(playTrackController!!)
        }
        // These three listeners are added on every onCreateView. When the controller from onCreate
        // is reused, only the progress tracker is already on it.
        mFeedPlayerViewController?.addListener(simplePlayerListener)
        mFeedPlayerViewController?.addListener(mVideoLoadingStat)
        mFeedPlayerViewController?.addListener(mGuideFocusHelper)
        mGuideFocusHelper.setPageName(getFragmentTitle())
        // Must come before checkLoadAndScroll, which acts only when mIsInitFromModeSwitch is true.
        initData()
        mRootView = super.onCreateView(inflater, viewGroup, bundle) as ConstraintLayout?
        initView()
        initOnlyOneListener()
        // The detector is created after initView, so its position reports line up with the scroll
        // listener's header handling.
        mPageCellPlayDetector = FeedAutoPlayController(this, commonRecyclerLayout.commonRecyclerView) { position -> startPlay(position) }
        // Does nothing unless the fragment was opened from a mode switch.
        checkLoadAndScroll(mIsInitFromModeSwitch)
        return mRootView
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        if (!PatchProxy.proxy(arrayOf<Any?>(view, bundle), this, changeQuickRedirect, false, 1538, arrayOf<Class<*>>(View::class.java, Bundle::class.java), Void.TYPE).isSupported) {
            super.onViewCreated(view, bundle)
            // Needs the recycler view, so it is created after super.onViewCreated and tied to the
            // fragment's lifecycleScope for its coroutines.
            mPreCacheHelper = FeedPreCacheHelper(lifecycleScope, commonRecyclerLayout.commonRecyclerView)
            mFeedPlayerViewController?.addListener(mPreCacheHelper!!)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        if (!PatchProxy.proxy(arrayOf<Any?>(bundle), this, changeQuickRedirect, false, 1539, arrayOf<Class<*>>(Bundle::class.java), Void.TYPE).isSupported) {
            super.onCreate(bundle)
            val requireContext: Context = requireContext()
            val lifecycle: Lifecycle = lifecycle
            mFeedPlayerViewController = AutoPlayPlayerViewController(requireContext, lifecycle)
            // The tracker gets this fragment as its SourcePageProvider. startPlay later gives it
            // the player and the bound video.
            playTrackController = PlayProgressTracker(null, this as SourcePageProvider)
            mFeedPlayerViewController?.addListener(playTrackController!!)
        }
    }

    override fun onResume() {
        if (!PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1540, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            super.onResume()
            if (getParentFragment() != null) {
                val parentFragment: Fragment? = parentFragment
                // Resumes only when the parent and this fragment are both visible, focus is
                // enabled and PlayStatusCache.isEnabled is true. Any one false, such as a hidden
                // parent, leaves playback paused.
                if (!(parentFragment == null || !parentFragment.isVisible() || !this.isVisible() || !FocusState.getFocusEnabled() || !PlayStatusCache.isEnabled)) {
                    mFeedPlayerViewController?.onResume()
                    mPageCellPlayDetector?.resumePlayback()
                }
            } else if (this.isVisible() && FocusState.getFocusEnabled() && PlayStatusCache.isEnabled) {
                mFeedPlayerViewController?.onResume()
                mPageCellPlayDetector?.resumePlayback()
            }
            // Refreshes when resuming from a non-resumed state while AppPrefs holds a non-empty
            // main rec video id.
            if (!isResume && !TextUtils.isEmpty(AppPrefs.getMainRecVideoId())) {
                goRefresh(true)
            }
            isResume = true
        }
    }

    override fun onPause() {
        if (!PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1541, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            // The flag is cleared and playback is stopped before super.onPause runs.
            isResume = false
            mPageCellPlayDetector?.pausePlayback()
            mFeedPlayerViewController?.onPause()
            super.onPause()
        }
    }

    private fun initData() {
        if (!PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1542, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            val arguments: Bundle? = arguments
            // Missing arguments or a missing key give false.
            mIsInitFromModeSwitch = arguments?.getBoolean("is_mode_switch") ?: false
        }
    }

    private fun initView() {
        if (!PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1543, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            setPullToRefreshEnable(true)
            // Saves the list position to RecommendRepository whenever scrolling comes to rest, so
            // a later restore can scroll back to it.
            commonRecyclerLayout.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                var changeQuickRedirect: ChangeQuickRedirect? = null

                override fun onScrollStateChanged(recyclerView: RecyclerView, i: Int) {
                    if (!PatchProxy.proxy(arrayOf<Any>(recyclerView, i), this, changeQuickRedirect, false, 1590, arrayOf<Class<*>>(RecyclerView::class.java, Integer.TYPE), Void.TYPE).isSupported) {
                        super.onScrollStateChanged(recyclerView, i)
                        // Acts only on scroll state 0.
                        if (i == 0) {
                            val layoutManager: RecyclerView.LayoutManager? = recyclerView.layoutManager
                            // Any layout manager that is not a LinearLayoutManager is treated as
                            // position 0.
                            val findFirstVisibleItemPosition: Int = if (layoutManager is LinearLayoutManager) layoutManager.findFirstVisibleItemPosition() else 0
                            // The island header is not part of the video list
                            val currentIndex: Int = if (commonRecyclerLayout.adapter.dataList.firstOrNull() is UserIslandData) findFirstVisibleItemPosition - 1 else findFirstVisibleItemPosition
                            // Example: with the island header present and first visible position
                            // 5, the stored index is 4.
                            RecommendRepository.setCurrentIndex(currentIndex)
                        }
                    }
                }
            })
            // Only the top gets padding, 7 dp converted to pixels.
            commonRecyclerLayout.setPadding(0, ScreenUtils.dpToPx(7.0f), 0, 0)
        }
    }

    override fun createPresenter(infoStreamView: InfoStreamContract.InfoStreamView): InfoStreamContract.InfoStreamPresenterApi {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(infoStreamView), this, changeQuickRedirect, false, 1544, arrayOf<Class<*>>(InfoStreamContract.InfoStreamView::class.java), InfoStreamContract.InfoStreamPresenterApi::class.java)
        if (result.isSupported) {
            return result.result as InfoStreamContract.InfoStreamPresenterApi
        }
        // One repository instance serves as both loader arguments below, and infoStreamView fills
        // both view arguments. Each presenter gets its own MergeableListMerger.
        val createFeedDataSource: PageLoader = createFeedDataSource()
        return InfoStreamLoader(this, createFeedDataSource, infoStreamView, infoStreamView, createFeedDataSource, MergeableListMerger())
    }

    private fun createFeedDataSource(): PageLoader {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1545, arrayOf<Class<*>>(), PageLoader::class.java)
        if (result.isSupported) {
            return result.result as PageLoader
        }
        val requireContext: Context = requireContext()
        return IslandFeedRepository(requireContext)
    }

    /**
     * Inserts the island header at adapter position 0. That is why other methods shift indexes by
     * one when dataList[0] is UserIslandData. A null view object is ignored.
     */
    internal fun onLoadRecIsland(viewObject: ViewObject<RecyclerView.ViewHolder>?) {
        if (!PatchProxy.proxy(arrayOf<Any?>(viewObject), this, changeQuickRedirect, false, 1546, arrayOf<Class<*>>(ViewObject::class.java), Void.TYPE).isSupported && viewObject != null) {
            commonRecyclerLayout.adapter.addViewObject(0, viewObject)
        }
    }

    /**
     * Acts only when z is true. It restores from the cache when the adapter's video count matches
     * the cached list, or the adapter has no videos, and island data is unchanged. Otherwise it
     * reloads locally. Example: 20 adapter videos against 20 cached restores, and 15 against 20
     * reloads.
     */
    private fun checkLoadAndScroll(z: Boolean) {
        if (!PatchProxy.proxy(arrayOf<Any>((if (z) 1 else 0).toByte()), this, changeQuickRedirect, false, 1547, arrayOf<Class<*>>(java.lang.Boolean.TYPE), Void.TYPE).isSupported && z) {
            val size: Int = commonRecyclerLayout.adapter.dataList.count { it is Video }
            val videoList: List<Video>? = RecommendRepository.getVideoList()
            // Reuse the cached list and restore the position unless it is out of date
            if (((videoList != null && size == videoList.size) || size == 0) && !mIslandDataChanged) {
                // The size is captured before posting and used inside the runnable to decide
                // whether a header can be at index 0.
                val dataSize: Int = commonRecyclerLayout.adapter.dataList.size
                // Posting lets the pending layout pass finish before scrolling.
                commonRecyclerLayout.post(object : Runnable {
                    var changeQuickRedirect: ChangeQuickRedirect? = null

                    override fun run() {
                        if (!PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1563, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
                            val currentIndex: Int = RecommendRepository.getCurrentIndex()
                            var i: Int = 0
                            if (dataSize > 0 && commonRecyclerLayout.adapter.dataList[0] is UserIslandData) {
                                i = 1
                            }
                            // The cached index counts videos only, so the header adds one.
                            // Example: index 4 with a header scrolls to adapter position 5.
                            val i2: Int = currentIndex + i
                            commonRecyclerLayout.scrollToPositionWithOffset(i2, 0)
                            // After 100 ms the scroll has settled. The detector is then given the
                            // target position and recomputes which cell to play.
                            commonRecyclerLayout.postDelayed(object : Runnable {
                                var changeQuickRedirect: ChangeQuickRedirect? = null

                                override fun run() {
                                    if (!PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1564, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
                                        mPageCellPlayDetector?.setPendingPosition(i2)
                                        mPageCellPlayDetector?.updatePlayingTarget()
                                    }
                                }
                            }, 100)
                        }
                    }
                })
                // The hasMore flag is consumed once: the adapter is refreshed and the flag is
                // cleared so the next restore skips this.
                if (RecommendRepository.hasMore()) {
                    commonRecyclerLayout.adapter.notifyDataSetChanged()
                    RecommendRepository.setHasMore(false)
                }
                return
            }
            val infoStreamPresenter = infoStreamPresenter
            if (infoStreamPresenter != null) {
                // A missing presenter means no reload is asked for, though the switch flag is
                // still set.
                infoStreamPresenter.loadPage(InfoStreamContract.LoadType.TYPE_LOCAL)
            }
            // Makes the coming onDataLoaded take the cached index and scroll back to it.
            mIsLoadingDataBySwitch = true
        }
    }

    override fun onHiddenChanged(z: Boolean) {
        if (!PatchProxy.proxy(arrayOf<Any>((if (z) 1 else 0).toByte()), this, changeQuickRedirect, false, 1548, arrayOf<Class<*>>(java.lang.Boolean.TYPE), Void.TYPE).isSupported) {
            super.onHiddenChanged(z)
            // Hiding pauses playback. Showing restores the cached position before resuming, as if
            // coming from a mode switch.
            if (z) {
                mPageCellPlayDetector?.pausePlayback()
            } else {
                checkLoadAndScroll(true)
                mPageCellPlayDetector?.resumePlayback()
            }
        }
    }

    override fun onDestroyView() {
        if (!PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1549, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            // The controller is destroyed and cleared so that the next onCreateView builds a new
            // one on the new view.
            mFeedPlayerViewController?.destroy()
            mFeedPlayerViewController = null
            super.onDestroyView()
        }
    }

    /**
     * When z is false, the main thread releases the player view, resets the detector and posts
     * video_data_changed, since the list may now differ.
     */
    override fun onDataLoaded(list: List<Any?>?, z: Boolean, loadType: InfoStreamContract.LoadType) {
        if (!PatchProxy.proxy(arrayOf<Any?>(list, (if (z) 1 else 0).toByte(), loadType), this, changeQuickRedirect, false, 1550, arrayOf<Class<*>>(List::class.java, java.lang.Boolean.TYPE, InfoStreamContract.LoadType::class.java), Void.TYPE).isSupported) {
            if (!z) {
                AndroidSchedulers.mainThread().scheduleDirect(object : Runnable {
                    var changeQuickRedirect: ChangeQuickRedirect? = null

                    override fun run() {
                        if (!PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1594, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
                            mFeedPlayerViewController?.releasePlayerView()
                            mPageCellPlayDetector?.resetPosition()
                            LiveEventBus.get("video_data_changed", java.lang.Boolean.TYPE).post(true)
                        }
                    }
                })
            }
            if (list != null) {
                // Index choice: a switch-driven load uses the cached index, a load with z true
                // uses the first visible position, and any other load uses 0.
                val currentIndex: Int = if (mIsLoadingDataBySwitch) RecommendRepository.getCurrentIndex() else if (z) {
                    commonRecyclerLayout.adapter.getFirstVisiblePosition()
                } else {
                    0
                }
                // Only the Video items are handed to RecommendRepository, together with the chosen
                // index.
                RecommendRepository.appendVideos(list.filterIsInstance<Video>() as ArrayList<Video>, currentIndex)
                if (mIsLoadingDataBySwitch) {
                    mIsLoadingDataBySwitch = false
                    // Longer lists get more time to lay out before scrolling back
                    commonRecyclerLayout.postDelayed(ScrollAndPlay(currentIndex, this, z), if (currentIndex >= 10 || mIsFirstLoad || mIslandDataChanged) {
                        // Cleared only when the delayed branch is taken, which the first load
                        // always takes.
                        mIsFirstLoad = false
                        if (currentIndex == 0) 100L else (currentIndex.toDouble() / 10 * 200).toLong() + 100
                    } else {
                        0L
                    })
                } else {
                    // The count toast needs a load where z is false, a non-empty list, no earlier
                    // toast and AppPrefs.isShowProtocolDialog() returning true.
                    if (!z && !list.isEmpty() && !isLoadData) {
                        isLoadData = true
                        if (AppPrefs.isShowProtocolDialog()) {
                            showTopToast("发现${list.size}条新内容")
                        }
                    }
                    // Only loads not caused by a switch clear the island flag, so a switch-driven
                    // load still sees it when choosing the delay.
                    mIslandDataChanged = false
                }
            }
        }
    }

    override fun initListener() {
        if (!PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1551, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            super.initListener()
            // onError and onLoadComplete both post an empty string on home_data_loaded, so
            // observers hear about every finished load, failed or not.
            infoStreamPresenter.addListener(object : InfoStreamContract.InfoStreamListener {
                var changeQuickRedirect: ChangeQuickRedirect? = null

                override fun onPageTransformed(page: androidx.core.util.Pair<Int, com.galbelix.feedlist.info_stream_architecutre.a.FeedPage<Any>>?, isLoadMore: Boolean, loadType: InfoStreamContract.LoadType?) {
                }

                override fun onError(i: Int) {
                    if (!PatchProxy.proxy(arrayOf<Any>(i), this, changeQuickRedirect, false, 1585, arrayOf<Class<*>>(Integer.TYPE), Void.TYPE).isSupported) {
                        LiveEventBus.get<String>("home_data_loaded").post("")
                    }
                }

                override fun onLoadComplete() {
                    if (!PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1584, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
                        // Schedules an exposure check for the newly shown items.
                        itemExposeHelper?.scheduleCheck()
                        LiveEventBus.get<String>("home_data_loaded").post("")
                        // An empty list after loading puts the network error text into
                        // tv_error_tips, if that view exists in the layout.
                        if (commonRecyclerLayout.adapter.dataList.isEmpty()) {
                            commonRecyclerLayout.findViewById<TextView?>(R.id.tv_error_tips)?.setText(this@RecFeedFragment.getString(R.string.network_error_tips))
                        }
                    }
                }
            })
        }
    }

    override fun buildJumpVideoDetailIntent(video: Video, intent: Intent) {
        if (!PatchProxy.proxy(arrayOf<Any>(video, intent), this, changeQuickRedirect, false, 1552, arrayOf<Class<*>>(Video::class.java, Intent::class.java), Void.TYPE).isSupported) {
            // A position of -1 means nothing is playing, which skips the autoplay check.
            val playingPosition: Int = mPageCellPlayDetector?.getPosition() ?: -1
            if (playingPosition >= 0) {
                if (infoStreamPresenter.view.items.size > playingPosition) {
                    val data = (infoStreamPresenter.view.items[playingPosition] as ViewObject<*>).data
                    val video3: Video? = data as? Video
                    // Opening the video that is already autoplaying only marks the intent with
                    // isAutoPlay and returns, leaving the endpoint unchanged.
                    if (video3?.videoId == video.videoId) {
                        intent.putExtra("isAutoPlay", true)
                        return
                    }
                }
            }
            val videoId: String? = video.videoId
            if (videoId != null) {
                // For any other video, a saved progress above 0 becomes its endpoint, so the
                // detail page starts there.
                val nCurrentPosition: Long = PlayStatusCache.getPlayStatus(videoId)
                if (nCurrentPosition > 0L) {
                    video.endpoint = nCurrentPosition
                }
            }
        }
    }

    override fun onSupportVisible() {
        // With focus disabled, neither super nor the like observer registration runs.
        if (!PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1553, arrayOf<Class<*>>(), Void.TYPE).isSupported && FocusState.getFocusEnabled()) {
            super.onSupportVisible()
            mGuideFocusHelper.registerLikeObserver()
        }
    }

    override fun onSupportInvisible() {
        if (!PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1554, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            super.onSupportInvisible()
            // Leaving view stops precaching and drops the like observer that onSupportVisible
            // registered.
            mPreCacheHelper?.cancelPreCache()
            mGuideFocusHelper.unregisterLikeObserver()
        }
    }

    private fun showTopToast(charSequence: CharSequence) {
        if (!PatchProxy.proxy(arrayOf<Any>(charSequence), this, changeQuickRedirect, false, 1555, arrayOf<Class<*>>(CharSequence::class.java), Void.TYPE).isSupported) {
            // Builds a rounded, wrap-content label and shows it through CustomToast, offset 127 dp
            // down.
            val shapeTextView = ShapeTextView(activity)
            shapeTextView.setCornerSolidColor(DensityUtils.dpToPx(12.0f), -1308622848)
            shapeTextView.setGravity(16)
            shapeTextView.setTextSize(12.0f)
            shapeTextView.setPadding(DensityUtils.dpToPx(14.0f), DensityUtils.dpToPx(8.0f), DensityUtils.dpToPx(12.0f), DensityUtils.dpToPx(8.0f))
            shapeTextView.setText(charSequence)
            shapeTextView.setTextColor(-1)
            shapeTextView.setLayoutParams(LinearLayout.LayoutParams(-2, -2))
            CustomToast.showView(shapeTextView, 0, 48, 0, ScreenUtils.dpToPx(127.0f))
        }
    }

    private fun initOnlyOneListener() {
        if (!PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1556, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            // Observers are bound to this fragment's view lifecycle, so they are removed when the
            // view is destroyed.
            LiveEventBus.get<Any?>("page_auto_top").observe(viewLifecycleOwner, object : Observer<Any?> {
                var changeQuickRedirect: ChangeQuickRedirect? = null

                override fun onChanged(obj: Any?) {
                    // Moves to the next cell only while this fragment is visible.
                    if (!PatchProxy.proxy(arrayOf<Any?>(obj), this, changeQuickRedirect, false, 1586, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported && this@RecFeedFragment.isVisible()) {
                        mPageCellPlayDetector?.playNext()
                    }
                }
            })
            LiveEventBus.get("page_cell_play", java.lang.Boolean.TYPE).observe(viewLifecycleOwner, object : Observer<Boolean> {
                var changeQuickRedirect: ChangeQuickRedirect? = null

                override fun onChanged(value: Boolean) {
                    if (!PatchProxy.proxy(arrayOf<Any>(value), this, changeQuickRedirect, false, 1587, arrayOf<Class<*>>(java.lang.Boolean::class.java), Void.TYPE).isSupported) {
                        // true pauses playback and makes startPlay skip playing. false clears that
                        // and replays the last recorded position.
                        if (value) {
                            mPlayPause = true
                            mPageCellPlayDetector?.pausePlayback()
                        } else {
                            mPlayPause = false
                            startPlay(mCurrentPosition)
                        }
                    }
                }
            })
            LiveEventBus.get("island_data_changed", java.lang.Boolean.TYPE).observe(viewLifecycleOwner, object : Observer<Boolean> {
                var changeQuickRedirect: ChangeQuickRedirect? = null

                override fun onChanged(value: Boolean) {
                    if (!PatchProxy.proxy(arrayOf<Any>(value), this, changeQuickRedirect, false, 1588, arrayOf<Class<*>>(java.lang.Boolean::class.java), Void.TYPE).isSupported) {
                        // Only stores the value. It takes effect at the next checkLoadAndScroll or
                        // onDataLoaded.
                        this@RecFeedFragment.mIslandDataChanged = value
                    }
                }
            })
            LiveEventBus.get<Any?>("home_bottom_refresh").observe(viewLifecycleOwner, object : Observer<Any?> {
                var changeQuickRedirect: ChangeQuickRedirect? = null

                override fun onChanged(obj: Any?) {
                    // Reloads only when this fragment is support-visible and the presenter is not
                    // already loading, so repeated events do not stack loads.
                    if (!PatchProxy.proxy(arrayOf<Any?>(obj), this, changeQuickRedirect, false, 1589, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported && this@RecFeedFragment.isSupportVisible()) {
                        val infoStreamPresenter = this@RecFeedFragment.infoStreamPresenter
                        if (infoStreamPresenter != null && !infoStreamPresenter.isLoading()) {
                            this@RecFeedFragment.infoStreamPresenter?.tryLoad(true)
                        }
                    }
                }
            })
        }
    }

    /**
     * Plays the video cell at adapter position i. The position is recorded first, even while
     * paused. A negative position or a missing layout releases the player on the main thread. A
     * missing item view, a non-Video item or a missing PlayerControl returns without playing.
     */
    private fun startPlay(i: Int) {
        if (PatchProxy.proxy(arrayOf<Any>(i), this, changeQuickRedirect, false, 1557, arrayOf<Class<*>>(Integer.TYPE), Void.TYPE).isSupported) {
            return
        }
        mCurrentPosition = i
        if (mPlayPause) {
            return
        }
        if (commonRecyclerLayout != null && i >= 0) {
            val findItemView: View? = findItemView(i)
            val viewGroup: ViewGroup = findItemView as? ViewGroup ?: return
            val viewObjects = commonRecyclerLayout.commonRecyclerView.list
            if (i < viewObjects.size) {
                val data = (viewObjects[i] as ViewObject<*>).data
                val video: Video = data as? Video ?: return
                mCurrentVideo = video
                // A new play clears the reported id so trackVideoPlay can report this video.
                mReportedVideoId = null
                mPreCacheHelper?.setCurrentVideo(mCurrentVideo)
                val arguments: Bundle? = arguments
                // The playPosition argument is used once: it is reset to 0 after its first use, so
                // later plays fall back to saved progress.
                var j: Long = if (arguments != null) arguments.getLong("playPosition") else 0L
                if (j > 0L) {
                    val arguments2: Bundle? = getArguments()
                    if (arguments2 != null) {
                        arguments2.putLong("playPosition", 0L)
                    }
                } else {
                    val currentVideo = mCurrentVideo
                    if (currentVideo != null) {
                        if (currentVideo.videoId != null) {
                            // Example: with duration 60000 and saved 59500, 1000 + 59500 exceeds
                            // 60000, so play starts at 0. A saved 30000 resumes at 30000.
                            j = PlayStatusCache.getPlayStatus(currentVideo.videoId!!)
                            // Start over when the saved position is within the last second
                            if (1000 + j > currentVideo.duration) {
                                j = 0L
                            }
                        } else if (currentVideo.endpoint + 1000 <= currentVideo.duration) {
                            j = currentVideo.endpoint
                        } else {
                            j = 0L
                        }
                    }
                }
                // The player is expected to be the item view's first child. Any other view there
                // skips playback.
                val childAt = viewGroup.getChildAt(0)
                val playerControl: PlayerControl = childAt as? PlayerControl ?: return
                val currentVideo = mCurrentVideo ?: return
                val videoData: VideoData = PlayerInfoMapper.buildPlayerInfo(currentVideo)
                val config = videoData.config
                // No repeat and no landscape, up to two barrage lines, and the resume flag is set
                // only when there is a position to resume.
                config.isRepeat = false
                config.isLandscapeModeEnabled = false
                config.isPlayResumePosition = j > 0L
                config.barrageMaxLine = 2
                videoData.resumePosition = j
                // The stat model gets the page title and source, empty when null, before play
                // starts, so mVideoLoadingStat already knows the video when load events arrive.
                val statModel: VideoLoadingStatModel = videoData.toVideoLoadingStatModel()
                statModel.page = getFragmentTitle()
                statModel.source = mCurrentVideo?.source ?: ""
                mVideoLoadingStat.trackVideo(statModel)
                mFeedPlayerViewController?.play(videoData, playerControl)
                // The tracker gets the player and the video only after play has been called on the
                // controller.
                playTrackController?.setPlayer(playerControl)
                playTrackController?.bindVideo(mCurrentVideo, PlayerViewMode.IMMERSIVE, false, getFragmentTitle())
                val tagId: String? = mCurrentVideo?.islandInfo?.tagId
                // AppPrefs is written only when the island tag differs from the last one.
                if (tagId != null && mCurrentIslandId != tagId) {
                    mCurrentIslandId = tagId
                    AppPrefs.setLastIslandId(tagId)
                }
                val authorInfo: UserInfo? = mCurrentVideo?.authorInfo
                // The follow button is passed to the guide only when the author's followedBy
                // is false; otherwise the guide gets null.
                val view: View? = if (authorInfo != null && !authorInfo.followedBy) viewGroup.findViewById(R.id.tv_attention_btn) else null
                // The guide gets the view object at mCurrentPosition, which always matches i at
                // this point.
                mGuideFocusHelper.bindGuide(view, mCurrentVideo?.authorInfo, commonRecyclerLayout.adapter.getViewObject(mCurrentPosition))
            }
            return
        }
        // Also reached when commonRecyclerLayout is null or i is negative.
        AndroidSchedulers.mainThread().scheduleDirect(object : Runnable {
            var changeQuickRedirect: ChangeQuickRedirect? = null

            override fun run() {
                if (!PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1597, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
                    mFeedPlayerViewController?.releasePlayerView()
                }
            }
        })
    }

    private fun findItemView(i: Int): View? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(i), this, changeQuickRedirect, false, 1558, arrayOf<Class<*>>(Integer.TYPE), View::class.java)
        if (result.isSupported) {
            return result.result as View?
        }
        // Returns null when position i is not laid out, for example when it is scrolled off
        // screen.
        return commonRecyclerLayout.layoutManager.findViewByPosition(i)
    }

    /**
     * Caches the adapter's videos and the current position, less one when the island header is at
     * index 0. Example: with a header and mCurrentPosition 6, index 5 is stored.
     */
    fun cacheVideoList() {
        if (!PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1559, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            if (commonRecyclerLayout != null) {
                var currentPosition = mCurrentPosition
                if (commonRecyclerLayout.adapter.dataList.size > 0 && commonRecyclerLayout.adapter.dataList[0] is UserIslandData) {
                    currentPosition--
                }
                // mCurrentViewObject is read at the unshifted adapter position.
                mCurrentViewObject = commonRecyclerLayout.commonRecyclerView.commonAdapter.getViewObject(mCurrentPosition)
                // Only the videos are cached; the island header is left out.
                RecommendRepository.appendVideos(ArrayList(commonRecyclerLayout.adapter.dataList.filterIsInstance<Video>()), currentPosition)
            }
        }
    }

    override fun dotFocusUser(z: Boolean, user: UserInfo) {
        if (!PatchProxy.proxy(arrayOf<Any>((if (z) 1 else 0).toByte(), user), this, changeQuickRedirect, false, 1560, arrayOf<Class<*>>(java.lang.Boolean.TYPE, UserInfo::class.java), Void.TYPE).isSupported) {
            // Reports the follow together with the current guide type. After a follow, with z
            // true, the type goes back to 0.
            AttentionTracker.reportAuthorAttention(z, getFragmentTitle(), user.userId, user.nickname, mGuideFocusHelper.guideType)
            if (z) {
                mGuideFocusHelper.guideType = 0
            }
        }
    }

    override fun getFragmentTitle(): String {
        return "推荐页"
    }

    override fun getTagName(): String {
        return TAG_FRAGMENT
    }

    companion object {
        /**
         * Returned by getTagName.
         */
        const val TAG_FRAGMENT = "rec_video_list"

        /**
         * Read by the PatchProxy.proxy calls in this class. It starts null.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
