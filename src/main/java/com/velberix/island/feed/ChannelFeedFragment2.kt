/*
 * Shows one channel's video feed ("rec", "category" or "focus", read from the "channel" argument
 * and defaulting to "rec") in a pull-to-refresh list. It plays the chosen item inline and opens
 * the detail page on click. onCreate builds the player controller. onCreateView sets the channel,
 * the lazy flag, the list widget and the presenter. onViewCreated calls start(), which registers
 * the view-object providers and click delegates; the first load runs there only for "rec", and the
 * other channels load in onLazyInit. The clicked video and its view object are kept in fields, so
 * event-bus messages from the detail page can update that item. Exposure and play events are
 * reported under getFragmentTitle(), and the same title keys FeedVideoCache.
 */
package com.velberix.island.feed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.cache.FeedVideoCache
import com.velberix.island.feed.datasource.AllPostDataSource
import com.velberix.island.feed.detail.VideoDetailActivity
import com.velberix.island.feed.export.FeedStatistics
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.vo.PostItemHorizontalViewObject
import com.velberix.island.feed.vo.PostItemVerticalViewObject
import com.velberix.island.feed.vo.TimelineHorizontalViewObject
import com.velberix.island.feed.vo.TimelineVerticalViewObject
import com.velberix.island.playerview.player.FeedPlayerViewController
import com.velberix.island.user.export.model.UserInfo
import com.galbelix.account.export.services.AccountService
import com.galbelix.account.export.services.AccountServiceProvider
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonbase.statistics.ItemExposeHelper
import com.galbelix.commonbase.statistics.PlayStatistics
import com.galbelix.commonbase.util.PendingDataHolder
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerLayout
import com.galbelix.feedlist.common_recycler_layout.PullToRefreshParam
import com.galbelix.feedlist.common_recycler_layout.action.ActionDelegate
import com.galbelix.feedlist.common_recycler_layout.action.ActionDelegateFactory
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectMatcher
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectProvider
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamFragmentBase
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamPresenter
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamView
import com.galbelix.feedlist.info_stream_architecutre.converter.DefaultViewObjectConverter
import com.galbelix.feedlist.info_stream_architecutre.data.FeedDataSource
import com.galbelix.player.PlayerAttribute
import com.galbelix.player.PlayerConfig
import com.galbelix.player.SimplePlayerListener
import com.galbelix.player.VideoLayout
import com.qmuiteam.qmui.widget.QMUITopBar
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.uber.autodispose.AutoDispose
import com.xiaomi.bn.utils.coreutils.BarUtils
import com.xiaomi.bn.utils.coreutils.ClickUtils
import com.xiaomi.bn.utils.coreutils.SizeUtils
import com.xiaomi.bn.utils.coreutils.WeakHandler
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.util.UUID
import java.util.concurrent.TimeUnit

open class ChannelFeedFragment2: InfoStreamFragmentBase() {

    /**
     * 当前进出详情页的 视频位置
     */
    internal var mCurrentPosition = 0
        set(value) {
            // Negative positions are clamped, so -3 is stored as 0 and the value stays usable as a
            // list index.
            field = if (value < 0) 0 else value
        }

    /**
     * 当前进出详情页的 视频对象
     */
    internal var mCurrentVideo: Video? = null

    /**
     * The view object of the last clicked item; notifyChanged() is called on it when like, follow
     * or comment data for mCurrentVideo changes.
     */
    internal var mCurrentViewObject: ViewObject<*>? = null

    internal var mRootView: ConstraintLayout? = null

    private val accountService: AccountService = AccountServiceProvider.getService()

    internal var handler: WeakHandler = WeakHandler()
    /**
     * Created in onCreate, attached in onCreateView and released in onDestroyView; it needs the
     * lifecycle, so it cannot be built before onCreate.
     */
    internal var mFeedPlayerViewController: FeedPlayerViewController? = null //视频播放控制器
    /**
     * Mirrors every Video the presenter has delivered since the last refresh; it is rebuilt by the
     * data-loaded listener and cleared in onDestroyView.
     */
    internal var dataList = ArrayList<Video>()

    /**
     * Both onPlay overloads start the delayed play report, so a play counts whichever callback the
     * player fires.
     */
    private val simplePlayerListener = object : SimplePlayerListener() {

        override fun onPlay() {
            trackVideoPlay()
        }

        override fun onPlay(status: Int) {
            trackVideoPlay()
        }
    }

    /**
     * True for every channel except "rec"; those channels skip the load in start() and load in
     * onLazyInit.
     */
    internal var mIsLazyLoad = false

    internal var itemExposeHelper: ItemExposeHelper? = null

    private val itemExposeCallback = object : ItemExposeHelper.Callback {
        // start..end is inclusive and checked against the adapter size, so with 4 items a range of
        // 2..5 reports only indices 2 and 3. Items whose data is not a Video are skipped.
        override fun onExpose(start: Int, end: Int) {
            val list = ArrayList<Video>()
            for (i in start .. end) {
                if (i < commonRecyclerLayout.adapter.viewObjectList.size) {
                    val viewObject = commonRecyclerLayout.adapter.getViewObject(i)
                    val video = viewObject?.data as? Video
                    video?.let {
                        // The adapter index is written onto the Video before reporting, so the
                        // statistics carry the list position.
                        it.position = i
                        list.add(video)
                    }
                }
            }
            FeedStatistics.trackExpose(list, this@ChannelFeedFragment2.getFragmentTitle())
        }
    }

    // 播放3秒后仍是同一个视频才上报播放
    private fun trackVideoPlay() {
        // The id is captured now and compared after the delay with whatever mCurrentVideo is then;
        // switching videos within 3 seconds drops the report.
        Observable.just(mCurrentVideo?.id)
            .delay(3, TimeUnit.SECONDS)
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe({ videoId ->
                if (videoId == mCurrentVideo?.id && !videoId.isNullOrEmpty()) {
                    // Null or empty ids are never reported. The result consumer and error handler
                    // do nothing, so failures are ignored.
                    PlayStatistics.reportPlay(videoId, Consumer { })
                }
            }, { })
    }

    override fun createPresenter(view: InfoStreamContract.View): InfoStreamContract.Presenter {
        val dataSource = createFeedDataSource()
        return object : InfoStreamPresenter(view, dataSource, DefaultViewObjectConverter()) {
            // Providers and delegates are registered on every start() call, before any load, so
            // items always have a matching view object.
            override fun start(refresh: Boolean) {
                // Orientation 1 gets provider slot 1 and every other orientation gets slot 2;
                // createVideoObject makes the same split again to pick the concrete class.
                registerViewObjectProvider(Video::class.java, ViewObjectMatcher<Video> { it.orientation == 1 }, 1,
                    ViewObjectProvider<Video> { feedStreamBean, context, defaultActions, viewObjectActions ->
                        createVideoObject(feedStreamBean, context, defaultActions, viewObjectActions)
                    })
                registerViewObjectProvider(Video::class.java, ViewObjectMatcher<Video> { it.orientation != 1 }, 2,
                    ViewObjectProvider<Video> { data, context, defaultActions, viewObjectActions ->
                        createVideoObject(data, context, defaultActions, viewObjectActions)
                    })
                registerActionDelegate(R.id.vo_action_post_item_click, Video::class.java,
                    ActionDelegate(this@ChannelFeedFragment2::onPostItemClicked))
                registerActionDelegate(R.id.vo_action_post_avatar_click, Video::class.java,
                    ActionDelegate(this@ChannelFeedFragment2::onAvatarClicked))
                // The comment-tab action shares the item-click handler; the tab to open is decided
                // inside jumpToVideoDetail.
                registerActionDelegate(R.id.vo_action_open_comment_tab, Video::class.java,
                    ActionDelegate(this@ChannelFeedFragment2::onPostItemClicked))
                // Lazy channels register but do not load here; onLazyInit later calls
                // load(TYPE_BOTH) instead.
                if (!mIsLazyLoad) {
                    super.start(false)
                }
            }
        }
    }

    /**
     * The "focus" channel uses timeline view objects and other channels use post-item ones. Within
     * each, orientation 1 picks the horizontal class. Subclasses may override this to supply other
     * layouts.
     */
    open fun createVideoObject(
        video: Video,
        context: Context,
        defaultActions: ActionDelegateFactory,
        viewObjectActions: ViewObjectFactory
    ): ViewObject<*> {
        return if (isFollowChannel()) {
            if (video.orientation == 1) {
                //横版视频
                TimelineHorizontalViewObject(context, video, defaultActions, viewObjectActions)
            } else {
                //竖版视频
                TimelineVerticalViewObject(context, video, defaultActions, viewObjectActions)
            }
        } else {
            if (video.orientation == 1) {
                //横版视频
                PostItemHorizontalViewObject(context, video, defaultActions, viewObjectActions)
            } else {
                //竖版视频
                PostItemVerticalViewObject(context, video, defaultActions, viewObjectActions)
            }
        }
    }

    /**
     * "category" also needs the "category_id" argument. A channel not in the switch keeps the data
     * source's default type.
     */
    open fun createFeedDataSource(): FeedDataSource {
        val dataSource = AllPostDataSource(requireContext())
        when(channel) {
            "rec" -> dataSource.type = AllPostDataSource.Type.RECOMMEND
            "category" -> {
                dataSource.type = AllPostDataSource.Type.CATEGORY
                dataSource.categoryId = arguments?.getString("category_id")
            }
            "focus" -> dataSource.type = AllPostDataSource.Type.FOCUS
        }
        return dataSource
    }

    fun onPostItemClicked(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        // Uses a one-second debounce, so a second tap within 1000 ms is ignored.
        if (ClickUtils.isFastClick(1000L)) {
            return
        }
        // Current video and view object are stored before navigating so results returned from the
        // detail page update this item.
        mCurrentVideo = video
        mCurrentViewObject = viewObject
        jumpToVideoDetail(context, position, video, viewObject)
    }

    /**
     * Nothing happens when video is null. This is the path onResume takes when PendingDataHolder
     * has no Video.
     */
    private fun jumpToVideoDetail(context: Context, position: Int, video: Video?, viewObject: ViewObject<*>?) {
        // 【跳转详情页】
        val intent = Intent(context, VideoDetailActivity::class.java)
        video?.let {
            // "open_video_detail_tab" is "comment" only when position equals the comment-tab
            // action id. onResume passes 0, which yields "desc".
            intent.putExtra("myVideoCurrent", video as Parcelable)
            var findItemPosition = -1
            if (viewObject != null) {
                // The adapter index is looked up from the view object, not from the position
                // argument.
                findItemPosition = commonRecyclerLayout.adapter.indexOf(viewObject)
            }
            intent.putExtra("open_video_detail_tab", if (position == R.id.vo_action_open_comment_tab) "comment" else "desc")
            if (findItemPosition >= 0) {
                // findViewByPosition returns null for items not laid out on screen, so off-screen
                // items fall through to a plain start.
                val itemView = findItemView(findItemPosition)
                val coverView = itemView?.findViewById<View>(R.id.iv_poster)
                coverView?.let {
                    // The shared-element name is the cover URL, or a random UUID when the cover is
                    // null, and it is passed to the detail page so both ends use the same name.
                    val itemShareKey = video.cover ?: UUID.randomUUID().toString()
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), coverView, itemShareKey)
                    intent.putExtra("start_page_with_shared_element", true)
                    intent.putExtra("shared_element_transition_name", itemShareKey)
                    // The source page is sent only when the context is a BaseActivity2; otherwise
                    // the extra is null.
                    intent.putExtra("source_page", (context as? BaseActivity2)?.pageName)
                    context.startActivity(intent, options.toBundle())
                    PendingDataHolder.clear()
                    // Returning here keeps the plain startActivity below from launching a second
                    // detail page.
                    return
                }
            }
            context.startActivity(intent)
            // Clearing after each launch means onResume opens a pending video only once.
            PendingDataHolder.clear()
        }
    }

    fun findItemView(position: Int): View? {
        // Returns null when the item at that adapter position is not currently laid out.
        return commonRecyclerLayout.layoutManager.findViewByPosition(position)
    }

    fun onAvatarClicked(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        if (ClickUtils.isFastClick()) {
            return
        }
        // Navigates only when the video has a user id; the whole UserInfo is passed along with it.
        video.userInfo?.userId?.let {
            val userId = it
            //跳转用户主页
            DefaultUriRequest(context, "/user").apply {
                putExtra("userId", userId)
                putExtra("userInfo", video.userInfo as Parcelable?)
            }.start()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume opens the detail page for a Video left in PendingDataHolder, without a view
        // object and so without a transition.
        jumpToVideoDetail(requireContext(), 0, PendingDataHolder.get(Video::class.java), null)
    }

    override fun onLazyInit() {
        super.onLazyInit()
        // Only lazy channels load here; "rec" already loaded in start().
        if (!mIsLazyLoad) {
            return
        }
        infoStreamPresenter.load(InfoStreamContract.LoadType.TYPE_BOTH)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setPullToRefreshEnable(true)
        // Registers providers and delegates. For "rec" this also triggers the first load.
        infoStreamPresenter.start(false)
        // The expose helper needs the recycler view, so it is created only after the view exists.
        itemExposeHelper = ItemExposeHelper(commonRecyclerLayout.commonRecyclerView, itemExposeCallback)
    }

    open fun getRefreshListener(): InfoStreamView.RefreshListener {
        return object : InfoStreamView.RefreshListener {
            override fun onLoadMore() {
            }

            /**
             * Pulling to refresh on the "focus" channel also posts an empty string on
             * "focus_data_refresh" for other listeners.
             */
            override fun onRefresh() {
                if (isFollowChannel()) {
                    LiveEventBus.get("focus_data_refresh").post("")
                }
            }
        }
    }

    /**
     * Hook run after each page; isRefresh is true unless the page was a load-more. Empty by
     * default.
     */
    open fun onDataLoaded(dataSource: List<*>?, isRefresh: Boolean, trigerType: InfoStreamContract.LoadType) {

    }

    override fun trackPageView(): Boolean {
        return true
    }

    override fun getTagName(): String {
        // The channel string doubles as the tag name.
        return channel
    }

    override fun getFragmentTitle(): String {
        // Also used as the FeedVideoCache key and the statistics page name, so two category
        // fragments with the same "category_name" share a cache entry.
        return when (channel) {
            "rec" -> {
                "推荐页"
            }
            "focus" -> {
                "关注页"
            }
            "category" -> {
                (arguments?.getString("category_name", "ChannelFragment") ?: "ChannelFragment")
            }
            else -> {
                "ChannelFragment"
            }
        }
    }

    private fun isFollowChannel(): Boolean {
        return channel == "focus"
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("currentPosition", mCurrentPosition)
        // Saved with the current position so onCreateView can restore both after recreation.
        outState.putParcelable("currentVideo", mCurrentVideo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFeedPlayerViewController = FeedPlayerViewController(requireContext(), lifecycle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Restoring happens before the list is built, so mCurrentVideo is set before any click or
        // event handler runs.
        savedInstanceState?.let {
            mCurrentPosition = savedInstanceState.getInt("currentPosition")
            mCurrentVideo = savedInstanceState.getParcelable("currentVideo")
        }

        channel = arguments?.getString("channel") ?: "rec"
        // Must be set before createPresenter, whose start() reads mIsLazyLoad.
        mIsLazyLoad = channel != "rec"
        mFeedPlayerViewController?.attach(requireContext())
        mFeedPlayerViewController?.setPlayerListener(simplePlayerListener)
        mRootView = inflater.inflate(R.layout.layout_base_post_list, container, false) as ConstraintLayout
        commonRecyclerLayout = mRootView!!.findViewById<CommonRecyclerLayout>(R.id.common_recycler_layout)
        commonRecyclerLayout.commonRecyclerView.isVerticalScrollBarEnabled = false
        commonRecyclerLayout.commonRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        // Auto-refresh is off, so the first load comes from start() or onLazyInit and not from the
        // refresh widget.
        val pullToRefreshParam = PullToRefreshParam().setRefreshEnable(true).setAutoRefresh(false)
            .setTriggerDistance(48).setColorSchemeColors(resources.getIntArray(R.array.material_colors))
        commonRecyclerLayout.setRefreshLayoutParam(pullToRefreshParam)
        commonRecyclerLayout.footerView.setIdleText("")
        commonRecyclerLayout.commonRecyclerView.setHasFixedSize(true)
        // The presenter is created here but not started; onViewCreated starts it.
        infoStreamPresenter = createPresenter(InfoStreamView(this, commonRecyclerLayout, getRefreshListener()))
        commonRecyclerLayout.setPreload(true)
        setLoadMoreEnable(true)
        infoStreamPresenter.setOnDataLoadedListener(InfoStreamContract.OnDataLoadedListener { pair, isLoadMore, loadType ->
            if (!isLoadMore) {
                dataList.clear()
                FeedVideoCache.clear(getFragmentTitle())
            }
            val list = pair.second?.list
            // Only the first element's type is checked before the whole page is cast to
            // List<Video>.
            if (!list.isNullOrEmpty() && list[0] is Video) {
                @Suppress("UNCHECKED_CAST")
                dataList.addAll(list as List<Video>)
            }
            // Every video in dataList, not only the new page, is passed to FeedVideoCache.add on
            // each load.
            for (video in dataList) {
                FeedVideoCache.add(getFragmentTitle(), video)
            }
            onDataLoaded(pair.second?.list, !isLoadMore, loadType)
        })
        // The empty and error views both retry with load(TYPE_BOTH).
        commonRecyclerLayout.setEmptyViewClickListener(View.OnClickListener {
            infoStreamPresenter.load(InfoStreamContract.LoadType.TYPE_BOTH)
        })
        commonRecyclerLayout.setErrorViewClickListener(View.OnClickListener {
            infoStreamPresenter.load(InfoStreamContract.LoadType.TYPE_BOTH)
        })
        // Only "focus" gets its own top bar: a bold title on the left and a right button that
        // finishes the hosting Activity.
        if (isFollowChannel()) {
            val topBarView =
                inflater.inflate(R.layout.layout_def_topbar, mRootView, false) as QMUITopBar
            val title = topBarView.addLeftTextButton(
                R.string.focus, View.NO_ID
            )
            title.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.dp2px(19f).toFloat())
            title.setTypeface(null, Typeface.BOLD)
            val lp = title.layoutParams
            if (lp is RelativeLayout.LayoutParams) {
                lp.marginStart = SizeUtils.dp2px(4F)
            }
            val rightView = topBarView.addRightImageButton(R.drawable.ic_right_back, View.NO_ID)
            rightView.setOnClickListener {
                (it.context as? Activity)?.finish()
            }
            val alertLp = rightView.layoutParams
            if (alertLp is RelativeLayout.LayoutParams) {
                alertLp.marginEnd = SizeUtils.dp2px(6F)
            }
            // Width 0 with start and end tied to the parent stretches the bar across the root. The
            // height comes from title_bar_height.
            val topBarParam = ConstraintLayout.LayoutParams(0, resources.getDimensionPixelSize(R.dimen.title_bar_height))
            // The id must be set before the ConstraintSet below, which refers to the bar by id.
            topBarView.id = R.id.top_bar
            topBarParam.startToStart = ConstraintSet.PARENT_ID
            topBarParam.endToEnd = ConstraintSet.PARENT_ID
            topBarParam.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            topBarParam.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            // Vertical bias 0 with top and bottom both tied to the parent pins the bar to the top,
            // below the status-bar margin.
            topBarParam.verticalBias = 0f
            topBarParam.topMargin = BarUtils.getStatusBarHeight()
            mRootView!!.addView(topBarView, topBarParam)

            val cs = ConstraintSet()
            cs.clone(mRootView)
            // Moves the list's top edge to the bar's bottom so the bar does not cover the first
            // items.
            cs.connect(commonRecyclerLayout.id, ConstraintSet.TOP, topBarView.id, ConstraintSet.BOTTOM)
            cs.applyTo(mRootView)
        }
        initListener()
        return mRootView
    }


    private fun initListener() {
        //【详情页回来关注，基本信息同步】
        LiveEventBus.get("follow_userInfo", Video::class.java)
            .observe(viewLifecycleOwner, object : Observer<Video> {
                // Uses Video equality to tell whether the update is for the last clicked item.
                // Only user info, like state, like count and comment count are copied before the
                // row is redrawn.
                override fun onChanged(video: Video) {
                    //刷新当前的item View
                    mCurrentVideo?.let {
                        if (it == video) {
                            mCurrentVideo?.userInfo = video.userInfo
                            mCurrentVideo?.isLiked = video.isLiked
                            mCurrentVideo?.likeCount = video.likeCount
                            mCurrentVideo?.commentCount = video.commentCount
                            mCurrentViewObject?.notifyChanged()
                        }
                    }
                    if (isFollowChannel()) {
                        // On "focus", a follow update may need to refill an empty list; a missing
                        // userInfo counts as not followed.
                        refreshFocusList(video.userInfo?.isFollowed ?: false)
                    }
                }
            })

        //【关注页在点关注，取消关注的时候，关注列表刷新】
        if (isFollowChannel()) {
            // The same "follow_userInfo" key is also observed with UserInfo payloads, but only on
            // "focus".
            LiveEventBus.get("follow_userInfo", UserInfo::class.java)
                .observe(viewLifecycleOwner, object : Observer<UserInfo> {
                    override fun onChanged(user: UserInfo) {
                        refreshFocusList(user.isFollowed)
                    }
                })
        }

        //【点击[底tab]主页】
        LiveEventBus.get("home_bottom_refresh")
            .observe(viewLifecycleOwner, object : Observer<Any> {
                override fun onChanged(t: Any?) {
                    // A bottom-tab tap refreshes only when this fragment is visible and no load is
                    // in progress, so repeated taps do not stack refreshes.
                    if (isSupportVisible && infoStreamPresenter != null && !infoStreamPresenter.isLoading) {
                        infoStreamPresenter?.refresh(true)
                    }
                }
            })

        //【detail返回热评后，刷新评论数量】
        LiveEventBus.get("video_comment_result", Boolean::class.java)
            .observe(viewLifecycleOwner, object : Observer<Boolean> {
                override fun onChanged(t: Boolean?) {
                    if (mCurrentVideo != null) {
                        // Each event adds exactly one to the count, whatever Boolean it carries;
                        // e.g. 12 becomes 13.
                        mCurrentVideo?.commentCount = mCurrentVideo!!.commentCount + 1L
                        mCurrentViewObject?.notifyChanged()
                    }
                }
            })

        infoStreamPresenter.setOnLoadListener(object : InfoStreamContract.OnLoadListener {
            override fun onLoadFinished() {
                // Items shown by a fresh load are checked for exposure without waiting for a
                // scroll.
                itemExposeHelper?.checkExpose()
                if (commonRecyclerLayout.adapter.dataList.isEmpty() && isFollowChannel()) {
                    // Replaces the error-view tip text when the "focus" list comes back empty.
                    commonRecyclerLayout.findViewById<TextView>(R.id.tv_error_tips)?.text = "你还没有关注任何作者哦~"
                }
            }
            override fun onLoadFailed() {
            }
        })

    }

    private fun refreshFocusList(followState: Boolean) {
        // Only a new follow can refill an empty list, so an unfollow never triggers a refresh
        // here.
        if (followState) {
            // 3：列表为空
            if (commonRecyclerLayout.viewState == 3) {
                infoStreamPresenter?.refresh(true)
            }
        }
    }

    internal fun startPlay(playPostion: Int) {
        // Negative positions are ignored and leave mCurrentPosition unchanged.
        if (commonRecyclerLayout == null || playPostion < 0) {
            return
        }
        // Stored before the view checks, so it changes even when the item is off screen and
        // nothing plays.
        mCurrentPosition = playPostion
        val view = findItemView(playPostion)
        //如果itemView不是ViewGroup直接return
        if (view !is ViewGroup) {
            return
        }
        // Items past the end of the list leave mCurrentVideo and the player untouched.
        if (playPostion < commonRecyclerLayout.commonRecyclerView.list.size) {
            val item = commonRecyclerLayout.commonRecyclerView.list[playPostion].data
              mCurrentVideo = item as? Video
            //读取播放位置参数，读取后清零
            val playPosition = arguments?.getLong("playPosition") ?: 0L
            if (playPosition > 0) {
                // Clears the argument after one read, so only the first startPlay resumes from a
                // saved position; e.g. 5000 is used once, then 0.
                arguments?.putLong("playPosition", 0L)
            }
            // The hook runs before the VideoLayout check, so it is called even when the first
            // child is not a VideoLayout and nothing plays.
            onStartPlay(mCurrentVideo, mCurrentPosition)
          val videoLayout = (view.getChildAt(0) as? VideoLayout) ?: return

            // 创建属性
            val commentPlayerAttribute = PlayerAttribute()
            commentPlayerAttribute.videoId = mCurrentVideo?.id
            commentPlayerAttribute.cover = mCurrentVideo?.cover
            commentPlayerAttribute.url = mCurrentVideo?.url
            // Missing width or height are sent as 0.
            commentPlayerAttribute.width = mCurrentVideo?.width ?: 0
            commentPlayerAttribute.height = mCurrentVideo?.height ?: 0
            val config = PlayerConfig()
            if (playPosition > 0 ) {
                // continuePlay is set only when the argument had a positive position.
                config.continuePlay = true
            }
            commentPlayerAttribute.config = config
            mFeedPlayerViewController?.play(commentPlayerAttribute, videoLayout)
        }
    }

    /**
     * Hook for subclasses, called from startPlay with the item about to play; empty by default.
     */
    open fun onStartPlay(video: Video?, position: Int) {

    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Re-checks exposure each time the fragment becomes visible, since items may already be on
        // screen.
        itemExposeHelper?.checkExpose()
    }

    override fun onDestroyView() {
        // Cleanup runs before super: the player is released, pending handler work is dropped, and
        // the expose callback is detached so it stops touching the list.
        dataList.clear()
        mFeedPlayerViewController?.release()
        handler.removeCallbacksAndMessages(null)
        itemExposeHelper?.setCallback(null)
        super.onDestroyView()
    }
}
