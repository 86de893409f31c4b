/*
 * Runs the main screen's start-up tasks: API calls through the shared request helper, pen SDK log
 * setup and a Handler-based battery poll. Each network method makes one call and either writes the
 * result into a global cache or config object, or posts it to checkUpdateData for the screen to
 * observe. Pen connection goes through the parent's autoConnect4PenList. The battery poll uses one
 * lazily created Handler that both the start and stop methods work on.
 */
package cn.com.dratavo.b_module_main.viewmodel

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import androidx.lifecycle.MutableLiveData

import cn.com.melvonex.dmpenengine.AvaBleManager
import cn.com.melvonex.dmpenserversdk.ble.jni.BlePenServerNative
import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.config.SettingConfig
import cn.com.dratavo.a_common.app.event.AppViewModel
import cn.com.dratavo.a_common.app.event.PenConnectViewModel
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.app.util.BluetoothUtils
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.data.model.bean.UpdateInfo
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import cn.com.dratavo.a_common.dmpen.constant.DotMatrixPenConstant

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.TimeUtils
import com.dratavo.socketmodule.util.SocketLogUtils

import java.io.File

import me.hgj.jetpackmvvm.ext.request

class VMMainFragment:PenConnectViewModel() {

    /**
     * Gets one state per checkUpdate call: success carries the UpdateInfo and an empty errorMsg,
     * failure carries null data and the error's message.
     */
    var checkUpdateData = MutableLiveData<UpdateUiState<UpdateInfo>>()

    /**
     * Stays null until the first startBatteryTimingTask call, so stopping before any start does
     * nothing.
     */
    private var handler: Handler? = null
    private val UPDATE_BATTERY = 1
    /**
     * Delay between polls: 60,000 ms when ENV.DEBUG is set, otherwise 300,000 ms.
     */
    private val countTime = if(ENV.DEBUG) 1 * 60 * 1000L else 5 * 60 * 1000L

    /**
     * 尝试自动连接
     */
    fun tryAutoConnect(shareViewModel:AppViewModel){
        // Only asks for Bluetooth to be turned on; the connect attempts below do not wait for it.
        if (!BluetoothUtils.isEnabled()) {
            BluetoothUtils.tryOpenBluetooth()
        }
        val bindMacList = CacheUtil.getUserBindMacList()
        // Connects to the cached pens at once, so reconnecting need not wait for the network; the
        // server reply below can call autoConnect4PenList a second time.
        if(bindMacList.isNotEmpty()){
            autoConnect4PenList(shareViewModel,bindMacList)
        }

        request({
            HttpRequestManger.apiService.getStudentDianZhenBiListForApp()
        },{
            try{
                // A non-empty server list replaces the cache and is connected; an empty list
                // clears the cache. The error callback is empty, so a failed request leaves the
                // cached list as it was.
                if(it.size>0){
                    val macList = arrayListOf<String>()
                    it.forEach { item->
                        macList.add(item.dzbNo)
                    }
                    CacheUtil.setUserBindMacList(macList)
                    autoConnect4PenList(shareViewModel,macList)
                }else{
                    CacheUtil.setUserBindMacList(arrayListOf())
                }
            }catch (_:Exception){}
        },{

        })

    }

    fun initSDKLog(logPath:String){
        // Below API 23 nothing is set up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        try {
            BlePenServerNative.initAVASdk(1)
            val time = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyyMMdd_HHmmss"))
            // mkdir creates only the last directory, so logPath's parent must already exist.
            if(!File(logPath).exists()){
                File(logPath).mkdir()
            }
            Log.d("initPenSDK","initSdk: currentTime = {$time}, logPath = $logPath")

            // Level is 1 normally and 2 when ENV.DEBUG_CHANGE_IP_ENABLE is set.
            var level = 1
            if(ENV.DEBUG_CHANGE_IP_ENABLE){
                level = 2
            }
            BlePenServerNative.setLogFileParam(level, time, logPath)
        } catch (e: Exception) {
            SocketLogUtils.log("Main初始SDK【失败】" + e.message)
        }
    }

    fun updateUserInfo(){
        request({
            HttpRequestManger.apiService.currentLogonInfo()
        },{

            try {
                // If caching the user throws, the offset sync is skipped too, since both share one
                // try block.
                CacheUtil.setUser(it)
                //同步纵向偏移量
                DotMatrixPenConstant.DOT_FLY_FIX_VALUE = it.dotFlyFix
            }catch (_:Exception){}

        },{ })
    }

    fun getSettingInfo(){
        request({
            HttpRequestManger.apiService.getClientSettingInfo()
        },{

            SettingConfig.settingInfo = it

        },{
            // Clearing on failure stops readers of SettingConfig from using settings left over
            // from an earlier successful call.
            SettingConfig.settingInfo = null
        })
    }

    /**
     * 版本更新检测
     */
    fun checkUpdate(){

        val local_version = AppUtils.getAppVersionCode().toString()
        val projectNo = ENV.PROJECT_CODE

        request({
            HttpRequestManger.apiService.updateVersion(local_version,"1",projectNo)
        },{
            val uiModel = UpdateUiState<UpdateInfo>(
                isSuccess = true,
                data = it,
                errorMsg = "",
            )
            // postValue delivers from any thread; if several values are posted before delivery,
            // observers see only the latest one.
            checkUpdateData.postValue(uiModel)
        },{
            val uiModel = UpdateUiState<UpdateInfo>(
                isSuccess = false,
                data = null,
                errorMsg = it.errorMsg,
            )
            checkUpdateData.postValue(uiModel)
        })
    }

    fun saveDeviceStartRecord(){

        request({
            val mac = DeviceUtils.getUniqueDeviceId()
            HttpRequestManger.apiService.saveDeviceStartRecord(
                sourceIp = "",
                deviceSN = mac,
            )
        },{},{})
    }

    /**
     * 开始定时检测电池电量
     */
    fun startBatteryTimingTask(){
        if(handler==null){
            val mLooper = Looper.myLooper()
            handler = mLooper?.let {
                Handler(it,object: Handler.Callback{
                    override fun handleMessage(msg: Message): Boolean {
                        getBattery()
                        return true
                    }
                })
            } ?: Handler(object: Handler.Callback{
                override fun handleMessage(msg: Message): Boolean {
                    getBattery()
                    return true
                }
            })
        }
        // Removing first keeps at most one poll pending, so repeated starts restart the countdown.
        // The callback fetches once and posts nothing again.
        handler?.removeMessages(UPDATE_BATTERY)
        handler?.sendEmptyMessageDelayed(UPDATE_BATTERY,countTime)
    }

    /**
     * 结束定时检测电池电量
     */
    fun stopBatteryTimingTask(){
        // A null token clears every message and callback on this handler.
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * 获取电量
     */
    private fun getBattery() {
        AvaBleManager.getBaseInfo()
    }

}
