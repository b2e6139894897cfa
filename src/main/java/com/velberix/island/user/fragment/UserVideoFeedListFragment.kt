/*
 * Abstract base for user-profile feed fragments that show Video items. It registers view-object
 * builders and click actions for videos, turns remote pages or cached lists into view objects, and
 * keeps the last clicked item in step with like and comment results broadcast over LiveEventBus.
 * Remote data goes from convertToVoFromRemote through addVideoList into videoList and
 * UserVideoCache, then through convertToVo to the adapter. updateFromCache rebuilds the list from
 * the cache on the io scheduler and applies it on the main thread. The bus observers only update
 * mVideoViewObject, which enterFlow sets, so events that arrive before any click are dropped.
 */
package com.velberix.island.user.fragment

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.export.model.Video
import com.velberix.island.user.R
import com.velberix.island.user.cache.UserVideoCache
import com.velberix.island.user.message.MyVideoList
import com.velberix.island.user.vo.FeedItemHorizontalViewObject
import com.velberix.island.user.vo.FeedItemVerticalViewObject
import com.velberix.island.user.vo.FeedNormalItemViewObject
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ItemBinder
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

abstract class UserVideoFeedListFragment : UserFeedListFragment() {

    // 记录触发事件的feedViewObject
    open var mVideoViewObject: ViewObject<*>? = null

    /**
     * Video data currently held by the list; isDataEmpty and resetData read it, and
     * isVideoListChanged compares cached lists against it.
     */
    open var videoList: MutableList<Video> = mutableListOf()

    var mainScope: LifecycleCoroutineScope = lifecycleScope

    init {
        // Runs during construction with the fragment as lifecycle owner, so an override in a
        // subclass runs before that subclass's own properties are initialized.
        initLiveDataEventBus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The same factory is registered for ratio types 1 and 2 from getRatioType;
        // createVideoObject then chooses the layout. All registrations come before the super call.
        viewObjectProvider.register(Video::class.java, ItemBinder<Video, Int> { it.getRatioType() }, 1,
            object : ItemListener<Video> {
                override fun createViewObject(data: Video,
                    context: Context,
                    actionDelegateFactory: ActionResolver,
                    viewObjectFactory: ViewObjectFactory
                ): ViewObject<*> {
                    return createVideoObject(data, context, actionDelegateFactory, viewObjectFactory)
                }
            })

        viewObjectProvider.register(Video::class.java, ItemBinder<Video, Int> { it.getRatioType() }, 2,
            object : ItemListener<Video> {
                override fun createViewObject(data: Video,
                    context: Context,
                    actionDelegateFactory: ActionResolver,
                    viewObjectFactory: ViewObjectFactory
                ): ViewObject<*> {
                    return createVideoObject(data, context, actionDelegateFactory, viewObjectFactory)
                }
            })

        // Clicks on the whole item and on its comment part both go to enterFlow, and avatar clicks
        // go to onAvatarClicked.
        actionDelegateProvider.register(R.id.vo_action_user_feed_enter_flow,
            Video::class.java, ::enterFlow)

        actionDelegateProvider.register(R.id.vo_action_post_avatar_click,
            Video::class.java, ::onAvatarClicked)

        actionDelegateProvider.register(
            R.id.vo_action_user_feed_enter_flow_comment_part,
            Video::class.java, ::enterFlow)

        super.onViewCreated(view, savedInstanceState)
    }

    open fun createVideoObject(data: Video,
        context: Context,
        actionDelegateFactory: ActionResolver,
        viewObjectFactory: ViewObjectFactory
    ): ViewObject<*> {

        // Ratio type 1 gives the horizontal layout, and any other value, including 2, gives the
        // vertical one.
        val videoViewObject = when (data.getRatioType()) {
            1 -> FeedItemHorizontalViewObject(context, data, actionDelegateFactory,
                viewObjectFactory, getType())
            else -> FeedItemVerticalViewObject(context, data, actionDelegateFactory,
                viewObjectFactory, getType())
        }

        // The more button shows only on the owner's own page inside a UserProductListFragment.
        videoViewObject.showMoreButton = true && isMinePage && this is UserProductListFragment
        //是否展示长按效果
        if (this is UserCollectionListFragment && isMinePage) {
            videoViewObject.showLongPressedDrawable()
        }
        return videoViewObject
    }

    open fun initLiveDataEventBus() {
        // Like results replace the stored item's data with the broadcast Video as a whole, through
        // notifyLikeResult.
        LiveEventBus
            .get("video_like_result", Video::class.java)
            .observe(this, Observer<Video> { data ->
                mVideoViewObject?.let { viewObject ->
                    notifyLikeResult(viewObject, data)
                }
            })

        // Comment additions, and deletions in the next observer, copy only reviewCount onto the
        // stored Video in place and then redraw it, so its other fields keep their values.
        LiveEventBus
            .get("video_comment_result", Video::class.java)
            .observe(this, Observer<Video> { data ->
                mVideoViewObject?.let { viewObject ->
                    viewObject.data = (mVideoViewObject?.data as Video?)?.apply {
                            reviewCount = data.reviewCount
                        }
                    viewObject.notifyChanged()
                }
            })

        LiveEventBus
            .get("video_comment_delete", Video::class.java)
            .observe(this, Observer<Video> { data ->
                mVideoViewObject?.let { viewObject ->
                    viewObject.data = (mVideoViewObject?.data as Video?)?.apply {
                        reviewCount = data.reviewCount
                    }
                    viewObject.notifyChanged()
                }
            })
    }

    // 点击feed项进入详情页
    internal fun enterFlow(
        context: Context, position: Int, data: Video, viewObject: ViewObject<*>
    ) {
        // 禁止点击
        if (needInterceptEnterFlow(viewObject)) {
            // When the subclass intercepts, nothing is recorded and no navigation starts.
            return
        }
        //记录上次点击的view
        mVideoViewObject = viewObject
        // Opens "/video_detail" through the router with the clicked video, the profile's userInfo,
        // a source page and the paging cursor after.
        val builder = DefaultUriRequest(
            context,
            "/video_detail"
        )
        builder.putExtra("myVideoCurrent", data as Parcelable)
        builder.putExtra("userInfo", userInfo as Parcelable?)
        // On the owner's page the source is the fragment title. Otherwise it is the host
        // activity's page name, or null if the host is not a BaseActivity2.
        builder.putExtra("source_page", if (isMinePage) fragmentTitle else (activity as? BaseActivity2)?.getPageName())
        builder.putExtra("myVideoAfter", after)
        // Empty hook by default. It runs last before start, so subclasses can add or overwrite
        // extras.
        buildBundle(data, position, builder)
        builder.start()
    }

    /**
     * 是否拦截进入详情页
     */
    abstract fun needInterceptEnterFlow(viewObject: ViewObject<*>): Boolean

    internal open fun buildBundle(video: Video, position: Int, request: DefaultUriRequest) {
    }

    /**
     * In product lists each video is stamped with userInfo as its author before conversion. Videos
     * for which the provider returns null are dropped, so the result can be shorter than the
     * input.
     */
    fun convertToVo(list: List<Video>): List<FeedNormalItemViewObject<*>> {

        val objectList: MutableList<FeedNormalItemViewObject<*>> = mutableListOf()
        for (data in list) {
            if (this is UserProductListFragment) {
                data.authorInfo = userInfo
            }

            val video = viewObjectProvider.createViewObject(data, activity,
                actionDelegateProvider)
            if (video != null) {
                objectList.add(video as FeedNormalItemViewObject<*>)
            }
        }
        return objectList
    }

    override fun isDataEmpty(): Boolean = videoList.isEmpty()

    override fun resetData() {
        videoList.clear()
    }

    fun addVideoList(videos: List<Video>?, isRefresh: Boolean) {
        // With isRefresh true the cache merge gets -1 and videoList is kept and appended to. With
        // false it gets 0 and videoList is cleared first. For example, a false call with 10 videos
        // leaves exactly those 10.
        UserVideoCache.mergeVideos(userInfo, if (isRefresh) -1 else 0, videos, getType(), !isRefresh)
        if (!isRefresh) {
            videoList.clear()
        }
        if (videos.isNullOrEmpty()) {
            return
        }
        videoList.addAll(videos)
    }

    override fun convertToVoFromRemote(data: Any, isRefresh: Boolean): List<ViewObject<*>> {
        val myVideos = data as MyVideoList
        var videos: List<Video> = myVideos.videos
        // Only refresh pages are filtered by isStatusValid. An empty non-refresh page clears
        // isRequest and shows error page 3, and still goes through addVideoList, which empties
        // videoList.
        if (isRefresh) {
            val validData = myVideos.videos.filter {
                it.isStatusValid
            }
            videos = validData
        } else {
            if (myVideos.videos.isNullOrEmpty()) {
                isRequest = false
                handleErrorPage(3)
            }
        }
        addVideoList(videos, isRefresh)

        after = myVideos.after
        // The cursor is saved per user and type so that updateFromCache can restore it later.
        UserVideoCache.setVideoListCursor(userInfo, getType(), after)

        return convertToVo(videos)
    }

    override fun updateFromCache() {
        // Without a cached cursor nothing is reloaded.
        val cursor = UserVideoCache.getVideoListCursor(userInfo, getType())
        if (cursor.isNullOrEmpty()) {
            return
        }
        if (cursor != after) {
            after = cursor
        }

        Observable.just("")
            .map {
                // This block runs on the io scheduler, so convertToVo and appendViewObject run off
                // the main thread here. It yields (deletion flag, list changed, (videos, view
                // objects)).
                val videos = UserVideoCache.getVideos(userInfo, getType())
                val hasDeletedVideo = if (userInfo?.userId.isNullOrEmpty().not()) {
                    // The deletion status is consumed only when a userId is present, and false is
                    // used otherwise.
                    UserVideoCache.consumeVideoStatus(userInfo?.userId!!)
                } else {
                    false
                }
                val videosChanged = isVideoListChanged(videos)
                val viewObjects = if (videosChanged) {
                    convertToVo(videos)
                } else {
                    emptyList()
                }

                appendViewObject(viewObjects)
                Triple(hasDeletedVideo, videosChanged, Pair(videos, viewObjects))
            }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(lifecycleProvider))
            .subscribe({ data ->
                val needNotifyHeader = (data.first && !data.second)
                // A recorded deletion with an unchanged list only needs a full adapter notify.
                if (needNotifyHeader) {
                    commonRecyclerLayout.adapter.notifyDataSetChanged()
                }
                val needNotifyList = data.second
                // A changed list replaces both videoList and the adapter contents. An empty result
                // shows error page 3, and otherwise the list refreshes and the loading state is
                // set to 1. Errors reach the empty handler, and AutoDispose ends the subscription
                // with lifecycleProvider.
                if (needNotifyList) {
                    videoList.clear()
                    videoList.addAll(data.third.first)
                    commonRecyclerLayout.adapter.setViewObjects(data.third.second)

                    if (data.third.second.isEmpty()) {
                        handleErrorPage(3)
                    } else {
                        commonRecyclerLayout.refresh()
                        commonRecyclerLayout.setLoadingState(1)
                    }
                }
            }, { })
    }

    /**
     * Hook that receives the cached view objects on the io thread. The list is empty when the
     * cache matched videoList.
     */
    open fun appendViewObject(list: List<ViewObject<*>>) {}

    fun isVideoListChanged(newList: List<Video>): Boolean {
        // A size difference counts as a change. With equal sizes the list counts as changed only
        // if some new video is not found in videoList by equals. For example, old [A,B] and new
        // [B,A] is unchanged, old [A,A] and new [A,B] is changed, and old [A,B] and new [A,A] is
        // unchanged.
        if (videoList.size != newList.size) {
            return true
        }
        return mutableListOf<Video>().apply {
            for (video in newList) {
                if (!videoList.contains(video)) {
                    add(video)
                }
            }
        }.isNotEmpty()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 更新数据触发事件的view
     */
    private fun notifyLikeResult(viewObject: ViewObject<*>, data: Video) {
        // Assigns the broadcast Video and redraws only that item.
        viewObject.data = data
        viewObject.notifyChanged()
    }

}
