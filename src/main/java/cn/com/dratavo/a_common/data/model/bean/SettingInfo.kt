/*
 * Wraps a required codeList of FunBean items and does not implement Serializable.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.util.ArrayList

data class SettingInfo(val codeList: ArrayList<FunBean>) {

}
