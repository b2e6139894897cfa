/*
 * Holds recommendation and tracking fields for a video. Gson fills it through the SerializedName
 * keys, and it moves between Android components as a Parcelable. The public fields can only be set
 * inside the class, so outside code reads them after Gson or the parcel constructor has filled
 * them. The parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.velberix.island.feed.export.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The empty primary constructor gives Gson and the parcel constructor a default instance to fill.
 */
class TrackExt() : Parcelable{

    @SerializedName("rec_type")
    var recType: String? = null
        private set
    @SerializedName("rec_queue_name")
    var recQueueName: String? = null
        private set
    @SerializedName("rec_time")
    var recTime: Long = 0
        private set
    @SerializedName("rec_position")
    var recPosition: Int = 0
        private set
    @SerializedName("eid")
    var eid: String? = null
        private set

    // 推荐原始信息
    @SerializedName("recTypeTemp")
    private var recTypeTemp: String? = null
    @SerializedName("recQueueNameTemp")
    private var recQueueNameTemp: String? = null
    @SerializedName("recTimeTemp")
    private var recTimeTemp: Long = 0
    @SerializedName("recPositionTemp")
    private var recPositionTemp: Int = 0
    @SerializedName("style")
    private var style: String? = null

    @SerializedName("itemType")
    private var itemType: String? = null

    @SerializedName("itemCategory")
    private var itemCategory: String? = null

    @SerializedName("traceId")
    private var traceId: String? = null

    @SerializedName("stockId")
    private var stockId: String? = null

    @SerializedName("duration")
    private var duration: Int = 0

    @SerializedName("subCategory")
    private var subCategory: String? = null



    /**
     * Reads the sixteen fields in the same order and with the same types as writeToParcel. Adding,
     * removing or reordering a field on one side only shifts every later read to the wrong data.
     */
    constructor(parcel: Parcel) : this() {
        recType = parcel.readString()
        recQueueName = parcel.readString()
        recTime = parcel.readLong()
        recPosition = parcel.readInt()
        eid = parcel.readString()
        recTypeTemp = parcel.readString()
        recQueueNameTemp = parcel.readString()
        recTimeTemp = parcel.readLong()
        recPositionTemp = parcel.readInt()
        style = parcel.readString()
        itemType = parcel.readString()
        itemCategory = parcel.readString()
        traceId = parcel.readString()
        stockId = parcel.readString()
        duration = parcel.readInt()
        subCategory = parcel.readString()
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * flags is ignored. Null strings pass through writeString and come back as null from
     * readString.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(recType)
        parcel.writeString(recQueueName)
        parcel.writeLong(recTime)
        parcel.writeInt(recPosition)
        parcel.writeString(eid)
        parcel.writeString(recTypeTemp)
        parcel.writeString(recQueueNameTemp)
        parcel.writeLong(recTimeTemp)
        parcel.writeInt(recPositionTemp)
        parcel.writeString(style)
        parcel.writeString(itemType)
        parcel.writeString(itemCategory)
        parcel.writeString(traceId)
        parcel.writeString(stockId)
        parcel.writeInt(duration)
        parcel.writeString(subCategory)
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android looks
     * up to rebuild Parcelables.
     */
    companion object CREATOR : Parcelable.Creator<TrackExt?> {

        override fun createFromParcel(parcel: Parcel): TrackExt? {
			// Delegates to the parcel constructor, so the nullable return type is never used for
			// null here.
			return TrackExt(parcel)
        }

        /**
         * Supplies an all-null array of the requested size for Parcel to fill when it reads arrays
         * of TrackExt.
         */
        override fun newArray(size: Int): Array<TrackExt?> {
            return arrayOfNulls(size)
        }
    }
}
