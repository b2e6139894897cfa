package com.velberix.island.user.export.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The user's state on special days, when editing is restricted: the toast shown on a blocked
 * edit, and the tip the edit screen shows when enableTips is set.
 */
data class ForbiddenStatus(
    @SerializedName("specialToast")
    var specialToast: String? = "",

    @SerializedName("specialTips")
    var specialTips: String? = "",

    @SerializedName("enableTips")
    var enableTips: Boolean = false
) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readByte() != 0.toByte())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(specialToast)
        parcel.writeString(specialTips)
        parcel.writeByte(if (enableTips) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ForbiddenStatus> {
        override fun createFromParcel(parcel: Parcel) = ForbiddenStatus(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ForbiddenStatus>(size)
    }
}
