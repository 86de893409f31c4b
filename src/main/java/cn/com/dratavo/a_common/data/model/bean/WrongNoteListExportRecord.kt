/*
 * Carries an export's status and file name, both defaulting to empty strings.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

class WrongNoteListExportRecord (
    val exportStatus: String = "",
    val fileName: String =""

) : Serializable
