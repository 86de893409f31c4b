/*
 * Takes each raw message from the socket server, writes it to logcat and the log file, and parses
 * it as JSON into a BaseSocketServerBean. Event type 5 deletes the local point record that has the
 * same msgId, and type 202 is posted whole on the notify_check_answer_after bus channel.
 */
package cn.com.dratavo.a_common.socket

import android.util.Log

import cn.com.dratavo.a_common.app.util.GsonUtils
import cn.com.dratavo.a_common.data.model.bean.socket.BaseSocketServerBean
import cn.com.dratavo.a_common.data.room.database.AppDatabase

import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dratavo.socketmodule.handler.AbsMessageHandler

class MessageHandler : AbsMessageHandler() {
    override fun handOutLogic(rawResponse: String?) {
        Log.e("SocketTag", "接收到服务端消息--$rawResponse")
        LogUtils.file("SocketTag", "接收到服务端消息--$rawResponse")
        rawResponse?.let { data ->
            GsonUtils.jsonToBean(data, BaseSocketServerBean::class.java)?.let {
                // A null message or a null parse result ends handling, and any eventType other
                // than 5 or 202 does nothing.
                when(it.eventType){
                    5 -> {
                        // 收到5的消息，按msgId删除本地数据库中的对应记录

                        if(!it.msgId.isNullOrEmpty()){
                            val bean = AppDatabase.instance.daoPoint().findByMsgId(it.msgId)
                            AppDatabase.instance.daoPoint().delete(bean)
                        }
                    }
                    202 -> {
                        LiveEventBus
                            .get<BaseSocketServerBean>("notify_check_answer_after")
                            .post(it)
                    }
                }

            }
        }
    }
}
