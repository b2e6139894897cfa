/*
 * Plays a single video passed in the fragment arguments, using the shared video-feed base with
 * pull-to-refresh and load-more turned off. onCreateView copies the arguments into fields before
 * handing off to the base class. The custom data source emits one page holding that video, or an
 * empty list when none was given. When the base reports an empty list, the host activity is
 * finished. Follow changes are written back to the video's user info and broadcast on
 * LiveEventBus.
 */
package com.velberix.island.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.util.Pair
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.datasource.FeedDataSource
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.helper.VideoHelper
import com.velberix.island.user.export.model.UserInfo
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.data.InfoStreamDataList
import io.reactivex.Observable

/**
 * 单视频播放页实现
 */
class SingleVideoPlayFragment : BaseVideoFeedFragment() {
    /**
     * Taken from "open_comment" and cleared on the first onStartPlay, so the comment dialog opens
     * automatically at most once per argument parse.
     */
    private var mAutoShowComment = false
    private var mUserInfo: UserInfo? = null
    private var mType = ""
    private var mTopCommentId = ""
    private var mTopCommentReplyId = ""
    private var mO2OPath = ""

    override fun getTagName(): String {
        return TAG_FRAGMENT
    }

    override fun createFeedDataSource(): FeedDataSource {
        return createSingleDataSource()
    }

    override fun getO2OPath(): String {
        return mO2OPath
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        parseArguments()
        return super.onCreateView(inflater, group, bundle)
    }

    /**
     * A missing bundle or key falls back to "" or false, so only mUserInfo can end up null.
     */
    private fun parseArguments() {
        mUserInfo = arguments?.getParcelable<UserInfo>("userInfo")
        mType = arguments?.getString("myVideoType", "") ?: ""
        mAutoShowComment = arguments?.getBoolean("open_comment") ?: false
        mTopCommentId = arguments?.getString("top_comment_id") ?: ""
        mTopCommentReplyId = arguments?.getString("top_comment_reply_id") ?: ""
        mO2OPath = arguments?.getString("o2o_path") ?: ""
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        setPullToRefreshEnable(false)
        infoStreamPresenter.disableLoadMore()
        super.onViewCreated(view, bundle)
        requireView().findViewById<ImageView>(R.id.iv_back)?.visibility = View.VISIBLE
        requireView()
            .findViewById<ImageView>(R.id.iv_back)
            ?.setOnClickListener(this)
    }

    private fun getCombinedState(): Int = 0


    fun createSingleDataSource(): FeedDataSource {
        return object : FeedDataSource(requireActivity()) {
            override fun getPages(): Observable<Pair<Int, InfoStreamDataList<Any>>> {
                // The video is read from the arguments on each getPages call rather than cached.
                val video = arguments?.getParcelable<Video>("myVideoCurrent")
                val videoList = if (video == null) emptyList() else {
                    VideoHelper.prepare(video)
                    arrayListOf(video)
                }
                // Page number 1 is paired with the list, and load-more is disabled, so this is the
                // only page.
                return Observable.just(Pair(1, InfoStreamDataList<Any>(videoList)))
            }

        }.also {
            it.setSourceType(FeedDataSource.SourceType.USER)
            // The user id is null when no "userInfo" argument was supplied.
            it.setUserId(mUserInfo?.userId)
        }
    }

    override fun onVideoListEmpty() {
        activity?.finish()
    }

    override fun onFollowResult(follow: Boolean, video: Video, viewObject: ViewObject<*>) {
        super.onFollowResult(follow, video, viewObject)
        commonRecyclerLayout?.let {
            video.userInfo?.setFollowed(follow)
            // Only the row at mCurrentPosition is redrawn to show the new follow state.
            it.adapter.notifyItemChanged(mCurrentPosition)
            // Broadcasts happen only on follow; an unfollow updates the row but posts nothing.
            if (follow) {
                LiveEventBus.get("follow_bool", Boolean::class.java).post(follow)
                LiveEventBus.get("follow_video", Video::class.java).post(video)
                LiveEventBus.get("follow_userInfo", UserInfo::class.java).post(video.userInfo)
            }
        }

    }

    override fun showCommentDialogIfLogin(video: Video, topCommentId: String, topCommentReplyId: String) {
        // The incoming ids are ignored and the ones parsed from the arguments are always used.
        super.showCommentDialogIfLogin(video, mTopCommentId, mTopCommentReplyId)
    }

    override fun onStartPlay(video: Video?, position: Int) {
        super.onStartPlay(video, position)
        if (mAutoShowComment) {
            video?.let { showCommentDialogIfLogin(it, mTopCommentId) }
            mAutoShowComment = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG_FRAGMENT = "SingleVideoPlay"
    }
}
