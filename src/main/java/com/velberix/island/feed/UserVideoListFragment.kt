/*
 * Shows a user's video feed, either the videos they produced or the ones they tipped, starting
 * from the list the user service holds in its cache and then loading more remotely. parseArguments
 * runs in onCreateView, so the owner, list kind and video type are set before the base view is
 * built. After each remote load, the fragment removes a pushed duplicate, stores the cursor and
 * data back in the user service, and picks the start position. Follow changes go out over
 * LiveEventBus, and the "follow_userInfo" event comes back in to update matching rows.
 */
package com.velberix.island.feed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.util.Pair
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.datasource.FeedDataSource
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.vo.VideoViewObject
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.export.service.UserServiceProvider
import com.galbelix.feedlist.common_recycler_layout.delegate.ActionDelegateFactory
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.info_stream_architecutre.data.InfoStreamDataList
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 用户打赏视频列表、本人的作品/喜欢列表
 */
class UserVideoListFragment : BaseVideoFeedFragment() {

    /**
     * Owner of the listed videos, read from the "userInfo" argument; null when it is absent.
     */
    private var mUserInfo: UserInfo? = null
    /**
     * True when the "userMine" argument is set; it picks the labels, the profile-tap behaviour and
     * whether videos are stamped with mUserInfo as their author.
     */
    private var mIsUserProduction = false
    /**
     * Video type from "myVideoType", empty when absent; it is passed together with mUserInfo to
     * every cache read and write in the user service.
     */
    private var mType = ""
    private var mDataSource: FeedDataSource? = null

    private val userService = UserServiceProvider.get()

    /**
     * While the source type is USER, loadData emits the cached list once, paired with 1; any other
     * type falls through to the base loading.
     */
    override fun createFeedDataSource(): FeedDataSource {
        mDataSource = object : FeedDataSource(requireContext()) {
            override fun loadData(): Observable<Pair<Int, InfoStreamDataList<Any>>> {
                return if (getSourceType() == FeedDataSource.SourceType.USER) {
                    val videos = userService?.getVideoListFromCache(mUserInfo, mType)
                    Observable.just(Pair<Int, InfoStreamDataList<Any>>(1, InfoStreamDataList<Any>(videos)))
                } else {
                    super.loadData()
                }
            }
        }
        mDataSource?.apply {
            setSourceType(FeedDataSource.SourceType.USER)
            // Cursor from "myVideoAfter", defaulting to an empty string.
            setAfter(arguments?.getString("myVideoAfter", ""))  //游标
            setVideoType(mType)
            setUserId(mUserInfo?.userId)    //用户id
        }
        // The non-null assertion holds because mDataSource is assigned just above.
        return mDataSource!!
    }

    override fun getO2OPath(): String = if (mIsUserProduction) "个人_我的" else "个人_喜欢"

    override fun getFragmentTitle(): String = if (mIsUserProduction) "user_mine" else "user_favorite"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Fills the argument fields before super.onCreateView runs.
        parseArguments()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun parseArguments() {
        mUserInfo = arguments?.getParcelable("userInfo")
        // requireArguments is reached only when arguments is non-null, so it cannot throw here.
        mIsUserProduction = arguments != null && requireArguments().getBoolean("userMine")
        mType = arguments?.getString("myVideoType", "") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setPullToRefreshEnable(false)
        // scrollToCurrentPosition jumps to mCurrentPosition, which onDataLoaded sets from the
        // index of the opened video.
        infoStreamPresenter.setScrollCallback(object : InfoStreamContract.ScrollCallback {
            override fun scrollToCurrentPosition() {
                if (arguments != null)
                    commonRecyclerLayout?.layoutManager?.scrollToPosition(mCurrentPosition)
            }

            override fun onScrollDone() {

            }
        })
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView?>(com.velberix.island.feed.R.id.iv_back)?.visibility =
            View.VISIBLE
        view.findViewById<ImageView?>(com.velberix.island.feed.R.id.iv_back)?.setOnClickListener(this)

        // 关注状态变化时同步列表中该用户的关注状态
        LiveEventBus.get("follow_userInfo", UserInfo::class.java).observe(viewLifecycleOwner, Observer<UserInfo> { userInfo ->
            if (mCurrentVideo != null) {
                // Only runs while a current video exists; the observer is bound to
                // viewLifecycleOwner, so it stops when the view is destroyed.
                updateListFollowStatus(userInfo)
            }
        })

    }

    override fun onDataLoaded(data: List<Any?>?, isRefresh: Boolean, loadType: InfoStreamContract.LoadType) {
        super.onDataLoaded(data, isRefresh, loadType)
        // requireArguments throws if the fragment has no arguments.
        val currentVideo: Video? = requireArguments().getParcelable("myVideoCurrent")
        if (loadType == InfoStreamContract.LoadType.TYPE_REMOTE) {
            filterPushVideo(currentVideo, data)
            // Only remote results are written back: the data source's cursor first, then the
            // loaded list.
            userService?.updateVideoAfter(mUserInfo, mType, mDataSource?.getAfter())
            userService?.updateVideoCache(mUserInfo, -1, data, mType)
        }
        if (isRefresh) {
            if (data.isNullOrEmpty()) {
                // The empty view is posted to the main thread.
                AndroidSchedulers.mainThread().scheduleDirect(Runnable { commonRecyclerLayout.showEmptyView() })
            }
        } else if (currentVideo != null) {
            // If the opened video sits at index 3, the position becomes 3; when it is missing,
            // indexOf gives -1 and the position falls back to 0.
            mCurrentPosition = data?.indexOf(currentVideo)?.takeIf { it >= 0 } ?: 0
        }
    }

    /**
     * Used only when "ref" is "push": it removes the last entry equal to the pushed video, so
     * matches at 2 and 5 remove index 5. The list changes in place only if it is an ArrayList.
     */
    private fun filterPushVideo(video: Video?, data: List<Any?>?) {
        if (requireArguments().getString("ref") == "push" && video != null) {
            if (!data.isNullOrEmpty()) {
                // 取最后一个匹配的位置
                var lastIndex = -1
                data.forEachIndexed { index, item ->
                    if (item == video) {
                        lastIndex = index
                    }
                }
                if (lastIndex >= 0) {
                    (data as? ArrayList<*>)?.removeAt(lastIndex)
                }
            }
        }
    }

    override fun openUserProfilePage(context: Context, userInfo: UserInfo?) {
        // On a production list, or when the tapped user is the list owner, the activity finishes
        // instead of opening a profile.
        if (!mIsUserProduction && userInfo?.userId != mUserInfo?.userId) {
            super.openUserProfilePage(context, userInfo)
        } else {
            activity?.finish()
        }
    }

    override fun onVideoListEmpty() {
        activity?.finish()
    }

    override fun createVideoObject(
        data: Video,
        context: Context,
        actionDelegateFactory: ActionDelegateFactory,
        viewObjectFactory: ViewObjectFactory
    ): ViewObject<*> {
        if (mIsUserProduction) {
            // Stamps the list owner as the author of each production video before the view object
            // is built.
            data.userInfo = mUserInfo
        }
        return VideoViewObject.create(data, context, actionDelegateFactory, viewObjectFactory, combinedState)
    }

    override fun onFollowResult(isFollowed: Boolean, video: Video, viewObject: ViewObject<*>) {
        super.onFollowResult(isFollowed, video, viewObject)
        video.userInfo?.isFollowed = isFollowed
        // Only follows are broadcast; the "follow_userInfo" post also reaches this fragment's own
        // observer.
        if (isFollowed) {
            LiveEventBus.get("follow_bool", Boolean::class.java).post(isFollowed)
            LiveEventBus.get("follow_video", Video::class.java).post(video)
            LiveEventBus.get("follow_userInfo", UserInfo::class.java).post(video.userInfo)
        }
    }

    private fun updateListFollowStatus(userInfo: UserInfo) {
        commonRecyclerLayout ?: return
        var firstIndex = 0
        // For the owner's production list, only mUserInfo is updated and the refresh starts at row
        // 0.
        if (mIsUserProduction && mUserInfo == userInfo) {
            mUserInfo?.isFollowed = userInfo.isFollowed
        } else {
            // Otherwise every adapter row is cast to Video and updated when its author matches;
            // with matches at rows 4 and 7, the refresh starts at row 4.
            firstIndex = -1
            var index = 0
            commonRecyclerLayout.adapter.list.forEach {
                val video = it.data as Video
                if (video.userInfo == userInfo) {
                    if (firstIndex < 0) {
                        firstIndex = index
                    }
                    video.userInfo?.isFollowed = userInfo.isFollowed
                }
                index++
            }
        }
        if (firstIndex >= 0) {
            // The item count passed is the full list size, not the number of remaining rows.
            commonRecyclerLayout.adapter.notifyItemRangeChanged(
                firstIndex,
                commonRecyclerLayout.adapter.list.size
            )
        }
    }

    override fun getO2OSourceForUserPage(): String? {
        return if (mIsUserProduction) {
            // The owner's own production list reports no source label.
            if (isSelf) {
                null
            } else {
                "Ta的作品列表"
            }
        } else {
            if (isSelf) {
                "我的打赏列表"
            } else {
                "Ta的打赏列表"
            }
        }
    }

    private val combinedState: Int
        get() = if (mIsUserProduction && isSelf) {
            1
        } else 0

    private val isSelf: Boolean
        get() = mUserInfo?.userId == com.galbelix.commonbase.account.AccountHelper.getUserId()

    override fun getTagName(): String {
        return TAG_FRAGMENT
    }

    override fun onDestroyView() {
        // Only delegates to the base class.
        super.onDestroyView()
    }

    companion object {
        const val TAG_FRAGMENT = "user_video_list"
    }
}
