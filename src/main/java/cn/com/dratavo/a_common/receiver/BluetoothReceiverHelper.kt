/*
 * A process-wide singleton that turns Bluetooth system broadcasts into LiveData updates on the
 * view models given to init. startScan gets the default adapter, starts a five-second countdown,
 * and either starts discovery or enables the adapter and defers discovery until the adapter
 * reports STATE_ON. While discovery runs, found devices whose address starts with a fixed prefix
 * are collected without duplicates. When the countdown finishes, discovery is cancelled and the
 * list is posted to foundDeviceList. Disconnects and bond changes are forwarded to penInfo and
 * newBondedDevice. None of this happens until registerReceiver has been called.
 */
package cn.com.dratavo.a_common.receiver

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.CountDownTimer
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import cn.com.dratavo.a_common.app.event.AppViewModel
import cn.com.dratavo.a_common.app.event.EventViewModel
import cn.com.dratavo.dotmatrix_use.data.PenInfo
import com.blankj.utilcode.util.LogUtils

class BluetoothReceiverHelper {

    var currentEventViewModel: EventViewModel? = null

    var currentShareViewModel: AppViewModel? = null

    /**
     * Until this is called, the view models are null and every null-safe post in the receiver is
     * skipped.
     */
    fun init(eventViewModel: EventViewModel, shareViewModel: AppViewModel) {
        this@BluetoothReceiverHelper.currentEventViewModel = eventViewModel
        this@BluetoothReceiverHelper.currentShareViewModel = shareViewModel
    }


    private val INTERVAL = 1000L
    private val COUNT_TIME = 5000L
    private var countDownTimer: CountDownTimer? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var start = 0L
    private var isFinish = false
    /**
     * Set by startScan when it had to enable the adapter. The first STATE_ON broadcast consumes it
     * to start discovery.
     */
    private var pendingDiscovery = false
    private val TAG = "BluetoothReceiver"
    /**
     * Holds the matching devices from the current scan and is cleared each time the countdown
     * starts.
     */
    private val mDeviceList = arrayListOf<BluetoothDevice>()


    /**
     * 开启倒计时
     */
    private fun startCountDown() {
        // Used only for logging: 5000 / 1000 gives 5, and each onTick lowers it by one.
        var count = COUNT_TIME / INTERVAL
        mDeviceList.clear()
        // The timer is built on the first call and reused, and start() begins a five-second
        // countdown on each call.
        if (countDownTimer == null) {
            countDownTimer = object : CountDownTimer(COUNT_TIME, INTERVAL) {
                override fun onTick(millisUntilFinished: Long) {
                    count -= 1
                    Log.e("BluetoothReceiver", "count----$count")
                }

                // When five seconds have passed, discovery is cancelled instead of being left to
                // finish on its own, and the collected list is posted.
                override fun onFinish() {
                    mBluetoothAdapter?.cancelDiscovery()
                    Log.e("BluetoothReceiver", "停止命令count----$count")
                    Log.e(TAG, "扫描耗时:${(System.currentTimeMillis() - start) / 1000}")
                    currentEventViewModel?.foundDeviceList?.postValue(mDeviceList)

                }

            };
        }
        countDownTimer?.start()
    }

    private var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // Only a change to STATE_ON while a scan is pending starts discovery. The flag
                    // is cleared first, so later state changes do not start it again.
                    if (pendingDiscovery && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                        pendingDiscovery = false
                        mBluetoothAdapter?.startDiscovery()
                    }
                }
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                    start = System.currentTimeMillis()
                    isFinish = false
                    // This starts the countdown again now that discovery has begun, which also
                    // clears the device list. startScan has already started it once.
                    startCountDown()
                }
                BluetoothDevice.ACTION_FOUND -> {
                    val parcelableExtra =
                        intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    if (parcelableExtra != null) {
                        Log.e(TAG, "找到设备:" + parcelableExtra.name + "," + parcelableExtra.address + " ")
                        // Duplicates are skipped by BluetoothDevice equality, and only addresses
                        // with the fixed prefix are kept, so other devices are logged but never
                        // listed.
                        if (!mDeviceList.contains(parcelableExtra)) {
                            if (parcelableExtra.address.startsWith("A8:90:42:"))
                                mDeviceList.add(parcelableExtra)
                        }
                    }

                }
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    // Setting value directly needs the main thread, which is where onReceive runs
                    // for a receiver registered without a handler.
                    currentShareViewModel?.penInfoLiveData?.value = null

                    val parcelableExtra =
                        intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    // Reports the device as disconnected, with false, an empty string and zeros
                    // alongside its address.
                    currentEventViewModel?.penInfo?.postValue(
                        PenInfo(
                            false,
                            "",
                            parcelableExtra!!.address,
                            0,
                            0
                        )
                    )

                    Log.e(TAG, "断开连接:" + parcelableExtra!!.address)
                    LogUtils.file("${parcelableExtra!!.address}--断开连接")
                }
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    val parcelableExtra =
                        intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    Log.e(TAG, "BondState:" + parcelableExtra!!.bondState + "")
                    // The end of a bonding attempt is forwarded, bonded or declined (bonding back
                    // to none); other changes are logged and ignored.
                    if (parcelableExtra.bondState == BluetoothDevice.BOND_BONDED || intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR) == BluetoothDevice.BOND_BONDING) {
                        currentEventViewModel?.newBondedDevice?.postValue(parcelableExtra)
                    }
                }
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    isFinish = true
                }
            }
        }
    }

    /**
     * The receiver listens for the six actions handled in onReceive. Call unregisterReceiver with
     * the same activity to stop it.
     */
    fun registerReceiver(activity: AppCompatActivity) {
        var filter = IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); //蓝牙状态
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED); //搜索开始
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); //搜索结束
        filter.addAction(BluetoothDevice.ACTION_FOUND); //得到蓝牙设备
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED); //断开连接
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)//绑定
        activity?.registerReceiver(receiver, filter);
    }

    fun unregisterReceiver(activity: AppCompatActivity) {
        activity.unregisterReceiver(receiver)
    }


    companion object {
        /**
         * Created once under a lock, so every caller shares the same timer, device list and view
         * model references.
         */
        val INSTANCE: BluetoothReceiverHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            BluetoothReceiverHelper()
        }
    }

    /**
     * action runs when the device has no Bluetooth adapter. actionScaning runs just before a scan
     * starts.
     */
    fun startScan(action: () -> Unit, actionScaning: () -> Unit) {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // 获取本地蓝牙适配器，检查硬件是否带有蓝牙设备
        if (mBluetoothAdapter == null) {
            //此时硬件不支持蓝牙
            action.invoke()
        } else {
            actionScaning.invoke()
            // The countdown starts here even while the adapter is still being enabled, so this
            // first countdown includes the time enable() takes.
            startCountDown()
            // 检查蓝牙设备是否开启
            val b = mBluetoothAdapter!!.isEnabled
            // enable() is asynchronous, so discovery is started once the adapter reports that it
            // is on.
            if (!b) { //如果蓝牙设备没有开启
                pendingDiscovery = true
                mBluetoothAdapter!!.enable() //强制开启蓝牙设备
            } else {
                mBluetoothAdapter!!.startDiscovery()
            }
        }

    }
}
