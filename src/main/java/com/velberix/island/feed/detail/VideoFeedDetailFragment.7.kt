package com.velberix.island.feed.detail

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.util.Pair
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.R
import com.velberix.island.feed.VideoGuideController
import com.velberix.island.feed.VideoPreloader
import com.velberix.island.feed.cache.VideoActionCache
import com.velberix.island.feed.detail.vo.VideoFeedItemViewObject
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.stream.FeedDataSource
import com.velberix.island.playerview.player.FeedPlayerViewController
import com.galbelix.commonbase.util.ImmersiveHelper
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamFragmentBase
import com.galbelix.feedlist.info_stream_architecutre.a.FeedPage
import com.galbelix.feedlist.info_stream_architecutre.a.PageLoader
import com.sankuai.waimai.router.b.b_2
import com.xiaomi.bn.utils.coreutils.ClickUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import io.reactivex.Observable
import me.jessyan.autosize.AutoSizeCompat

open class VideoFeedDetailFragment : InfoStreamFragmentBase() {
    companion object

    private var visibilityFlags = 0
    private var mIsOrientationChanged = false
    private var mLastConfigOrientation = 0
    private var mCurrentVideo: Video? = null
    private var mFeedPlayerViewController: FeedPlayerViewController? = null

    internal var mCurrentPosition = 0

    private lateinit var scrollOffsetObserver: Observer<Point>
    private lateinit var scrollDownObserver: Observer<Any?>
    private lateinit var actionUpObserver: Observer<Any?>
    private lateinit var openUserProfileObserver: Observer<Any?>
    private lateinit var followUserObserver: Observer<Video>
    private lateinit var openCommentObserver: Observer<String?>
    private lateinit var doubleTapObserver: Observer<MotionEvent>
    private lateinit var doubleTapUpObserver: Observer<Any?>
    private lateinit var commentDismissObserver: Observer<Any?>
    private lateinit var barrageStateChangedObserver: Observer<Boolean>
    private lateinit var flingLeftHorizontalObserver: Observer<Any?>
    private lateinit var coverInflateObserver: Observer<Video>

    private val viewObjectList = ArrayList<ViewObject<*>>()

    private lateinit var mGuideFocusHelper: VideoGuideController

    open fun createFeedDataSource(): PageLoader {
        return object : FeedDataSource(requireContext()) {
            override fun createObservable(): Observable<Pair<Int, FeedPage<Any>>> {
                // The page holds only the video passed in arguments, or is empty when none was
                // passed. Cached action counts are merged into it before it is shown.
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
            // An empty id is used when no current video is set.
            setVideoId(mCurrentVideo?.videoId ?: "")
            setSourceType(FeedDataSource.FeedSourceType.RELATED)
        }
    }

    fun onIslandInfoClicked(context: Context, itemType: Int, video: Video, vo: ViewObject<*>) {
        // Repeated taps inside the 1000 interval are ignored so the page is not opened twice.
        if (ClickUtils.isFastClick(1000)) return
        openIslandDetailPage(context, video)
    }

    open fun openIslandDetailPage(context: Context, video: Video) {
        b_2(context, "/island_detail")
                .a("island_info", video.islandInfo as Parcelable?)
                .a("source_page", fragmentTitle)
                .j()
    }


    fun onChangeOrientationClicked(context: Context, itemType: Int, video: Video, vo: ViewObject<*>) {
        if (ClickUtils.isFastClick(1000)) return
        // Toggles between portrait and landscape, and onConfigurationChanged then updates the
        // layout.
        ScreenUtils.setPortrait(requireActivity(), !ScreenUtils.isPortrait())
    }

    fun onVideoMoreClick(context: Context, itemType: Int, video: Video, vo: ViewObject<*>) {
        if (ClickUtils.isFastClick(1000)) return
        showMoreDialog()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isSupportVisible) {
            // Acts only while visible and only on a real switch to landscape or portrait, so
            // repeated or undefined orientations do not rebuild the list.
            if (mLastConfigOrientation != newConfig.orientation && (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
                mLastConfigOrientation = newConfig.orientation
                // Density is reset before the layout change so the rebuilt rows are measured with
                // the new orientation's scale.
                restoreAutoSizeConfig()
                mFeedPlayerViewController?.run {
                    // Landscape playback is muted and portrait is unmuted.
                    setMuted(ScreenUtils.isLandscape())
                }
                changeVideoFeedLayout()
            }
        }
    }

    private fun changeVideoFeedLayout() {
        if (ScreenUtils.isLandscape()) {
            view?.findViewById<AppCompatImageView>(R.id.iv_more)?.visibility = View.GONE
            view?.findViewById<AppCompatImageView>(R.id.iv_close)?.visibility = View.GONE
        } else {
            view?.findViewById<AppCompatImageView>(R.id.iv_more)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatImageView>(R.id.iv_close)?.visibility = View.VISIBLE
        }
        // The current flags must be saved before entering immersive mode, because portrait
        // restores exactly this saved value.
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

    override fun onSupportVisible() {
        // Density is restored before super so views shown on becoming visible use the correct
        // scale.
        restoreAutoSizeConfig()
        super.onSupportVisible()
        registerLiveEventBus()
    }

    private fun registerLiveEventBus() {
        // observeForever is not tied to a lifecycle, so every observer added here must be removed
        // with the same key in unregisterLiveEventBus. All observers must be initialized before
        // the fragment becomes visible.
        LiveEventBus.get("player_scrolled_offset", Point::class.java).observeForever(scrollOffsetObserver)
        LiveEventBus.get("player_scrolled_down").observeForever(scrollDownObserver)
        LiveEventBus.get("player_scrolled_action_up").observeForever(actionUpObserver)
        LiveEventBus.get("player_open_user_page").observeForever(openUserProfileObserver)
        LiveEventBus.get("player_follow_user", Video::class.java).observeForever(followUserObserver)
        LiveEventBus.get("goto_comment_tab", String::class.java).observeForever(openCommentObserver)
        LiveEventBus.get("double_tap_event", MotionEvent::class.java).observeForever(doubleTapObserver)
        LiveEventBus.get("double_tap_up").observeForever(doubleTapUpObserver)
        LiveEventBus.get("comment_dialog_dismiss").observeForever(commentDismissObserver)
        LiveEventBus.get("barrage_state_changed", Boolean::class.java).observeForever(barrageStateChangedObserver)
        LiveEventBus.get("fling_left_horizontal").observeForever(flingLeftHorizontalObserver)
        LiveEventBus.get("feed_cover_inflate", Video::class.java).observeForever(coverInflateObserver)
        mGuideFocusHelper.registerLikeObserver()
        mGuideFocusHelper.registerCollectObserver()
    }

    override fun onSupportInvisible() {
        // Preloading and bus observers stop while hidden, so events from another page's player are
        // not handled here.
        VideoPreloader.dispose()
        unregisterLiveEventBus()
        super.onSupportInvisible()
    }

    /*
    * 取消注册各事件的观察者
    * */
    private fun unregisterLiveEventBus() {
        LiveEventBus.get("player_scrolled_offset", Point::class.java).removeObserver(scrollOffsetObserver)
        LiveEventBus.get("player_scrolled_down").removeObserver(scrollDownObserver)
        LiveEventBus.get("player_scrolled_action_up").removeObserver(actionUpObserver)
        LiveEventBus.get("player_open_user_page").removeObserver(openUserProfileObserver)
        LiveEventBus.get("player_follow_user", Video::class.java).removeObserver(followUserObserver)
        LiveEventBus.get("goto_comment_tab", String::class.java).removeObserver(openCommentObserver)
        LiveEventBus.get("double_tap_event", MotionEvent::class.java).removeObserver(doubleTapObserver)
        LiveEventBus.get("double_tap_up").removeObserver(doubleTapUpObserver)
        LiveEventBus.get("comment_dialog_dismiss").removeObserver(commentDismissObserver)
        LiveEventBus.get("barrage_state_changed", Boolean::class.java).removeObserver(barrageStateChangedObserver)
        LiveEventBus.get("fling_left_horizontal").removeObserver(flingLeftHorizontalObserver)
        LiveEventBus.get("feed_cover_inflate", Video::class.java).removeObserver(coverInflateObserver)
        mGuideFocusHelper.unregisterLikeObserver()
        mGuideFocusHelper.unregisterCollectObserver()
    }

    private fun restoreAutoSizeConfig() {
        if (ScreenUtils.isLandscape()) {
            // Landscape converts density against a width of 360, and portrait returns to the
            // global setting.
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
        // The adapter list is rebuilt below, so the old index no longer points at the playing
        // item; the item is captured first so it can be found again.
        mIsOrientationChanged = true
        val vo = commonRecyclerLayout?.adapter?.getViewObject(mCurrentPosition)
        // Landscape keeps only items whose video has ratioType 1, and portrait restores the full
        // list. For example, with [A(1), B(0), C(1)] and C playing at 2, landscape shows [A, C]
        // and mCurrentPosition becomes 1.
        val voList = if (ScreenUtils.isLandscape()) {
            val list = ArrayList<ViewObject<*>>()
            viewObjectList.forEach { v ->
                val video = v.data as? Video
                if (video?.ratioType == 1) {
                    list.add(v)
                }
            }
            list
        } else {
            val list = ArrayList<ViewObject<*>>()
            list.addAll(viewObjectList)
            list
        }
        // Re-locate the playing item in the new list so the scroll below lands on it.
        mCurrentPosition = voList.indexOf(vo)
        voList.forEach {
            (it as? VideoFeedItemViewObject)?.setOrientationChanged(true)
        }

        //刷新界面
        commonRecyclerLayout?.adapter?.run {
            setViewObjects(voList)
            // Every row is marked changed so each item redraws for the new orientation.
            notifyItemRangeChanged(0, commonRecyclerLayout?.adapter?.viewObjects?.size ?: 0)
        }
        commonRecyclerLayout?.scrollToPositionWithOffset(mCurrentPosition, 0)
    }
}
