/*
 * Keeps videos in memory in three separate places: per-key maps from video id to Video, per-island
 * ordered lists, and one flat global list. Writers either append or replace. Readers of the lists
 * get fresh copies, so callers can't change the stored lists through them. findVideo searches only
 * the per-key maps, so videos added only through the list updaters are not found by id.
 */
package com.velberix.island.feed.cache

import com.velberix.island.feed.export.model.Video

internal object VideoListStore {
    private val videosByKey = LinkedHashMap<String, HashMap<String, Video>>()
    private val videosByIsland = LinkedHashMap<String, ArrayList<Video>>()
    private val allVideos = ArrayList<Video>()
    /**
     * 更新单个视频信息
     *
     * @param key key
     * @param video video
     */
    fun putVideo(key: String, video: Video) {
        if (videosByKey[key] == null) {
            videosByKey[key] = HashMap()
        }
        // A video with a null id is dropped by the early return, after the key's empty map has
        // already been created.
        videosByKey[key]?.set(video.videoId ?: return, video)
    }

    /**
     * resetKey
     *
     * @param key key
     */
    fun resetKey(key: String) {
        videosByKey[key] = HashMap()
    }

    /**
     * findVideo
     *
     * @param id id
     * @return video
     */
    fun findVideo(id: String): Video? {
        // Keys are scanned in insertion order and the first match is returned, so when two keys
        // hold the same id the earlier key wins.
        for ((_, value) in videosByKey) {
            if (value[id] != null) {
                return value[id]
            }
        }
        return null
    }

    /**
     * getAllVideos
     *
     * @return 返回复制数据
     */
    fun getAllVideos(): List<Video> {
        val result: MutableList<Video> = ArrayList()
        result.addAll(allVideos)
        return result
    }

    /**
     * updateAllVideos
     *
     * @param extra extra
     * @param append append
     */
    fun updateAllVideos(extra: List<Video>?, append: Boolean) {
        if (append) {
            // A null extra leaves the list as it is when appending, but in replace mode the list
            // is cleared first, so null empties it.
            allVideos.addAll(extra ?: return)
        } else {
            allVideos.clear()
            allVideos.addAll(extra ?: return)
        }
    }

    /**
     * 清楚数据
     *
     */
    fun clearAllVideos() {
        allVideos.clear()
    }

    /**
     * updateIslandVideos
     *
     * @param islandId islandId
     * @param list list
     * @param append append
     */
    fun updateIslandVideos(islandId: String, list: List<Video>?, append: Boolean) {
        var videos = videosByIsland[islandId]
        if (videos == null) {
            videos = ArrayList()
            videosByIsland[islandId] = videos
        }
        // Same rule as updateAllVideos; the island entry is created even when list is null.
        if (append) {
            videos.addAll(list ?: return)
        } else {
            videos.clear()
            videos.addAll(list ?: return)
        }
    }

    /**
     * getIslandVideos
     *
     * @param islandId islandId
     * @return video列表，非空
     */
    fun getIslandVideos(islandId: String): List<Video> {
        val result: MutableList<Video> = ArrayList()
        val videos = videosByIsland[islandId]
        if (videos != null) {
            result.addAll(videos)
        }
        return result
    }

    /**
     * removeIsland
     *
     * @param islandId islandId
     */
    fun removeIsland(islandId: String) {
        videosByIsland.remove(islandId)
    }
}
