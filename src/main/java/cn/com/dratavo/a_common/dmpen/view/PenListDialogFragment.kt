/*
 * Shows a dialog that lists nearby smart pens found over Bluetooth and lets the user connect to,
 * switch or disconnect one. On creation it either shows a status panel for Bluetooth, location
 * service and permissions, or, if the checks in allReady pass, starts a scan straight away. The
 * scan button walks through enabling Bluetooth, opening location settings and requesting the
 * location permission, and only then scans. Scan results, the bound pen's MAC and the current
 * pen's MAC all go into penList, which is re-synced with the shared AppViewModel's current pen and
 * sorted after every change. When a scan finishes, a handler message re-runs it every six seconds
 * while the dialog is showing and no pen is connecting.
 */
package cn.com.dratavo.a_common.dmpen.view

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import cn.com.melvonex.dmpenengine.AvaBleScanHelper
import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.app.event.AppViewModel
import cn.com.dratavo.a_common.app.event.PenConnectViewModel
import cn.com.dratavo.a_common.app.ext.setNbOnItemClickListener
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.widget.dialog.CommonDialog
import cn.com.dratavo.a_common.dmpen.data.PenInfo
import cn.com.dratavo.a_common.ui.base.BasePenCheckDialogFragment
import cn.com.dratavo.permission_proxy_lib.callback.IPermissionCallBack
import cn.com.dratavo.permission_proxy_lib.proxy.PermissionProxyIml

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dratavo.socketmodule.util.SocketLogUtils

import me.hgj.jetpackmvvm.base.BaseApp
import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

class PenListDialogFragment : BasePenCheckDialogFragment() {

    /**
     * True from the start of toScanBluetoothPen until the scan helper reports onScanFinish, so
     * overlapping calls from the button, the rescan loop or startScan are dropped.
     */
    private var isScan = false
    /**
     * Fragment-scoped view model, assigned in onActivityCreated after the first scan has started;
     * calls through it are skipped while it is still null.
     */
    private var mViewModel: PenConnectViewModel? = null

    private lateinit var penListAdapter: BaseQuickAdapter<PenInfo, BaseViewHolder>

    /**
     * Delay in milliseconds (6 × 1000 = 6000) between a finished scan and the next rescan check.
     */
    private val DELAYED_TIME: Long = 6 * 1000

    /**
     * Runs on the thread that creates the fragment. Message 2 drives the rescan loop. If a pen is
     * connecting or the dialog is hidden, it re-posts itself for another 6 s instead of scanning,
     * so the loop only stops when onDestroyView clears the queue or when onScanFinish runs after
     * the view is gone.
     */
    private val handler: Handler = object : Handler() {
        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            if (msg.what == 1) {
                //更新ListView
                penListAdapter.notifyDataSetChanged()
            } else if (msg.what == 2) {
                //扫描结束后：没有连接中的笔且弹窗仍在显示时重新扫描，否则稍后再试
                if (shareViewModel.getCurrentPen().isConnecting() || dialog?.isShowing != true) {
                    sendEmptyMessageDelayed(2, DELAYED_TIME)
                } else {
                    toScanBluetoothPen()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_pen_list, container, false)

    override fun onDestroyView() {
        // Drops pending rescan messages so no scan is started against a destroyed view.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must run first: it builds penListAdapter, a lateinit, which the scan path below reaches
        // through notifyAdapter and the handler.
        initView()

        // If any of the three checks fails, the permission panel is shown and scanning waits for
        // the scan button.
        if (allReady()) {
            updateUI(false)
            toScanBluetoothPen()
        } else {
            updateUI(true)
        }



        mViewModel =  ViewModelProvider(this).get(PenConnectViewModel::class.java)
        mViewModel?.currentConnectResultLiveData?.observe(this, Observer {
            if (it)
                ToastUtils.showShort(R.string.pen_connet_yes)
            else
                ToastUtils.showShort(R.string.pen_connet_fail)
        })

        // For each list entry, the pen whose MAC matches the emitted bean takes its status,
        // battery and free space, and every other entry is reset to 0 and -1. updateSortListView
        // then recomputes isMine from the bound MAC and overwrites these fields again from
        // getCurrentPen before sorting.
        shareViewModel.penInfoLiveData.observe(this, Observer {
            it?.let { bean ->

                for(item in penList) {
                    if (bean.mac == item.mac) {
                        item.isMine = true
                        item.connectStatus = bean.connectStatus
                        item.battery = bean.battery
                        item.remain_space = bean.remain_space
                        penListAdapter.notifyDataSetChanged()

                    }else {
                        item.isMine = false
                        item.connectStatus = 0
                        item.battery = -1
                        item.remain_space = -1
                    }
                }
                updateSortListView()

            }
        })
    }


    /**
     * Lazily resolves the application-wide AppViewModel; it throws if the Application is not a
     * BaseApp, so the first access fails fast rather than returning null.
     */
    private val shareViewModel: AppViewModel by lazy {
        val app = requireActivity().application as? BaseApp
            ?: throw NullPointerException("你的Application没有继承框架自带的BaseApp类，暂时无法使用getAppViewModel该方法")
        app.getAppViewModelProvider().get(AppViewModel::class.java)
    }

    private fun initView() {
        // Sizes the window from screen pixels. Tablets get 40% of the width and 80% of the height,
        // other devices 50% and 90%; for example, a 2000×1200 tablet screen gives an 800×960
        // dialog.
        dialog?.window?.apply {
            val w = context.resources.displayMetrics.widthPixels
            val h = context.resources.displayMetrics.heightPixels
            var width = w * 0.4
            var height = h * 0.8
            if (!DeviceUtils.isTablet()) {
                width = w * 0.5
                height = h * 0.9
            }
            val lp = attributes
            lp.width = width.toInt()
            lp.height = height.toInt()
            lp.gravity = Gravity.CENTER
            attributes = lp
        }


        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListenerNoRepeat {
            // hide() keeps the dialog and fragment alive, which is why the rescan handler checks
            // dialog?.isShowing before scanning again.
            dialog?.hide()
        }
        // The adapter is built over penList itself, so entries added while notifyAdapter skips a
        // refresh still appear the next time the list binds.
        penListAdapter = object : BaseQuickAdapter<PenInfo, BaseViewHolder>(
            R.layout.dialog_pen_list_item,
            penList
        ) {

            override fun convert(helper: BaseViewHolder, item: PenInfo) {

                // Rows show the MAC address as the pen's name.
                helper.setText(R.id.tv_name, item.mac)

                // connectStatus 1 shows the progress spinner and 2 shows the status icon; any
                // other value shows neither.
                helper.setVisible(
                    R.id.progress,
                    item.connectStatus == 1
                )

                helper.setVisible(
                    R.id.iv_status,
                    item.connectStatus == 2
                )

                // The label is shown only on the first row and only when that row is the user's
                // own pen; the comparator sorts such a pen to the top.
                helper.getView<View>(R.id.tv_label).visibility =
                    if (helper.adapterPosition == 0 && item.isMine) View.VISIBLE else View.GONE

                helper.getView<View>(R.id.tv_label_other).visibility =
                    if (helper.adapterPosition == 0 && item.isMine) View.VISIBLE else View.GONE

                var isConnected = item.isConnected()
                helper.setTextColor(
                    R.id.tv_name,
                    ContextCompat.getColor(
                        context, if (isConnected) R.color.color_38C3A1 else R.color.color_333
                    )
                )

                // Battery text is shown only for a connected pen with a known level; -1 marks an
                // unknown value. Levels above 20 are drawn in green and 20 or below in red.
                if (isConnected && item.battery >= 0) {
                    helper.getView<View>(R.id.tv_power).visibility = View.VISIBLE
                    SpanUtils.with(helper.getView(R.id.tv_power) as TextView)
                        .append("电量 ")
                        .setForegroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_aaa
                            )
                        )
                        .setFontSize(
                            context.resources.getDimension(R.dimen.dp_12).toInt()
                        )
                        .append(item.battery.toString() + "%")
                        .setForegroundColor(
                            ContextCompat.getColor(
                                context,
                                if (item.battery > 20) R.color.color_38C3A1 else R.color.color_F47474
                            )
                        )
                        .setFontSize(
                            context.resources.getDimension(R.dimen.dp_14).toInt()
                        )
                        .create()
                } else {
                    helper.getView<View>(R.id.tv_power).visibility = View.GONE
                }
            }
        }


        // Item clicks go to handlerItemClick with the adapter position, which indexes penList
        // directly.
        penListAdapter.setNbOnItemClickListener { _, _, position ->
            handlerItemClick(position)
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = penListAdapter

        // Starts the full Bluetooth → location → permission flow that ends in startScan.
        requireView().findViewById<TextView>(R.id.tv_start_scan).setOnClickListener {
            startBlueBoothProcess()
        }
    }

    /**
     * 更新UIs
     */
    fun updateUI(showPermissionLL: Boolean = true) {
        // INVISIBLE rather than GONE keeps the hidden panel's space in the layout.
        if (showPermissionLL) {
            requireView().findViewById<View>(R.id.ll_permission).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.ll_pen_list).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<View>(R.id.ll_permission).visibility = View.INVISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.ll_pen_list).visibility = View.VISIBLE
        }
    }


    fun allReady(): Boolean {
        // Bluetooth permission is not part of this check, although checkAll shows it as a separate
        // row.
        return checkBluetoothEnable() && checkGPSEnable() && checkGPSPermission()
    }

    /**
     * Refreshes the four status rows; each row's text, colour and arrow come from setText.
     */
    override fun checkAll() {
        //蓝牙是否打开
        requireView().findViewById<TextView>(R.id.tv_bluetooth).let {
            requireView().findViewById<ImageView>(R.id.iv_bluetooth).let { it1 ->
                setText(it, it1, checkBluetoothEnable())
            }
        }

        //蓝牙是否授权
        requireView().findViewById<TextView>(R.id.tv_bluetooth_permission).let {
            requireView().findViewById<ImageView>(R.id.iv_bluetooth_permission).let { it1 ->
                setText(it, it1, checkBluetoothPermission())
            }
        }

        //位置是否打开
        requireView().findViewById<TextView>(R.id.tv_local).let {
            requireView().findViewById<ImageView>(R.id.iv_local).let { it1 ->
                setText(it, it1, checkGPSEnable())
            }
        }

        //位置是否授权
        requireView().findViewById<TextView>(R.id.tv_local_permission).let {
            requireView().findViewById<ImageView>(R.id.iv_local_permission).let { it1 ->
                setText(it, it1, checkGPSPermission())
            }
        }

    }

    fun setText(valueTv: TextView, arrowIv: ImageView, enable: Boolean) {
        // A passing check shows green text with the arrow hidden; a failing one shows red text
        // with the arrow visible.
        valueTv.text = if (enable) "正常" else "异常"
        valueTv.setTextColor(
            resources.getColor(
                if (enable) R.color.color_38C3A1 else R.color.color_FF264D
            )
        )
        arrowIv.visibility = if (enable) View.INVISIBLE else View.VISIBLE
    }

    /**
     * 开启蓝牙流程：开启蓝牙、GPS权限请求
     */
    private fun startBlueBoothProcess() {
        var mBluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                // 如果未启动蓝牙，尝试启动
                val enableStarted: Boolean = mBluetoothAdapter.enable()
                if (enableStarted) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        checkAll()
                        startGpsProcess()
                    }, 2000)
                }
            } else {
                // 蓝牙已开启，直接进入GPS流程
                startGpsProcess()
            }
        } else {
            // 当前设备不支持蓝牙
            SocketLogUtils.log("智能笔页面，当前设备不支持蓝牙")
            // There is no Bluetooth adapter, so the flow ends here with a toast.
            ToastUtils.showShort(R.string.tip_pen_no_bluetooth)
        }
    }

    /**
     * 开启GPS流程：开启GPS、GPS权限请求
     */
    private fun startGpsProcess() {
        // 检测GPS开启状态
        if (!checkGPSEnable()) {
            SocketLogUtils.log("智能笔页面，跳去开启GPS")
            val mContext = activity
            if (mContext != null) {
                // 跳去开启GPS
                CommonDialog.Builder(mContext)
                    .setContent("在使用过程中，本应用需要访问定位权限，用于发现附近智能笔设备")
                    .setDoubleButton("取消", "立即设置",
                        object : CommonDialog.DoubleClickListener {
                            override fun onLeftClick(isChecked: Boolean) {}

                            // Opens the system location settings for a result; onActivityResult
                            // re-enters this flow with REQUEST_CODE_GPS.
                            override fun onRightClick(isChecked: Boolean) {
                                val intent = Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS
                                )
                                startActivityForResult(intent, REQUEST_CODE_GPS)
                            }
                        }).createTwoButtonDialog()
                    .show()
            }
            // Stops here while location is off; the permission request runs only after the
            // settings screen returns and the check passes.
            return
        }

        var mContext = getActivity()
        if (mContext != null) {
            // 申请GPS定位权限
            PermissionProxyIml.getInstance()
                .requestLocation(mContext, object : IPermissionCallBack {
                    // Only a granted location permission leads to a scan. A denial shows the base
                    // class's denial dialog instead.
                    override fun onGranted(info: List<String>) {
                        startScan()
                    }

                    override fun onDenied(info: List<String>) {
                        SocketLogUtils.log("智能笔页面，无定位权限")
                        showDialog4GPSPermissionDenied()
                    }
                })
        }
    }

    // 请求GPS权限
    private val REQUEST_CODE_GPS = 1000

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are left to the superclass.
        if (requestCode == REQUEST_CODE_GPS) {
            handlerRequestGPSResult()
        }
    }


    private fun handlerRequestGPSResult() {
        // Location now on: startGpsProcess runs again and moves on to the permission request.
        // Still off: the user only sees a toast.
        if (checkGPSEnable()) {
            // GPS已打开，检查权限
            startGpsProcess()
        } else {
            // GPS未打开
            SocketLogUtils.log("智能笔页面，GSP未开启")
            ToastUtils.showLong("请确保手机GPS开启")
        }
    }


    /**
     * 开始扫描蓝牙设备
     */
    private fun startScan() {
        // Swaps the permission panel for the pen list before scanning.
        updateUI(false)
        toScanBluetoothPen()
    }


    /**
     * Backing list shared with penListAdapter; it is cleared at the start of every scan.
     */
    private val penList = ArrayList<PenInfo>()
    /**
     * 搜索蓝牙后使用的switch
     */
    private fun toScanBluetoothPen() {
        // 正在扫描中，不用重复扫描
        if (isScan || requireView().findViewById<ProgressBar>(R.id.progressBar) == null) {
            // Skips the call while a scan is running or when the layout has no progress bar.
            return
        }
        isScan = true

        requireView().findViewById<ProgressBar>(R.id.progressBar)?.isVisible = true

        //清除列表数据集合并更新一次列表
        penList.clear()
        notifyAdapter()


        //加入当前绑定笔与已连接的笔信息，这样无论搜不搜得到，保证始终显示
        addMac2List(CacheUtil.getUserBindMac())
        addMac2List(shareViewModel.getCurrentPen().mac)

        context?.let {
            AvaBleScanHelper.startScan(it, object : AvaBleScanHelper.AvaScanCallback {
                override fun onScanDeviceFound(device: BluetoothDevice, rssi: Int) {
                    // Only devices whose advertised name is exactly "BZY-PEN" are listed; unnamed
                    // devices are ignored.
                    if (device.name != null && device.name.equals("BZY-PEN"))
                        addMac2List(device.address)
                }

                override fun onScanFinish() {
                    isScan = false
                    // Returns before re-posting when the view is gone, which ends the rescan loop.
                    val root = view ?: return
                    root.findViewById<ProgressBar>(R.id.progressBar)?.isVisible = false
                    handler.sendEmptyMessageDelayed(2, DELAYED_TIME)
                }
            })
        }
    }

    /**
     * 因为这个是一个list，需要显示当前笔的连接状态，所以这里做一个刷新的判定
     */
    private fun addMac2List(mac: String?) {
        // Duplicates are detected through PenInfo equality on a fresh PenInfo(mac). A sort and
        // refresh follow even when nothing was added, so status changes still show.
        if (!TextUtils.isEmpty(mac)) {
            val bean = PenInfo(mac as String)
            if (!penList.contains(bean)) {
                penList.add(bean)
            }
            //更新和排序一次，避免重复循环
            updateSortListView()
        }
    }

    /**
     * 更新当前列表，做一个排序
     */
    private fun updateSortListView() {
        // Status comes only from the shared current pen. Every other entry is reset to
        // disconnected (0) with unknown battery and space (-1), and isMine marks the bound MAC.
        val bindMac = CacheUtil.getUserBindMac()
        val curPen = shareViewModel.getCurrentPen()

        //更新：允许根据当前笔的连接状态做相应变化
        for (info in penList) {

            if (curPen.mac == info.mac) {
                info.isMine = (info.mac == bindMac)
                info.connectStatus = curPen.connectStatus
                info.battery = curPen.battery
                info.remain_space = curPen.remain_space
            } else {
                info.isMine = (info.mac == bindMac)
                info.connectStatus = 0
                info.battery = -1
                info.remain_space = -1
            }
        }

        // 排序
        penList.sortWith(comparator)
        notifyAdapter()
    }

    /**
     * 通知Adapter更新数据
     */
    private fun notifyAdapter() {
        // Refreshes are skipped unless the fragment is resumed, the RecyclerView exists and it is
        // not both scrolling and computing layout; changes to penList remain and appear on a later
        // refresh.
        if (!isResumed)
            return

        if (requireView().findViewById<RecyclerView>(R.id.recyclerView) == null) {
            return
        }
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollState != RecyclerView.SCROLL_STATE_IDLE
            && requireView().findViewById<RecyclerView>(R.id.recyclerView).isComputingLayout()
        ) {
            return
        }
        penListAdapter.notifyDataSetChanged()
    }


    private fun handlerItemClick(position: Int) {
        val currentPenInfo = shareViewModel.getCurrentPen()

        // 连接中不能点击
        if (currentPenInfo.isConnecting()) {
            return
        }
        // Position comes from the adapter and indexes the sorted penList, so the list must not be
        // re-sorted between binding and click.
        val newPenInfo = penList[position]

        if (currentPenInfo.isConnected()) {
            val mac = currentPenInfo.mac

            // Another pen is connected: switching needs confirmation. The same pen: disconnecting
            // needs confirmation.
            if (mac != newPenInfo.mac) {
                // 切换笔
                activity?.let {
                    CommonDialog.Builder(it)
                        .setTitle("确定要切换智能笔吗")
                        .setDoubleButton("取消", "切换",
                            object : CommonDialog.DoubleClickListener {
                                override fun onLeftClick(isChecked: Boolean) {}
                                override fun onRightClick(isChecked: Boolean) {
                                    toConnectPen(
                                        newPenInfo.mac,
                                        position == 0
                                    )
                                }
                            }).createTwoButtonDialog().show()
                }
            } else {
                // 断开连接
                activity?.let {
                    CommonDialog.Builder(it)
                        .setTitle("确定要断开智能笔吗")
                        .setDoubleButton("取消", "断开连接",
                            object : CommonDialog.DoubleClickListener {
                                override fun onLeftClick(isChecked: Boolean) {}
                                override fun onRightClick(isChecked: Boolean) {
                                    // Disconnect is sent both to the shared AppViewModel and to
                                    // this fragment's view model.
                                    shareViewModel.disconnectPen()
                                    mViewModel?.toDisconnectPen()
                                }
                            }).createTwoButtonDialog().show()
                }
            }
        } else {
            // 当前未连接,直接连接该笔
            toConnectPen(newPenInfo.mac, position == 0)
        }
    }




    private fun toConnectPen(mac: String?, needScan: Boolean) {
        // A null MAC is ignored. The two boolean flags passed to the view model are fixed at
        // false.
        mac?.let {
            mViewModel?.toConnectPen(shareViewModel, mac, false, false)
        }


    }


    /**
     * 比较器：本人绑定的笔排在前面，其次按连接状态排序
     */
    private val comparator =
        Comparator<PenInfo> { penInfo, t1 ->
            if (t1.isMine == penInfo.isMine) {
                // Pens with isMine set sort first; ties sort by connectStatus in descending order.
                // For example, a connected pen with status 2 comes before a connecting pen with
                // status 1, which comes before one with status 0.
                return@Comparator t1.connectStatus.compareTo(penInfo.connectStatus)
            } else {
                // Booleans compare false < true, so the reversed comparison puts true first:
                // t1.isMine true against penInfo false gives 1, placing penInfo after t1.
                return@Comparator t1.isMine.compareTo(penInfo.isMine)
            }
        }

}
