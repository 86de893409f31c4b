/*
 * Shows one smart pen's connection state, battery and remaining storage, and connects or
 * disconnects it through DotMatrixPenManager. initView picks the pen from the navigation arguments
 * or from the shared eventViewModel.penInfo. A connect press runs connectPen, startConnect
 * (bonding first when needed), realConnect, getSerialNumFromSDK and getBaseInfo in that order,
 * each SDK callback starting the next. Every SDK callback, success or failure, leads on to
 * finalUpdateUI. It draws the result through setSuccessUI or connectFail, caches a connected pen
 * and posts currentPenInfo back to penInfo. The penInfo observer reacts to those posts and to
 * disconnects, and resumes a connection that connectPen began by disconnecting another pen.
 */
package cn.com.dratavo.b_module_mine.ui.pen

import android.animation.ObjectAnimator
import android.bluetooth.BluetoothDevice
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import cn.com.melvonex.dotmatrixpensdk.info.BaseInfo
import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.ext.navUp
import cn.com.dratavo.a_common.app.ext.showToast
import cn.com.dratavo.a_common.app.util.BluetoothUtils
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.data.model.bean.BluetoothDeviceWrapper
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.dotmatrix_use.data.PenInfo
import cn.com.dratavo.dotmatrix_use.engine.DotMatrixPenManager
import kotlinx.android.synthetic.main.fragment_smart_pen_detail.*

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

/**
 * Bundle keys and source values for navigating to this screen; initView reads the same strings as
 * literals, so changing a value here means changing it there too.
 */
const val BLUETOOTH_DEVICE_WRAPPER = "bluetooth_device_wrapper"
const val FROM = "from"
const val CONNECT = "connect"
const val SWITCH = "switch"
const val CURRENT_PEN_MAC = "current_pen_mac"
const val HOME = "HomeFragment"
const val MINE = "MineFragment"

class SmartPenDetailFragment : BaseFragment<BaseViewModel>() {

    /**
     * Navigation source from the "from" argument; connectFail also checks it for "switch" to
     * choose its toast.
     */
    private var from: String? = null
    private var objectAnimator: ObjectAnimator? = null
    /**
     * Decides whether the next button press disconnects or connects; set by setSuccessUI and by
     * realConnect's success callback.
     */
    private var isConnected = false
    /**
     * Device to connect: from the "connect" argument, from the wrapper's mac in startConnect, or
     * from the bond result observed in createObserver.
     */
    private var currentDevice: BluetoothDevice? = null
    /**
     * Result built up across realConnect, getSerialNumFromSDK and getBaseInfo, then posted to
     * penInfo by finalUpdateUI.
     */
    private var currentPenInfo: PenInfo? = null
    private var bluetoothWrapper: BluetoothDeviceWrapper? = null
    /**
     * Set by connectPen when it must disconnect a connected pen first; when penInfo next becomes
     * null the observer clears it and calls startConnect instead of showing the disconnected
     * state.
     */
    private var isActiveUnConnect = false
    /**
     * True from a connect press until finalUpdateUI's finally block; connectFail reads it to tell
     * a user-started attempt from other failures.
     */
    private var isReadyConnect = false
    /**
     * Set by finalUpdateUI when battery or storage is -1 and cleared only when getBaseInfo
     * succeeds; setSuccessUI shows the re-read button while it is set.
     */
    private var isGetBaseInfoFail = false
    private val TAG = "SmartPenDetailFragment"

    override fun layoutId(): Int {
        return R.layout.fragment_smart_pen_detail
    }

    /**
     * Chooses the pen by the "from" argument: "connect" takes a BluetoothDevice, "switch" a cached
     * wrapper, and MineFragment or HomeFragment reuse the shared penInfo, showing it as connected
     * or else showing the first cached pen. Every branch, and the case with no arguments, ends by
     * installing the click handlers.
     */
    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            from = it.getString("from")
            when (from) {
                "connect" -> {
                    val bluetoothDevice = it.getParcelable<BluetoothDevice>("bluetoothDevice")
                    currentDevice = bluetoothDevice
                    bluetoothDevice?.let {device ->
                        tv_title.text = device.address
                    }
                    onClick()
                }
                "switch" -> {
                    bluetoothWrapper = it.getParcelable("bluetooth_device_wrapper")
                    tv_title.text = bluetoothWrapper?.mac
                    onClick()

                }
                "MineFragment", "HomeFragment" ->{
                    // A null penInfo is handled the same as a disconnected pen.
                    val value = eventViewModel.penInfo.value
                    value?.let { pen ->
                        if (pen.isConnected) {
                            handleConnecting(pen)
                        } else {
                            handleSuccessed()
                        }
                    } ?:kotlin.run {
                        handleSuccessed()
                    }
                    onClick()

                }
                else -> {
                    onClick()
                }
            }
        } ?: onClick()

    }

    override fun createObserver() {
        eventViewModel.run {
            // A non-null value only changes this screen when it is for currentDevice and
            // disconnected; a null value either continues a reconnect that connectPen began or
            // shows the disconnected state, which also re-enables the button disabled by a
            // disconnect press.
            penInfo.observe(viewLifecycleOwner, Observer { penInfo ->
                penInfo?.let {
                    currentDevice?.run {
                        if (this.address == it.mac && !it.isConnected) {
                            setSuccessUI(false,-1,-1)
                        }
                    }
                } ?: kotlin.run {
                    // Example: pen A is connected and the user connects pen B; connectPen sets the
                    // flag and disconnects A, and when penInfo turns null this branch starts
                    // connecting B.
                    if (isActiveUnConnect) {
                        isActiveUnConnect = false
                        startConnect()
                    } else {
                        setSuccessUI(false,-1,-1)
                    }
                }
            })

            // Fires after createBond in startConnect ends; the newly bonded device replaces
            // currentDevice and the connection is retried with it, while a declined or failed
            // bond ends the attempt as a connection failure.
            newBondedDevice.observe(viewLifecycleOwner, Observer { bondDevice ->
                Log.e("BluetoothReceiver","收到了最新配对--${bondDevice.address}")
                currentDevice = bondDevice
                if (bondDevice.bondState == BluetoothDevice.BOND_BONDED) realConnect() else {
                    currentPenInfo = PenInfo(false)
                    finalUpdateUI()
                }
            })

        }
    }


    /**
     * Shows a pen that is already connected and points bluetoothWrapper at the cached entry with
     * the same mac, so a later reconnect resolves that device.
     */
    private fun handleConnecting(it:PenInfo) {
        tv_title.text = it.mac
        //如果已连接，从全局获取battery 即可
        setSuccessUI(true, it.battery, it.remain_space)
        setCurrentDevice(it.mac)
    }

    private fun handleSuccessed() {
        val penList = CacheUtil.getPenList()
        // Only the first cached pen is shown; an empty cached list leaves no wrapper.
        bluetoothWrapper = penList?.firstOrNull()
        // With no cached list the title is set to null, which a TextView shows as empty.
        tv_title.text = penList?.let {
            bluetoothWrapper = it.firstOrNull()
            bluetoothWrapper?.mac
        }
    }

    /**
     * Scans the cached pens for a matching mac; with no cache or no match bluetoothWrapper keeps
     * its old value, and with duplicate macs the last match wins.
     */
    private fun setCurrentDevice(curentMac: String?) {
        CacheUtil.getPenList()?.let {
            it.forEach {bluetoothWrapper ->
                if (curentMac == bluetoothWrapper.mac) {
                    this.bluetoothWrapper = bluetoothWrapper
                }
            }
        }
    }

    private fun onClick() {
        // The connect text and its background act as one button; a disconnect press disables both
        // and spins the progress image until setSuccessUI re-enables them.
        setOnclickNoRepeat(app_common_back, tv_connnect, tv_switch_pen,tv_connnect_bg,tv_reget_battery) {
            when (it) {
                app_common_back -> navUp()
                tv_connnect,tv_connnect_bg ->{
                    if (isConnected) {
                        animationProgressbar()
                        tv_connnect_bg.isEnabled =false
                        tv_connnect.isEnabled =false
                        DotMatrixPenManager.getInstance().disconnect()
                    } else {
                        connectPen()
                    }
                }
                tv_switch_pen -> {
                    switchPen()
                }
                // Re-reads serial number and base info from the connected pen; setSuccessUI makes
                // this view visible only while isGetBaseInfoFail is set.
                tv_reget_battery->{
                    getSerialNumFromSDK()
                }
            }
        }
    }


    private fun switchPen() {
        if (CacheUtil.getPenList().isNullOrEmpty()) {
            showToast(R.string.tip_pen_8)
        } else {
            nav(R.id.action_smartPenDetailFragment_to_smartPenSwitchFragment)
        }
    }

    /**
     * Locks the button and starts the spinner for the whole attempt; if the shared penInfo shows a
     * connected pen, that pen is disconnected first and the penInfo observer continues with
     * startConnect.
     */
    private fun connectPen() {
        animationProgressbar()
        tv_connnect.isEnabled =false
        tv_connnect_bg.isEnabled =false
        tv_connnect.text = getString(R.string.pen_conneting)
        isReadyConnect =true
        eventViewModel.penInfo.value?.let {
            if (it.isConnected) {
                isActiveUnConnect = true
                DotMatrixPenManager.getInstance().disconnect()
            } else {
                startConnect()
            }
        } ?: startConnect()
    }

    /**
     * Resolves the device from bluetoothWrapper's mac when none came in the arguments. A bonded
     * device connects now, an unbonded one starts bonding and the newBondedDevice observer carries
     * on, and with no device at all finalUpdateUI reports a failure.
     */
    private fun startConnect() {
        if (currentDevice==null) {
            bluetoothWrapper?.let {
                currentDevice = BluetoothUtils.getDevice(it.mac!!)
            }
        }
        currentDevice?.let {
            if (it.bondState == BluetoothDevice.BOND_BONDED) {
                Log.e("BluetoothReceiver","正常")
                realConnect()
            } else {
                // 直接  realConnect 肯定失败(因为未配对)，所以在receiver里面重新去realConnect
                Log.e("BluetoothReceiver","createBond")
                it.createBond()
            }
        }  ?: kotlin.run {
            // With no earlier result currentPenInfo is null here, so finalUpdateUI goes to
            // connectFail.
            finalUpdateUI()
        }
    }

    /**
     * Success marks the screen connected and starts a fresh PenInfo before the serial number is
     * read; failure records a disconnected PenInfo for finalUpdateUI to report.
     */
    private fun realConnect() {
        currentDevice?.let {
            DotMatrixPenManager.getInstance()
                .connect(it,
                    object : DotMatrixPenManager.OnConnectStateListener {
                        override fun onSuccess() {
                            isConnected =true
                            currentPenInfo = PenInfo(true)
                            getSerialNumFromSDK()
                        }

                        override fun onFail() {
                            currentPenInfo = PenInfo(false)
                            finalUpdateUI()
                        }

                    })
        }

    }

    /**
     * Stores the serial number on currentPenInfo, creating a connected PenInfo if none exists yet,
     * as after the re-read button on a screen opened from MineFragment. Base info is read next
     * whether or not the serial read succeeds.
     */
    private fun getSerialNumFromSDK() {
        DotMatrixPenManager.getInstance()
            .getSerialNum(object : DotMatrixPenManager.OnGetSerialNumListener {
                override fun onSuccess(serialNum: String) {
                    currentPenInfo?.run {
                        this.serial_num = serialNum
                    }?: kotlin.run {
                        currentPenInfo = PenInfo(true, serialNum)
                    }
                    getBaseInfo()
                }

                override fun onFail() {
                    getBaseInfo()
                }
            })
    }


    /**
     * Caches the device's address with the serial number; with no currentDevice nothing is saved.
     */
    private fun saveConnectSuccessPen(serial_num:String?) {
        currentDevice?.let {
            CacheUtil.savePen(BluetoothDeviceWrapper(it.address,true,serial_num))
        }

    }

    /**
     * Does nothing to the animator when none was started, and skips the image once the view is
     * gone.
     */
    private fun stopAnimation() {
        objectAnimator?.cancel()
        img_progressbar?.visibility = View.INVISIBLE
    }

    /**
     * Draws the connected or disconnected state and re-enables the button; -1 for battery or
     * remain_space means unknown, so 85 shows as "85 %" while -1 shows "--".
     */
    private fun setSuccessUI(isSuccess: Boolean, battery: Int, remain_space: Int) {
        stopAnimation()
        tv_connnect_bg.isEnabled =true
        tv_connnect.isEnabled =true
        if (isSuccess) {
            isConnected = true
            tv_connnect.text = getString(R.string.pen_connet_not)
            if (isGetBaseInfoFail) {
                tv_reget_battery.visibility = View.VISIBLE
                tv_tip.visibility =View.INVISIBLE
            } else {
                tv_reget_battery.visibility = View.INVISIBLE
                tv_tip.visibility =View.INVISIBLE
            }
            img_connect.setImageResource(R.mipmap.mine_pen_connected)
            tv_connnect_status.text = getString(R.string.pen_connet_yes)
            tv_connnect_status.setTextColor(ContextCompat.getColor(mActivity, R.color.color_333))
            view_connect_status.setBackgroundResource(R.drawable.shape_circle_blue)
            tv_electric.text = if (battery == -1) "--" else getSpannableString(battery)
            tv_storage.text = if (remain_space == -1) "--" else getSpannableString(remain_space)
        } else {
            isConnected = false
            tv_connnect.text = getString(R.string.pen_connet_again)
            tv_tip.visibility =View.VISIBLE
            tv_reget_battery.visibility = View.INVISIBLE
            tv_tip.setTextColor(ContextCompat.getColor(mActivity, R.color.color_ffff4343))
            img_connect.setImageResource(R.mipmap.mine_pen_notconnected)
            tv_connnect_status.text = getString(R.string.pen_connet_no)
            tv_connnect_status.setTextColor(ContextCompat.getColor(mActivity, R.color.color_ccc))
            view_connect_status.setBackgroundResource(R.drawable.shape_circle_ccc)
            tv_electric.text ="--"
            tv_storage.text ="--"

        }
    }


    /*
*  获取笔端信息
* */
    private fun getBaseInfo() {
        // Fills battery, storage and mac into currentPenInfo and then calls finalUpdateUI on
        // success or failure; with no currentPenInfo or a null baseInfo nothing is filled.
        DotMatrixPenManager.getInstance()
            .getBaseInfo(object : DotMatrixPenManager.OnGetBaseInfoListener {
                override fun onSuccess(baseInfo: BaseInfo?) {
                    isGetBaseInfoFail = false
                    baseInfo?.let { info ->
                        currentPenInfo?.let {
                            // Prefers the Bluetooth device's address and falls back to the mac the
                            // pen reports when there is no device or its address is empty.
                            it.mac = currentDevice?.let {device ->
                                if (device.address.isNullOrEmpty()) {
                                    info.mac
                                } else {
                                    device.address
                                } ?: info.mac
                            } ?: info.mac
                            it.battery = info.battery
                            it.remain_space = info.remain_space
                        }
                    }
                    finalUpdateUI()
                }
                override fun onFail() {
                    finalUpdateUI()
                }
            })
    }


    /**
     * End point of a connect or re-read: a connected result is shown and cached, anything else
     * goes to connectFail. The finally block posts currentPenInfo, which may be null, and clears
     * isReadyConnect even if drawing throws; connectFail runs inside the try, so it still sees
     * isReadyConnect before it is cleared.
     */
    private fun finalUpdateUI() {
            try {
                currentPenInfo?.let {
                    if (it.isConnected) {
                        // Example: battery 60 with remain_space -1 sets isGetBaseInfoFail before
                        // setSuccessUI runs, so the re-read button appears and storage shows "--".
                        if (it.battery == -1 || it.remain_space == -1) {
                            isGetBaseInfoFail = true
                            showToast(R.string.pen_getinfo_fail)
                        }
                        setSuccessUI(true, it.battery, it.remain_space)
                        saveConnectSuccessPen(it.serial_num)
                    } else {
                        connectFail()
                    }
                } ?: connectFail()
            }catch (e:Exception){
                Log.e(TAG,"异常退出了 ")
            } finally {
                eventViewModel.penInfo.postValue(currentPenInfo)
                isReadyConnect = false
            }
    }

    /**
     * Picks the failure toast: a pen chosen from the switch list gets the rescan hint, a
     * user-started attempt gets the generic failure, and any other path gets the not-connected
     * message.
     */
    private fun connectFail() {
        stopAnimation()
        setSuccessUI(false,-1,-1)
        if (from == "switch") {
            showToast(R.string.pen_connet_fail_and_sacn)
        } else {
            if (isReadyConnect) {
                showToast(R.string.pen_connet_fail)
            } else {
                showToast(R.string.pen_connet_not)
            }
        }

    }

    /**
     * Hides the connect button and shows both values without the -1 check that setSuccessUI makes.
     */
    private fun hideConnenctUI(battery: Int, remain_space: Int) {
        tv_connnect_bg.visibility = View.INVISIBLE
        tv_connnect.visibility = View.INVISIBLE
        tv_electric.text = getSpannableString(battery)
        tv_storage.text = getSpannableString(remain_space)
    }

    /**
     * Formats a number as "N %" with the number part bold, darker and larger. Example: 85 gives
     * "85 %" with the % at index 3, so "85 " gets color_333, bold and sp_24, and "%" gets
     * color_666, normal and sp_12; getDimension returns pixels, matching AbsoluteSizeSpan's pixel
     * size.
     */
    private fun getSpannableString(str: Int): SpannableString {
        val con = "$str %"
        val ss = SpannableString(con)
        val index = ss.indexOf("%")
        ss.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    mActivity,
                    R.color.color_333
                )
            ), 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    mActivity,
                    R.color.color_666
                )
            ), index, ss.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(StyleSpan(Typeface.BOLD), 0, index, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(StyleSpan(Typeface.NORMAL), index, ss.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        val size1 = mActivity.resources.getDimension(R.dimen.sp_24)
        val size2 = mActivity.resources.getDimension(R.dimen.sp_12)
        ss.setSpan(AbsoluteSizeSpan(size1.toInt()), 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ss.setSpan(AbsoluteSizeSpan(size2.toInt()), index, ss.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return ss
    }

    private fun animationProgressbar() {
        //显示进度条并开始旋转
        img_progressbar?.visibility = View.VISIBLE
        // 1000 ms per turn with 10000 repeats spins for close to three hours unless stopAnimation
        // or onDestroyView cancels it first; each call creates a new animator and drops the
        // reference to the old one.
        objectAnimator = ObjectAnimator.ofFloat(img_progressbar, "rotation", 0f, 360f).apply {
            duration = 1000
            interpolator = LinearInterpolator()
            repeatCount = 10000
            start()
        }
    }

    /**
     * Cancels the spinner before the view is torn down; clearing the reference makes a later
     * stopAnimation skip it.
     */
    override fun onDestroyView() {
        objectAnimator?.cancel()
        objectAnimator = null
        super.onDestroyView()
    }
}
