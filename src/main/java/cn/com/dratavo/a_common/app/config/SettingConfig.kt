/*
 * Feature switches read from the cached settingInfo. A feature is on only if its code appears in
 * codeList, and null settings or a null list count as off.
 */
package cn.com.dratavo.a_common.app.config

import cn.com.dratavo.a_common.data.model.bean.SettingInfo

object SettingConfig {
    var settingInfo: SettingInfo? = null

    private fun hasFun(code: String): Boolean {
        settingInfo?.codeList?.let {
            it.forEach {
                if (it.code == code) {
                    return true
                }
            }
        }
        return false
    }

    fun hideCheckAnswer(): Boolean = hasFun("hideCheckAnswer")
}
