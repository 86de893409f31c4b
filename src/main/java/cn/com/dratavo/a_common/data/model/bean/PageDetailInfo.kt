/*
 * Serializable description of one PDF page: its position in a list, course record, page number,
 * type, PDF address and PDF and print sizes.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

/**
 * Only index and courseRecordId are var, so they can be changed after creation; the sizes are held
 * as strings and must be parsed before numeric use.
 */
data class PageDetailInfo(
    var index: Int = 0,//当前对象在list中的索引
    var courseRecordId: String = "",
    val resourcePage: String = "",//第几页
    val type: String = "",
    val url: String = "",//pdf地址
    val pdfHeight: String = "",//pdf高度
    val pdfWidth: String = "",//pdf宽度
    val printHeight: String = "",//打印高度(当前页)
    val printWidth: String = ""//打印宽度(当前页)
    ):Serializable
