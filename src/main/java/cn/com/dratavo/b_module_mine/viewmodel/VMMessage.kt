/*
 * Backs the message center. reqMessageList loads one page of 20 messages into messageListLiveData
 * and posts null on failure, so observers can tell an error from data. readMessage marks ids as
 * read and, on success, posts "mine_refer_user_info", which makes MineFragment reload user info
 * and the unread count.
 */
package cn.com.dratavo.b_module_mine.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.network.stateCallback.PageListData
import cn.com.dratavo.a_common.data.model.bean.MessageInfo
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

/**
 * 消息中心数据源
 */
class VMMessage : BaseViewModel() {

    // 消息列表，失败时为null
    var messageListLiveData = MutableLiveData<PageListData<MessageInfo>?>()

    fun reqMessageList(pageIndex: Int) {
        request({
            // The page size is fixed at 20; pageIndex is passed on as given.
            HttpRequestManger.apiService.getMessageList(pageIndex, 20)
        }, {
            messageListLiveData.postValue(it)
        }, {
            messageListLiveData.postValue(null)
        })
    }

    // 标记已读，刷新我的页面的未读数
    fun readMessage(ids: ArrayList<String>) {
        request({
            HttpRequestManger.apiService.readMessage(ids)
        }, {
            // A failure posts nothing, so the unread count is not refreshed.
            LiveBus.get().postEvent("mine_refer_user_info", true)
        }, {
        })
    }
}
