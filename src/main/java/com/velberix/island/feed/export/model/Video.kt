/*
 * Describes one feed video: it is filled from JSON by Gson, passed between Android components as a
 * Parcelable and reported to analytics through getTrackProperty. Parcel writing and reading walk
 * the same fields in the same order, so the stream is positional and both sequences must change
 * together. isSelected and index are left out of the parcel and come back as false and 0. Identity
 * is videoId alone: equals and hashCode ignore every other field, and list comparisons in the feed
 * documents rely on this. Each non-trivial method first offers the call to an installed Robust
 * patch redirect and is bracketed by Matrix trace marks.
 */
package com.velberix.island.feed.export.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.velberix.island.feed.export.OrientationHelper
import com.velberix.island.user.export.model.IslandInfo
import com.velberix.island.user.export.model.UserInfo
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.statistics.TrackPropertyProvider
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.utils.coreutils.GsonUtils

class Video() : Parcelable, TrackPropertyProvider {
    @SerializedName("videoId")
    var videoId: String? = null

    @SerializedName("videoUrl")
    var videoUrl: String? = null

    @SerializedName("posterUrl")
    var posterUrl: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("desc")
    var desc: String? = null

    @SerializedName("duration")
    var duration: Long = 0

    /**
     * Starts as the string 2, the only value isStatusValid accepts, so a Video built without a
     * status value counts as valid.
     */
    @SerializedName("status")
    var status: String? = "2"

    @SerializedName("supportCount")
    var supportCount: Long = 0

    @SerializedName("reviewCount")
    var reviewCount: Long = 0

    @SerializedName("shareCount")
    var shareCount: Long = 0

    @SerializedName("viewCount")
    var viewCount: Long = 0

    /**
     * Starts at 0.5. Like the other private-set fields, it can only be changed inside this class,
     * for example by the parcel constructor or by Gson's field reflection.
     */
    @SerializedName("verticalOffset")
    var verticalOffset: Float = 0.5f
        private set

    @SerializedName("source")
    var source: String? = null
        private set

    @SerializedName("width")
    var width: Int = 0

    @SerializedName("height")
    var height: Int = 0

    @SerializedName("like")
    var isLike: Boolean = false

    @SerializedName("authorInfo")
    var authorInfo: UserInfo? = null

    @SerializedName("authorTag")
    var authorTag: String? = null
        private set

    @SerializedName("trackExt")
    var trackExt: TrackExt? = null
        private set

    @SerializedName("traceId")
    var traceId: String? = null
        private set

    @SerializedName("category")
    var category: String? = null
        private set

    @SerializedName("subCategory")
    var subCategory: String? = null
        private set

    @SerializedName("rankExt")
    var rankExt: String? = null
        private set

    /**
     * Carried through the parcel as a double and reported as score for every event except share.
     */
    @SerializedName("score")
    var score: Double = 0.toDouble()
        private set

    @SerializedName("islandInfo")
    var islandInfo: IslandInfo? = null

    /**
     * Client-side state with no JSON name. It is not written to the parcel, so a copy rebuilt from
     * a Parcel starts false.
     */
    var isSelected: Boolean = false

    /**
     * Not read from JSON by name, but it does travel through the parcel and is reported as
     * position_number.
     */
    var positionNumber: Int = 0

    @SerializedName("createTime")
    var createTime: Long = 0

    @SerializedName("extra")
    var extra: String? = null
        private set

    @SerializedName("collect")
    var isCollect: Boolean = false

    /**
     * Has no JSON name and is not parceled, so an unparcelled copy has index 0.
     */
    var index: Int = 0


    @SerializedName("danMuCnt")
    var danMuCnt: Long = 0

    /**
     * Starts at -1 rather than 0 and is parceled as a long.
     */
    @SerializedName("endpoint")
    var endpoint = -1L

    @SerializedName("operaTags")
    var operaTags: String? = null
        private set

    @SerializedName("distributeTime")
    var distributeTime: String? = null
        private set

    @SerializedName("itemType")
    var itemType: String? = null
        private set

    @SerializedName("docId")
    var docId: String? = null
        private set

    /**
     * Reported under the key status for events other than share and comment. It is separate from
     * the string status that isStatusValid checks.
     */
    @SerializedName("recStatus")
    var recStatus: Int = 0
        private set

    val isStatusValid: Boolean
        get() {
            AppMethodBeat.i(13171)
            val patchRedirect = changeQuickRedirect
            if (patchRedirect != null) {
                val localPatchResult = PatchProxy.proxy(arrayOfNulls(0), this, patchRedirect, false, 1220, arrayOfNulls<Class<*>>(0), java.lang.Boolean.TYPE)
                if ((localPatchResult.isSupported)) {
                    AppMethodBeat.o(13171)
                    return (localPatchResult.result as Boolean)
                }
            }
            // A plain string comparison, so null or any other value gives false.
            val valid = status == "2"
            AppMethodBeat.o(13171)
            return valid
        }

    // 秒为单位
    val durationSeconds: Long
        get() = duration / 1000

    /**
     * Must read in exactly the order writeToParcel writes, because a mismatch shifts every later
     * value. Booleans come back from single bytes, with any nonzero byte meaning true. Nested
     * parcelables load through their own class loaders.
     */
    constructor(parcel: Parcel) : this() {
        AppMethodBeat.i(13177)
        videoId = parcel.readString()
        videoUrl = parcel.readString()
        posterUrl = parcel.readString()
        title = parcel.readString()
        desc = parcel.readString()
        duration = parcel.readLong()
        status = parcel.readString()
        supportCount = parcel.readLong()
        reviewCount = parcel.readLong()
        shareCount = parcel.readLong()
        viewCount = parcel.readLong()
        verticalOffset = parcel.readFloat()
        source = parcel.readString()
        width = parcel.readInt()
        height = parcel.readInt()
        isLike = parcel.readByte() != 0.toByte()
        authorInfo = parcel.readParcelable(UserInfo::class.java.classLoader)
        authorTag = parcel.readString()
        trackExt = parcel.readParcelable(TrackExt::class.java.classLoader)
        traceId = parcel.readString()
        category = parcel.readString()
        subCategory = parcel.readString()
        rankExt = parcel.readString()
        score = parcel.readDouble()
        islandInfo = parcel.readParcelable(IslandInfo::class.java.classLoader)
        positionNumber = parcel.readInt()
        createTime = parcel.readLong()
        extra = parcel.readString()
        isCollect = parcel.readByte() != 0.toByte()
        danMuCnt = parcel.readLong()
        endpoint = parcel.readLong()
        operaTags = parcel.readString()
        distributeTime = parcel.readString()
        itemType = parcel.readString()
        docId = parcel.readString()
        recStatus = parcel.readInt()
        AppMethodBeat.o(13177)
    }

    /**
     * When a patch reports support, this returns without writing anything and leaves the parcel to
     * the patch.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        AppMethodBeat.i(13172)
        val patchRedirect = changeQuickRedirect
        if (patchRedirect != null) {
            val localPatchResult = PatchProxy.proxy(arrayOf(parcel, flags), this, patchRedirect, false, 1221, arrayOf<Class<*>>(Parcel::class.java, Integer.TYPE), Void.TYPE)
            if ((localPatchResult.isSupported)) {
                AppMethodBeat.o(13172)
                return
            }
        }

        parcel.writeString(videoId)
        parcel.writeString(videoUrl)
        parcel.writeString(posterUrl)
        parcel.writeString(title)
        parcel.writeString(desc)
        parcel.writeLong(duration)
        parcel.writeString(status)
        parcel.writeLong(supportCount)
        parcel.writeLong(reviewCount)
        parcel.writeLong(shareCount)
        parcel.writeLong(viewCount)
        parcel.writeFloat(verticalOffset)
        parcel.writeString(source)
        parcel.writeInt(width)
        parcel.writeInt(height)
        // Booleans go out as one byte, 1 or 0, which the constructor reads back as
        // nonzero-is-true.
        parcel.writeByte((if (isLike) 1 else 0).toByte())
        // authorInfo, trackExt and islandInfo may be null; writeParcelable records the null, and
        // readParcelable restores it.
        parcel.writeParcelable(authorInfo, flags)
        parcel.writeString(authorTag)
        parcel.writeParcelable(trackExt, flags)
        parcel.writeString(traceId)
        parcel.writeString(category)
        parcel.writeString(subCategory)
        parcel.writeString(rankExt)
        parcel.writeDouble(score)
        parcel.writeParcelable(islandInfo, flags)
        parcel.writeInt(positionNumber)
        parcel.writeLong(createTime)
        parcel.writeString(extra)
        parcel.writeByte((if (isCollect) 1 else 0).toByte())
        parcel.writeLong(danMuCnt)
        parcel.writeLong(endpoint)
        parcel.writeString(operaTags)
        parcel.writeString(distributeTime)
        parcel.writeString(itemType)
        parcel.writeString(docId)
        parcel.writeInt(recStatus)
        AppMethodBeat.o(13172)
    }

    /**
     * Reports no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        AppMethodBeat.i(13173)
        val patchRedirect = changeQuickRedirect
        if (patchRedirect != null) {
            val localPatchResult = PatchProxy.proxy(arrayOf(other), this, patchRedirect, false, 1222, arrayOf(Any::class.java), java.lang.Boolean.TYPE)
            if ((localPatchResult.isSupported)) {
                AppMethodBeat.o(13173)
                return (localPatchResult.result as Boolean)
            }
        }
        if (this === other) {
            AppMethodBeat.o(13173)
            return true
        }
        // Requires the exact same class, so a subclass instance never equals a Video even when the
        // ids match.
        if (other?.javaClass != javaClass) {
            AppMethodBeat.o(13173)
            return false
        }
        other as Video
        // Only videoId decides the result, so two videos whose ids are both null are equal to each
        // other.
        if (videoId != other.videoId) {
            AppMethodBeat.o(13173)
            return false
        }
        AppMethodBeat.o(13173)
        return true
    }

    override fun hashCode(): Int {
        AppMethodBeat.i(13174)
        val patchRedirect = changeQuickRedirect
        if (patchRedirect != null) {
            val localPatchResult = PatchProxy.proxy(arrayOfNulls(0), this, patchRedirect, false, 1223, arrayOfNulls<Class<*>>(0), Integer.TYPE)
            if ((localPatchResult.isSupported)) {
                AppMethodBeat.o(13174)
                return (localPatchResult.result as Int)
            }
        }
        // Agrees with equals: the hash of videoId, or 0 when it is null.
        val hash = videoId?.hashCode() ?: 0
        AppMethodBeat.o(13174)
        return hash
    }

    fun getRatioType(): Int {
        AppMethodBeat.i(13175)
        val patchRedirect = changeQuickRedirect
        if (patchRedirect != null) {
            val localPatchResult = PatchProxy.proxy(arrayOfNulls(0), this, patchRedirect, false, 1224, arrayOfNulls<Class<*>>(0), Integer.TYPE)
            if ((localPatchResult.isSupported)) {
                AppMethodBeat.o(13175)
                return (localPatchResult.result as Int)
            }
        }
        // Passes the raw width and height to OrientationHelper. Both are 0 when the data supplies
        // no size.
        val ratioType = OrientationHelper.calculateOrientation(width, height)
        AppMethodBeat.o(13175)
        return ratioType
    }

    override fun getTrackProperty(eventName: String): MutableMap<String, Any> {
        AppMethodBeat.i(13176)
        val patchRedirect = changeQuickRedirect
        if (patchRedirect != null) {
            val localPatchResult = PatchProxy.proxy(arrayOf<Any>(eventName), this, patchRedirect, false, 1225, arrayOf<Class<*>>(String::class.java), Map::class.java)
            if ((localPatchResult.isSupported)) {
                AppMethodBeat.o(13176)
                return (localPatchResult.result as MutableMap<String, Any>)
            }
        }
        // Nulls become empty strings so that every map value is non-null. author_name comes from
        // the author's nickname.
        val properties = mutableMapOf<String, Any>(
                "trace_id" to (traceId ?: ""),
                "video_id" to (videoId ?: ""),
                "video_name" to (title ?: ""),
                "video_category" to (category ?: ""),
                "video_subcategory" to (subCategory ?: ""),
                "author_name" to (authorInfo?.nickname ?: "")
        )
        // video_time is the duration divided by 1000 with truncation, so 65999 gives 65. It is
        // added for every event except share, comment and the empty name.
        if (eventName != "share" && eventName != "comment" && eventName != "") {
            properties["video_time"] = durationSeconds
        }
        properties["item_type"] = itemType ?: ""
        //分享埋点只有以上字段，其他不需要
        if (eventName != "share") {
            // For share, the map stops at the six base keys plus item_type. Every other event,
            // including comment and the empty name, also gets score, ext, position_number,
            // island_name and, when trackExt is present, track_ext.
            properties["score"] = score
            properties["ext"] = extra ?: ""
            // The key status carries recStatus and is left out for comment as well as share.
            if (eventName != "comment") {
                properties["status"] = recStatus
            }
            properties["position_number"] = positionNumber
            properties["island_name"] = islandInfo?.islandName ?: ""
            trackExt?.let {
                // trackExt is sent as a JSON string produced by GsonUtils, not as a nested map.
                properties["track_ext"] = GsonUtils.toJson(it)
            }
        }
        // 视频曝光上传互动数据
        if (eventName == "video_expose") {
            // Exposure events add only the comment and like counts.
            properties["comment_cnt"] = reviewCount
            properties["like_cnt"] = supportCount
        } else if (eventName == "video_operate" || eventName == "video_play" || eventName == "video_click") {
            // 上传互动数据
            properties["danmu_cnt"] = danMuCnt
            // Operate, play and click events add danmu and share counts on top of the comment and
            // like counts. For example, video_play yields the base keys, item_type, video_time,
            // the shared block, status and these four counts.
            properties["comment_cnt"] = reviewCount
            properties["like_cnt"] = supportCount
            properties["share_cnt"] = shareCount
        }
        AppMethodBeat.o(13176)
        return properties
    }

    /**
     * Returns true in every case and reads no field.
     */
    fun isTrackEnabled(): Boolean {
        return true
    }

    /**
     * Source-retained with no members, so it has no effect when the app runs.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class SCENE {
        companion object
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        @JvmField
        val CREATOR: VideoCreator?

        init {
            AppMethodBeat.i(13178)
            // Android looks up this static creator field, exposed through JvmField, to rebuild
            // Video objects from a Parcel.
            CREATOR = VideoCreator()
            AppMethodBeat.o(13178)
        }
    }

    class VideoCreator : Parcelable.Creator<Video?> {
        /**
         * Goes through createVideo so that the patch hook there applies.
         */
        override fun createFromParcel(parcel: Parcel): Video? {
            AppMethodBeat.i(13180)
            val video = createVideo(parcel)
            AppMethodBeat.o(13180)
            return video
        }

        /**
         * Returns an array of nulls of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<Video?> {
            AppMethodBeat.i(13181)
            val videos = createVideoArray(size)
            AppMethodBeat.o(13181)
            return videos
        }

        fun createVideo(parcel: Parcel): Video {
            AppMethodBeat.i(13179)
            // Inside this nested class the name resolves to VideoCreator's own companion field,
            // not Video's, so a patch for this method must be installed there.
            val patchRedirect = changeQuickRedirect
            if (patchRedirect != null) {
                val localPatchResult = PatchProxy.proxy(arrayOf(parcel), this, patchRedirect, false, 1226, arrayOf<Class<*>>(Parcel::class.java), Video::class.java)
                if ((localPatchResult.isSupported)) {
                    AppMethodBeat.o(13179)
                    return (localPatchResult.result as Video)
                }
            }
            val video = Video(parcel)
            AppMethodBeat.o(13179)
            return video
        }

        fun createVideoArray(size: Int): Array<Video?> {
            return arrayOfNulls(size)
        }

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }
}
