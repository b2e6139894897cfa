/*
 * Shows an island's detail page: a header with the island's info that fades between an expanded
 * and a collapsed form as the app bar scrolls, above a paged video feed. initView fills the view
 * model's islandInfo from intent extras, and the feed and info loads then read that value. The
 * view model's LiveData streams drive the list, the footer, the loading and error states and the
 * header. An ExposureTracker reports videos as they become visible, and LiveEventBus results for
 * comments, likes, barrage and follows refresh the playing item and items by the same author. On
 * finishing, the island's cached list is removed.
 */
package com.velberix.island.feed.activity

import android.view.View
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.R
import com.velberix.island.feed.VideoGuideController
import com.velberix.island.feed.cache.VideoListStore
import com.velberix.island.feed.databinding.ActivityIslandDetailBinding
import com.velberix.island.feed.export.VideoTracker
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.stream.RecommendRepository
import com.velberix.island.feed.viewmodels.IslandDetailViewModel
import com.velberix.island.feed.vo.ListPlayerViewObject
import com.velberix.island.user.export.AttentionTracker
import com.velberix.island.user.export.model.IslandInfo
import com.velberix.island.user.export.model.UserInfo
import com.galbelix.commonbase.base.CheckBackActivity
import com.galbelix.commonbase.statistics.ExposureTracker
import com.galbelix.commonbase.statistics.TrackPropertyProvider
import com.galbelix.commonbase.util.BaseTypeUtils
import com.galbelix.feedlist.common_recycler_layout.LoadMoreFooterView
import com.galbelix.feedlist.common_recycler_layout.LoadMoreListener
import com.galbelix.feedlist.common_recycler_layout.ViewObjectFilter
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.xiaomi.bn.utils.coreutils.AppContext
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import kotlinx.android.synthetic.main.activity_island_detail.*

class IslandDetailActivity : CheckBackActivity(), TrackPropertyProvider {
    // The factory ignores modelClass and always builds an IslandDetailViewModel over
    // RecommendRepository, so the unchecked cast holds only because this delegate asks for that
    // type.
    private val viewModel: IslandDetailViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return IslandDetailViewModel(RecommendRepository) as T
            }
        }
    }
    private lateinit var binding: ActivityIslandDetailBinding
    // Null until initView builds it, so every use goes through a safe call.
    private var impressionTracker: ExposureTracker<Video>? = null
    // Called with the first and last visible adapter positions. It collects the Video items in
    // that range that still need reporting and sends them in one trackVideoExpose call.
    private val exposureListener =
        object : ExposureTracker.VisibleRangeListener {
            override fun onVisibleRange(firstPosition: Int, lastPosition: Int) {
                val i = firstPosition
                val j = lastPosition
                val needReportVideos = mutableListOf<Video>()
                val viewObjectSize =
                    binding.listLayout.adapter?.viewObjects?.size ?: 0
                for (index in i..j) {
                    // Skips positions past the adapter's current size, so a range that outlives a
                    // shrinking list does not read past the end.
                    if (index < viewObjectSize) {
                        val viewObject =
                            binding.listLayout.adapter?.getViewObject(index)
                        val data = viewObject?.data
                        if (data is Video) {
                            // The position and current island info are written onto the Video
                            // itself before tracking, so the report carries where and under which
                            // island it was seen.
                            data.positionNumber = index
                            data.islandInfo = viewModel.islandInfo.value
                            // With no tracker the result falls back to true, so nothing is
                            // collected. Only videos for which addIfNotExposed returns false are
                            // reported.
                            val trackResult = impressionTracker?.addIfNotExposed(data) ?: true
                            if (!trackResult) {
                                needReportVideos.add(data)
                            }
                        }
                    }
                }
                VideoTracker.trackVideoExpose(needReportVideos, getPageName())
            }
        }

    private val attentionHelper = VideoGuideController()

    override fun applyTheme() {
        super.applyTheme()
        StatusBarUtils.setStatusBarColor(this)
        StatusBarUtils.setLightStatusBar(this, true)
    }

    // The binding must exist before the tracker is built from its recycler. loadIslandInfo must
    // run before refreshFeed, because refreshFeed reads islandInfo.value at once.
    override fun initView() {
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_island_detail
        )
        impressionTracker = ExposureTracker(binding.listLayout.commonRecyclerView, exposureListener)
        loadIslandInfo()
        initRecyclerView()
        refreshFeed()
        observeEvents()
        attentionHelper.bindRecyclerLayout(
            list_layout,
            R.id.tv_attention_btn
        )
        attentionHelper.setPageName(getPageName())
    }

    private fun loadIslandInfo() {
        // Id and name must both be present to build IslandInfo here; the icon may be null.
        // Otherwise a parcelable "island_info" extra is used, which may itself be missing and
        // leave the value null.
        val islandId = intent.getStringExtra("island_id")
        val islandName = intent.getStringExtra("island_name")
        val islandIcon = intent.getStringExtra("island_icon")
        if (islandId != null && islandName != null) {
            viewModel.islandInfo.value = IslandInfo(
                tagId = islandId,
                iconUrl = islandIcon,
                islandName = islandName
            )
        } else {
            viewModel.islandInfo.value = intent.getParcelableExtra<IslandInfo>("island_info")
        }
    }

    private fun initRecyclerView() {
        binding.listLayout?.run {
            showFooter()
            enableRefresh()
            disableRefresh()
            setPreload(true)
            commonRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER)
            setLoadingState(0)
            setEmptyView(R.layout.feed_list_empty_layout)
            setOnLoadMoreListener(object : LoadMoreListener {
                // Paging ignores pageId and pageSize and passes true as the last argument. The
                // empty and error retries pass false.
                override fun loadMore(pageId: Int, pageSize: Int) {
                    viewModel.loadIslandFeed(
                        this@IslandDetailActivity,
                        viewModel.islandInfo.value?.tagId ?: "",
                        viewModel.islandInfo.value?.islandName ?: "",
                        true
                    )
                }
            })
            setEmptyViewClickListener(View.OnClickListener {
                viewModel.loadIslandFeed(
                    this@IslandDetailActivity,
                    viewModel.islandInfo.value?.tagId ?: "",
                    viewModel.islandInfo.value?.islandName ?: "",
                    false
                )
            })
            // Retrying from the error view reloads both the feed and the island info, as
            // refreshFeed does.
            setErrorViewClickListener(View.OnClickListener {
                viewModel.loadIslandFeed(
                    this@IslandDetailActivity,
                    viewModel.islandInfo.value?.tagId ?: "",
                    viewModel.islandInfo.value?.islandName ?: "",
                    false
                )
                viewModel.loadIslandInfo(
                    BaseTypeUtils.ensureString(viewModel.islandInfo.value?.tagId),
                    BaseTypeUtils.ensureString(viewModel.islandInfo.value?.islandName)
                )
            })
            // The observers below are tied to this activity's lifecycle, so they stop when it is
            // destroyed.
            with(viewModel) {
                viewObjects.observe(
                    this@IslandDetailActivity,
                    Observer { updateList(this@with, this@IslandDetailActivity, it) }
                )
                loading.observe(
                    this@IslandDetailActivity,
                    Observer { binding.listLayout.setRefreshing(it) }
                )
                hasMore.observe(this@IslandDetailActivity, Observer {
                    if (it) {
                        binding.listLayout.enableRefresh()
                    } else {
                        binding.listLayout.finishRefreshing()
                    }
                })
                loadState.observe(this@IslandDetailActivity, Observer {
                    // Load states 2 and 3 both show the island-specific error hint. Any other
                    // value goes straight to setLoadingState.
                    if (it == 2 || it == 3) {
                        binding.listLayout.setCustomFailedState(
                            getString(
                                R.string.island_refresh_error_hint
                            )
                        )
                    } else {
                        binding.listLayout.setLoadingState(it)
                    }
                })
                footerState.observe(this@IslandDetailActivity, Observer {
                    when (it) {
                        LoadMoreFooterView.FooterState.idle,
                        LoadMoreFooterView.FooterState.loading,
                        LoadMoreFooterView.FooterState.full,
                        LoadMoreFooterView.FooterState.gone,
                        LoadMoreFooterView.FooterState.invisible -> {
                            binding.listLayout.footerView?.status = it
                        }

                        // The error state is set explicitly and then setup() is called on the
                        // recycler, unlike the other states, which are only copied to the footer.
                        LoadMoreFooterView.FooterState.error -> {
                            binding.listLayout.footerView?.status =
                                LoadMoreFooterView.FooterState.error
                            binding.listLayout.commonRecyclerView.setup()
                        }
                    }
                })
                islandInfo.observe(
                    this@IslandDetailActivity,
                    Observer {
                        // Both headers receive the LiveData itself rather than the value that
                        // triggered the observer.
                        binding.topViewCollapse.bindIslandInfoData(viewModel.islandInfo)
                        binding.topViewExpand.bindIslandInfoData(viewModel.islandInfo)
                    }

                )

                binding.appBarLayout.addOnOffsetChangedListener(object :
                    AppBarLayout.OnOffsetChangedListener {
                    // The percentage is how far the bar has collapsed. For example, an offset of
                    // -150 with a scroll range of 300 gives 0.5, so the toolbar and the expanded
                    // header both sit at half alpha. At full collapse the toolbar is opaque and
                    // the expanded header hidden.
                    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                        val scroll = Math.abs(verticalOffset)
                        val maxScroll = appBarLayout.totalScrollRange

                        val percentage = scroll.toFloat() / maxScroll
                        toolbar.alpha = percentage
                        topView_expand.alpha =
                            1 - percentage
                    }
                })
                userInfo.observe(
                    this@IslandDetailActivity,
                    Observer {
                        // Only a follow (followedBy true) triggers the animation, the bus post and
                        // the tracking. An unfollow does nothing here.
                        if (it.followedBy) {
                            val viewHolder =
                                binding.listLayout.findViewHolderAt(
                                    binding.listLayout.firstVisibleItemPosition
                                )

                            // The animation runs only when the first visible holder is a player
                            // holder. The view animated, however, is the one at the index of
                            // currentViewObject, not the first visible one.
                            if (viewHolder is ListPlayerViewObject.ViewHolder) {
                                val index =
                                    binding.listLayout.adapter.indexOfViewObject(viewModel.currentViewObject)
                                val view = binding.listLayout.commonRecyclerView.getViewAt(index)
                                if (view != null) {
                                    val viewObject =
                                        viewModel.currentViewObject as? ListPlayerViewObject
                                    viewObject?.playAttentionAnim(view)
                                }
                            }
                            // This posts to the same key that observeEvents listens on, so the
                            // follow state is also copied onto the current and same-author items
                            // through that handler.
                            LiveEventBus.get(
                                "player_follow_user_update_result",
                                UserInfo::class.java
                            )
                                .post(it)
                            AttentionTracker.reportAuthorAttention(
                                true,
                                "岛屿详情页",
                                it.userId,
                                it.nickname,
                                attentionHelper.guideType
                            )
                        }
                    }
                )
            }
        }
    }

    // Uses the islandInfo set by loadIslandInfo. A missing id or name is passed through
    // ensureString rather than skipped, and the feed call uses the view model's default for the
    // last argument.
    private fun refreshFeed() {
        viewModel.run {
            loadIslandFeed(
                this@IslandDetailActivity,
                BaseTypeUtils.ensureString(
                    viewModel.islandInfo.value?.tagId
                ),
                BaseTypeUtils.ensureString(viewModel.islandInfo.value?.islandName)
            )
            loadIslandInfo(
                BaseTypeUtils.ensureString(
                    viewModel.islandInfo.value?.tagId
                ),
                BaseTypeUtils.ensureString(viewModel.islandInfo.value?.islandName)
            )
        }
    }

    private fun updateList(
        model: IslandDetailViewModel,
        activity: IslandDetailActivity,
        viewObjects: List<ViewObject<*>>?
    ) {
        activity.binding.listLayout?.run {
            // Computed before adding, so it is true only when this batch lands in an empty
            // adapter. For example, 0 existing items plus 10 new ones gives true.
            val firstPage = (adapter?.viewObjects?.size ?: 0) == 0
            adapter.addViewObjects(
                viewObjects ?: emptyList()
            )
            // When auto play is off, the list jumps back to the top after the first page is added.
            if (!model.isAutoPlay && firstPage) {
                commonRecyclerView.scrollToPosition(0)
            }
        }
        // Rechecks visibility after new items are added, so items that appear without any
        // scrolling are still reported.
        impressionTracker?.scheduleCheck()
    }

    // Each handler touches only currentViewObject, except the follow result, which also updates
    // every other item by the same author.
    private fun observeEvents() {
        LiveEventBus.get("video_comment_result", Video::class.java)
            .observe(
                this@IslandDetailActivity,
                Observer {
                    val currentViewObject = viewModel.currentViewObject
                    if (currentViewObject is ListPlayerViewObject) {
                        currentViewObject.notifyChanged()
                    }
                }
            )
        LiveEventBus.get("video_like_result", Video::class.java).observe(
            this@IslandDetailActivity,
            Observer {
                val currentViewObject = viewModel.currentViewObject
                if (currentViewObject is ListPlayerViewObject) {
                    currentViewObject.notifyChanged()
                }
            }
        )

        LiveEventBus.get("barrage_data_result", Video::class.java).observe(
            this@IslandDetailActivity,
            Observer {
                val currentViewObject = viewModel.currentViewObject
                if (currentViewObject is ListPlayerViewObject) {
                    with(currentViewObject.data as Video) {
                        // Raises the playing video's barrage count by one locally; the data is not
                        // reloaded.
                        danMuCnt = (currentViewObject.data as Video).danMuCnt + 1
                    }
                    currentViewObject.notifyChanged()
                }
            }
        )

        LiveEventBus.get(
            "player_follow_user_update_result",
            UserInfo::class.java
        ).observe(this@IslandDetailActivity, Observer {

            val currentViewObject = viewModel.currentViewObject
            if (currentViewObject is ListPlayerViewObject) {
                // The follow flag is written onto the shared Video data before the refresh, so it
                // still shows if the item is rebound later.
                val videoData = viewModel.currentViewObject?.data as? Video
                videoData?.authorInfo?.followedBy = it.followedBy
                // The event can arrive while the activity is being torn down, so the redraw is
                // skipped once it is destroyed.
                if (!AppContext.isActivityDestroyed(this@IslandDetailActivity)) {
                    currentViewObject.notifyChanged()
                }
            }

            // Other videos by the same author, excluding the one currently playing
            val viewObjectsToUpdate =
                binding.listLayout.commonRecyclerView.commonAdapter.filterViewObjects(
                    object :
                        ViewObjectFilter {
                        override fun filter(viewObject: ViewObject<RecyclerView.ViewHolder>): Boolean {
                            // Matches videos by the event's author, leaving out the current
                            // video's id, which was already handled above.
                            return (viewObject.data as? Video)?.authorInfo?.userId == it.userId && (viewObject.data as? Video)?.videoId != (viewModel.currentViewObject?.data as? Video)?.videoId
                        }
                    }
                )
            // Only ListPlayerViewObject entries are updated; other matches pass through the safe
            // casts without effect.
            viewObjectsToUpdate?.forEach { op ->
                val targetViewObject = op as? ListPlayerViewObject
                (targetViewObject?.data as? Video)?.authorInfo?.followedBy = it.followedBy
                targetViewObject?.notifyChanged()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Returning to the page rechecks what is visible, so items shown again can be reported.
        impressionTracker?.scheduleCheck()
        // The guide is shown again on resume, and onPause unregisters the like observer, so the
        // two calls pair up across pause and resume.
        attentionHelper.showGuideIfNewDay()
    }

    override fun onPause() {
        super.onPause()
        attentionHelper.unregisterLikeObserver()
    }

    override fun getTrackProperty(eventName: String): MutableMap<String, Any> {
        val properties = mutableMapOf<String, Any>()
        // The island name is the only property added, and it is an empty string when the info has
        // not loaded.
        val islandName = viewModel.islandInfo.value?.islandName ?: ""
        properties["island_name"] = islandName
        return properties
    }

    override fun onFinishing() {
        super.onFinishing()
        // Removes the cached list under the intent's island id, or under "" when that extra is
        // missing. An island that only came in through the parcelable extra is looked up under ""
        // here.
        VideoListStore.removeIsland(intent.getStringExtra("island_id") ?: "")
    }

    // The same literal is hard-coded in the follow tracking call above, so changing one does not
    // change the other.
    override fun getPageName(): String = "岛屿详情页"

    override fun isTransparent(): Boolean = true
}
