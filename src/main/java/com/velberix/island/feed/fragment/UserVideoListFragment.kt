/*
 * Feeds the inherited video detail feed from local caches: VideoListStore when the type argument
 * is "focus", otherwise the user service's cached Video list for the viewed user. Arguments parsed
 * in onCreate drive the data source, which patches cached endpoints before emitting one page.
 * Profile taps and author info are redirected for the viewer's own list.
 */
package com.velberix.island.feed.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.util.Pair
import com.velberix.island.feed.database.VideoItemCache
import com.velberix.island.feed.cache.VideoListStore
import com.velberix.island.feed.detail.VideoFeedDetailFragment
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.stream.FeedDataSource
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.export.router.UserService
import com.velberix.island.user.export.router.UserServiceProvider
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.info_stream_architecutre.a.FeedPage
import io.reactivex.Observable

class UserVideoListFragment : com.velberix.island.feed.detail.VideoFeedDetailFragment() {

    private var mUserInfo: UserInfo? = null       // 查看的视频归属的用户信息
    private var mIsUserProduction = false         // 是否查看的是自身的视频（进入自身页面查看）
    /**
     * "focus" selects the FOCUS source and any other value, including the empty default, selects
     * USER.
     */
    private var mType: String = ""
    private val userService: UserService? = UserServiceProvider.getUserService()

    private var mDataSource: FeedDataSource? = null

    override fun createFeedDataSource(): FeedDataSource {
        return createUserFeedDataSource()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseArguments()
    }

    /**
     * requireArguments throws when the fragment has no arguments, while a missing userInfo key
     * just leaves mUserInfo null.
     */
    private fun parseArguments() {
        mUserInfo = requireArguments().getParcelable("userInfo")
        mIsUserProduction = requireArguments().getBoolean("userMine")
        mType = requireArguments().getString("myVideoType", "") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 对于查看我的视频，默认跳转到点击的视频
        infoStreamPresenter.addListener(object : InfoStreamContract.InfoStreamListener {
            override fun onPageTransformed(page: androidx.core.util.Pair<Int, com.galbelix.feedlist.info_stream_architecutre.a.FeedPage<Any>>?, isLoadMore: Boolean, loadType: InfoStreamContract.LoadType?) {
            }

            override fun onError(state: Int) {
            }

            // The listener is never removed, so every completed load scrolls the list back to the
            // inherited mCurrentPosition.
            override fun onLoadComplete() {
                if (arguments != null) {
                    commonRecyclerLayout?.layoutManager?.scrollToPosition(mCurrentPosition)
                }
            }
        })
        super.onViewCreated(view, savedInstanceState)
    }

    private fun createUserFeedDataSource(): FeedDataSource {
        // Its source type is fixed from mType right away, so parseArguments must already have run.
        val dataSource = object : FeedDataSource(requireContext()) {
            override fun createObservable(): Observable<Pair<Int, FeedPage<Any>>> {
                // Only FOCUS and USER are served from caches; any other source type defers to the
                // superclass observable.
                return when (sourceType) {
                    FeedDataSource.FeedSourceType.FOCUS -> {
                        // apply patches each returned Video object and hands the same list to the
                        // page.
                        val result = VideoListStore.getAllVideos().apply {
                            forEach { video ->
                                val progress = VideoItemCache.getEndpointById(video.videoId!!)
                                if (progress > 0L) {
                                    video.endpoint = progress
                                }
                            }
                        }
                        Observable.just(Pair(1, FeedPage(result)))
                    }

                    FeedDataSource.FeedSourceType.USER -> {
                        // 使用用户服务中缓存的视频列表
                        val cacheData = userService?.getVideoListFromCache(mUserInfo, mType)
                        // Only Video items whose status is the string "2" survive; other items are
                        // dropped before the endpoint patch.
                        val dataList = cacheData
                            ?.filter { it is Video && it.status == "2" }
                            ?.apply {
                                forEach {
                                    if (it is Video) {
                                        val progress = VideoItemCache.getEndpointById(it.videoId!!)
                                        if (progress > 0L) {
                                            it.endpoint = progress
                                        }
                                    }
                                }
                            }

                        Observable.just(Pair(1, FeedPage(dataList)))
                    }

                    else -> super.createObservable()
                }
            }
        }

        dataSource.sourceType = if (mType == "focus") FeedDataSource.FeedSourceType.FOCUS else FeedDataSource.FeedSourceType.USER
        // Null when the fragment has no arguments, empty when the key is absent.
        dataSource.myVideoAfter = arguments?.getString("myVideoAfter", "")
        dataSource.videoType = mType
        dataSource.userId = mUserInfo?.userId

        mDataSource = dataSource
        return mDataSource!!
    }

    override fun openUserProfilePage(context: Context, userInfo: UserInfo?) {
        // On the viewer's own list every profile tap finishes the activity; otherwise only a
        // different userId opens a profile, so tapping this list's owner also finishes it, as do
        // two null ids.
        if (!mIsUserProduction && userInfo?.userId != mUserInfo?.userId) {
            super.openUserProfilePage(context, userInfo)
            return
        }
        activity?.finish()
    }

    override fun getTagName(): String {
        return TAG_FRAGMENT
    }

    override fun createVideoObject(
        data: Video,
        context: Context,
        actionDelegateFactory: ActionResolver,
        viewObjectFactory: ViewObjectFactory
    ): ViewObject<*> {

        // Overwrites the Video's author with mUserInfo in place before the superclass builds the
        // view object from it.
        if (mIsUserProduction) {
            data.authorInfo = mUserInfo
        }

        return super.createVideoObject(
            data, context, actionDelegateFactory, viewObjectFactory
        )
    }

    override fun notifyFollowStatus(userInfo: UserInfo) {
        // Matches by equals rather than by id and copies only followedBy; the superclass
        // implementation is not called.
        if (mUserInfo == userInfo) {
            mUserInfo?.followedBy = userInfo.followedBy
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG_FRAGMENT = "user_video_list"
    }
}
