/*
 * Video record of nine string fields that can pass through an Android Parcel, with writeToParcel
 * and the Parcel constructor exchanging the fields in one fixed order.
 */
package com.melveno.Model

import android.os.Parcel
import android.os.Parcelable

class VideoModel():Parcelable {
    var id = ""
    var category = ""
    var url = ""
    var thumbnail = ""
    /**
     * Counts and statuses are kept as strings, each defaulting to "0".
     */
    var views = "0"
    var likes = "0"
    var likeStatus = "0"
    var whatsappShareCount = "0"
    var watchStatus = "0"



    /**
     * Reads the fields in exactly the order writeToParcel writes them, and the !! makes any null
     * string read from the parcel throw.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()!!
        category = parcel.readString()!!
        url = parcel.readString()!!
        thumbnail = parcel.readString()!!
        views = parcel.readString()!!
        likes = parcel.readString()!!
        likeStatus = parcel.readString()!!
        whatsappShareCount = parcel.readString()!!
        watchStatus = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(category)
        parcel.writeString(url)
        parcel.writeString(thumbnail)
        parcel.writeString(views)
        parcel.writeString(likes)
        parcel.writeString(likeStatus)
        parcel.writeString(whatsappShareCount)
        parcel.writeString(watchStatus)
    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * CREATOR lets Android rebuild VideoModel instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<VideoModel> {
        override fun createFromParcel(parcel: Parcel): VideoModel = VideoModel(parcel)

        override fun newArray(size: Int): Array<VideoModel?> = arrayOfNulls(size)
    }


}
