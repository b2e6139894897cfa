/*
 * Holds a user's profile, counts and follow flags as Gson parses them, lets callers compare a
 * fresh copy with an existing one and merge it in, and passes the user between Android components
 * as a Parcelable. isDifferentFrom checks whether a new copy changes any of a set of profile
 * fields, and mergeFrom copies that same set plus collectHide. The per-type edit flags live in the
 * signStatus list and are read and set through isEditEnabled and setEditEnabled. Equality and
 * hashing use userId alone. Every method brackets its body with AppMethodBeat.i and o under one
 * id, and first lets PatchProxy supply a replacement result.
 */
package com.velberix.island.user.export.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * 用户数据
 */
open class UserInfo(

    @SerializedName("userId")
    var userId: String? = "",

    @SerializedName("headIcon")
    var headIcon: String? = "",

    @SerializedName("nickname")
    var nickname: String? = "",

    @SerializedName("userText")
    var userText: String? = "",

    @SerializedName("gender")
    var gender: Int = -1,

    @SerializedName("city")
    var city: String? = "",

    @SerializedName("district")
    var district: String? = "",

    @SerializedName("province")
    var province: String? = "",

    // 是否关注了我
    @SerializedName("followedBy")
    var followedBy: Boolean = false,

    // 是否被我关注
    @SerializedName("follows")
    var follows: Boolean = false,

    @SerializedName("focusCnt")
    var focusCnt: Long = 0,

    @SerializedName("fansCnt")
    var fansCnt: Long = 0,

    // 博主累计获赞
    @SerializedName("annGainLike")
    var annGainLike: Long = 0,

    @SerializedName("likeCnt")
    var likeCnt: Long = 0,

    // 该用户的发布岛屿数
    @SerializedName("pubCnt")
    var pubCnt: Long = 0,

    @SerializedName("hasNewFans")
    var hasNewFans: Boolean = false,

    @SerializedName("myStatus")
    var signStatus: ArrayList<UserSignStatus> = ArrayList(),

    @SerializedName("inSpecialDays")
    var inSpecialDays: Boolean = false,

    @SerializedName("specialStatus")
    var specialStatus: ForbiddenStatus? = null,

    @SerializedName("collectHide")
    var collectHide: Boolean = false,

    @SerializedName("announceCollectionCnt")
    var announceCollectionCnt: Long = 0,

    @SerializedName("refreshCnt")
    var refreshCnt: Long = 0,

    // 该字段不进行序列化
    var extraFlags: Int = 0
) : Parcelable {

    // SOURCE retention keeps this annotation out of compiled classes. It declares no members, and
    // its companion is empty.
    @Retention(AnnotationRetention.SOURCE)
    annotation class Scene {
        companion object
    }

    // The flags under the is- names most callers use.
    var isFollowedBy: Boolean get() = followedBy
        // Kotlin would otherwise name this setter setFollowedBy, the same JVM signature as the
        // followedBy setter, and the class would not compile. The same holds for the three
        // properties below.
        @JvmName("setIsFollowedBy") set(value) { followedBy = value }
    var isFollows: Boolean get() = follows
        @JvmName("setIsFollows") set(value) { follows = value }
    var isCollectHide: Boolean get() = collectHide
        @JvmName("setIsCollectHide") set(value) { collectHide = value }
    var isInSpecialDays: Boolean get() = inSpecialDays
        @JvmName("setIsInSpecialDays") set(value) { inSpecialDays = value }

    // Returns true as soon as any listed field differs. userId, district, both follow flags,
    // collectHide, pubCnt and the remaining counts are not compared. signStatus uses list
    // equality, which compares the elements pairwise in order. For example, two copies that match
    // except for fansCnt 10 against 11 give true.
    open fun isDifferentFrom(userInfo: UserInfo): Boolean {
        AppMethodBeat.i(16107)
        val proxyResult = PatchProxy.proxy(arrayOf(userInfo), this, changeQuickRedirect, false, 3637, arrayOf(UserInfo::class.java), Boolean::class.javaPrimitiveType!!)
        if (proxyResult.isSupported) {
            val patched = proxyResult.result as Boolean
            AppMethodBeat.o(16107)
            return patched
        }
        // When this object's specialStatus is null, the safe call yields null, which is not ==
        // false, so that term never reports a change. When it is set, the result depends on
        // ForbiddenStatus.equals.
        val different = headIcon != userInfo.headIcon ||
                province != userInfo.province ||
                city != userInfo.city ||
                nickname != userInfo.nickname ||
                gender != userInfo.gender ||
                userText != userInfo.userText ||
                inSpecialDays != userInfo.inSpecialDays ||
                signStatus != userInfo.signStatus ||
                specialStatus?.equals(userInfo.specialStatus) == false ||
                fansCnt != userInfo.fansCnt ||
                likeCnt != userInfo.likeCnt ||
                focusCnt != userInfo.focusCnt
        AppMethodBeat.o(16107)
        return different
    }

    // Copies the incoming user into this object in place. headIcon, nickname, province and city
    // keep their current value when the incoming one is null. Every other listed field is
    // overwritten, so a null userText replaces the current text. The nickname is passed through
    // toFriendlyName before it is stored. userId, district, the follow flags and the other counts
    // stay unchanged. signStatus and specialStatus are assigned by reference, so afterwards both
    // objects share the same list.
    open fun mergeFrom(userInfo: UserInfo) {
        AppMethodBeat.i(16108)
        if (PatchProxy.proxy(arrayOf(userInfo), this, changeQuickRedirect, false, 3638, arrayOf(UserInfo::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(16108)
            return
        }
        headIcon = userInfo.headIcon ?: headIcon
        nickname = userInfo.nickname?.toFriendlyName() ?: nickname
        province = userInfo.province ?: province
        city = userInfo.city ?: city
        gender = userInfo.gender
        userText = userInfo.userText
        inSpecialDays = userInfo.inSpecialDays
        specialStatus = userInfo.specialStatus
        signStatus = userInfo.signStatus
        collectHide = userInfo.collectHide
        likeCnt = userInfo.likeCnt
        fansCnt = userInfo.fansCnt
        focusCnt = userInfo.focusCnt
        AppMethodBeat.o(16108)
    }

    // Returns enableEdit from the first signStatus entry whose type equals the argument. With no
    // match, including an empty list, the result is false. The return inside forEach leaves the
    // whole method, and the exit marker is recorded just before it.
    fun isEditEnabled(type: String): Boolean {
        AppMethodBeat.i(16109)
        val proxyResult = PatchProxy.proxy(arrayOf(type), this, changeQuickRedirect, false, 3639, arrayOf(String::class.java), Boolean::class.javaPrimitiveType!!)
        if (proxyResult.isSupported) {
            val patched = proxyResult.result as Boolean
            AppMethodBeat.o(16109)
            return patched
        }
        signStatus.forEach forEach@{
            if (it.type == type) {
                val enabled = it.enableEdit
                AppMethodBeat.o(16109)
                return enabled
            }
        }
        AppMethodBeat.o(16109)
        return false
    }

    // return@forEach only ends the current lambda call, so the loop keeps going and every entry
    // with a matching type gets the new value. With no match, nothing changes.
    fun setEditEnabled(type: String, enabled: Boolean) {
        AppMethodBeat.i(16110)
        if (PatchProxy.proxy(arrayOf<Any>(type, (if (enabled) 1 else 0).toByte()), this, changeQuickRedirect, false, 3640, arrayOf(String::class.java, Boolean::class.javaPrimitiveType!!), Void.TYPE).isSupported) {
            AppMethodBeat.o(16110)
            return
        }
        signStatus.forEach forEach@{
            if (it.type == type) {
                it.enableEdit = enabled
                return@forEach
            }
        }
        AppMethodBeat.o(16110)
    }


    // Writes fields in the order the Parcel constructor reads them. signStatus and extraFlags are
    // not written, so a copy read back has an empty signStatus and extraFlags 0. writeParcelable
    // also records a null specialStatus, so it reads back as null.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        AppMethodBeat.i(16104)
        if (PatchProxy.proxy(arrayOf(parcel, flags), this, changeQuickRedirect, false, 3634, arrayOf(Parcel::class.java, Integer.TYPE), Void.TYPE).isSupported) {
            AppMethodBeat.o(16104)
            return
        }
        parcel.writeString(userId)
        parcel.writeString(headIcon)
        parcel.writeString(nickname)
        parcel.writeString(userText)
        parcel.writeInt(gender)
        parcel.writeString(city)
        parcel.writeString(district)
        parcel.writeString(province)
        // Each boolean is written as one byte, 1 or 0, and read back as true for any nonzero byte.
        parcel.writeByte(if (followedBy) 1 else 0)
        parcel.writeByte(if (follows) 1 else 0)
        parcel.writeLong(focusCnt)
        parcel.writeLong(fansCnt)
        parcel.writeLong(annGainLike)
        parcel.writeLong(likeCnt)
        parcel.writeLong(pubCnt)
        parcel.writeByte(if (hasNewFans) 1 else 0)
        parcel.writeByte(if (inSpecialDays) 1 else 0)
        parcel.writeParcelable(specialStatus, flags)
        parcel.writeByte(if (collectHide) 1 else 0)
        parcel.writeLong(announceCollectionCnt)
        parcel.writeLong(refreshCnt)
        AppMethodBeat.o(16104)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        AppMethodBeat.i(16105)
        val proxyResult = PatchProxy.proxy(arrayOf(other), this, changeQuickRedirect, false, 3635, arrayOf(Any::class.java), Boolean::class.javaPrimitiveType!!)
        if (proxyResult.isSupported) {
            val patched = proxyResult.result as Boolean
            AppMethodBeat.o(16105)
            return patched
        }
        if (this === other) {
            AppMethodBeat.o(16105)
            return true
        }

        // Comparing runtime classes means a subclass instance never equals a plain UserInfo.
        if (javaClass != other?.javaClass) {
            AppMethodBeat.o(16105)
            return false
        }

        // Only userId decides equality, so two objects with null userId count as equal.
        other as UserInfo
        // 以userid为主
        if (userId != other.userId) {
            AppMethodBeat.o(16105)
            return false
        }
        AppMethodBeat.o(16105)
        return true
    }

    override fun hashCode(): Int {
        AppMethodBeat.i(16106)
        val proxyResult = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 3636, arrayOf<Class<*>>(), Int::class.javaPrimitiveType!!)
        if (proxyResult.isSupported) {
            val patched = proxyResult.result as Int
            AppMethodBeat.o(16106)
            return patched
        }
        // Hashes userId alone to stay consistent with equals. A null userId gives 0.
        val result = userId?.hashCode() ?: 0
        AppMethodBeat.o(16106)
        return result
    }

    companion object CREATOR : Parcelable.Creator<UserInfo> {
        /**
         * JvmField makes this a static field, shared by all instances and passed to each
         * PatchProxy.proxy call.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        override fun createFromParcel(parcel: Parcel): UserInfo {
            AppMethodBeat.i(16115)
            val proxyResult = PatchProxy.proxy(arrayOf(parcel), this, changeQuickRedirect, false, 3642, arrayOf(Parcel::class.java), UserInfo::class.java)
            if (proxyResult.isSupported) {
                val patched = proxyResult.result as UserInfo
                AppMethodBeat.o(16115)
                return patched
            }
            val result = UserInfo(parcel)
            AppMethodBeat.o(16115)
            return result
        }

        /**
         * Returns an array of the requested length holding only nulls.
         */
        override fun newArray(size: Int): Array<UserInfo?> {
            AppMethodBeat.i(16117)
            val result = arrayOfNulls<UserInfo>(size)

            AppMethodBeat.o(16117)
            return result
        }
    }

    // Uses named arguments but still reads in writeToParcel's order, because argument expressions
    // are evaluated in the order they are written. signStatus gets a fresh empty list instead of
    // being read, and extraFlags keeps its default of 0.
    constructor(parcel: Parcel) : this(
        userId = parcel.readString(),
        headIcon = parcel.readString(),
        nickname = parcel.readString(),
        userText = parcel.readString(),
        gender = parcel.readInt(),
        city = parcel.readString(),
        district = parcel.readString(),
        province = parcel.readString(),
        followedBy = parcel.readByte() != 0.toByte(),
        follows = parcel.readByte() != 0.toByte(),
        focusCnt = parcel.readLong(),
        fansCnt = parcel.readLong(),
        annGainLike = parcel.readLong(),
        likeCnt = parcel.readLong(),
        pubCnt = parcel.readLong(),
        hasNewFans = parcel.readByte() != 0.toByte(),
        signStatus = ArrayList(),
        inSpecialDays = parcel.readByte() != 0.toByte(),
        specialStatus = parcel.readParcelable(ForbiddenStatus::class.java.classLoader),
        collectHide = parcel.readByte() != 0.toByte(),
        announceCollectionCnt = parcel.readLong(),
        refreshCnt = parcel.readLong()
    ) {

        AppMethodBeat.i(16113)
        AppMethodBeat.o(16113)
    }

}
