/*
 * Holds one island's data as Gson parses it from the JSON keys in the SerializedName annotations,
 * and passes it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order and types, because a Parcel stores no field names.
 * CREATOR links the two by calling that constructor. Equality and hashing look only at tagId. Each
 * method brackets its body with AppMethodBeat.i and o under one id, and first lets PatchProxy
 * supply a replacement result.
 */
package com.velberix.island.user.export.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * 岛屿数据
 */
open class IslandInfo(

    @SerializedName("tagId")
    var tagId: String? = "",

    @SerializedName("iconUrl")
    var iconUrl: String? = "",

    @SerializedName("islandName")
    var islandName: String? = "",

    @SerializedName("tagName")
    var tagName: String? = "",

    @SerializedName("followCount")
    var followCount: Long = 0,

    @SerializedName("updateCount")
    var updateCount: Long = 0,

    @SerializedName("followed")
    var followed: Boolean = false,

    @SerializedName("videoCount")
    var videoCount: Long = 0,

    // 关注时给出的用户昵称
    @SerializedName("followerNickName")
    var followerNickName: String? = "",

    @SerializedName("bgColor")
    var bgColor: String? = "#BF0a131e",

    @SerializedName("introduce")
    var introduction: String? = "",

    @SerializedName("extra")
    var extra: String? = "",

    @SerializedName("level")
    var level: Int = 0
) : Parcelable {
    /**
     * Reads values in exactly the order writeToParcel writes them: four strings, two longs, a byte
     * for followed, a long, four strings, then an int. A change on one side must be mirrored on
     * the other, or every later field reads the wrong bytes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readByte() != 0.toByte(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    ) {
        AppMethodBeat.i(16095)
        AppMethodBeat.o(16095)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        AppMethodBeat.i(16091)
        // When PatchProxy reports isSupported, the replacement has already run and the normal
        // writes are skipped. The exit marker is still recorded, so each i call stays paired with
        // an o call.
        if (PatchProxy.proxy(arrayOf(parcel, flags), this, changeQuickRedirect, false, 3624, arrayOf(Parcel::class.java, Integer.TYPE), Void.TYPE).isSupported) {
            AppMethodBeat.o(16091)
            return
        }

        parcel.writeString(tagId)
        parcel.writeString(iconUrl)
        parcel.writeString(islandName)
        parcel.writeString(tagName)
        parcel.writeLong(followCount)
        parcel.writeLong(updateCount)
        // Booleans are written as one byte, 1 or 0, and the reader treats any nonzero byte as
        // true, so followed = true comes back true.
        parcel.writeByte(if (followed) 1 else 0)
        parcel.writeLong(videoCount)
        parcel.writeString(followerNickName)
        parcel.writeString(bgColor)
        parcel.writeString(introduction)
        parcel.writeString(extra)
        parcel.writeInt(level)

        AppMethodBeat.o(16091)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        AppMethodBeat.i(16092)
        val proxyResult = PatchProxy.proxy(arrayOf(other), this, changeQuickRedirect, false, 3625, arrayOf(Any::class.java), Boolean::class.javaPrimitiveType!!)
        if (proxyResult.isSupported) {
            val patched = proxyResult.result as Boolean
            AppMethodBeat.o(16092)
            return patched
        }
        if (this === other) {
            AppMethodBeat.o(16092)
            return true
        }

        // Because runtime classes are compared, an instance of a subclass of this open class never
        // equals a plain IslandInfo, even with the same tagId.
        if (javaClass != other?.javaClass) {
            AppMethodBeat.o(16092)
            return false
        }

        // Only tagId decides equality. Two objects with different names or counts but the same
        // tagId are equal, and so are two objects whose tagId is null.
        other as IslandInfo
        // 以tagId为主
        if (tagId != other.tagId) {
            AppMethodBeat.o(16092)
            return false
        }
        AppMethodBeat.o(16092)
        return true
    }

    override fun hashCode(): Int {
        AppMethodBeat.i(16093)
        val proxyResult = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 3626, arrayOf<Class<*>>(), Int::class.javaPrimitiveType!!)
        if (proxyResult.isSupported) {
            val patched = proxyResult.result as Int
            AppMethodBeat.o(16093)
            return patched
        }
        // Hashes tagId alone, which keeps it consistent with equals. A null tagId hashes to 0.
        val result = tagId?.hashCode() ?: 0
        AppMethodBeat.o(16093)
        return result
    }

    companion object CREATOR : Parcelable.Creator<IslandInfo> {
        /**
         * JvmField makes this a plain static field, shared by all instances and handed to every
         * PatchProxy.proxy call in the class.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        override fun createFromParcel(parcel: Parcel): IslandInfo {
            AppMethodBeat.i(16097)
            val proxyResult = PatchProxy.proxy(arrayOf(parcel), this, changeQuickRedirect, false, 3629, arrayOf(Parcel::class.java), IslandInfo::class.java)
            if (proxyResult.isSupported) {
                val patched = proxyResult.result as IslandInfo
                AppMethodBeat.o(16097)
                return patched
            }
            val result = IslandInfo(parcel)
            AppMethodBeat.o(16097)
            return result
        }

        override fun newArray(size: Int): Array<IslandInfo?> {
            AppMethodBeat.i(16099)
            val result = arrayOfNulls<IslandInfo>(size)

            AppMethodBeat.o(16099)
            return result
        }
    }
}
