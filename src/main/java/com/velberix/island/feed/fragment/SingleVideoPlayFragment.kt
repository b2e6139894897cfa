/*
 * Shows a video detail screen limited to the one video passed in the arguments. Its data source
 * emits a single page built from that parcelable video and sets its source type to NONE. Cached
 * action counts and a cached endpoint are merged into the video first. Comment-related arguments
 * are read into fields in onCreate, and content is shown once the view exists.
 */
package com.velberix.island.feed.fragment

import android.os.Bundle
import android.view.View

import androidx.core.util.Pair

import com.velberix.island.feed.cache.VideoActionCache
import com.velberix.island.feed.stream.FeedDataSource
import com.velberix.island.feed.stream.FeedDataSource.FeedSourceType
import com.velberix.island.feed.detail.VideoFeedDetailFragment
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.database.VideoItemCache
import com.galbelix.feedlist.info_stream_architecutre.a.FeedPage

import io.reactivex.Observable

class SingleVideoPlayFragment : VideoFeedDetailFragment() {

    private var mAutoShowComment: Boolean = false
    private var mTopCommentId = ""
    private var mTopCommentReplyId = ""

    override fun createFeedDataSource() = object : FeedDataSource(requireActivity()) {
        // 只提供参数中传入的单个视频
        override fun createObservable(): Observable<Pair<Int, FeedPage<Any>>> {
            val data: Video? = arguments?.getParcelable("myVideoCurrent")
            // A missing video yields an empty page rather than an error.
            val list = if(data==null){
                emptyList<Video>()
            }else{
                VideoActionCache.mergeCounts(data)
                // This requires videoId to be non-null. A cached endpoint replaces the video's own
                // endpoint only when it is positive.
                val endpoint = VideoItemCache.getEndpointById(data.videoId!!)
                if(endpoint>0) data.endpoint=endpoint
                listOf(data)
            }
            // The page is emitted once, paired with 1, and the observable then completes.
            return Observable
                    .just(Pair(1, FeedPage<Any>(list)))
        }
    }.apply {
        sourceType = FeedSourceType.NONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseArguments()
    }

    private fun parseArguments() {
        // Each argument falls back to false or an empty string when the arguments bundle or the
        // key is absent.
        mAutoShowComment = arguments?.getBoolean("open_comment") ?: false
        mTopCommentId = arguments?.getString("top_comment_id") ?: ""
        mTopCommentReplyId = arguments?.getString("top_comment_reply_id") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        infoStreamPresenter.showContent()
    }

    override fun getTagName(): String = TAG_FRAGMENT

    companion object {
        const val TAG_FRAGMENT = "SingleVideoPlay"
    }
}
