/*
 * Declares the Room queries over the videos table. Insert replaces any row with the same videoId,
 * findById returns one row or null, and deleteAll clears the table.
 */
package com.galbelix.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galbelix.database.entity.VideoItemEntity

@Dao
interface VideoItemDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(videoItemEntity: VideoItemEntity?)

    @Query("Select * from videos WHERE videoId = :videoId Limit 1")
    fun findById(videoId: String?): VideoItemEntity?

    @Query("Select * from videos")
    fun getAll(): MutableList<VideoItemEntity?>?

    @Query("DELETE FROM videos")
    fun deleteAll()
}
