/*
 * Immutable, serializable entry for one question image URL and the size of its main content.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

data class QuestionUrlList(
    val height: Float = 0f,// 图片主要内容高度
    val width: Float = 0f, // 图片主要内容宽度
    val questionUrl : String=""
):Serializable
