package cn.com.dratavo.a_common.app.network.stateCallback

/**
解决 界面state 数据类
 */
data class PageListDataUiState<T>(
    val isSuccess: Boolean = true,
    val errMessage: String = "",
    val status: String = "",
    val msg: String = "",
    val isRefresh: Boolean = false,
    val isEmpty: Boolean = false, //列表为空占位
    val hasMore: Boolean = false, //请求数据top 是否还有更多
    val isFirstEmpty: Boolean = false, //第一次进入空列表
    val result: PageListData<T> = PageListData(0, 0, 0, 0, 0)
)
