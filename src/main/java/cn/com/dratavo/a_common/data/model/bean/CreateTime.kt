/*
 * Carries broken-down date and time parts plus a Long time value, and implements Parcelable so
 * instances can be written to a Parcel and rebuilt from it.
 */
package cn.com.dratavo.a_common.data.model.bean

import android.os.Parcel
import android.os.Parcelable

data class CreateTime(
    val date: Int,
    val day: Int,
    val hours: Int,
    val minutes: Int,
    val month: Int,
    val seconds: Int,
    val time: Long,
    val timezoneOffset: Int,
    val year: Int
) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them, with the Long in seventh place, so
     * changing either order alone assigns values to the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(date)
        parcel.writeInt(day)
        parcel.writeInt(hours)
        parcel.writeInt(minutes)
        parcel.writeInt(month)
        parcel.writeInt(seconds)
        parcel.writeLong(time)
        parcel.writeInt(timezoneOffset)
        parcel.writeInt(year)
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable lookups need this object to be named CREATOR, and newArray returns an all-null
     * array.
     */
    companion object CREATOR : Parcelable.Creator<CreateTime> {
        override fun createFromParcel(parcel: Parcel): CreateTime {
            return CreateTime(parcel)
        }

        override fun newArray(size: Int): Array<CreateTime?> {
            return arrayOfNulls(size)
        }
    }
}
