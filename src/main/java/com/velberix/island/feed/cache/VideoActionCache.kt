/*
 * Keeps per-video like, comment and share counts in memory, keyed by video id, so locally changed
 * values can be laid over video objects later. getOrCreateCount adds an all-zero entry on first
 * use, setShareCount writes through it, and mergeCounts copies any larger cached count onto a
 * Video; clear drops everything.
 */
package com.velberix.island.feed.cache

import android.util.LruCache
import com.velberix.island.feed.export.model.Video

internal object VideoActionCache {
    private val idSet = HashSet<String>(32)
    /**
     * Holds at most 1024 ids; past that the least recently used entry is evicted and its local
     * counts are lost.
     */
    private val countCache = LruCache<String, VideoActionCount?>(1024)

    /**
     * clear
     */
    fun clear() {
        idSet.clear()
        countCache.evictAll()
    }

    /**
     * setShareCount
     *
     * @param videoId videoId
     * @param count count
     */
    fun setShareCount(videoId: String?, count: Long) {
        videoId?.let {
            val actionCount = getOrCreateCount(videoId)
            actionCount?.shareCount = count
            countCache.put(videoId, actionCount)
        }
    }

    /**
     * 变更的数据操作(赞，分享，评论)
     *
     * @param id id
     * @return
     */
    fun getOrCreateCount(id: String?): VideoActionCount? {
        if (id == null) {
            return null
        }
        var count: VideoActionCount? = countCache[id]
        if (count == null) {
            count = VideoActionCount()
            countCache.put(id, count)
        }
        return count
    }

    /**
     * 合并
     *
     * @param video video
     * @return 是否更新了数据
     */
    fun mergeCounts(video: Video): Boolean {
        var updated = false
        val c = getOrCreateCount(video.videoId)
        if (c != null) {
            // Counts only ever rise here: video 10 likes and cached 11 gives 11, marks the video
            // liked and returns true.
            if (video.supportCount < c.supportCount) {
                video.supportCount = c.supportCount
                video.isLike = true
                updated = true
            }
            if (video.reviewCount < c.commentCount) {
                video.reviewCount = c.commentCount
                updated = true
            }
            if (video.shareCount < c.shareCount) {
                video.shareCount = c.shareCount
                updated = true
            }
        }
        return updated
    }
}
