/*
 * Sends comment analytics events: posts, likes, page-stay durations, and one-time exposures of
 * comments and replies. enterPage and leavePage share a single enter timestamp and current page,
 * so a stay is reported only when leavePage (or a repeated enterPage) names the same belongPage
 * that was last entered. Exposure deduplication keeps a list of already reported comments for each
 * page, keyed by list page or detail page, until clearPage or clearAll empties it. Every event
 * looks up its video through the comment's video id.
 */
package com.velberix.island.feed.comment

import android.os.SystemClock
import com.velberix.island.feed.cache.VideoListStore
import com.velberix.island.feed.comment.model.Comment
import com.velberix.island.feed.export.model.Video
import com.galbelix.commonbase.statistics.TrackParams
import com.galbelix.commonbase.statistics.track
import com.galbelix.commonbase.statistics.onetrack.OneTrackStatistics
import com.galbelix.commonbase.util.BaseTypeUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel

object CommentStatTracker {
    /**
     * Milliseconds from elapsedRealtime at the last enterPage, read by leavePage to compute the
     * stay.
     */
    private var enterTime = 0L
    /**
     * Comments already reported as exposed, stored under the list-page or detail-page name; the
     * lists persist across calls, so each comment is exposed once per page until cleared.
     */
    private val commentsByPage = mutableMapOf<String, ArrayList<Comment>>()
    /**
     * Empty means no page is being timed; leavePage resets it to empty whether or not it reported.
     */
    private var currentBelongPage: String = ""

    /**
     * 发表评论或回复
     */
    fun reportPost(
        vid: String,
        sourcePage: String,
        belongPage: String,
        result: Map<String, Any?>?
    ) {
        // A blank Comment carrying only the video id, enough for the video lookup and the track
        // params.
        val comment = Comment()
        comment.videoId = vid
        track(TrackParams("post", sourcePage, belongPage, findVideo(comment), comment), result)
    }

    /**
     * 评论或回复页停留事件
     *
     */
    private fun reportView(comment: Comment, sourcePage: String, belongPage: String, duration: Long) {
        val params = TrackParams("view", sourcePage, belongPage, findVideo(comment), comment)
        val extraResult = mutableMapOf<String, Any?>()
        extraResult["duration"] = duration
        track(params, extraResult)
    }

    fun enterPage(comment: Comment, sourcePage: String, belongPage: String) {
        // Re-entering the same page closes the running stay first, reporting its duration before
        // the timer restarts.
        if (currentBelongPage == belongPage) {
            leavePage(comment, sourcePage, belongPage)
        }
        enterTime = SystemClock.elapsedRealtime()
        currentBelongPage = belongPage
    }

    fun leavePage(comment: Comment, sourcePage: String, belongPage: String) {
        if (currentBelongPage == belongPage) {
            // Integer division truncates, so a 2,500 ms stay reports 2.
            val endTime = SystemClock.elapsedRealtime()
            // 停留时长, 单位秒
            reportView(comment, sourcePage, belongPage, (endTime - enterTime) / 1000)
        }
        currentBelongPage = ""
    }

    /**
     * 点赞评论
     *
     */
    fun reportLike(comment: Comment, sourcePage: String, belongPage: String, isLiked: Boolean) {
        track(TrackParams(if (isLiked) "like" else "cancel_like", sourcePage, belongPage,
            findVideo(comment), comment))
    }

    /**
     * runBlocking blocks the calling thread until the filtering coroutine hands its result back
     * over the channel.
     */
    fun reportExpose(comments: List<Comment>, sourcePage: String, belongPage: String, isDetail: Boolean = false) = runBlocking {
        val pageName = if (isDetail) "评论详情页" else "评论列表页"
        val commentList = commentsByPage.getOrPut(pageName) { ArrayList() }
        // 子协程通过channel返回数据
        val channel = Channel<List<Comment>>()
        // The channel has no buffer, so send suspends until the receive below takes the list.
        launch {
            // Membership uses Comment equality, so comments already in this page's list are
            // dropped.
            val list = comments.filter { !commentList.contains(it) }
            // 过滤出的数据发给主协程
            channel.send(list)
        }
        val data = channel.receive()
        if (data.isNotEmpty()) {
            commentList.addAll(data)
            // The video comes from the first stored comment, not from data; if none is found, the
            // new comments stay recorded as seen but no event is sent.
            val video = findVideo(commentList[0]) ?: return@runBlocking
            data.onEach { comment ->
                //上报评论埋点
                OneTrackStatistics.instance.trackEvent("comment",
                    video.getTrackProperty("comment").toMutableMap().apply {
                        put("belong_page", belongPage)
                        put("source_page", sourcePage)
                        put("action_type", "expose")
                        putAll(comment.trackProperties())
                    })
                //列表页还需上报评论的二级回复
                if (!isDetail) {
                    // On the list page, each new comment's replies are also exposed and tagged as
                    // second level; the replies are not added to the seen list.
                    comment.replyList.onEach { reply ->
                        //上报回复埋点
                        OneTrackStatistics.instance.trackEvent("comment",
                            video.getTrackProperty("comment").toMutableMap().apply {
                                put("belong_page", belongPage)
                                put("source_page", sourcePage)
                                put("action_type", "expose")
                                put("comment_degree", "二级")
                                putAll(reply.trackProperties())
                            })
                    }
                }
            }
        }
    }

    fun clearAll() {
        // Each list is emptied, but the page keys remain in the map.
        commentsByPage.forEach { it.value.clear() }
    }

    fun clearPage(isDetail: Boolean) {
        val pageName = if (isDetail) "评论详情页" else "评论列表页"
        commentsByPage[pageName]?.clear()
    }

    /**
     * Returns null when the store has no video for the id; the other reporters pass that null into
     * TrackParams, while reportExpose stops instead.
     */
    private fun findVideo(comment: Comment?): Video? {
        val vid = BaseTypeUtils.ensureStringValidate(comment?.videoId)
        return VideoListStore.findVideo(vid)
    }
}
