/*
 * Holds an index, titles, and image strings grouped into inner lists.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

data class ImageCombineWrapperBean(
    var index: Int,
    var titleList: ArrayList<String>,
    var imagesList: ArrayList<ArrayList<String>>
) : Serializable
