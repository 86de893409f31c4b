/*
 * Carries a single mutable dzbNo string that defaults to empty.
 */
package cn.com.dratavo.a_common.data.model.bean

data class DianZhenBiListBean(
    var dzbNo: String = ""
)
