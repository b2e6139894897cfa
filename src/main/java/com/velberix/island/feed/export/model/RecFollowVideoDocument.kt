/*
 * Models one feed block: an author, that author's videos and a flag for placeholder data.
 * Equality, hashing and text form are written out by hand. Each of them first offers the call to
 * an installed Robust patch redirect and returns the patch's result only when the patch reports
 * support. Every exit path is bracketed by Matrix trace entry and exit marks.
 */
package com.velberix.island.feed.export.model

import com.google.gson.annotations.SerializedName
import com.velberix.island.user.export.model.UserInfo
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat

data class RecFollowVideoDocument(
        var isFake: Boolean = false,//是否是假数据
        @SerializedName("videos")
        var videoList: List<Video>? = listOf(),
        @SerializedName("authorInfo")
        var authorInfo: UserInfo? = null
) {
    override fun equals(other: Any?): Boolean {
        AppMethodBeat.i(13159)
        val patchRedirect = changeQuickRedirect
        // When a patch redirect is installed and reports support, its Boolean replaces all the
        // field checks below.
        if (patchRedirect != null) {
            val localPatchResult = PatchProxy.proxy(arrayOf(other), this, patchRedirect, false, 1211, arrayOf(Any::class.java), Boolean::class.javaPrimitiveType)
            if (localPatchResult.isSupported) {
                AppMethodBeat.o(13159)
                return localPatchResult.result as Boolean
            }
        }

        if (this === other) {
            AppMethodBeat.o(13159)
            return true
        }

        if (other !is RecFollowVideoDocument) {
            AppMethodBeat.o(13159)
            return false
        }

        if (isFake != other.isFake) {
            AppMethodBeat.o(13159)
            return false
        }
        // Lists compare element by element through Video.equals, which looks only at videoId. Two
        // documents whose videos share ids in the same order therefore match even if titles or
        // counts differ.
        if (videoList != other.videoList) {
            AppMethodBeat.o(13159)
            return false
        }
        if (authorInfo != other.authorInfo) {
            AppMethodBeat.o(13159)
            return false
        }

        AppMethodBeat.o(13159)
        return true
    }

    override fun hashCode(): Int {
        AppMethodBeat.i(13158)
        val patchRedirect = changeQuickRedirect
        if (patchRedirect != null) {
            val localPatchResult = PatchProxy.proxy(arrayOfNulls(0), this, patchRedirect, false, 1210, arrayOfNulls<Class<*>>(0), Int::class.javaPrimitiveType)
            if (localPatchResult.isSupported) {
                AppMethodBeat.o(13158)
                return localPatchResult.result as Int
            }
        }
        // Mixes fields with multiplier 31 in the same order equals checks them, so equal documents
        // hash alike. For example, isFake true with both references null gives 1, then 31, then
        // 961.
        var result = if (isFake) 1 else 0
        result = 31 * result + (videoList?.hashCode() ?: 0)
        result = 31 * result + (authorInfo?.hashCode() ?: 0)
        AppMethodBeat.o(13158)
        return result
    }

    override fun toString(): String {
        AppMethodBeat.i(13157)
        val patchRedirect = changeQuickRedirect
        if (patchRedirect != null) {
            val localPatchResult = PatchProxy.proxy(arrayOfNulls(0), this, patchRedirect, false, 1209, arrayOfNulls<Class<*>>(0), String::class.java)
            if (localPatchResult.isSupported) {
                val patched = localPatchResult.result as String
                AppMethodBeat.o(13157)
                return patched
            }
        }
        val text = "RecFollowVideoDocument(isFake=$isFake, videoList=$videoList, authorInfo=$authorInfo)"
        AppMethodBeat.o(13157)
        return text
    }

    /**
     * Null unless a patch is installed. Every method here reads it before doing its own work.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
