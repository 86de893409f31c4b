/*
 * Describes one download: the target file path and its source URL.
 */
package cn.com.dratavo.a_common.app.download

data class DownloadBean(
    var fileName: String?,
    var url: String?,
    var type: Int = 0,
    var resourcePage: String = "",
)
