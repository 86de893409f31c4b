/*
 * Holds an exportStatus integer that defaults to zero, and fileUrl, id and name strings that
 * default to empty, in a class declared Parcelable.
 */
package cn.com.dratavo.a_common.data.model.bean

import android.os.Parcel
import android.os.Parcelable

data class ExportWrongNoteListData(
    val exportStatus:Int = 0,
    val fileUrl:String = "",
    val id:String = "",
    val name:String = ""
) : Parcelable {
    override fun describeContents(): Int {
        TODO("Not yet implemented")
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        TODO("Not yet implemented")
    }
}
