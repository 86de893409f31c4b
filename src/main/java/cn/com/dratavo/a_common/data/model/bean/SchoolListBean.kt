/*
 * Serializable school entry with a read-only id and mutable key, name, server URL, type and
 * authType, every field having a default.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

data class SchoolListBean(val id:String="",
                          var schoolKey:String="",
                          var schoolName:String="",
                          var serverUrl:String="",
                          var type:String="",
                          var authType:Int=0):Serializable {
}
