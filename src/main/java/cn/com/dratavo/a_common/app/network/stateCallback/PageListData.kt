/*
 * Holds one fetched page of items together with its paging counters.
 */
package cn.com.dratavo.a_common.app.network.stateCallback

/**
 * Only data has a default, an empty list; each counter must be passed.
 */
data class PageListData<T>(
     val pageCount: Int,
     val pageIndex: Int,
     val pageSize: Int,
     val recordCount: Int,
     val allQuestionCount: Int,
    val data: ArrayList<T> = arrayListOf()
)
