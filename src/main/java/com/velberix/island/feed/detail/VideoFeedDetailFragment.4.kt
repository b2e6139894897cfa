package com.velberix.island.feed.detail

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.FeedResources
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.playback.PlaybackReporter
import com.velberix.island.playerview.player.FeedPlayerViewController
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerLayout
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamFragmentBase
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamPresenter
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamPresenter2
import com.galbelix.feedlist.info_stream_architecutre.a.FeedPage
import com.galbelix.feedlist.info_stream_architecutre.a.PageLoader
import com.galbelix.feedlist.info_stream_architecutre.b.MergeableListMerger
import com.galbelix.feedlist.view.ViewPagerLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Video detail feed in a paged recycler; dataList holds the loaded videos used for position and
 * full-screen decisions.
 */
class VideoFeedDetailFragment : InfoStreamFragmentBase() {
    private val dataList = ArrayList<Video>()
    private val mVideoLoadingStat = PlaybackReporter()
    private var mCurrentVideo: Video? = null

    private var mFeedPlayerViewController: FeedPlayerViewController? = null

    private var mIsCommentFragmentOpen: Boolean = false

    var mRootView: ConstraintLayout? = null

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Restores the saved position and current video when the view is recreated.
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt("currentPosition")
            mCurrentVideo = savedInstanceState.getParcelable("currentVideo")
        }
        mFeedPlayerViewController?.addListener(simplePlayerListener)
        mFeedPlayerViewController?.addListener(mVideoLoadingStat)
        mRootView = inflater.inflate(FeedResources.FeedLayouts.layout_video_feed_detail, container, false) as ConstraintLayout
        commonRecyclerLayout = mRootView!!.findViewById(FeedResources.ActionIds.common_recycler_layout)
        commonRecyclerLayout.setLayoutType(3)
        commonRecyclerLayout.commonRecyclerView.setVerticalScrollBarEnabled(false)
        commonRecyclerLayout.commonRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER)
        commonRecyclerLayout.getFooterView().setIdleText("")
        commonRecyclerLayout.commonRecyclerView.setHasFixedSize(true)
        commonRecyclerLayout.commonRecyclerView.setDisallowInterceptTouchEvent(true)
        // Needs commonRecyclerLayout assigned first, since the view presenter takes it.
        infoStreamPresenter = createPresenter(InfoStreamPresenter2(this, commonRecyclerLayout))
        infoStreamPresenter.start()
        setPullToRefreshEnable(false)
        setLoadMoreEnable(true)

        mCommentTitleView = mRootView?.findViewById(FeedResources.ActionIds.tv_comment_title)

        infoStreamPresenter.addListener(object : InfoStreamContract.InfoStreamListener {
            override fun onLoadFinished(pair: Pair<Int, FeedPage<Any>>, isLoadMore: Boolean, loadType: InfoStreamContract.LoadType) {
                // A fresh load replaces the kept videos; a load-more appends to them.
                if (!isLoadMore) {
                    dataList.clear()
                }
                val datas: List<Any>? = pair.second?.items
                // Only lists of videos are kept for the pager state
                if (!datas.isNullOrEmpty() && datas[0] is Video) {
                    dataList.addAll(datas as List<Video>)
                }
                // Called after dataList is updated, so onDataLoaded sees the new size.
                onDataLoaded(pair.second?.items, isLoadMore, loadType)
            }

            override fun onContentReady() {
                openCommentFragmentIfNeeded()
            }
        })

        commonRecyclerLayout.setEmptyViewClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The empty view and the error view both retry with the same load type.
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
        // Page changes are reported only when the layout manager is a ViewPagerLayoutManager.
        if (layoutManager != null && layoutManager is ViewPagerLayoutManager) {
            val pagerLayoutManager: ViewPagerLayoutManager = layoutManager
            pagerLayoutManager.setPageListener(mViewPagerListener)
        }
        return mRootView
    }

    open fun onDataLoaded(datas: List<Any>?, isLoadMore: Boolean, type: InfoStreamContract.LoadType) {
        // The "myVideoCurrent" argument picks the start position on a non-load-more result.
        val parcelable: Video? = requireArguments().getParcelable("myVideoCurrent")
        if (isLoadMore) {
            // An empty load-more page triggers a reload of the view on the main thread.
            if (datas == null || datas.isEmpty()) {
                AndroidSchedulers.mainThread().scheduleDirect(object : Runnable {
                    override fun run() {
                        commonRecyclerLayout.reloadView()
                    }
                })
            }
        } else {
            if (parcelable != null) {
                // indexOf gives -1 when the video is not in this page; only a null list falls back
                // to 0.
                mCurrentPosition = datas?.indexOf(parcelable) ?: 0
            }
        }

        AndroidSchedulers.mainThread().scheduleDirect(object : Runnable {
            override fun run() {
                // Full screen when the comment panel is open or the position is at or past the
                // last video. With 5 videos, position 4 gives 4 >= 4, so true; an empty list makes
                // the bound -1, so any position counts.
                mCurrentPlayerView?.setFullScreen(mIsCommentFragmentOpen || mCurrentPosition >= dataList.size - 1)
            }
        })
    }

    private fun openCommentFragmentIfNeeded() {
        if (requireArguments().getBoolean("open_comment", false)) {
            // Opens only when the "open_comment" argument is true and the root view exists, 300 ms
            // after content is ready.
            mRootView?.let { it.postDelayed(object : Runnable {
                override fun run() {
                    openCommentFragment(true)
                }
            }, 300L) }
        }
    }

    override fun createPresenter(view: InfoStreamContract.InfoStreamView): InfoStreamContract.InfoStreamPresenterApi {
        val dataSource: PageLoader = createFeedDataSource()
        return object : InfoStreamPresenter(view, dataSource, MergeableListMerger()) {
            override fun loadData(isLoadMore: Boolean) {
                // Binders and action handlers are registered on every load, before the base load
                // runs.
                registerItemBinder(Video::class.java, object : ItemListener<Video> {
                    override fun createViewObject(data: Video, context: Context, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory): ViewObject<*> {
                        return createVideoObject(data, context, actionDelegateFactory, viewObjectFactory)
                    }
                })
                registerViewCreator(FeedResources.ActionIds.vo_action_follow_open_island, Video::class.java, this@VideoFeedDetailFragment::onIslandInfoClick)
                registerViewCreator(FeedResources.ActionIds.vo_action_change_orientation, Video::class.java, this@VideoFeedDetailFragment::onOrientationChangeClick)
                registerViewCreator(FeedResources.ActionIds.vo_action_video_more_click, Video::class.java, this@VideoFeedDetailFragment::onVideoMoreClick)
                super.loadData(false)
            }
        }
    }

    private val simplePlayerListener: SimplePlayerListener = SimplePlayerListener()
    private val recyclerScrollListener: RecyclerScrollListener = RecyclerScrollListener()
    private var mCommentTitleView: TextView? = null

    private val mViewPagerListener: ViewPagerListener = ViewPagerListener()

    companion object
}
