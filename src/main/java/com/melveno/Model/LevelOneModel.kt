/*
 * Holds a name, number and status as strings and implements Parcelable by hand. writeToParcel
 * writes the three fields in declaration order and the Parcel constructor reads them back in the
 * same order, so adding or reordering a field means changing both together.
 */
package com.melveno.Model

import android.os.Parcel
import android.os.Parcelable

class LevelOneModel() : Parcelable {
    var name:String =""
    var number: String=""
    var status: String=""

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        number = parcel.readString()
        status = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(number)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LevelOneModel> {
        override fun createFromParcel(parcel: Parcel): LevelOneModel {
            return LevelOneModel(parcel)
        }

        override fun newArray(size: Int): Array<LevelOneModel?> {
            return arrayOfNulls(size)
        }
    }
}
