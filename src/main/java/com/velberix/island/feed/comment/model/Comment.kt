/*
 * Holds one comment or reply as read from JSON, passed between screens as a Parcelable and
 * described for tracking events. Gson maps the server keys onto the constructor fields through
 * SerializedName. The alias properties below read and write those same fields under other names,
 * so both spellings always agree. Equality and hash code use only id, so two instances with the
 * same id count as equal even when their text or likes differ. getTrackProperty derives the
 * comment's depth and its parent from repliedCommentId and parentCommentId.
 */
package com.velberix.island.feed.comment.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.galbelix.commonbase.statistics.TrackPropertyProvider

/**
 * 评论实体
 */
data class Comment(
        @SerializedName("commentId")
        var id: String? = "",
        @SerializedName("text")
        var text: String? = "",
        @SerializedName("userId")
        var userId: String? = "",
        @SerializedName("nickName")
        var userName: String? = "",
        @SerializedName("headIcon")
        var userAvatar: String? = "",
        @SerializedName("subjectId")
        var videoId: String? = "",
        @SerializedName("support")
        var isLiked: Boolean = false,
        @SerializedName("supportNum")
        var likeCount: Long = 0L,
        @SerializedName("ownComment")
        var isOwnComment: Boolean = false,
        @SerializedName("top")
        var isTop: Boolean = false,
        @SerializedName("source")
        var source: String? = "",
        @SerializedName("sourceId")
        var repliedCommentId: String? = "",
        @SerializedName("sourceUserId")
        var repliedUserId: String? = "",
        @SerializedName("sourceNickName")
        var repliedUserName: String? = "",
        @SerializedName("sourceHeadIcon")
        var repliedUserAvatar: String? = "",
        @SerializedName("reply")
        var replyList: ArrayList<Comment> = ArrayList(),
        @SerializedName("count")
        var replyCount: Int = 0,
        @SerializedName("time")
        var timestamp: Long = 0L,
        var after: String? = null,
        var isAuthorDesc: Boolean = false,
        var parentCommentId: String? = null,
        var targetIndex: Int = 0,
        var scene: Int = 0,
        var isExpanded: Boolean = false //是否展开了回复
) : Parcelable, TrackPropertyProvider{

    // Parcelable needs a static CREATOR. Naming the companion CREATOR makes Comment.CREATOR that
    // field for Java code and the framework.
    companion object CREATOR : Parcelable.Creator<Comment> {
        override fun createFromParcel(parcel: Parcel): Comment {
            return Comment(parcel)
        }

        /**
         * newArray only allocates, and its slots stay null until the framework fills them.
         */
        override fun newArray(size: Int): Array<Comment?> {
            return arrayOfNulls(size)
        }
    }

    // Only id decides equality, replacing the data class comparison over all properties. Two
    // comments with id "a" are equal even if text or likeCount differ, and two with null ids are
    // equal too.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass also turns a null other into false, because the safe call yields
        // null, which never equals this class.
        if (other?.javaClass != this.javaClass) return false

        other as Comment

        if (this.id != other.id) {
            return false
        }
        return true

    }

    // Matches equals: equal ids give equal hashes, and a null id hashes to 0.
    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }

    // Starts from the no-argument defaults, then overwrites fields in exactly the order
    // writeToParcel writes them. Any field added to one method must go at the same position in the
    // other, or every later read shifts.
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        text = parcel.readString()
        userId = parcel.readString()
        userName = parcel.readString()
        userAvatar = parcel.readString()
        videoId = parcel.readString()
        isLiked = parcel.readByte() != 0.toByte()
        likeCount = parcel.readLong()
        isOwnComment = parcel.readByte() != 0.toByte()
        isTop = parcel.readByte() != 0.toByte()
        source = parcel.readString()
        repliedCommentId = parcel.readString()
        repliedUserId = parcel.readString()
        repliedUserName = parcel.readString()
        repliedUserAvatar = parcel.readString()
        replyCount = parcel.readInt()
        timestamp = parcel.readLong()
        targetIndex = parcel.readInt()
        scene = parcel.readInt()
    }

    // Each boolean is stored as one byte, 1 for true and 0 for false. The Parcel constructor reads
    // any nonzero byte back as true.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(text)
        dest.writeString(userId)
        dest.writeString(userName)
        dest.writeString(userAvatar)
        dest.writeString(videoId)
        dest.writeByte(if (isLiked) 1.toByte() else 0.toByte())
        dest.writeLong(likeCount)
        dest.writeByte(if (isOwnComment) 1.toByte() else 0.toByte())
        dest.writeByte(if (isTop) 1.toByte() else 0.toByte())
        dest.writeString(source)
        dest.writeString(repliedCommentId)
        dest.writeString(repliedUserId)
        dest.writeString(repliedUserName)
        dest.writeString(repliedUserAvatar)
        dest.writeInt(replyCount)
        dest.writeLong(timestamp)
        dest.writeInt(targetIndex)
        dest.writeInt(scene)
    }

    // 0 means the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The server's field names, which callers use, over the fields above.
    var commentId: String? get() = id; set(value) { id = value }
    var nickName: String? get() = userName; set(value) { userName = value }
    var headIcon: String? get() = userAvatar; set(value) { userAvatar = value }
    // headIcon and avatar both write userAvatar, and sourceId and replyToId both write
    // repliedCommentId, so setting one changes what the other returns.
    var avatar: String? get() = userAvatar; set(value) { userAvatar = value }
    var content: String? get() = text; set(value) { text = value }
    var time: Long get() = timestamp; set(value) { timestamp = value }
    var subjectId: String? get() = videoId; set(value) { videoId = value }
    var sourceId: String? get() = repliedCommentId; set(value) { repliedCommentId = value }
    var replyToId: String? get() = repliedCommentId; set(value) { repliedCommentId = value }
    var sourceUserId: String? get() = repliedUserId; set(value) { repliedUserId = value }
    var sourceNickName: String? get() = repliedUserName; set(value) { repliedUserName = value }
    var sourceHeadIcon: String? get() = repliedUserAvatar; set(value) { repliedUserAvatar = value }
    var isSupport: Boolean get() = isLiked; set(value) { isLiked = value }
    // Without the JvmName renames, this setter would be setSupport, the same JVM name as the
    // setter of isSupport, and the class would not compile. Kotlin callers still write support.
    var support: Boolean
        @JvmName("getSupportAlias") get() = isLiked
        @JvmName("setSupportAlias") set(value) { isLiked = value }
    var supportNum: Long get() = likeCount; set(value) { likeCount = value }
    // This is the same clash: isExpanded already owns isExpanded() and setExpanded(), so the
    // accessors of expanded take other JVM names.
    var expanded: Boolean
        @JvmName("getExpandedAlias") get() = isExpanded
        @JvmName("setExpandedAlias") set(value) { isExpanded = value }
    var isAuthor: Boolean get() = isAuthorDesc; set(value) { isAuthorDesc = value }
    var count: Int get() = replyCount; set(value) { replyCount = value }
    // rootCommentId is another name for parentCommentId, the field getTrackProperty uses to tell
    // second-level replies apart.
    var rootCommentId: String? get() = parentCommentId; set(value) { parentCommentId = value }

    // Kept on this device only: the replied comment's text, the top comment of a detail page, and
    // the text shown for a comment whose state is -1 (deleted).
    var replyToContent: String? = null
    var topCommentId: String? = null
    var state: Int = 0
    var fallbackContent: String? = null

    // getTrackProperty ignores the event name it is given, so this map matches the one built for
    // any event.
    fun trackProperties(): MutableMap<String, Any> = getTrackProperty("")

    // Both ids blank gives "一级" and an empty from_reviewId. Only parentCommentId set, say "p1",
    // gives "二级" with from_reviewId "p1". A non-blank repliedCommentId, say "r1", gives "三级" and
    // "r1" whatever parentCommentId holds. review_id falls back to an empty string when id is
    // null.
    override fun getTrackProperty(eventName: String): MutableMap<String, Any> {
        val map = mutableMapOf<String, Any>()
        map["review_id"] = id ?: ""
        // isNullOrBlank treats null, empty and whitespace-only ids alike, so a repliedCommentId of
        // " " still leaves the comment at the first or second level.
        map["comment_degree"] = if (repliedCommentId.isNullOrBlank() && parentCommentId.isNullOrBlank()) "一级" else if (repliedCommentId.isNullOrBlank()) "二级" else "三级"
        map["from_reviewId"] = if (repliedCommentId.isNullOrBlank() && parentCommentId.isNullOrBlank()) "" else if (repliedCommentId.isNullOrBlank()) parentCommentId ?: "" else repliedCommentId ?: ""
        return map
    }
    fun getItemType(): Int {
        return 5
    }
}
