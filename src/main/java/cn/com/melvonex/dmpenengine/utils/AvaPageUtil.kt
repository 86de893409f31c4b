/*
 * Fills a new PageInfo from a page code through the native decoder; each call returns its own
 * object.
 */
package cn.com.melvonex.dmpenengine.utils

import cn.com.melvonex.dmpenserversdk.ble.jni.BlePenServerNative
import cn.com.melvonex.dotmatrixpensdk.info.PageInfo

/** 页码解析工具 */
object AvaPageUtil {
    /**
     * 换页点（cmd 4）的 x 是页码，解析为 paper_type、shelf_id、book_id、page_id
     */
    fun decodePageInfo(pageCode: Int): PageInfo {
        val pageInfo = PageInfo()
        BlePenServerNative.decodePageInfo(pageInfo, pageCode)
        return pageInfo
    }
}
