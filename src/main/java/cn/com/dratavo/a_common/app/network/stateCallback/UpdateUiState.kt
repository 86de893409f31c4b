/*
 * Holds the outcome of an update request for the UI: a success flag, a payload, list data and
 * messages.
 */
package cn.com.dratavo.a_common.app.network.stateCallback

data class UpdateUiState<T>(
    var isSuccess: Boolean = true,
    var data: T? = null,
    var result: T? = null,//列表数据
    var errorMsg: String = "",
    var msg: String = "",
    var status:String = "",
)
