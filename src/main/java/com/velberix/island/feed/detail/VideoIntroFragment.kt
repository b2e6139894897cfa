/*
 * Shows a video's introduction list: a title card for the current video, a single-line heading
 * row, then items that a VideoDetailPresenter delivers through onDataLoaded. onViewCreated runs
 * setup in a fixed order: the exposure tracker is bound to the recycler, arguments and presenter
 * are read, factories and click actions are registered and the first two rows added, then loading
 * starts and event-bus observers attach. Click handlers registered on ObjectActionRouter post
 * follow requests or route to user and island pages, while LiveEventBus results refresh the title
 * card held in mVideoViewObject. Exposure of Video rows is batched per visible range and reported
 * through VideoTracker, and reload swaps the whole list for another video.
 */
package com.velberix.island.feed.detail

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.R
import com.velberix.island.feed.detail.vo.VideoDetailRecViewObject
import com.velberix.island.feed.export.VideoTracker
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.vo.SingleLineViewObject
import com.velberix.island.feed.vo.VideoTitleViewObject
import com.velberix.island.user.export.model.UserInfo
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.base.BaseFragment2
import com.galbelix.commonbase.statistics.ExposureTracker
import com.galbelix.commonbase.util.BaseTypeUtils
import com.galbelix.commonres.widget.FocusView
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerViewEx
import com.galbelix.feedlist.common_recycler_layout.LoadMoreFooterView
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter
import com.galbelix.feedlist.common_recycler_layout.factory.ItemBinder
import com.galbelix.feedlist.common_recycler_layout.factory.ItemConverterRegistry
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.xiaomi.bn.utils.coreutils.ClickUtils
import kotlinx.android.synthetic.main.layout_video_introduction.*

class VideoIntroFragment : BaseFragment2(), FeedDetailContract.DetailView {
    // Title card for the current video, kept so event observers and the visibility hooks can reach
    // its follow button and favorite group; null until initView or reload creates it, or when the
    // factory returns another type.
    private var mVideoViewObject: VideoTitleViewObject? = null
    // Video read from the "video" argument or passed to reload; its index is forced to 1 so it
    // resolves to the title-card factory.
    private var mVideo: Video? = null
    // Called with the visible adapter range; collects the Video rows other than the title card,
    // numbers them and reports the batch once per call.
    private val itemExposeCallback = object : ExposureTracker.VisibleRangeListener {
        override fun onVisibleRange(startIndex: Int, endIndex: Int) {
            var exposeList = ArrayList<Video>()
            val recyclerViewEx: CommonRecyclerViewEx = comment_recycler_layout
            // Indices past the adapter's list are skipped: with 5 view objects and a range of
            // 3..6, only 3 and 4 are examined.
            val total = recyclerViewEx.adapter?.viewObjects?.size ?: 0
            for (index in startIndex..endIndex) {
                if (index >= total) {
                    continue
                }
                val recyclerViewEx: CommonRecyclerViewEx = comment_recycler_layout
                val vo: ViewObject<*>? = recyclerViewEx.adapter?.getViewObject(index)
                val video = vo?.data as? Video
                // Index 1 marks the title card, so it is left out of exposure reports; a
                // recommended video at adapter position 2 gets positionNumber 0.
                if (video != null && video.index != 1) {
                    // 列表前两项是标题卡片和“猜你喜欢”
                    video.positionNumber = index - 2
                    // A video joins the batch only when addIfNotExposed returns false; if the
                    // helper is null the result is null and the video is not added.
                    if (itemExposeHelper?.addIfNotExposed(video) == false)
                        exposeList.add(video)
                }

            }

            // The batch is sent with the fixed page title from getFragmentTitle on every callback.
            VideoTracker.trackVideoExpose(exposeList, getFragmentTitle())

        }
    }
    // Created in onViewCreated against the recycler; scheduleCheck is called after data arrives
    // and when the fragment becomes visible again.
    private var itemExposeHelper: ExposureTracker<Video>? = null
    // Assigned in initData; loadData and reload read it, so they must run after initData or the
    // lateinit access throws.
    override lateinit var presenter: FeedDetailContract.DetailPresenter
    // Source page passed to the title card; taken from the "source_page" argument, empty when
    // absent, and replaced on reload.
    private var mSourcePage: String = ""
    // Maps action ids raised by view objects to the click handlers registered in initView.
    override var actionDelegateProvider = ObjectActionRouter()
    // Chooses the view-object factory by data class and, for Video, by the key VideoTypeResolver
    // returns.
    override var viewObjectProvider = ItemConverterRegistry()

    override fun updateLayoutManager() = super.updateLayoutManager()

    override fun getLifecycleProvider(): com.uber.autodispose.ScopeProvider {
        return super.getLifecycleProvider()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_video_introduction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        itemExposeHelper = ExposureTracker(comment_recycler_layout, itemExposeCallback)
        // Order matters: initData assigns the presenter, initView registers factories before
        // creating rows, and loadData then uses the presenter.
        initData()
        initView()
        loadData()
        initLiveDataEventBus()

    }

    private fun initData() {
        mVideo = arguments?.getParcelable("video")
        mSourcePage = arguments?.getString("source_page") ?: ""

        // Created with this fragment as its view, so onDataLoaded receives its results; the video
        // id passes through ensureStringValidate before becoming the presenter's source.
        val presenter = VideoDetailPresenter(requireContext(), this)
        this.presenter = presenter
        presenter.onSourceChanged(BaseTypeUtils.ensureStringValidate(mVideo?.videoId))
        presenter.registerViewObject(VideoDetailRecViewObject::class.java)

    }

    // Supplies the key for choosing among Video factories; a Video whose index is 1 maps to
    // VideoTitleViewObjectFactory as registered in initView.
    private object VideoTypeResolver : ItemBinder<Video, Int> {
        override fun map(data: Video): Int {
            return data.index
        }

    }

    private fun initView() {
        viewObjectProvider.apply {
            register(Video::class.java, VideoTypeResolver, 1, VideoTitleViewObjectFactory)
            register(String::class.java, SingleLineViewObjectFactory)
        }
        // Each action id is bound to a handler for Video data; two ids share openUserProfile.
        actionDelegateProvider.register(R.id.vo_action_rec_user_follow_click, Video::class.java, ::onFollowBtnClicked)
        actionDelegateProvider.register(R.id.vo_action_comment_open_user_profile, Video::class.java, ::openUserProfile)
        actionDelegateProvider.register(R.id.vo_action_rec_user_click, Video::class.java, ::openUserProfile)
        actionDelegateProvider.register(R.id.vo_action_open_island_detail, Video::class.java, ::openIslandDetail)
        comment_recycler_layout.apply {
            setRecyclerViewNestScrollEnabled(true)
            scrollToPosition(0)
            footerView?.setStatus(LoadMoreFooterView.FooterState.gone)
            adapter?.run {
                // The heading row is appended first and the title card is then inserted at 0,
                // giving the order title card, heading, which the exposure offset of 2 assumes.
                addViewObject(viewObjectProvider.createViewObject(getString(R.string.guess_what_you_like), context, actionDelegateProvider))
                mVideo?.index = 1
                mVideoViewObject = viewObjectProvider.createViewObject(
                    mVideo,
                    context,
                    actionDelegateProvider
                ) as? VideoTitleViewObject
                // If mVideo is null or the factory returns another type, the insert is skipped and
                // only the heading row remains.
                val titleViewObject = mVideoViewObject?.apply { setSourcePage(mSourcePage) } ?: return@run
                addViewObject(0, titleViewObject)
            }

        }

    }

    /**
     * 监听关注、点赞、收藏和评论删除事件，刷新标题卡片
     */
    private fun initLiveDataEventBus() {
        // Observers are bound to viewLifecycleOwner, so they stop with the view and are added
        // again on each onViewCreated.
        LiveEventBus.get("player_follow_user_update_result", UserInfo::class.java).observe(viewLifecycleOwner, Observer<UserInfo> { t ->
            mVideoViewObject?.getFocusView()?.let {
                val visibly: Int
                // When followedBy is true the button shows followed and is hidden; when false the
                // user id is compared with a value from the current account, a match is also shown
                // followed and hidden, otherwise it shows unfollow and stays visible.
                when (t.followedBy) {
                    true -> {
                        it.focusState = FocusView.STATE.STATE_FOLLOWED
                        visibly = View.GONE
                    }
                    false -> {

                        if (t.userId == (AccountServiceLocator.getAccountService()
                                ?.getUser()?.avatarUrl)) {
                            it.focusState = FocusView.STATE.STATE_FOLLOWED
                            visibly = View.GONE
                        } else {
                            it.focusState = FocusView.STATE.STATE_UNFOLLOW
                            visibly = View.VISIBLE
                        }
                    }
                }
                it.visibility = visibly
                // Position 0 is the title card, so only that row is rebound.
                comment_recycler_layout?.let { recyclerView ->
                    recyclerView.adapter?.notifyItemChanged(0)
                }
            }
        })

        LiveEventBus.get("video_like_result", Video::class.java).observe(viewLifecycleOwner, Observer<Video> { t ->
            mVideoViewObject?.getFavoriteGroup()?.let { vote ->
                val video = mVideo ?: return@let
                // Only the like flag is copied onto mVideo, so the card is rebound with the
                // fragment's own video and its other fields are kept.
                video.isLike = t.isLike
                vote.bindVideo(video)
            }
        })

        // Here the posted video itself is bound, not mVideo.
        LiveEventBus.get("video_collect_result", Video::class.java).observe(viewLifecycleOwner, Observer<Video> { t ->
            mVideoViewObject?.getFavoriteGroup()?.let { vote ->
                vote.bindVideo(t)
            }
        })

        // The event's value is not read; the card is rebound from mVideo as it stands.
        LiveEventBus.get("video_comment_delete", Video::class.java).observe(viewLifecycleOwner, Observer<Video> {
            mVideoViewObject?.getFavoriteGroup()?.let { vote ->
                val video = mVideo ?: return@let
                vote.bindVideo(video)
            }
        })

    }

    /**
     * 关注用户
     *
     *
     */
    private fun onFollowBtnClicked(
        context: Context,
        position: Int,
        video: Video,
        viewObject: ViewObject<*>
    ) {
        // Only posts the video; within this fragment the button changes only when a
        // "player_follow_user_update_result" event arrives.
        LiveEventBus.get("player_follow_user", Video::class.java).post(video)

    }

    /**
     * 打开用户主页
     *
     *
     */
    private fun openUserProfile(
        context: Context,
        position: Int,
        video: Video,
        viewObject: ViewObject<*>
    ) {
        // When the host is a VideoDetailActivity whose isOwnVideo is true, the activity is closed
        // instead of opening a profile page.
        if ((activity as? VideoDetailActivity)?.isOwnVideo() == true) {
            activity?.finish()
        } else {
            // Otherwise the "/user" route gets the author's id and a UserInfo built from the
            // author fields, each null when authorInfo is null.
            com.sankuai.waimai.router.common.DefaultUriRequest(context, "/user").apply {
                putExtra("userId", video.authorInfo?.userId)
                putExtra(
                    "userInfo", UserInfo(
                    video.authorInfo?.userId,
                    video.authorInfo?.headIcon,
                    video.authorInfo?.nickname
                ) as Parcelable)
                putExtra("user_page_expose_source", "评论列表")
                start()
            }
        }

    }

    /**
     * 打开岛屿详情
     *
     *
     */
    private fun openIslandDetail(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        // Fast repeated taps are ignored.
        if (ClickUtils.isFastClick()) {
            return
        }
        val islandInfo = video.islandInfo
        // If the island equals the one this page was opened with, the activity is closed rather
        // than opening that island again; when both are null they also compare equal and the
        // activity finishes.
        if (islandInfo == arguments?.getParcelable<Parcelable>("island_info")) {
            activity?.finish()
        } else {
            com.sankuai.waimai.router.common.DefaultUriRequest(context, "/island_detail").apply {
                putExtra("island_info", video.islandInfo as Parcelable?)
                putExtra("source_page", "视频播放页")
                start()
            }
        }
    }

    private fun loadData() {
        presenter.loadData(false)

    }

    // Clears every row, rebuilds the title card and heading for the given video, then points the
    // presenter at the new id and loads; results are appended after those two rows by
    // onDataLoaded.
    fun reload(video: Video?) {
        comment_recycler_layout.adapter?.run {
            removeAllViewObjects()
            video?.index = 1
            // A null video, or a factory result that is not a title card, leaves mVideoViewObject
            // null.
            mVideoViewObject = (viewObjectProvider.createViewObject(video, context, actionDelegateProvider) as? VideoTitleViewObject)
                ?.apply { setSourcePage("视频播放页") }
            addViewObject(0, mVideoViewObject)
            addViewObject(viewObjectProvider.createViewObject(getString(R.string.guess_what_you_like), context, actionDelegateProvider))
        }
        presenter.apply {
            onSourceChanged(BaseTypeUtils.ensureStringValidate(video?.videoId))
            loadData(false)
        }
        // After reload the source page is the fixed player-page value instead of the argument.
        mSourcePage = "视频播放页"
        mVideo = video

    }

    /**
     *滚动到首位
     *
     */
    fun scrollToTop() {
        // Posting runs the scroll later on the view's message queue, after work already queued,
        // such as pending layout.
        comment_recycler_layout.post {
            comment_recycler_layout.scrollToPosition(0)
        }

    }

    /**
     * 返回 presenter 中的视频列表
     */
    fun getVideoList(): List<Video>? {
        // Returns an empty list before initData has run, and null when the presenter is not a
        // VideoDetailPresenter.
        return if (this::presenter.isInitialized) {
            (presenter as? VideoDetailPresenter)?.videoList
        } else emptyList()
    }

    // Restores the follow-button visibility saved in onSupportInvisible and rechecks which rows
    // count as exposed.
    override fun onSupportVisible() {
        super.onSupportVisible()
        mVideoViewObject?.getFocusView()?.restoreVisibility()
        itemExposeHelper?.scheduleCheck()

    }

    override fun onSupportInvisible() {
        // Visibility is saved before the parent handles becoming invisible.
        mVideoViewObject?.getFocusView()?.saveVisibility()
        super.onSupportInvisible()

    }

    override fun onDataLoaded(data: List<ViewObject<*>>, isRefresh: Boolean, noMore: Boolean) {
        // Rows are always appended and isRefresh is not read here; the exposure check then covers
        // the new rows.
        comment_recycler_layout.adapter?.addViewObjects(data)
        itemExposeHelper?.scheduleCheck()

    }

    // Also passed to VideoTracker with each exposure batch.
    override fun getFragmentTitle(): String {
        return "视频播放页"
    }

    override fun getTagName(): String {
        return "javaClass"
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    fun onEmptyData() {}

    // A failed load leaves the list as it is.
    override fun onLoadFailed(isRefresh: Boolean) {}

    fun onNoMoreData() {}

    // Builds the title card for a Video, passing the context, action resolver and factory registry
    // through.
    object VideoTitleViewObjectFactory : ItemListener<Video> {
        override fun createViewObject(
            data: Video,
            context: Context,
            actionDelegateFactory: ActionResolver,
            viewObjectFactory: ViewObjectFactory
        ): ViewObject<*> {
            return VideoTitleViewObject(
                context,
                data,
                actionDelegateFactory,
                viewObjectFactory
            )
        }

    }

    // Builds the single-line heading row from a String in the same way.
    object SingleLineViewObjectFactory : ItemListener<String> {
        override fun createViewObject(
            data: String,
            context: Context,
            actionDelegateFactory: ActionResolver,
            viewObjectFactory: ViewObjectFactory
        ): ViewObject<*> {
            return SingleLineViewObject(
                context,
                data,
                actionDelegateFactory,
                viewObjectFactory
            )
        }
    }

}
