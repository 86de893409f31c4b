/*
 * Tracks sent socket packets that expect an acknowledgement and fails them locally when no reply
 * comes in time. addSendPacket stores each pack under its msgId or key, clearPacket4Service
 * removes it when the server answers, and a timer scans the map every second. A timed-out pack is
 * removed and answered through SocketClientCore.receive with a made-up failed reply.
 */
package com.dratavo.socketmodule.runnable;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.dratavo.socketmodule.netty.SocketClientCore;
import com.dratavo.socketmodule.netty.SocketCmd;
import com.dratavo.socketmodule.pack.BaseReceivePack;
import com.dratavo.socketmodule.pack.BaseSendPack;
import com.dratavo.socketmodule.util.SocketLogUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Tcp 消息总线，发送消息队列，定时器，自动重发，推送给接收管理器
 */
public class TcpBus {

    private static TcpBus INSTANCE;

    /**是否需要服务器返回响应后才响应的重发次数*/
    private boolean reSend = false;

    /**缓存的有重发的包*/
    private final ConcurrentHashMap<String, BaseSendPack> sendPacketMap = new ConcurrentHashMap<>();

    private Timer timer = new Timer();

    public static TcpBus get(){
        synchronized(TcpBus.class){
            if(INSTANCE == null){
                synchronized(TcpBus.class){
                    if(INSTANCE == null){
                        INSTANCE = new TcpBus();
                    }
                }
            }
            return INSTANCE;
        }
    }

    private TcpBus() {
        // The first check runs one second after construction, then every second on the timer's
        // thread.
        timer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                doTasks();
                            }
                        }, 1000, 1000);
    }

    /**执行定时任务*/
    private void doTasks(){
        for (Map.Entry<String, BaseSendPack> entry : sendPacketMap.entrySet()) {
            BaseSendPack sendPack = entry.getValue();
            long totalTime = System.currentTimeMillis() - sendPack.getCreateTime();
            // With resend on, a pack gets one retry: after 5 s without a reply it is sent again
            // with failTime 1 and a fresh create time, and after another 5 s it is dropped and
            // failed.
            if(reSend){
                if (totalTime > 5000) {
                    if (sendPack.getFailTime() == 0) {
                        //如果有重发次数，判断 总时间超时没有响应，执行重发
                        sendPack.setFailTime(1);
                        sendPack.updateCreateTime();
                        SocketClientCore.getInstance().sendPacket(GsonUtils.toJson(sendPack));
                    } else {
                        clearMsgIdByTask(sendPack.getMsgIdOrAckCmd());
                        mockResp(sendPack, "Ack超时");
                    }
                }
            }else {
                //如果没有重发次数，判断超时
                int outTime = 5000;
                // Event type 201 gets 10 s instead of 5 s; for example, a 201 pack that is 7 s old
                // stays queued, while any other pack of that age is failed.
                if(sendPack.getEventType() == 201)
                    outTime = 10000;
                if(totalTime > outTime){
                    clearMsgIdByTask(sendPack.getMsgIdOrAckCmd());
                    mockResp(sendPack, "Ack超时");
                }
            }
        }
    }

    /**服务器定时器清理响应超时*/
    private void clearMsgIdByTask(String messageId){
        if (sendPacketMap != null && sendPacketMap.size() > 0) {
            sendPacketMap.remove(messageId);
        }
    }

    /**添加发送队列*/
    public void addSendPacket(String json){
        try {
            BaseSendPack sendPack = GsonUtils.fromJson(json, BaseSendPack.class);
            // Packs whose key has no ack command (0) expect no reply and are never tracked.
            if(sendPack == null || (SocketCmd.getAckCmd(sendPack.getKey())) == 0)
                return;

            //已重发过的包不再加入队列
            if(sendPack.getFailTime() != 0) return;
            // Without a network the pack is failed at once instead of waiting out the timeout.
            if(!NetworkUtils.isConnected()){
                mockResp(sendPack, "无网络");
                return;
            }
            // A pack with the same id replaces the earlier one, which restarts its timeout.
            sendPack.updateCreateTime();
            sendPacketMap.put(sendPack.getMsgIdOrAckCmd(), sendPack);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**服务器返回清理*/
    public void clearPacket4Service(int eventType, String json){
        try {
            JSONObject object = new JSONObject(json);
            String msgId = object.optString("msgId");
            // Builds the lookup id the same way as BaseReceivePack.getMsgIdOrAckCmd: the msgId, or
            // the key as text when msgId is empty.
            clearMsgIdByTask(TextUtils.isEmpty(msgId) ? "" + object.optInt("key") : msgId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**服务器发送异常时模拟发送返回*/
    private void mockResp(BaseSendPack sendPack, String errorMsg){
        SocketLogUtils.log("发送失败【" + errorMsg + "】" + GsonUtils.toJson(sendPack));
        // The fake reply carries the ack command and the original msgId and page, with failure
        // status.
        BaseReceivePack receivePack = new BaseReceivePack(SocketCmd.getAckCmd(sendPack.getKey()));
        receivePack.setErrorMessage(errorMsg);
        receivePack.setMsgId(sendPack.getMsgId());
        receivePack.setResPage(sendPack.getPage());
        SocketClientCore.getInstance().receive(receivePack.getKey(), GsonUtils.toJson(receivePack));
    }
}
