/*
 * Carries one image's id, URL, like count, like status and category, all as strings, and
 * implements Parcelable so it can be passed in Intents or Bundles. The Parcel constructor must
 * read the fields in exactly the order writeToParcel writes them, and CREATOR rebuilds instances
 * from that stream.
 */
package com.melveno.Model

import android.os.Parcel
import android.os.Parcelable

class ImageModel() : Parcelable {
    var id:String =""
    var url: String=""
    var likes: String="0"
    var likeStatus: String="0"
    var category: String=""

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        url = parcel.readString()
        likes = parcel.readString()
        likeStatus = parcel.readString()
        category = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(url)
        parcel.writeString(likes)
        parcel.writeString(likeStatus)
        parcel.writeString(category)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageModel> {
        override fun createFromParcel(parcel: Parcel): ImageModel {
            return ImageModel(parcel)
        }

        override fun newArray(size: Int): Array<ImageModel?> {
            return arrayOfNulls(size)
        }
    }
}
