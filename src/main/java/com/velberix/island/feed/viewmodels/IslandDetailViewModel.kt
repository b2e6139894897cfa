/*
 * Backs the island detail screen. It loads pages of island videos through the repository, turns
 * each Video into a ViewObject through a converter registry, and publishes the list together with
 * loading, footer, has-more and load-result states as LiveData. A separate call loads the island
 * info, whose video count becomes totalCount and limits further paging. Item actions are routed by
 * action id to handlers registered in init; these open the video detail page or the user page, or
 * follow the author after a login check. currentViewObject holds the item last acted on, so the
 * watched flag can be set on it after navigation.
 */
package com.velberix.island.feed.viewmodels

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.R
import com.velberix.island.feed.api.FeedApi
import com.velberix.island.feed.cache.VideoListStore
import com.velberix.island.feed.export.model.Recommend
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.export.PlayStatusCache
import com.velberix.island.feed.export.VideoTracker
import com.velberix.island.feed.stream.RecommendRepository
import com.velberix.island.feed.vo.FeedViewObjectFactory
import com.velberix.island.feed.vo.ListPlayerViewObject
import com.velberix.island.feed.vo.ViewObjectListBuilder
import com.velberix.island.user.export.model.IslandInfo
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.export.router.UserServiceProvider
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.export.services.LoginPage
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonbase.util.BaseTypeUtils
import com.galbelix.commonbase.util.requestModel
import com.galbelix.feedlist.common_recycler_layout.LoadMoreFooterView
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter
import com.galbelix.feedlist.common_recycler_layout.factory.ItemConverterRegistry
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.xiaomi.bn.utils.coreutils.ClickUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 岛屿详情页 ViewModel
 *
 * 加载岛屿视频列表和岛屿信息，处理列表中的视频点击、头像点击和关注事件
 */
class IslandDetailViewModel(
    private val videoRepository: RecommendRepository
) : ViewModel() {
    /** True when the video was opened while the inline player was playing it. */
    var isAutoPlay = false

    /**
     * Set only by loadIslandInfo, on status 200 with non-null data; enterFlow forwards it to the
     * detail page when present.
     */
    val islandInfo = MutableLiveData<IslandInfo>()
    /**
     * Receives the author after a successful follow or unfollow in followUser.
     */
    val userInfo = MutableLiveData<UserInfo>()

    /**
     * ViewObject 注册表
     */
    private val viewObjectRegistry = ItemConverterRegistry()

    /**
     * ViewObject 事件路由器
     */
    private val actionRegistry = ObjectActionRouter()

    /**
     * 视频列表（供页面观察），初始为空列表
     */
    val viewObjects = MutableLiveData<List<ViewObject<*>>>().apply { value = emptyList() }

    /**
     * 加载状态
     */
    val loading = MutableLiveData<Boolean>()

    /**
     * 加载结果状态
     */
    val loadState = MutableLiveData<Int>()

    /**
     * 是否有更多数据
     */
    val hasMore = MutableLiveData<Boolean>().apply { value = true }

    /**
     * 列表底部加载状态
     */
    val footerState = MutableLiveData<LoadMoreFooterView.FooterState>()

    /**
     * 最近一次操作的 ViewObject
     */
    var currentViewObject: ViewObject<*>? = null
        private set

    /**
     * Copied from each loadIslandFeed call; when true, that load appends to the existing list
     * instead of replacing it.
     */
    var autoPlay = false
        private set

    /**
     * Size of viewObjects after the latest feed load, including items appended by earlier pages.
     */
    var itemCount = 0
    /**
     * Starts at Long.MAX_VALUE so that itemCount < totalCount stays true until island info
     * arrives. For example, with 20 items and videoCount 20 the check fails and hasMore becomes
     * false.
     */
    var totalCount = Long.MAX_VALUE

    /**
     * Converters and action handlers must be registered before the first load builds ViewObjects
     * against these registries.
     */
    init {
        registerActions()
    }

    /**
     * 加载视频列表
     *
     * @param context Context
     * @param islandId 岛屿ID
     * @param islandName 岛屿名称
     */
    fun loadIslandFeed(
        context: Context,
        islandId: String,
        islandName: String,
        autoPlay: Boolean = false
    ) {
        // Set synchronously, before the coroutine starts, so observers see loading at once; every
        // branch below resets it to false.
        loading.value = true
        this.autoPlay = autoPlay
        // Runs on Main because the LiveData values below are assigned directly with .value.
        viewModelScope.launch(Dispatchers.Main) {
            // Reads the field set just above, so an appending (autoPlay) load asks for a
            // continuation and any other load asks for a refresh.
            val result = videoRepository.fetchRecommendList(
                sourceId = islandId,
                sourceContent = islandName,
                isRefresh = !this@IslandDetailViewModel.autoPlay
            )

            // 处理结果
            if (result != null) {
                val recommend: Recommend? = result.data
                // Only status 200 rebuilds the list. Other statuses show the server message and
                // leave viewObjects untouched, but are still reported as failures to
                // updateLoadState.
                if (result.status == 200) {
                    // 给每个视频设置 index = 2
                    recommend?.videoList?.forEach { video: Video ->
                        video.index = 2
                    }

                    // 使用 ViewObjectListBuilder 创建 ViewObject 列表
                    if (autoPlay) {
                        // Copies the current items before appending; for example, 10 existing
                        // items plus 10 fetched gives 20, and a null page appends nothing.
                        val list = ArrayList(viewObjects.value ?: emptyList())
                        list += recommend?.videoList?.let {
                            ViewObjectListBuilder.createViewObjects(
                                list = it,
                                context = context,
                                registry = viewObjectRegistry,
                                objectActionRouter = actionRegistry
                            )
                        } as List<ViewObject<*>>? ?: emptyList()
                        viewObjects.value = list
                    } else {
                        // Replaces the whole list; when the response has no video list, the
                        // LiveData is set to null.
                        viewObjects.value = recommend?.videoList?.let {
                            ViewObjectListBuilder.createViewObjects(
                                list = it,
                                context = context,
                                registry = viewObjectRegistry,
                                objectActionRouter = actionRegistry
                            )
                        }
                    }

                    // 保存到视频列表管理器
                    VideoListStore.updateIslandVideos(islandId, recommend?.videoList, autoPlay)

                } else {
                    ToastUtils.showText(result.msg)
                }
                // Counts the full list, so after appends the comparison with totalCount covers
                // every page loaded so far.
                itemCount = viewObjects.value?.size ?: 0
                val videoList = recommend?.videoList
                // A missing video list is reported as null, so updateLoadState chooses the footer
                // from the failure flag alone; loading is reset before the early return.
                if (videoList == null) {
                    updateLoadState(null, autoPlay, itemCount < totalCount, viewObjectSrc = result.status != 200)
                    loading.value = false
                    return@launch
                }
                updateLoadState(videoList, autoPlay, itemCount < totalCount, viewObjectSrc = result.status!= 200)
            } else {
                // A null result is treated as a failed first load: hasMore stays true, the footer
                // shows error and loadState becomes 2.
                updateLoadState(null, false, true, true)
            }
            loading.value = false
        }
    }

    /**
     * 加载岛屿信息
     */
    fun loadIslandInfo(islandId: String, islandName: String) {
        viewModelScope.launch(Dispatchers.Main) {
            val result = requestModel {
                FeedApi.getApi().getIslandInfo(islandId, islandName)
            }

            result?.let {
                val data = it.data
                if (it.status == 200 && data != null) {
                    islandInfo.value = data
                    // Takes effect at the next feed result, because hasMore is only recomputed
                    // after a feed load.
                    totalCount= data.videoCount
                }
            }
        }
    }

    /**
     * 更新底部状态与加载结果状态
     *
     * 加载结果状态说明：
     * - 1: 加载成功
     * - 2: 加载失败
     * - 3: 空数据
     */
    private fun updateLoadState(
        videoList: List<Video>?,
        autoPlay: Boolean,
        hasMoreData: Boolean,
        viewObjectSrc: Boolean,
    ) {
        // The footer is checked in order: no more data gives full; otherwise a non-empty page
        // gives idle; otherwise error on failure, else invisible. loadState ignores failures and
        // empty pages when autoPlay is true and always reports 1. Example: a first load with
        // status 500 gives 2, and a first load with status 200 and an empty list gives 3.
        if (!hasMoreData) {
            // 没有更多数据
            footerState.value = LoadMoreFooterView.FooterState.full
        } else if (!videoList.isNullOrEmpty()) {
            // 有数据，可以继续加载
            footerState.value = LoadMoreFooterView.FooterState.idle
        } else {
            // 无数据：失败时显示 error，否则隐藏
            footerState.value = if (viewObjectSrc) {
                // An empty page caused by a failed request.
                LoadMoreFooterView.FooterState.error
            } else {
                // An empty page from a successful request hides the footer.
                LoadMoreFooterView.FooterState.invisible
            }
        }

        // 设置是否有更多数据
        hasMore.value = hasMoreData

        // 设置加载结果状态
        loadState.value = when {
            // 加载失败
            !autoPlay && viewObjectSrc -> 2
            // 加载成功但无数据且不是分页加载 → 空状态
            !autoPlay && (videoList.isNullOrEmpty()) -> 3
            // 其他情况 → 加载成功
            else ->  1
        }
    }

    /**
     * 注册事件处理器
     */
    private fun registerActions() {
        // 注册 Video 对象转换器
        viewObjectRegistry.register(Video::class.java, VideoViewObjectCreator)

        // 注册视频点击事件
        actionRegistry.register(R.id.vo_action_post_item_click, Video::class.java, ::enterFlow)

        // 注册头像点击事件
        actionRegistry.register(R.id.vo_action_post_avatar_click, Video::class.java, ::onAvatarClicked)

        // 注册进入评论区事件
        actionRegistry.register(R.id.vo_action_open_comment_tab, Video::class.java, ::enterFlow)

        // 注册关注按钮点击事件
        actionRegistry.register(R.id.vo_action_feed_card_attention_click, Video::class.java, ::attentionUser)
    }

    /**
     * 点击视频或评论入口 → 跳转到视频详情页
     */
    private fun enterFlow(context: Context, id: Int, data: Video?, vo: ViewObject<*>?) {
        // Stored first so markVideoWatched can find the clicked item after the detail page starts.
        this.currentViewObject = vo
         val requestBuilder = DefaultUriRequest(context, "/video_detail")
        var playing = false
        // Only ListPlayerViewObject exposes a player, so any other item counts as not playing.
        if (vo is ListPlayerViewObject) {
           playing = vo.mPlayerView?.isPlaying()?:false
        }
        // Records whether the inline player was playing this item when it was clicked.
        isAutoPlay = playing
        // A playing item asks the detail page to autoplay. Otherwise a cached position greater
        // than 0 from PlayStatusCache is written into data.endpoint, and 0 or below leaves
        // endpoint unchanged.
        if(playing){
            requestBuilder.putExtra("isAutoPlay", true)
        } else if (data != null){
            val videoId = data.videoId
            if (videoId != null) {
                val listPlayerControl = PlayStatusCache.getPlayStatus(videoId)
                if(listPlayerControl>0){
                    data.endpoint = listPlayerControl
                }
            }
        }
        // Without data nothing is started, although currentViewObject and isAutoPlay have already
        // been updated above.
        if (data != null) {
            requestBuilder.putExtra("myVideoCurrent", data)
            // The same handler serves both item and comment-entry clicks; only the comment action
            // id sets open_comment to true.
            val openCommentTab = id == R.id.vo_action_open_comment_tab
            requestBuilder.putExtra("open_comment", openCommentTab)
            // 添加来源页面信息
            val basePage = context as? BaseActivity2
            // source_page is null when the context is not a BaseActivity2.
            requestBuilder.putExtra("source_page", basePage?.getPageName())
            // 添加岛屿信息和数据源类型
            if (islandInfo.value != null) {
                requestBuilder.putExtra("island_info", islandInfo.value)
            }
            // Fixed data source type passed to the detail page from this screen.
            requestBuilder.putExtra("data_type", 4)
            requestBuilder.start()
            // Runs after start(), marking the stored item as watched.
            markVideoWatched()
            // 点击埋点
            VideoTracker.trackVideoClick(
                video = data,
                belongPage = "岛屿详情页"
            )
        }
    }

    /**
     * Sets isSelected only once and redraws the item only on that change, so repeated clicks do
     * not trigger another notifyChanged.
     */
    private fun markVideoWatched() {
        val currentVo = currentViewObject
        if (currentVo is ListPlayerViewObject) {
            val video = currentVo .data as? Video
            video?.let {
                if(!it.isSelected){
                    it.isSelected = true;
                    currentVo.notifyChanged()
                }
            }
        }
    }

    /**
     * 点击头像 → 跳转用户详情页
     */
    private fun onAvatarClicked(context: Context, id: Int, data: Video, vo: ViewObject<*>) {
        // Drops clicks that arrive inside the default fast-click window.
        if (ClickUtils.isFastClick()) {
            return
        }

        val userInfo = data.authorInfo
        val userId = userInfo?.userId
        // Without an author id nothing opens, and currentViewObject keeps its previous value.
        if (userId != null) {
            val requestBuilder = DefaultUriRequest(context, "/user")
            requestBuilder.putExtra("userId", userId)
            requestBuilder.putExtra("userInfo", data.authorInfo)
            requestBuilder.start()
            // Updated only after navigation has started.
            currentViewObject = vo
        }
    }

    /**
     * 点击关注 → 检查登录后关注用户
     */
    private fun attentionUser(context: Context, id: Int, data: Video, vo: ViewObject<*>) {
        // Returns before the debounce check when the video has no author, so such clicks do not
        // use up the click window.
        val userInfo = data.authorInfo ?: return

        // Uses a 2000 ms window to stop repeated follow requests.
        if (ClickUtils.isFastClick(2000)) {
            return
        }
        currentViewObject = vo
        // 检查登录
        val accountService = AccountServiceLocator.accountService
        // Without an account service there is no login check and no follow.
        if (accountService != null) {
            val config = LoginConfig()
            config.loginShowType = LoginPage.LOGIN_PAGE
            config.dialogTitle = context.getString(R.string.login_hint) +
                    context.getString(R.string.follow_user)
            config.loginSource = "2"

            // Follows only when the login check succeeds; authorInfo was non-null at the guard
            // above.
            accountService?.checkLogin(
                context,
                config
            ) { isSuccess -> if (isSuccess) followUser(data.authorInfo!!, vo, true) }
        }
    }

    /**
     * 关注/取消关注用户
     */
    private fun followUser(user: UserInfo, vo: ViewObject<*>, showDialog: Boolean) {
        // Works as a toggle: an author already followed (followedBy true) is unfollowed.
        val toFollow = !user.followedBy

        viewModelScope.launch(Dispatchers.Main) {
            val result = requestModel {
                // The user service is fetched inside requestModel, so the request runs through
                // that wrapper.
                val service = UserServiceProvider.getUserService()!!
                service.suspendFollowUser(
                    toFollow,
                    BaseTypeUtils.ensureStringValidate(user.userId)
                )
            }

            result?.let {
                if (it.status == 200 && it.data != null) {
                    // The UserInfo object is changed only on success, then posted to userInfo and
                    // to the event bus key so other listeners see the new follow state.
                    user.followedBy = toFollow
                    this@IslandDetailViewModel.userInfo.value = user
                    LiveEventBus.get(
                        "player_follow_user_update_result",
                        UserInfo::class.java
                    ).post(user)
                } else {
                    // Shows the server message when it is non-empty; otherwise, or when the result
                    // is null, shows the generic failure string.
                    val firstStr = it.msg
                    // 处理异常码
                    if (firstStr!= null && firstStr.isNotEmpty() )  {
                        // 有信息
                        ToastUtils.showText(firstStr)
                    } else {
                        ToastUtils.showRes(R.string.followed_failed)
                    }
                }
            } ?: ToastUtils.showRes(R.string.followed_failed)
        }
    }

    /**
     * Video 对象转换器
     */
    private object VideoViewObjectCreator : ItemListener<Video> {
        /**
         * Registered for Video in registerActions; the registry calls it for each video when
         * building the list.
         */
        override fun createViewObject(
            data: Video,
            context: Context,
            actionDelegateFactory: ActionResolver,
            viewObjectFactory: ViewObjectFactory
        ): ViewObject<*> {
            return createVideoViewObject(
                data,
                context,
                actionDelegateFactory,
                viewObjectFactory
            )
        }

        fun createVideoViewObject(
            data: Video,
            context: Context,
            actionDelegateFactory: ActionResolver,
            viewObjectFactory: ViewObjectFactory
        ): ViewObject<*> {
            // The factory decides the concrete ViewObject type.
            val viewObject = FeedViewObjectFactory.createListPlayerViewObject(
                context,
                data,
                actionDelegateFactory,
                viewObjectFactory
            )

            // 设置播放场景
            if (viewObject is ListPlayerViewObject) {
                // The scene label is set only on list-player items; any other type is returned
                // unchanged.
                viewObject.scene = "岛屿详情页"
            }

            return viewObject
        }
    }

}
