/*
 * Refreshes the signed-in user's info. On success the response is cached with CacheUtil.setUser
 * and its dotFlyFix is copied into DotMatrixPenConstant.DOT_FLY_FIX_VALUE. On a failure whose
 * errCode is 2, the login is cleared with CacheUtil.logout.
 */
package cn.com.dratavo.smarthomeworkforstudent.ui

import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import cn.com.dratavo.a_common.dmpen.constant.DotMatrixPenConstant
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class VMLaunch : BaseViewModel() {

    // 获取用户信息
    fun updateUserInfo() {
        request({
            HttpRequestManger.apiService.currentLogonInfo()
        }, {
            try {
                CacheUtil.setUser(it)
                DotMatrixPenConstant.DOT_FLY_FIX_VALUE = it.dotFlyFix
            } catch (e: Exception) {
            }
        }, {
            if (it.errCode == 2) {
                CacheUtil.logout()
            }
        })
    }
}
