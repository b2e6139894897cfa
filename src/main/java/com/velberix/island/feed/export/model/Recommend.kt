/*
 * Models one page of a video feed: a plain video list, two follow flags, an optional list of
 * per-author documents and the string after. As in the other models here, equals, hashCode and
 * toString are spelled out by hand. Each first defers to an installed Robust patch. Otherwise it
 * compares or mixes all five fields in declaration order, with Matrix trace marks on every exit
 * path.
 */
package com.velberix.island.feed.export.model

import com.google.gson.annotations.SerializedName
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat

data class Recommend(
        @SerializedName("records")
        var videoList: List<Video> = ArrayList(),//视频列表
        @SerializedName("hasFollow")
        var isHasFollow: Boolean = false,//是否有关注
        @SerializedName("recFollowVideoDocument")
        var recFollowDocuments: List<RecFollowVideoDocument>? = listOf(),//关注和推荐混合列表
        @SerializedName("isRecommendFollow")
        var isRecFollow: Boolean = false,
        @SerializedName("after")
        var after: String = ""
) {
    override fun equals(other: Any?): Boolean {
        AppMethodBeat.i(13164)
        val patchRedirect = changeQuickRedirect
        if (patchRedirect != null) {
            val localPatchResult = PatchProxy.proxy(arrayOf(other), this, patchRedirect, false, 1217, arrayOf(Any::class.java), Boolean::class.javaPrimitiveType)
            if (localPatchResult.isSupported) {
                AppMethodBeat.o(13164)
                return localPatchResult.result as Boolean
            }
        }

        if (this === other) {
            AppMethodBeat.o(13164)
            return true
        }

        if (other !is Recommend) {
            AppMethodBeat.o(13164)
            return false
        }

        if (videoList != other.videoList) {
            AppMethodBeat.o(13164)
            return false
        }

        if (isHasFollow != other.isHasFollow) {
            AppMethodBeat.o(13164)
            return false
        }

        // Compares documents element by element through RecFollowVideoDocument.equals. That in
        // turn compares each Video only by videoId.
        if (recFollowDocuments != other.recFollowDocuments) {
            AppMethodBeat.o(13164)
            return false
        }

        if (isRecFollow != other.isRecFollow) {
            AppMethodBeat.o(13164)
            return false
        }

        if (after != other.after) {
            AppMethodBeat.o(13164)
            return false
        }

        AppMethodBeat.o(13164)
        return true
    }

    override fun hashCode(): Int {
        AppMethodBeat.i(13163)
        val patchRedirect = changeQuickRedirect
        if (patchRedirect != null) {
            val localPatchResult = PatchProxy.proxy(arrayOfNulls(0), this, patchRedirect, false, 1216, arrayOfNulls<Class<*>>(0), Int::class.javaPrimitiveType)
            if (localPatchResult.isSupported) {
                AppMethodBeat.o(13163)
                return localPatchResult.result as Int
            }
        }
        // Worked example with all defaults: the empty videoList gives 1, then 31*1+0=31. The empty
        // recFollowDocuments gives 31*31+1=962, then 31*962+0=29822. The empty after string hashes
        // to 0, giving 31*29822+0=924482.
        var result = videoList.hashCode()
        result = 31 * result + (if (isHasFollow) 1 else 0)
        result = 31 * result + (recFollowDocuments?.hashCode() ?: 0)
        result = 31 * result + (if (isRecFollow) 1 else 0)
        result = 31 * result + after.hashCode()
        AppMethodBeat.o(13163)
        return result
    }

    override fun toString(): String {
        AppMethodBeat.i(13162)
        val patchRedirect = changeQuickRedirect
        if (patchRedirect != null) {
            val localPatchResult = PatchProxy.proxy(arrayOfNulls(0), this, patchRedirect, false, 1215, arrayOfNulls<Class<*>>(0), String::class.java)
            if (localPatchResult.isSupported) {
                val patched = localPatchResult.result as String
                AppMethodBeat.o(13162)
                return patched
            }
        }
        // The follow flag prints under the label hasFollowUser, which is neither its property name
        // nor its JSON name, so searches of printed output must use that label.
        val text = "Recommend(videoList=$videoList, hasFollowUser=$isHasFollow, recFollowDocuments=$recFollowDocuments, isRecFollow=$isRecFollow, after=$after)"
        AppMethodBeat.o(13162)
        return text
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Only marks trace entry and exit and sets no state.
     */
    init {
        AppMethodBeat.i(13160)
        AppMethodBeat.o(13160)
    }
}
