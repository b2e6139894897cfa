package com.velberix.island.feed.database

import com.galbelix.database.AppDatabase
import com.galbelix.database.entity.VideoItemEntity

/**
 * Every call reads or writes through AppDatabase.instance's videoItemDao().
 */
object VideoItemCache {
    /**
     * 保存videoItem
     */
    fun saveVideoItem(videoItemEntity: VideoItemEntity) {
        AppDatabase.instance.videoItemDao().insert(videoItemEntity)
    }

    /**
     * 查询endpoint
     */
    fun getEndpointById(id: String): Long {
        // Returns -1 when no row has this id, so a stored endpoint of -1 looks the same as a
        // missing row.
        return AppDatabase.instance.videoItemDao().getById(id)?.endpoint ?: -1
    }

    /**
     * 查询所有videoItem
     */
    fun getAllVideoItems(): List<VideoItemEntity> {
        return AppDatabase.instance.videoItemDao().getAll()
    }

    /**
     * 清除所有videoItem
     */
    fun clearVideoItems() {
        AppDatabase.instance.videoItemDao().deleteAll()
    }
}
