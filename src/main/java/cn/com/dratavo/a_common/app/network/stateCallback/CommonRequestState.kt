package cn.com.dratavo.a_common.app.network.stateCallback

/**
请求结果回调
 */
data class CommonRequestState(
    var isSuccess: Boolean = true, //接口响应状态
    var collect:Boolean=false,
    var errorMsg: String = "" //如果失败 意味着有提示
)
