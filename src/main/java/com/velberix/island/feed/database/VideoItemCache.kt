/*
 * Lets callers save, list and clear cached video item rows, and look up one row's endpoint by id,
 * without handling the DAO themselves.
 */
package com.velberix.island.feed.database

import com.galbelix.database.AppDatabase
import com.galbelix.database.entity.VideoItemEntity

/**
 * Every call reads or writes through AppDatabase.database's getVideoItemDao().
 */
object VideoItemCache {
    /**
     * 保存videoItem
     */
    fun saveVideoItem(videoItemEntity: VideoItemEntity) {
        AppDatabase.database.getVideoItemDao().insert(videoItemEntity)
    }

    /**
     * 查询endpoint
     */
    fun getEndpointById(id: String): Long {
        // Returns -1 when no row has this id, so callers must read -1 as absent rather than as a
        // stored endpoint.
        return AppDatabase.database.getVideoItemDao().findById(id)?.endpoint ?: -1
    }

    /**
     * 查询所有videoItem
     */
    fun getAllVideoItems(): List<VideoItemEntity> {
        return AppDatabase.database.getVideoItemDao().getAll() as List<VideoItemEntity>
    }

    /**
     * 清除所有videoItem
     */
    fun clearVideoItems() {
        AppDatabase.database.getVideoItemDao().deleteAll()
    }
}
