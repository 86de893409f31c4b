/*
 * Holds app-wide LiveData for video and page playback addresses and for the state of the current
 * pen. Every pen change follows one pattern: get the current PenInfo, or a new one built from the
 * cached MAC, then change it and post it to penInfoLiveData and to LiveBus as "common_pen_info".
 * Connection status codes are 1 connecting, 2 connected, -1 failed and 0 disconnected.
 */
package cn.com.dratavo.a_common.app.event

import androidx.lifecycle.MutableLiveData

import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.dmpen.data.PenInfo

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * App数据管理类
 */
class AppViewModel : BaseViewModel() {
    // 课程视频播放地址
    var videoPlayUrl = MutableLiveData<String>()

    // 录屏、录像（页面）地址
    var pagePlayUrl = MutableLiveData<String>()

    // 当前连接的笔设备信息
    val penInfoLiveData = MutableLiveData<PenInfo>()
    fun getCurrentPen():PenInfo{
        // postValue applies later on the main thread, so a read right after a post can still see
        // the older value.
        return penInfoLiveData.value?:PenInfo(CacheUtil.getConnectMac())
    }
    fun updatePen(){
        val penInfo = getCurrentPen()
        penInfoLiveData.postValue(penInfo)
        LiveBus.get().postEvent("common_pen_info",penInfo)
    }

    /**
     * 蓝牙连接成功
     */
    fun connectPenSuccess(mac:String){
        connectPenStatus(mac , 2)
    }

    /**
     * 蓝牙连接中
     */
    fun connectPenProgress(mac:String){
        connectPenStatus(mac , 1)
    }

    /**
     * 蓝牙连接失败
     */
    fun connectPenFail(mac:String){
        connectPenStatus(mac , -1)
    }

    /**
     * 断开蓝牙
     */
    fun disconnectPen(){
        // If the current pen has no MAC, an empty string is stored as its MAC.
        connectPenStatus(getCurrentPen().mac?:"",0)
    }

    // 更新连接状态，并重置电量和剩余空间
    private fun connectPenStatus(mac:String,status: Int){
        val penInfo = getCurrentPen()
        penInfo.mac = mac
        penInfo.connectStatus = status
        // -1 marks battery and space as unknown until updatePenInfo reports real levels.
        penInfo.battery = -1
        penInfo.remain_space = -1
        penInfoLiveData.postValue(penInfo)
        LiveBus.get().postEvent("common_pen_info",penInfo)
    }

    fun updatePenInfo(batteryLevel:Int,spaceLevel:Int){
        val penInfo = getCurrentPen()
        penInfo.battery = batteryLevel
        // A space level of 0 is stored as the unknown marker, so updatePenInfo(80, 0) gives
        // battery 80 and remain_space -1.
        penInfo.remain_space = if (spaceLevel == 0) -1 else spaceLevel
        penInfoLiveData.postValue(penInfo)
        LiveBus.get().postEvent("common_pen_info",penInfo)
    }
}
