/*
 * A fragment that shows one channel of the home video feed: the "rec" channel or, for any other
 * channel value, the follow feed. The channel is read from the arguments in onCreateView. That one
 * value then decides the data source type, whether loading waits for lazy init, which click
 * actions are registered and how each callback behaves. After each load, onDataLoaded picks the
 * layout for the follow channel: a paged video layout, or a plain list with a colored cover view
 * on top. Follow-state changes arrive from the bus and from click handlers, are written onto the
 * shared model objects, and are then pushed to the adapter as item-change notifications.
 */
package com.velberix.island.feed.fragment

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.R
import com.velberix.island.feed.cache.VideoActionCache
import com.velberix.island.feed.stream.FeedDataSource
import com.velberix.island.feed.export.model.RecFollowVideoDocument
import com.velberix.island.feed.export.model.Video
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.export.router.UserServiceProvider
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonres.widget.CommonViewPager
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamViewImpl.PageListener
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract.InfoStreamListener
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract.LoadType
import com.galbelix.feedlist.view.ViewPagerLayoutManager
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.uber.autodispose.AutoDispose
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Most overrides below branch on isRecChannel(), so the same class serves both the recommend and
 * follow tabs.
 */
class ChannelFeedFragment : BaseVideoFeedFragment() {

    private var mTouchSlop = 0


    /**
     * 当前推荐用户信息，点击推荐用户时保存
     */
    private var mRecUserInfo :UserInfo?=null

    /**
     * 遮罩view，非ViewPager布局时加在刷新布局顶部
     */
    private var mCoverView: View? = null


    /**
     * The "rec" channel maps to RECOMMEND and every other channel maps to FOCUS. The cast assumes
     * the base class builds a FeedDataSource; any other type would throw a ClassCastException
     * here.
     */
    override fun createFeedDataSource(): FeedDataSource {
        val dataSource = super.createFeedDataSource() as FeedDataSource
        dataSource.sourceType =
            if (channel == "rec") FeedDataSource.FeedSourceType.RECOMMEND else FeedDataSource.FeedSourceType.FOCUS
        return dataSource
    }

    /**
     * The tag is the raw channel string, the same value that getFragmentTitle returns.
     */
    override fun getTagName(): String? {
        return channel
    }

    /**
     * This label also serves as the login source passed in onLazyInit.
     */
    override fun getO2OPath(): String {
        return if (isRecChannel()) "首页_推荐" else "首页_关注"
    }

    override fun getFragmentTitle(): String {
        return channel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A missing "channel" argument falls back to "rec". Both the channel and the lazy flag are
        // set before super.onCreateView runs, so base-class code reached from it already sees
        // them. The rec channel loads immediately; the follow channel waits for lazy init.
        channel = arguments?.getString("channel")
            ?: "rec"
        //设置是否懒加载 推荐的话立即加载 关注的话走懒加载
        mIsLazyLoad = !isRecChannel()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun isRecChannel(): Boolean {
        return channel == "rec"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The touch slop is read from the fragment's context when the view is created.
        val viewConfiguration = ViewConfiguration.get(context)
        mTouchSlop = viewConfiguration.scaledTouchSlop
        // Listeners and the presenter are set up before super.onViewCreated. The recommendation
        // click actions are registered after it.
        initListener()
        setPullToRefreshEnable(true)
        infoStreamPresenter.init(true)
        super.onViewCreated(view, savedInstanceState)
        //非推荐频道才注册以下action
        if (!isRecChannel()) {
            //推荐视频点击action
            infoStreamPresenter.getViewCreatorRegistry().register(
                R.id.vo_action_rec_video_click,
                Video::class.java,
                ActionHandler { context: Context?, actionId: Int, model: Video?, vo: ViewObject<*>? ->
                    onRecVideoClick(
                        context!!,
                        actionId,
                        model!!,
                        vo!!
                    )
                })
            //推荐用户点击action
            infoStreamPresenter.getViewCreatorRegistry().register(
                R.id.vo_action_rec_user_click,
                UserInfo::class.java,
                ActionHandler { context: Context?, actionId: Int, model: UserInfo?, vo: ViewObject<*>? ->
                    onRecUserClick(
                        context!!,
                        actionId,
                        model!!,
                        vo!!
                    )
                })
            //推荐用户关注点击action
            infoStreamPresenter.getViewCreatorRegistry().register(
                R.id.vo_action_rec_user_follow_click,
                UserInfo::class.java,
                ActionHandler { context: Context?, actionId: Int, model: UserInfo?, vo: ViewObject<*>? ->
                    onRecUserFollowClick(
                        context!!,
                        actionId,
                        model!!,
                        vo!!
                    )
                })
        }
    }

    override fun onLazyInit() {
        super.onLazyInit()
        // In the rec channel mIsLazyLoad is false, so this method loads nothing.
        if (!mIsLazyLoad) {
            return
        }
        // A logged-in user loads both directions at once. Otherwise loading starts only if the
        // login callback reports true, so a cancelled or failed login leaves the feed unloaded.
        if (isLogin()) {
            infoStreamPresenter.loadData(LoadType.TYPE_BOTH)
        } else {
            //未登录时先登录，登录成功后再加载
            login(getO2OPath(), Consumer<Boolean> {
                if (it) {
                    infoStreamPresenter.loadData(LoadType.TYPE_BOTH)
                }
            })
        }
    }

    /**
     * Both callbacks of the returned listener do nothing, so refresh and load-more signals routed
     * through it have no effect here.
     */
    override fun getRefreshListener(): PageListener {
        return NoOpRefreshListener()
    }

    /**
     * 观察各种状态
     */
    private fun initListener() {
        //底部刷新点击
        LiveEventBus.get<Any>("home_bottom_refresh")
            .observe(viewLifecycleOwner, Observer {
                // Only the visible channel reacts to the bottom refresh button, so a hidden
                // sibling tab does not refresh as well. The flag marks the refresh as
                // button-driven, and onError clears it again.
                if (isSupportVisible) {
                    mIsRefreshByButton = true
                    infoStreamPresenter?.refresh(true)
                }
            })
        //关注用户信息
        LiveEventBus.get(
            "follow_userInfo",
            UserInfo::class.java
        )
            .observe(viewLifecycleOwner, Observer { userInfo ->
                if (mCurrentVideo != null && mCurrentVideo!!.authorInfo == userInfo) {
                    // The match relies on UserInfo equality. The event's instance replaces the
                    // author object. The rec channel redraws only the current item, while the
                    // follow channel updates every card by that author.
                    mCurrentVideo!!.authorInfo = userInfo
                    if (isRecChannel()) {
                        commonRecyclerLayout.adapter.notifyItemChanged(mCurrentPosition)
                    } else {
                        notifyVideoAuthorFollowStatus(userInfo)
                    }
                } else if (mRecUserInfo != null && mRecUserInfo == userInfo) {
                    // Only followedBy is copied onto the saved recommended user, which was stored
                    // when its card was clicked, and then that user's card is redrawn.
                    mRecUserInfo!!.followedBy = userInfo.followedBy
                    notifyRecUserFollowStatus(mRecUserInfo!!)
                }
            })

        infoStreamPresenter.addListener(object : InfoStreamListener {
            override fun onPageTransformed(page: androidx.core.util.Pair<Int, com.galbelix.feedlist.info_stream_architecutre.a.FeedPage<Any>>?, isLoadMore: Boolean, loadType: LoadType?) {
            }

            // Both completion and error post the channel name on "feed_refresh_end", so observers
            // can tell which tab finished.
            override fun onLoadComplete() {
                LiveEventBus.get<String>("feed_refresh_end")
                    .post(channel)
                // On an empty list, the error icon is swapped for the empty-data image, and the
                // follow channel also gets a no-follows tip. The ?. calls skip views that are not
                // present in the layout.
                if (commonRecyclerLayout.adapter.dataList.isEmpty()) {
                    val ivErrorIcon = commonRecyclerLayout.findViewById<ImageView>(R.id.iv_error_icon)
                    ivErrorIcon?.setImageResource(R.drawable.ic_empty_data)
                    if (!isRecChannel()) {
                        val tvErrorTips = commonRecyclerLayout.findViewById<TextView>(R.id.tv_error_tips)
                        tvErrorTips?.text = "你还没有关注任何作者哦~"
                    }
                }
            }

            override fun onError(error: Int) {
                mIsRefreshByButton = false
                LiveEventBus.get<String>("feed_refresh_end")
                    .post(channel)
            }
        })
    }

    /**
     * 同步列表中视频作者的关注状态
     */
    private fun notifyVideoAuthorFollowStatus(userInfo: UserInfo) {
        // Every view object is assumed to hold a Video. The whole range from 0 to the list size is
        // then notified, not just the matching rows.
        for (viewObject in commonRecyclerLayout.adapter.viewObjects) {
            val video = viewObject.data as Video
            if (video.authorInfo == userInfo) {
                video.authorInfo?.followedBy = (userInfo.followedBy)
            }
        }
        commonRecyclerLayout.adapter
            .notifyItemRangeChanged(0, commonRecyclerLayout.adapter.viewObjects.size)
    }

    /**
     * 数据加载完成：推荐频道处理播放器，其他频道设置recycleView的layoutManager
     */
    override fun onDataLoaded(
        data: List<Any>?,
        isAppend: Boolean,
        loadType: LoadType
    ) {
        super.onDataLoaded(data, isAppend, loadType)
        if (isRecChannel()) {
            // On a fresh load (not an append) with no items, the rec channel stops playback,
            // posted to the main thread.
            if (!isAppend && (data == null || data.isEmpty())) {
                AndroidSchedulers.mainThread().scheduleDirect({
                    mFeedPlayerViewController?.stopPlayback()
                })
            }
        } else {
            if (!isAppend) {
                // A first page starting with a RecFollowVideoDocument becomes a list, with a
                // RecFollowVideoDocument(true) header inserted at index 0. The insert happens only
                // when the list is an ArrayList. Any other first page uses the pager layout, with
                // a footer only when there are items; for example, an append of 0 items calls
                // changeLayoutManager(true, false) and hides the footer.
                if (data != null && data.isNotEmpty() && data[0] is RecFollowVideoDocument) {
                    (data as? ArrayList<Any>)?.add(
                        0, RecFollowVideoDocument(
                            true
                        )
                    )
                    changeLayoutManager(false, false)
                } else {
                    changeLayoutManager(true, data != null && data.isNotEmpty())
                }
            } else {
                changeLayoutManager(true, data != null && data.isNotEmpty())
            }
        }
    }

    /**
     * 更改recycleView的layoutManager
     */
    private fun changeLayoutManager(vp: Boolean, needEdgeRes: Boolean) {
        // All changes are posted to the main thread. In list mode the footer is always hidden,
        // even when needEdgeRes is true. The layout type is switched only when the current manager
        // is of the other kind, which avoids reattaching the pager listener and snap helper on
        // each load.
        AndroidSchedulers.mainThread().scheduleDirect {
            if (needEdgeRes) {
                commonRecyclerLayout.showFooter()
            } else {
                commonRecyclerLayout.hideFooter()
            }
            if (vp) {
                removeCoverView()
                if (commonRecyclerLayout.layoutManager !is ViewPagerLayoutManager) {
                    commonRecyclerLayout.setLayoutType(3)
                    val  viewPagerLayoutManager= commonRecyclerLayout.layoutManager as? ViewPagerLayoutManager
                    viewPagerLayoutManager?.setPageListener(mViewPagerListener)
                    viewPagerLayoutManager?.attachSnapHelper(commonRecyclerLayout.commonRecyclerView)
                }
            } else {
                addCoverView()
                commonRecyclerLayout.hideFooter()
                if (commonRecyclerLayout.layoutManager is ViewPagerLayoutManager) {
                    (commonRecyclerLayout.layoutManager as? ViewPagerLayoutManager)?.setEdgeListener(null)
                    commonRecyclerLayout.setLayoutType(1)
                }
            }
        }

    }

    /**
     * 添加遮罩view
     */
    private fun addCoverView() {
        // The cover is created once, lazily, in the primary color. If it is already attached, the
        // method returns so it is never added twice.
        if (mCoverView == null) {
            mCoverView = View(context)
            mCoverView!!.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
        } else {
            if (mCoverView!!.parent != null) {
                return
            }
        }
        // The cover is 80dp tall and top-aligned, inserted at child index 1 of the refresh layout.
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ScreenUtils.dp2px(80f)
        )
        lp.gravity = Gravity.TOP
        commonRecyclerLayout.refreshLayout.addView(
            mCoverView,
            1,
            lp
        )
    }

    /**
     * 移除遮罩view
     */
    private fun removeCoverView() {
        // Removing the cover does nothing when it was never created or is already detached.
        val parent = mCoverView?.parent
        if (parent is ViewGroup) {
            parent.removeView(mCoverView)
        }
    }


    override fun onStartPlay(video: Video?, position: Int) {
        // Only the rec channel updates the playing user's info when playback starts.
        if (isRecChannel()) {
            updatePlayingUserInfo(video)
        }
    }

    /**
     * 视频作者头像点击回调
     */
    override fun onVideoAvatarClicked(
        context: Context,
        actionId: Int,
        model: Video,
        vo: ViewObject<*>
    ) {
        // The rec channel posts an empty-string page-switch event instead of opening the profile
        // itself.
        if (isRecChannel()) {
            LiveEventBus.get<String>("home_select_user_page").post("")
        } else {
            openUserProfilePage(
                context,
                model.authorInfo
            )
        }
    }

    /**
     * 关注用户结果：首页需要同步信息
     */
    override fun onFollowResult(
        follow: Boolean,
        model: Video,
        vo: ViewObject<*>
    ) {
        // The new follow state is written onto the author after the base handling runs. The rec
        // channel redraws this item only when the adapter finds it (an index of -1 is skipped).
        // The follow channel syncs every card by this author.
        super.onFollowResult(follow, model, vo)
        model.authorInfo?.followedBy = follow

        if (isRecChannel()) {
            val position = commonRecyclerLayout.adapter.indexOfViewObject(vo)
            if (position >= 0) {
                commonRecyclerLayout.adapter.notifyItemChanged(position)
            }
        } else {
            if (model.authorInfo != null) {
                notifyVideoAuthorFollowStatus(model.authorInfo!!)
            }
        }
        // Only follows are broadcast; an unfollow posts nothing on these bus keys.
        if (follow) {
            LiveEventBus.get(
                "follow_bool",
                Boolean::class.java
            ).post(follow)
            LiveEventBus.get(
                "follow_video",
                Video::class.java
            ).post(model)
        }
    }

    /**
     * 推荐动态点击当前视频回调
     */
    fun onRecVideoClick(
        context: Context,
        actionId: Int,
        model: Video,
        vo: ViewObject<*>
    ) {
        //打开单独的我的视频页面
        val request = DefaultUriRequest(context, "/video_list")
        // The extras ask for the video list page in "my" mode, showing just this video with its
        // author.
        request.putExtra(
            "myVideoType",
            "my"
        )
        request.putExtra(
            "myVideoCurrent",
            model
        )
        request.putExtra(
            "userInfo", model.authorInfo
        )
        //设置打开单独的我的视频页
        request.putExtra(
            "single_video", true
        )
        request.start()
    }

    /**
     * 用户推荐详情点击
     */
    fun onRecUserClick(
        context: Context,
        actionId: Int,
        model: UserInfo,
        vo: ViewObject<*>
    ) {
        //保存用户信息,以便回调处理
        mRecUserInfo = model
        // The user is saved before the profile opens, so a later "follow_userInfo" event for them
        // can update this card.
        openUserProfilePage(context, model)
    }

    /**
     * 用户推荐关注点击
     */
    fun onRecUserFollowClick(
        context: Context,
        actionId: Int,
        model: UserInfo,
        vo: ViewObject<*>
    ) {
        // Nothing happens when no user service is available. The target state is the inverse of
        // the current one; for example, followedBy false gives isFollow true, and any failure then
        // shows followed_failed. A null userId is sent as an empty string.
        val userService =
            UserServiceProvider.userService
        if (userService != null) {
            //点击时的目标关注状态
            val isFollow = !model.followedBy
            // The request runs on the io scheduler, its result is handled on the main thread, and
            // it is disposed through lifecycleProvider. The local state changes only when the
            // status is 200 and data.success is true.
            userService.followUser(
                isFollow,
                model.userId ?: ""
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable<ModelBase<JsonObject>>(lifecycleProvider))
                .subscribe(Consumer { baseResponseJsonObjectModelBase: ModelBase<JsonObject> ->
                    if (baseResponseJsonObjectModelBase.status == 200) {
                        if (baseResponseJsonObjectModelBase.data["success"].asBoolean) {
                            model.followedBy = isFollow
                            notifyRecUserFollowStatus(model)
                            LiveEventBus.get(
                                "follow_bool",
                                Boolean::class.java
                            ).post(model.followedBy)
                        } else {
                            ToastUtils.showRes(
                                if (isFollow) R.string.followed_failed else R.string.unFollowed_failed
                            )
                        }
                    } else {
                        ToastUtils.showRes(
                            if (isFollow) R.string.followed_failed else R.string.unFollowed_failed
                        )
                    }
                }, Consumer<Throwable> {
                    it.printStackTrace()
                    ToastUtils.showRes(
                        if (isFollow) R.string.followed_failed else R.string.unFollowed_failed
                    )
                })
        }
    }

    /**
     * 更新推荐动态关注状态
     */
    private fun notifyRecUserFollowStatus(userInfo: UserInfo) {
        // Each view object is cast to RecFollowVideoDocument. Only the first card whose author
        // matches is redrawn; the counter tracks its adapter position.
        val viewObjects = commonRecyclerLayout.adapter.viewObjects
        var index = 0
        for (viewObject in viewObjects) {
            val recFollowVideoDocument =
                viewObject.data as RecFollowVideoDocument
            if (userInfo == recFollowVideoDocument.authorInfo) {
                commonRecyclerLayout.adapter.notifyItemChanged(index)
                break
            }
            index++
        }
    }

    override fun onDestroyView() {
        // For the rec channel only, the activity's touch delegate is cleared and the video action
        // cache is emptied before the base view is destroyed.
        if (isRecChannel()) {
            //在首页销毁时 将touchDelegate回调置空
            if (activity is CommonViewPager.TouchDelegateListener) {
                (activity as CommonViewPager.TouchDelegateListener).onTouchDelegate(null)
            }
            VideoActionCache.clear()
        }
        super.onDestroyView()
    }

    override fun getO2OSourceForUserPage(): String {
        // This label is the source tag used when opening a user's page from this fragment.
        return "关注推荐"
    }

    /**
     * Returned by getRefreshListener, so both refresh and load-more are no-ops.
     */
    class NoOpRefreshListener : PageListener {
        override fun onRefresh() {}

        override fun onLoadMore() {}
    }

}
