/*
 * Carries an edit flag and an optional type string, and sends that pair through Android Parcels.
 * writeToParcel writes enableEdit as one byte followed by type. The Parcel constructor reads them
 * back in that same order, and the CREATOR companion builds instances through that constructor.
 * writeToParcel, createFromParcel, equals, hashCode and toString can each be taken over by a
 * PatchProxy patch. AppMethodBeat calls open and close a trace around each of them.
 */
package com.velberix.island.user.export.model

import android.os.Parcel
import android.os.Parcelable
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.tencent.matrix.trace.core.AppMethodBeat
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 用户签名
 */
data class UserSignStatus(
    var enableEdit: Boolean,
    var type: String?
) : Parcelable {

    /**
     * SOURCE retention discards this annotation at compile time, so it has no effect at runtime or
     * in the parcel.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Type {
        companion object
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. Any nonzero byte becomes
     * true, and the string that follows may be null; reordering one side alone would mismatch both
     * values.
     */
    constructor(parcel: Parcel) : this(
            parcel.readByte() != 0.toByte()
            , parcel.readString()) {
        AppMethodBeat.i(16133);
        AppMethodBeat.o(16133);
    }

    /**
     * The flags argument is not used. If a patch handles the call, nothing is written here.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        AppMethodBeat.i(16131);
        if (PatchProxy.proxy(arrayOf<Any?>(parcel, flags), this, changeQuickRedirect, false, 3654, arrayOf<Class<*>?>(Parcel::class.java, Int::class.javaPrimitiveType), Void.TYPE).isSupported) {
            AppMethodBeat.o(16131);
            return;
        }
        parcel.writeByte(if (enableEdit) 1 else 0)
        parcel.writeString(type)
        AppMethodBeat.o(16131);
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        AppMethodBeat.i(16132);
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(other), this, changeQuickRedirect, false, 3655, arrayOf<Class<*>?>(Any::class.java), Boolean::class.javaPrimitiveType)
        if (proxyResult.isSupported) {
            val isEqual = proxyResult.result as Boolean
            AppMethodBeat.o(16132);
            return isEqual
        }
        // Compares exact runtime classes. A null other also returns false here, because
        // other?.javaClass is then null.
        if (javaClass != other?.javaClass) {
            AppMethodBeat.o(16132);
            return false
        }

        // This cast cannot fail, since the class check above already passed.
        other as UserSignStatus

        // type is compared before enableEdit, and two null types count as equal.
        if (type != other.type) {
            AppMethodBeat.o(16132);
            return false
        }
        if (enableEdit != other.enableEdit) {
            AppMethodBeat.o(16132);
            return false
        }
        AppMethodBeat.o(16132);
        return true
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that the Parcelable
     * framework looks up. The companion also holds the single patch redirect for the class.
     */
    companion object CREATOR : Parcelable.Creator<UserSignStatus> {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        override fun createFromParcel(parcel: Parcel): UserSignStatus {
            AppMethodBeat.i(16139);
            val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(parcel), this, changeQuickRedirect, false, 3659, arrayOf<Class<*>?>(Parcel::class.java), UserSignStatus::class.java)
            if (proxyResult.isSupported) {
                val patched = proxyResult.result as UserSignStatus
                AppMethodBeat.o(16139);
                return patched
            }
            // Delegates to the Parcel constructor, so the read order stays defined in one place.
            val fromParcel = UserSignStatus(parcel)
            AppMethodBeat.o(16139);
            return fromParcel;
        }

        /**
         * Returns an array of the requested size with every slot null, for the caller to fill.
         */
        override fun newArray(size: Int): Array<UserSignStatus?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Hashes the same two fields that equals compares. For example, enableEdit true with type null
     * gives 1, then 31 × 1 + 0 = 31.
     */
    override fun hashCode(): Int {
        AppMethodBeat.i(16138);
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 3658, arrayOfNulls<Class<*>>(0), Int::class.javaPrimitiveType)
        if (proxyResult.isSupported) {
            val patched = proxyResult.result as Int
            AppMethodBeat.o(16138);
            return patched
        }
        var result = if (enableEdit) 1 else 0
        result = 31 * result + (type?.hashCode() ?: 0)
        AppMethodBeat.o(16138);
        return result;
    }

    /**
     * The fallback format lists enableEdit then type, and a null type prints as "null".
     */
    override fun toString(): String {
        AppMethodBeat.i(16137);
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 3657, arrayOfNulls<Class<*>>(0), String::class.java)
        val toString = if (proxyResult.isSupported) proxyResult.result as String else "UserSignStatus(enableEdit=$enableEdit, type=$type)"
        AppMethodBeat.o(16137);
        return toString;
    }


}
