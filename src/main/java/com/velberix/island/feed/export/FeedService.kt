/*
 * Interface for the feed module's features that other modules call: fragment classes to host,
 * saving and syncing play status, favoriting, and comment dialogs. Callers reach an implementation
 * through FeedServiceHolder, which looks it up under the "/feed" key. The comment delegate and the
 * dialog are nullable, so callers must handle their absence.
 */
package com.velberix.island.feed.export

import android.app.Dialog
import android.content.Context
import com.velberix.island.feed.export.model.Video
import com.galbelix.commonbase.base.BaseFragment2
import com.uber.autodispose.ScopeProvider

interface FeedService {

    /**
     * 清理视频播放记录
     */
    fun clearVideoData()


    /**
     * 预加载推荐视频
     */
    fun prepareRecVideoList(scope: ScopeProvider)

    /**
     * Returns a class rather than an instance, so the caller creates and hosts the fragment
     * itself.
     */
    fun getFeedFragment(): Class<out BaseFragment2>

    fun getFollowFeedFragment(): Class<out BaseFragment2>

    fun syncVideoPlayStatus()

    fun getFriendlyVideoOffset(video: Video, viewHeight: Int, viewWidth: Int): Float

    /**
     * 保存播放状态
     * @param playId 播放id
     * @param playTime 播放进度
     */
    fun saveVideoPlayStatus(playId: String, playTime: Long)

    fun getCommentVideoFragmentDelegate(): CommentVideoFragmentDelegate?

    fun favoriteVideo(videoId: String?, authorId: String?, favored: Boolean, callback: ((Boolean) -> Unit)?)

    fun showCommentInputDialog(
        context: Context,
        userName: String,
        videoId: String,
        commentId: String,
        uniqueId: Any?,
        scope: ScopeProvider,
        type: Int,
        callback: ((String, Any?, Boolean) -> Unit)?
    ): Dialog?

}
