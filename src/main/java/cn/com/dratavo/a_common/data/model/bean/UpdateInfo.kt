/*
 * App upgrade metadata with a default for every field; all values except isManual are strings, so
 * upgrade, versionCode and size stay text rather than numbers.
 */
package cn.com.dratavo.a_common.data.model.bean

data class UpdateInfo(
    val appFileName: String = "",
    var description: String = "", //升级描述
    val deviceType: String = "",
    val downloadCount: String = "",
    val fileHostUrl: String = "",
    val projectCode: String = "",
    val saveAddress: String = "", //升级地址
    val size: String = "",
    val softwareId: String = "",
    var upgrade: String = "0",
    val uploadPeople: String = "",
    val validCls: String = "",
    var versionCode: String = "2",// 升级号
    var versionName: String = "1.10",
    var isManual:Boolean =  false
)
