/*
 * Mutable holder of one video's like, comment and share counts, compared by value.
 */
package com.velberix.island.feed.cache

internal class VideoActionCount(
    var supportCount: Long = 0,
    var commentCount: Long = 0,
    var shareCount: Long = 0
) {
    /**
     * Equal only when all three counts match; hashCode mixes the same three fields, so equal
     * objects hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoActionCount) return false

        if (supportCount != other.supportCount) return false
        if (commentCount != other.commentCount) return false
        if (shareCount != other.shareCount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = supportCount.hashCode()
        result = 31 * result + commentCount.hashCode()
        result = 31 * result + shareCount.hashCode()
        return result
    }

    override fun toString(): String {
        return "VideoActionCount(supportCount=$supportCount, commentCount=$commentCount, shareCount=$shareCount)"
    }
}
