/*
 * A Room row in the videos table, keyed by videoId, storing two Long fields named endpoint and
 * viewTime.
 */
package com.galbelix.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.meituan.robust.ChangeQuickRedirect

@Entity(tableName = "videos")
class VideoItemEntity(
    @field:PrimaryKey val videoId: String,
    val endpoint: Long,
    val viewTime: Long
) {

    companion object {
        @JvmField
        var quickRedirect: ChangeQuickRedirect? = null
    }
}
