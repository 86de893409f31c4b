/*
 * Holds one download entry: its target file path, source URL and extra fields.
 */
package cn.com.dratavo.b_module_home.utils.download

data class DownloadBean(var fileName:String?,var url:String?,var type:Int=0,var resourcePage:String="")
