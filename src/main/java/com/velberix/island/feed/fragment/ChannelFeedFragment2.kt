/*
 * Provides an abstract list screen that shows a paged stream of videos, records which one the user
 * opened, and keeps that entry in sync with changes posted from elsewhere in the app. onCreateView
 * builds the recycler layout and the info-stream presenter, whose page callback copies loaded
 * Video items into dataList and VideoListStore under fragmentTitle before passing them to the
 * onDataLoaded hook. onViewCreated then starts the first load and attaches exposure tracking. Item
 * taps lead to the detail screen, island and user pages, an info dialog, or a follow request that
 * needs a login. Observers registered in initListener update mCurrentVideo or matching authors,
 * and onDestroyView takes these pieces down again.
 */
package com.velberix.island.feed.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.R
import com.velberix.island.feed.cache.VideoListStore
import com.velberix.island.feed.detail.VideoFeedDetailActivity
import com.velberix.island.feed.export.VideoTracker
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.share.VideoInfoDialog
import com.velberix.island.feed.stream.RecommendRepository
import com.velberix.island.feed.vo.ListPlayerViewObject
import com.velberix.island.user.export.AttentionTracker
import com.velberix.island.user.export.model.IslandInfo
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.export.router.UserService
import com.velberix.island.user.export.router.UserServiceProvider
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.services.AccountService
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.export.services.LoginPage
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.statistics.ExposureTracker
import com.galbelix.commonbase.util.BaseTypeUtils
import com.galbelix.feedlist.common_recycler_layout.FooterRecyclerViewAdapter
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamFragmentBase
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamViewImpl
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.uber.autodispose.AutoDispose
import com.xiaomi.bn.utils.coreutils.CancelableHandler
import com.xiaomi.bn.utils.coreutils.ClickUtils
import com.xiaomi.bn.utils.coreutils.ClipboardUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import com.velberix.island.feed.export.SourcePageProvider
import com.galbelix.commonbase.statistics.TrackPropertyProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * Subclasses supply the presenter through createPresenter and may override the hooks
 * getRefreshListener, onDataLoaded and buildJumpVideoDetailIntent, as well as the click handlers.
 * Almost every method first offers its arguments to PatchProxy.proxy together with
 * changeQuickRedirect and a fixed integer, and returns early, sometimes with the proxy's result,
 * when isSupported is true.
 */
abstract class ChannelFeedFragment2 : InfoStreamFragmentBase(), SourcePageProvider,
    TrackPropertyProvider {
    /**
     * Set once in onCreateView to the inflated layout_base_post_list root, which is also the view
     * that onCreateView returns.
     */
    internal var mRootView: ConstraintLayout? = null
    /**
     * Both service lookups run once, when the fragment is constructed, and either may be null.
     * Every use of them checks for null first.
     */
    private val accountService: AccountService? = AccountServiceLocator.getAccountService()
    private val handler = CancelableHandler()
    /**
     * Mirrors the videos from the loaded pages. The page callback fills it and onDestroyView
     * clears it, but rows in the adapter are read from the adapter itself, not from this list.
     */
    internal var dataList = ArrayList<Video>()
    private val userService: UserService? = UserServiceProvider.getUserService()
    /**
     * Created in onViewCreated, so it stays null until the view exists. That is why the exposure
     * callback and onSupportVisible reach it through null checks.
     */
    internal var itemExposeHelper: ExposureTracker<Video>? = null

    /**
     * Saved and restored with the instance state. The setter clamps negative values, so assigning
     * -1 stores 0.
     */
    internal var mCurrentPosition: Int = 0
        set (value) {field = if (value < 0) 0 else value}
    /**
     * The video the user last opened from this list. The bus observers compare each incoming Video
     * with it, using Video's equals, to decide whether the open row must be updated.
     */
    internal var mCurrentVideo: Video? =
        null
    //viewobject，用于在返回时进行界面刷新
    var mCurrentViewObject: ViewObject<*>? = null


    /**
     * The position and video written here are read back at the start of onCreateView, so an opened
     * video survives the fragment being recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // When the proxy reports the call as supported, the method returns here and the normal
        // save below is skipped, so the two keys are not written.
        if (PatchProxy.proxy(
                arrayOf(outState),
                this,
                changeQuickRedirect,
                false,
                1426,
                arrayOf(Bundle::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }//PatchProxy

        super.onSaveInstanceState(outState)
        // The keys "currentPosition" and "currentVideo" must match the ones read in onCreateView.
        outState.putInt("currentPosition", mCurrentPosition)
        outState.putParcelable("currentVideo", mCurrentVideo)
    }

    /**
     * The steps run in this order: restore state, inflate the layout, configure the recycler view,
     * create the presenter with its view wrapper, register the page listener and retry clicks, and
     * finally register the bus observers.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This variant returns the proxy's View in place of inflating the normal layout.
        val patchProxyResult = PatchProxy.proxy(
            arrayOf(inflater, container, savedInstanceState), this,
            changeQuickRedirect, false, 1427,
            arrayOf(
                LayoutInflater::class.java,
                ViewGroup::class.java, Bundle::class.java
            ), View::class.java
        )
        if (patchProxyResult.isSupported) {
            return patchProxyResult.result as View
        }//PatchProxy

        // When the fragment is created for the first time, the bundle is null and the fields keep
        // their defaults of 0 and null.
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt("currentPosition")
            mCurrentVideo = savedInstanceState.getParcelable("currentVideo")
        }

        mRootView = inflater.inflate(
            R.layout.layout_base_post_list, container,
            false
        ) as ConstraintLayout

        // commonRecyclerLayout is inherited from InfoStreamFragmentBase. It has to be assigned
        // before InfoStreamViewImpl is built, because the line that creates the presenter passes
        // it in.
        commonRecyclerLayout = mRootView!!.findViewById(R.id.common_recycler_layout)
        commonRecyclerLayout.commonRecyclerView.isVerticalScrollBarEnabled = false //列表滑动条

        // 关闭上下边缘出现阴影
        commonRecyclerLayout.commonRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER

        // 下拉刷新 加载动画
        commonRecyclerLayout.setRefreshLayoutImage(
            arrayOf(
                R.drawable.ic_loading_blue,
                R.drawable.ic_loading_blue,
                R.drawable.ic_loading_blue
            )
        )

        // 底部加载 空闲文字
        commonRecyclerLayout.footerView.idleText = ""

        // setHasFixedSize(true) tells RecyclerView that content changes will not alter the list's
        // own size.
        commonRecyclerLayout.commonRecyclerView.setHasFixedSize(true)
        commonRecyclerLayout.commonRecyclerView.setUseDefaultInterceptTouchEvent(true)


        // The refresh listener comes from the overridable getRefreshListener, so a subclass can
        // react to pull-to-refresh and load-more without changing this setup.
        infoStreamPresenter =
            createPresenter(InfoStreamViewImpl(this, commonRecyclerLayout, getRefreshListener()))
        // Preloading and load-more are turned on only after the presenter exists, because
        // setLoadMoreEnable is the base class's method and may rely on it.
        commonRecyclerLayout.setPreload(true)
        //设置加载更多可用
        setLoadMoreEnable(true)

        //添加加载监听
        infoStreamPresenter.addListener(object : InfoStreamContract.InfoStreamListener {
          // Runs for every page the presenter delivers. It rebuilds dataList and the store entry
          // for this channel, then calls onDataLoaded with the raw items.
          override fun onPageTransformed(pair: androidx.core.util.Pair<Int, com.galbelix.feedlist.info_stream_architecutre.a.FeedPage<Any>>, refresh: Boolean, loadType: InfoStreamContract.LoadType) {
            // A page that comes with refresh set to false replaces everything. The list is cleared
            // and the store key for fragmentTitle is reset before the new items are added.
            // Otherwise the items are appended. Example: a page of 10 with refresh false leaves 10
            // entries, and a following page of 10 with refresh true leaves 20.
            if (!refresh) {
                dataList.clear()
                VideoListStore.resetKey(fragmentTitle)
            }

            // Only the first item's type is checked. The whole list is then cast to List<Video>,
            // so a page whose later items are not Video objects would still be added as it is.
            if (!pair.second?.items.isNullOrEmpty() && pair.second?.items?.get(0) is Video) {//如果是视频的实体类
                dataList.addAll(pair.second?.items as List<Video>)
            }
            // Every entry in dataList is put again, not only the new page. In the example above,
            // the second call stores all 20 videos.
            for (video in dataList) {
                VideoListStore.putVideo(fragmentTitle, video)
            }
            // onDataLoaded receives the page items even when they were not Video objects and were
            // therefore left out of dataList.
            onDataLoaded(pair.second?.items, refresh, loadType)
          }

          // Errors and load completion need no extra handling here. The presenter's view wrapper
          // presumably shows the states that the error and empty click listeners below respond to.
          override fun onError(state: Int) {}

          override fun onLoadComplete() {}
        })

        // Tapping the empty view or the error view asks the presenter for a TYPE_BOTH load, the
        // same retry for both cases.
        commonRecyclerLayout.setEmptyViewClickListener(View.OnClickListener {
            infoStreamPresenter.loadPage(InfoStreamContract.LoadType.TYPE_BOTH)
        })
        commonRecyclerLayout.setErrorViewClickListener(View.OnClickListener {
            infoStreamPresenter.loadPage(InfoStreamContract.LoadType.TYPE_BOTH)
        })

        // Bus observers are registered with this fragment's view as lifecycle owner, so they stop
        // delivering when the view is destroyed.
        initListener()
        return mRootView
    }

    /**
     * The default is a RefreshListener whose callbacks do nothing. Subclasses override this to
     * react to refresh and load-more.
     */
    open fun getRefreshListener(): InfoStreamViewImpl.PageListener {
        val patchProxyResult = PatchProxy.proxy(
            arrayOf(), this,
            changeQuickRedirect, false, 1428,
            arrayOf(), InfoStreamViewImpl.PageListener::class.java
        )
        return if (patchProxyResult.isSupported) {
            patchProxyResult.result as InfoStreamViewImpl.PageListener
        } else RefreshListener()
    }

    /**
     * A no-op PageListener, used when neither a subclass nor the proxy supplies one.
     */
    internal class RefreshListener : InfoStreamViewImpl.PageListener {
        override fun onRefresh() {}

        override fun onLoadMore() {}
    }

    /**
     * Empty hook, called from the page callback after dataList and VideoListStore are already
     * updated. datas may be null or hold non-Video items.
     */
    open fun onDataLoaded(
        datas: List<Any?>?,
        refresh: Boolean,
        loadType: InfoStreamContract.LoadType
    ) {
        if (PatchProxy.proxy(arrayOf(datas, refresh, loadType), this,
                changeQuickRedirect, false, 1429,
                arrayOf(
                    MutableList::class.java,
                    Boolean::class.java,
                    InfoStreamContract.LoadType::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

    }

    /**
     * super must run before the presenter is used, and the exposure tracker is attached only after
     * the first load has started.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (PatchProxy.proxy(arrayOf(view, savedInstanceState), this,
                changeQuickRedirect, false, 1430,
                arrayOf(View::class.java, Bundle::class.java), Void.TYPE
            ).isSupported
        ) {
            return
        }

        super.onViewCreated(view, savedInstanceState)
        // The list's listeners are set up and the first load starts once the view exists.
        infoStreamPresenter.init(false); infoStreamPresenter.loadData(true)
        // The cast narrows commonRecyclerView to a plain RecyclerView for the tracker. The
        // callback reports visible adapter ranges to itemExposeCallback.
        itemExposeHelper = ExposureTracker(
            commonRecyclerLayout.commonRecyclerView as RecyclerView,
            itemExposeCallback
        )
    }

    /**
     * Reports newly exposed videos for a visible adapter range. It reads rows straight from the
     * adapter, so footer or non-Video rows are skipped rather than counted.
     */
    private val itemExposeCallback =
        object : ExposureTracker.VisibleRangeListener {
            override fun onVisibleRange(begin: Int, end: Int) {
                if (PatchProxy.proxy(arrayOf(begin, end), this,
                        changeQuickRedirect, false, 1458,
                        arrayOf(Int::class.java, Int::class.java), Void.TYPE
                    ).isSupported
                ) {
                    return
                }
                val actions = ArrayList<Video>()
                // The range is inclusive, and indices at or beyond the adapter's view-object count
                // are ignored. Example: begin 3 and end 7 with 6 view objects checks indices 3, 4
                // and 5 only.
                for (i in begin..end) {
                    if (i < (commonRecyclerLayout.getAdapter() as FooterRecyclerViewAdapter).getViewObjects().size) {
                        var p1 =
                            commonRecyclerLayout.getAdapter().getViewObject(i)?.getData()
                        // Any row data that is not a Video becomes null here, so the cast below
                        // cannot fail.
                        if (p1 == null || p1 !is Video) {
                            p1 = null
                        }
                        val action = p1 as Video?
                        if (action != null) {
                            // The adapter index is written onto the Video before tracking, so the
                            // exposure report carries the row's position.
                            action.positionNumber = i
                            // The video is collected only when addIfNotExposed returns false. If
                            // itemExposeHelper is still null, nothing is collected.
                            if (itemExposeHelper != null && !itemExposeHelper!!.addIfNotExposed(
                                    action
                                )
                            ) {
                                actions.add(action)
                            }
                        }
                    }
                }
                // Called once per range, even when actions is empty.
                VideoTracker.trackVideoExpose(actions, fragmentTitle)
            }
        }



    /**
     * Remembers the tapped video and its view object before opening the detail screen, so that the
     * bus observers can update this same row later.
     */
    open fun onPostItemClicked(
        context: Context, pos: Int, video: Video, viewObject: ViewObject<*>
    ) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    context,
                    pos,
                    video,
                    viewObject
                ), this, changeQuickRedirect, false, 1431,
                arrayOf<Class<*>>(
                    Context::class.java,
                    Int::class.javaPrimitiveType!!,
                    Video::class.java, ViewObject::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

        // Taps that ClickUtils.isFastClick(1000) flags are dropped before any state changes.
        if (ClickUtils.isFastClick(1000)) {
            return
        }
        mCurrentVideo = video
        mCurrentViewObject = viewObject
        jumpToVideoDetail(context, pos, video, viewObject)
        // The first tap marks the video as selected and redraws its row. HistoryVideoListFragment
        // instances never mark rows. A video that is already selected skips the redraw and the
        // setHasMore call.
        if (!video.isSelected && this !is HistoryVideoListFragment) {
            video.isSelected = true
            commonRecyclerLayout.notifyObjectChanged(viewObject)
            // A first open from this list calls RecommendRepository.setHasMore(true).
            RecommendRepository.setHasMore(true)
        }
    }

    /**
     * 视频 长按 处理
     */
    open fun onPostItemLongClicked(
        context: Context, pos: Int, video: Video, viewObject: ViewObject<*>
    ) {
        // Long presses have no fast-click guard and show VideoInfoDialog for the video directly.
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    context,
                    pos,
                    video,
                    viewObject
                ), this, changeQuickRedirect, false, 1432,
                arrayOf<Class<*>>(
                    Context::class.java,
                    Int::class.javaPrimitiveType!!,
                    Video::class.java, ViewObject::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

        VideoInfoDialog
            .showInfoDialog(context, video)
    }

    /**
     * 岛 点击
     */
    fun onIslandInfoClicked(
        context: Context, pos: Int, video: Video, viewObject: ViewObject<*>
    ) {
        // Opens the island detail route with the video's islandInfo and this fragment's title as
        // source_page. The guard window is 1000, as it is for item clicks.
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    context,
                    pos,
                    video,
                    viewObject
                ), this, changeQuickRedirect, false, 1433,
                arrayOf<Class<*>>(
                    Context::class.java,
                    Int::class.javaPrimitiveType!!,
                    Video::class.java, ViewObject::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

        if (ClickUtils.isFastClick(1000)) {
            return
        }
        DefaultUriRequest(context, "/island_detail")
            .putExtra("island_info", video.islandInfo)
            .putExtra("source_page", fragmentTitle).start()
    }

    /**
     * Unlike onIslandInfoClicked, this takes the IslandInfo directly, uses isFastClick with no
     * argument, and sends no source_page extra.
     */
    open fun onIslandDetailClicked(
        context: Context, pos: Int, islandInfo: IslandInfo, viewObject: ViewObject<*>
    ) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    context,
                    pos,
                    islandInfo,
                    viewObject
                ), this, changeQuickRedirect, false, 1434,
                arrayOf<Class<*>>(
                    Context::class.java,
                    Int::class.javaPrimitiveType!!,
                    IslandInfo::class.java, ViewObject::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

        if (ClickUtils.isFastClick()) {
            return
        }
        DefaultUriRequest(context, "/island_detail")
            .putExtra("island_info", islandInfo).start()
    }

    /**
     * pos is not a row index here but an action id: when it equals
     * R.id.vo_action_open_comment_tab, the detail screen opens on the comment tab.
     */
    private fun jumpToVideoDetail(
        context: Context,
        pos: Int,
        data: Video?,
        viewObject: ViewObject<*>?
    ) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(
                    context,
                    pos,
                    data,
                    viewObject
                ), this,
                changeQuickRedirect, false, 1435,
                arrayOf<Class<*>>(
                    Context::class.java, Int::class.javaPrimitiveType!!,
                    Video::class.java, ViewObject::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

        // Videos without a videoUrl are never opened, and no click is tracked for them.
        if (data == null) {
            return
        }
        if (data.videoUrl == null) {
            return
        }

        val intent = Intent(context, VideoFeedDetailActivity::class.java)
        // Both extras come from the same comparison. Example: pos equal to
        // vo_action_open_comment_tab gives "comment" and true, and any other pos gives "desc" and
        // false.
        intent.putExtra(
            "open_video_detail_tab",
            if (pos == R.id.vo_action_open_comment_tab) "comment" else "desc"
        )
        intent.putExtra(
            "open_comment",
            pos == R.id.vo_action_open_comment_tab
        )
        intent.putExtra("source_page", fragmentTitle)
        intent.putExtra("data_type", 0)
        // The subclass hook runs after the base extras, so it can overwrite them. "myVideoCurrent"
        // is added afterwards, so the hook cannot replace that extra.
        buildJumpVideoDetailIntent(data, intent)
        intent.putExtra("myVideoCurrent", data)
        context.startActivity(intent)
        ClipboardUtils.copyText("")
        // The click is tracked only after startActivity has been called.
        VideoTracker.trackVideoClick(data, fragmentTitle)

    }

    /**
     * Hook for subclasses to add or override detail-screen extras. The default adds nothing.
     */
    open fun buildJumpVideoDetailIntent(video: Video, intent: Intent) {}


    /**
     * Opens the author's "/user" page with the id and the full authorInfo. It does nothing when
     * the author or userId is null.
     */
    open fun onAvatarClicked(context: Context, pos: Int, video: Video, viewObject: ViewObject<*>) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    context,
                    pos,
                    video,
                    viewObject
                ), this,
                changeQuickRedirect, false, 1437,
                arrayOf<Class<*>>(
                    Context::class.java,
                    Int::class.javaPrimitiveType!!,
                    Video::class.java, ViewObject::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

        if (ClickUtils.isFastClick()) {
            return
        }
        val userId = video.authorInfo?.userId
        if (userId != null) {
            val builder =
                DefaultUriRequest(context, "/user")
            builder.putExtra("userId", userId)
            builder.putExtra(
                "userInfo",
                video.authorInfo
            )
            builder.start()
        }

    }

    /**
     * Checks run in this order: the author and user service must exist, the tap must pass a 2000
     * fast-click window, and the account service must exist. Only then is the login check started.
     */
    open fun attentionUser(context: Context, pos: Int, video: Video, viewObject: ViewObject<*>) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    context,
                    pos,
                    video,
                    viewObject
                ), this,
                changeQuickRedirect, false, 1438,
                arrayOf<Class<*>>(
                    Context::class.java,
                    Int::class.javaPrimitiveType!!,
                    Video::class.java, ViewObject::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

        if (video.authorInfo == null ||
            userService == null
        ) {
            return
        }
        if (ClickUtils.isFastClick(2000)) {
            return
        }
        if (accountService == null) {
            return
        }
        // checkLogin presents the login page with a follow hint as the dialog title. The follow
        // runs only when the consumer receives true.
        accountService.checkLogin(
            requireContext(),
            LoginConfig().apply {
                loginShowType = LoginPage.LOGIN_PAGE
                dialogTitle = getString(R.string.login_hint) + getString(R.string.follow_user)
                loginSource = "2"
            },
            object : Consumer<Boolean> {
                @Throws(Exception::class)
                override fun accept(aBoolean: Boolean) {
                    if (PatchProxy.proxy(
                            arrayOf<Any>(aBoolean),
                            this,
                            changeQuickRedirect,
                            false,
                            1448,
                            arrayOf<Class<*>>(Boolean::class.javaObjectType),
                            Void.TYPE
                        ).isSupported
                    ) {
                        return
                    }
                    if (aBoolean) {
                        // authorInfo was checked for null before the login check began. The !!
                        // relies on it still being set when the consumer runs.
                        followUser(video.authorInfo!!, viewObject, true)
                    }
                }
            })
    }

    /**
     * 关注用户
     */
    private fun followUser(userInfo: UserInfo, viewObject: ViewObject<*>, isFollow: Boolean) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    userInfo,
                    viewObject,
                    isFollow
                ), this, changeQuickRedirect, false, 1442,
                arrayOf<Class<*>>(
                    UserInfo::class.java,
                    ViewObject::class.java, Boolean::class.javaPrimitiveType!!
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

        // The request toggles the current state, and the isFollow argument is not read. Example:
        // followedBy true gives follow false, which sends an unfollow request and later stores
        // false.
        val follow = !userInfo.followedBy
        // The request runs on the io scheduler, its result is handled on the main thread, and
        // AutoDispose ties the subscription to lifecycleProvider so that it is dropped with that
        // lifecycle.
        userService!!
            .followUser(follow, BaseTypeUtils.ensureStringValidate(userInfo.userId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(lifecycleProvider))
            .subscribe(object : Consumer<ModelBase<JsonObject>> {
                @Throws(Exception::class)
                override fun accept(base: ModelBase<JsonObject>) {
                    if (PatchProxy.proxy(
                            arrayOf<Any>(base),
                            this,
                            changeQuickRedirect,
                            false,
                            1449,
                            arrayOf<Class<*>>(ModelBase::class.java),
                            Void.TYPE
                        ).isSupported
                    ) {
                        return
                    }
                    // Success needs both status 200 and a "success" field that reads true in the
                    // JSON payload. Any other response shows the server message, or a default
                    // string when that message is null or empty.
                    if (base.status == 200 &&
                        base.data["success"].asBoolean
                    ) {
                        userInfo.followedBy = follow
                        // The row view is found through the view object's adapter index. The
                        // follow animation plays only if that row view is found and the row is a
                        // ListPlayerViewObject.
                        val index = commonRecyclerLayout.getAdapter()
                            .indexOfViewObject(viewObject)
                        val playerView = commonRecyclerLayout.commonRecyclerView
                            .getViewAt(index)
                        if (playerView != null && viewObject is ListPlayerViewObject) {
                            (viewObject as ListPlayerViewObject).playAttentionAnim(playerView)
                        }
                        userInfo.followedBy = follow
                        // Posting on this key reaches this fragment's own observer in
                        // initListener, and any other instance observing it. That observer updates
                        // every loaded video by the same author.
                        LiveEventBus.get(
                            "player_follow_user_update_result",
                            UserInfo::class.java
                        ).post(userInfo)

                        // "follow_userInfo" also carries Video payloads. The observer in
                        // initListener ignores this UserInfo post because it only handles Video.
                        LiveEventBus.get(
                            "follow_userInfo",
                            UserInfo::class.java
                        ).post(userInfo)
                    } else if (base.msg == null || base.msg.isEmpty()) {
                        ToastUtils.showRes(R.string.followed_failed)
                    } else {
                        ToastUtils.showText(base.msg)
                    }
                }
            }, ErrorConsumer)
        // Tracking runs as soon as the request is subscribed, before any response, so it reports
        // the attempted state even if the request later fails.
        dotFocusUser(follow, userInfo)
    }

    /**
     * Reports the follow or unfollow attempt with this fragment's title and the user's id and
     * nickname.
     */
    open fun dotFocusUser(follow: Boolean, user: UserInfo) {
        if (PatchProxy.proxy(
                arrayOf<Any>(follow, user), this,
                changeQuickRedirect, false, 1443,
                arrayOf<Class<*>>(
                    Boolean::class.javaPrimitiveType!!,
                    UserInfo::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

        AttentionTracker.reportAuthorAttention(
            follow, fragmentTitle,
            user.userId, user.nickname
        )
    }

    /**
     * Without a proxy result, this fragment adds no track properties and returns a new empty map.
     */
    override fun getTrackProperty(eventName: String): Map<String, Any> {
        val patchProxyResult = PatchProxy.proxy(
            arrayOf<Any>(eventName), this,
            changeQuickRedirect, false, 1425,
            arrayOf<Class<*>>(String::class.java), MutableMap::class.java
        )
        return if (patchProxyResult.isSupported) {
            patchProxyResult.result as MutableMap<String, Any>
        } else LinkedHashMap()
    }

    /**
     * Registered in initListener and unregistered in onDestroyView. When the login state it
     * receives is false, the open video's author is marked as not followed.
     */
    private val loginConsumer: Consumer<Boolean> = object : Consumer<Boolean> {
        override fun accept(aBoolean: Boolean) {
            if (PatchProxy.proxy(
                    arrayOf<Any>(aBoolean),
                    this,
                    changeQuickRedirect,
                    false,
                    1459,
                    arrayOf<Class<*>>(Boolean::class.javaObjectType),
                    Void.TYPE
                ).isSupported
            ) {
                return
            }
            if (!aBoolean) {
                if (mCurrentVideo != null && mCurrentVideo!!.authorInfo != null) {
                    mCurrentVideo!!.authorInfo!!.followedBy = false
                }
            }
        }
    }

    // 打印关注请求的错误
    private object ErrorConsumer : Consumer<Any?> {
        /**
         * Error callback for follow requests. It assumes that the value passed in is a Throwable,
         * prints its stack trace, and shows the follow-failed toast.
         */
        override fun accept(throwable: Any?) {
            printError(throwable as Throwable)
            ToastUtils.showRes(R.string.followed_failed)
        }

        private fun printError(e: Throwable) {
            if (PatchProxy.proxy(
                    arrayOf(e), this,
                    changeQuickRedirect, false, 1450,
                    arrayOf(Throwable::class.java), Void.TYPE
                ).isSupported
            ) {
                return
            }
            e.printStackTrace()
        }
    }


    /**
     * The listener is added before the load starts, so it receives that page. It stays registered
     * until removeLoadListener is called with the same instance.
     */
    fun loadWithListener(
        listener: InfoStreamContract.InfoStreamListener,
        loadType: InfoStreamContract.LoadType
    ) {
        if (PatchProxy.proxy(
                arrayOf(
                    listener, loadType
                ), this, changeQuickRedirect, false, 1439,
                arrayOf(
                    InfoStreamContract.InfoStreamListener::class.java,
                    InfoStreamContract.LoadType::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }

        if (infoStreamPresenter != null) {
            infoStreamPresenter.addListener(listener)
            infoStreamPresenter.loadPage(loadType)
        }
    }

    fun removeLoadListener(listener: InfoStreamContract.InfoStreamListener) {
        if (PatchProxy.proxy(
                arrayOf<Any>(listener), this,
                changeQuickRedirect, false, 1440,
                arrayOf<Class<*>>(InfoStreamContract.InfoStreamListener::class.java), Void.TYPE
            ).isSupported
        ) {
            return
        }

        if (infoStreamPresenter != null) {
            infoStreamPresenter.removeListener(listener)
        }
    }

    /**
     * Called at the end of onCreateView. Each observer below changes mCurrentVideo, or the videos
     * of a matching author, and then refreshes the affected row.
     */
    open fun initListener() {
        if (PatchProxy.proxy(
                arrayOf<Any>(), this, changeQuickRedirect,
                false, 1441, arrayOf<Class<*>>(), Void.TYPE
            ).isSupported
        ) {
            return
        }

        LiveEventBus.get(
            "follow_userInfo",
            Any::class.java
        ).observe(viewLifecycleOwner, object : Observer<Any> {
            override fun onChanged(video: Any) {
                // The key also carries UserInfo (from follows); only a Video is handled here.
                if (video !is Video) {
                    // This type check runs before the proxy call, so non-Video payloads never
                    // reach PatchProxy.
                    return
                }
                if (PatchProxy.proxy(arrayOf<Any>(video), this,
                        changeQuickRedirect, false, 1451,
                        arrayOf<Class<*>>(Video::class.java), Void.TYPE
                    ).isSupported
                ) {
                    return
                }

                // Only the author info and review count are copied. The row is redrawn only when
                // isSupportVisible is false, that is while the list is hidden.
                if (mCurrentVideo != null && mCurrentVideo == video) {
                    mCurrentVideo?.authorInfo = video.authorInfo
                    mCurrentVideo?.reviewCount = video.reviewCount
                    if (!isSupportVisible) {
                        mCurrentViewObject?.notifyChanged()
                    }
                }
            }
        })
        LiveEventBus.get(
            "like_video",
            Video::class.java
        ).observe(viewLifecycleOwner, object : Observer<Video> {
            override fun onChanged(video: Video) {
                if (PatchProxy.proxy(
                        arrayOf<Any>(
                            video
                        ),
                        this,
                        changeQuickRedirect,
                        false,
                        1452,
                        arrayOf<Class<*>>(Video::class.java),
                        Void.TYPE
                    ).isSupported
                ) {
                    return
                }

                // Like state and like count are copied, and the row is redrawn whatever the
                // visibility.
                if (mCurrentVideo != null && mCurrentVideo == video) {
                    mCurrentVideo?.isLike = video.isLike
                    mCurrentVideo?.supportCount = video.supportCount
                    mCurrentViewObject?.notifyChanged()
                }
            }
        })

        LiveEventBus.get(
            "video_comment_result",
            Video::class.java
        ).observe(viewLifecycleOwner, object : Observer<Video> {
            override fun onChanged(video: Video) {
                if (PatchProxy.proxy(
                        arrayOf<Any>(
                            video
                        ),
                        this,
                        changeQuickRedirect,
                        false,
                        1453,
                        arrayOf<Class<*>>(Video::class.java),
                        Void.TYPE
                    ).isSupported
                ) {
                    return
                }

                // Posting a comment and deleting one both copy the incoming review count and
                // redraw the row.
                if (mCurrentVideo == video) {
                    mCurrentVideo!!.reviewCount = video.reviewCount
                    mCurrentViewObject?.notifyChanged()
                }
            }
        })
        LiveEventBus.get(
            "video_comment_delete",
            Video::class.java
        ).observe(viewLifecycleOwner, object : Observer<Video> {
            override fun onChanged(video: Video) {
                if (PatchProxy.proxy(
                        arrayOf<Any>(
                            video
                        ),
                        this,
                        changeQuickRedirect,
                        false,
                        1454,
                        arrayOf<Class<*>>(Video::class.java),
                        Void.TYPE
                    ).isSupported
                ) {
                    return
                }

                if (mCurrentVideo == video) {
                    mCurrentVideo!!.reviewCount = video.reviewCount
                    mCurrentViewObject?.notifyChanged()
                }
            }
        })
        LiveEventBus.get(
            "video_collect_result",
            Video::class.java
        ).observe(viewLifecycleOwner, object : Observer<Video> {
            override fun onChanged(video: Video) {
                if (PatchProxy.proxy(
                        arrayOf<Any>(
                            video
                        ),
                        this,
                        changeQuickRedirect,
                        false,
                        1455,
                        arrayOf<Class<*>>(Video::class.java),
                        Void.TYPE
                    ).isSupported
                ) {
                    return
                }

                // Only the collect flag is copied, and the row is not redrawn.
                if (mCurrentVideo == video) {
                    mCurrentVideo!!.isCollect = video.isCollect
                }
            }
        })
        LiveEventBus.get(
            "barrage_data_result",
            Video::class.java
        ).observe(viewLifecycleOwner, object : Observer<Video> {
            override fun onChanged(video: Video) {
                if (PatchProxy.proxy(
                        arrayOf<Any>(
                            video
                        ),
                        this,
                        changeQuickRedirect,
                        false,
                        1456,
                        arrayOf<Class<*>>(Video::class.java),
                        Void.TYPE
                    ).isSupported
                ) {
                    return
                }

                // The payload's own count is ignored: each event adds one to the stored count.
                // Example: two events turn 5 into 7.
                if (mCurrentVideo == video) {
                    mCurrentVideo!!.danMuCnt = mCurrentVideo!!.danMuCnt + 1L
                    mCurrentViewObject?.notifyChanged()
                }
            }
        })
        LiveEventBus.get(
            "player_follow_user_update_result",
            UserInfo::class.java
        ).observe(viewLifecycleOwner, object : Observer<UserInfo> {
            override fun onChanged(userInfo: UserInfo) {
                if (PatchProxy.proxy(
                        arrayOf<Any>(
                            userInfo
                        ),
                        this,
                        changeQuickRedirect,
                        false,
                        1457,
                        arrayOf<Class<*>>(UserInfo::class.java),
                        Void.TYPE
                    ).isSupported
                ) {
                    return
                }

                // Scans the adapter's data list rather than dataList and keeps only the Video
                // entries, so headers or other types are skipped.
                val adapter =
                    commonRecyclerLayout.getAdapter() as FooterRecyclerViewAdapter
                val viewObjects =
                    adapter.getDataList()
                val videoList: MutableList<Video> =
                    ArrayList()
                for (o in viewObjects!!) {
                    if (o is Video) {
                        videoList.add(o)
                    }
                }
                var video: Video
                for (i in videoList.indices) {
                    video = videoList[i]
                    // Every loaded video by this author is updated. Example: three rows by the
                    // same userId all get the new followedBy. Rows are redrawn only while the list
                    // is not visible.
                    if (video.authorInfo?.userId == userInfo.userId) {
                        video.authorInfo?.followedBy = userInfo.followedBy
                        if (!isSupportVisible) {
                            commonRecyclerLayout
                                .getViewObject(video)
                                .notifyChanged()
                        }
                    }
                }
            }
        })
        // Paired with unregisterLoginConsumer in onDestroyView, so each created view registers the
        // consumer once.
        if (accountService != null) {
            accountService.registerLoginConsumer(loginConsumer)
        }
    }

    override fun onSupportVisible() {
        if (PatchProxy.proxy(arrayOf<Any>(), this,
                changeQuickRedirect, false, 1444,
                arrayOf<Class<*>>(), Void.TYPE
            ).isSupported
        ) {
            return
        }

        super.onSupportVisible()
        // When the page becomes visible again, a new visibility check is scheduled so that rows
        // now on screen are reported.
        itemExposeHelper?.scheduleCheck()
    }

    override fun onDestroyView() {
        if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1445,
                arrayOf<Class<*>>(), Void.TYPE
            ).isSupported
        ) {
            return
        }//PatchProxy

        // The list is cleared, pending handler work is cancelled and the exposure listener is
        // detached before super tears down the view.
        dataList.clear()
        handler.removeCallbacksAndMessages(null)
        if (itemExposeHelper != null) {
            itemExposeHelper!!.setListener(null)
        }
        // This undoes the registration done in initListener.
        accountService?.unregisterLoginConsumer(loginConsumer)
        super.onDestroyView()
    }

    /**
     * Always true for this base class.
     */
    override fun trackPageView(): Boolean {
        return true
    }

    override fun getSourcePage(): String {
        return ""
    }


    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
