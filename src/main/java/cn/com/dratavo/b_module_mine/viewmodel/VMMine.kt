/*
 * Loads the Mine page's data. updateUserInfo caches the logged-in user and copies its dotFlyFix
 * into DotMatrixPenConstant.DOT_FLY_FIX_VALUE before signalling userInfoLiveData.
 * getMessageUnreadNum posts the unread count. Request failures of both are ignored.
 */
package cn.com.dratavo.b_module_mine.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.event.PenConnectViewModel
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import cn.com.dratavo.a_common.dmpen.constant.DotMatrixPenConstant
import me.hgj.jetpackmvvm.ext.request

/**
 * 我的页面、智能笔页面数据源
 */
class VMMine : PenConnectViewModel() {

    // 用户信息刷新结果
    var userInfoLiveData = MutableLiveData<Boolean>()

    // 未读消息数
    var unreadMessageLiveData = MutableLiveData<Int>()

    fun updateUserInfo() {
        request({
            HttpRequestManger.apiService.currentLogonInfo()
        }, {
            // If caching or copying throws, the exception is swallowed and userInfoLiveData is not
            // posted, so observers see no refresh.
            try {
                CacheUtil.setUser(it)
                //同步纵向偏移量
                DotMatrixPenConstant.DOT_FLY_FIX_VALUE = it.dotFlyFix
                userInfoLiveData.postValue(true)
            } catch (_: Exception) {
            }
        }, { })
    }

    fun getMessageUnreadNum() {
        request({
            HttpRequestManger.apiService.getMessageUnreadNum()
        }, {
            unreadMessageLiveData.postValue(it)
        }, { })
    }
}
