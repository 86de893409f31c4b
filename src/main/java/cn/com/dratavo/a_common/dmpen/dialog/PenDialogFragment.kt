/*
 * Shows a dialog that lists smart pens and lets the user connect, switch or disconnect one, after
 * the Bluetooth and location checks pass. On open it either shows the four-row permission panel or
 * starts a scan that fills penList with bound MACs, the current pen and found devices.
 * updateSortListView copies the shared current pen's status into matching rows and marks group
 * headers, and notifyAdapter refreshes the RecyclerView. An app-wide observer keeps rows in sync
 * with penInfoLiveData until onDestroy removes it, stops the scan and saves the results.
 */
package cn.com.dratavo.a_common.dmpen.dialog

import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.app.event.AppViewModel
import cn.com.dratavo.a_common.app.event.PenConnectViewModel
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.dialog.CommonDialog
import cn.com.dratavo.a_common.dmpen.data.PenInfo
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.dialog_pen_list.*
import me.hgj.jetpackmvvm.ext.getAppViewModel
import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

class PenDialogFragment : BasePenCheckDialogFragment() {

    /**
     * Shared app-level view model: it supplies the current pen, its live status and disconnectPen.
     */
    private val shareViewModel: AppViewModel by lazy { getAppViewModel<AppViewModel>() }
    /**
     * Screen-scoped view model created in createObserver; it runs connect and disconnect requests
     * and reports connect results.
     */
    private var mViewModel: PenConnectViewModel? = null

    /**
     * Backing list the adapter shows directly, so any change must be followed by notifyAdapter.
     */
    private val penList = arrayListOf<PenInfo>()
    /**
     * Last pen seen connected or connecting; the switch dialog resets this pen's row before
     * connecting another.
     */
    private var currentSelectPen: PenInfo? = null

    /**
     * Guards startScan against restarting while a scan is still running; the scan callbacks clear
     * it.
     */
    private var isScan = false
    /**
     * Set when a refresh was skipped during a busy layout, so the next refresh redraws the whole
     * list.
     */
    private var lastNotifyCanceled = false
    /**
     * Zero means nothing to save in onDestroy; it is set when a scan starts and cleared when the
     * callback returns cached results.
     */
    private var scanStartTime = 0L

    /**
     * Kept in a field because observeForever has no lifecycle owner and must be removed by hand in
     * onDestroy.
     */
    private var observeForever: Observer<PenInfo>? = null

    private lateinit var penListAdapter: BaseQuickAdapter<PenInfo, BaseViewHolder>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_pen_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initAdapter()
        createObserver()
        // allReady comes from the base class; when it is false, the permission panel is shown
        // instead of the list.
        if (allReady()) {
            updateUI(false)
            startScan()
        } else updateUI()
    }

    private fun createObserver() {
        mViewModel = ViewModelProvider(this)[PenConnectViewModel::class.java]
        // Shows a success toast when the result is true and a not-powered-or-out-of-range toast
        // otherwise.
        mViewModel?.currentConnectResultLiveData?.observe(this){
           if (it==true) ToastUtil.showShort("连接成功")
            else ToastUtil.showShort("智能笔未开机或不在连接范围")
        }
        observeForever = Observer<PenInfo> {
            it?.run {
                for ((index, penInfo) in penList.withIndex()) {
                    if (mac == penInfo.mac) {
                        // Only a connected or connecting update becomes currentSelectPen; every
                        // matching row still takes the new status, battery and space.
                        if (it.isConnected() || it.isConnecting()) {
                            currentSelectPen = it
                        }
                        penInfo.connectStatus = connectStatus
                        penInfo.battery = battery
                        penInfo.remain_space = remain_space
                        notifyAdapter(index)
                    }
                }
            }
        }
        // Observes without a lifecycle owner, so updates keep arriving while the dialog is open
        // until onDestroy removes it.
        shareViewModel.penInfoLiveData.observeForever(observeForever!!)
    }

    private fun initAdapter() {
        penListAdapter =
            object : BaseQuickAdapter<PenInfo, BaseViewHolder>(R.layout.dialog_pen_list_item, penList) {
                override fun convert(holder: BaseViewHolder, item: PenInfo) {
                    holder.setText(R.id.tv_name, item.mac)
                    // A status of 1 shows the progress bar and 2 shows the status icon; any other
                    // value hides both.
                    holder.setVisible(R.id.progress, item.connectStatus == 1)
                    holder.setVisible(R.id.iv_status, item.connectStatus == 2)
                    val tv = holder.getView<TextView>(R.id.tv_label)
                    // Only rows marked by updateSortListView as the first of their group show the
                    // mine or other label.
                    if (!item.isHeader) {
                        tv.visibility = View.GONE
                    } else {
                        tv.visibility = View.VISIBLE
                        tv.text = if (item.isMine) "我的设备" else "其他设备"
                    }
                    val isConnected = item.isConnected()
                    holder.setTextColor(
                        R.id.tv_name,
                        ContextCompat.getColor(context, if (isConnected) R.color.color_38C3A1 else R.color.color_333)
                    )

                    // A battery of -1 means unknown: updateSortListView sets it for rows that are
                    // not the current pen, so the power text stays hidden.
                    if (isConnected && item.battery >= 0) {
                        holder.getView<View>(R.id.tv_power).visibility = View.VISIBLE
                        // The percent is green above 20 and red otherwise: 21% is green, 20% is
                        // red.
                        SpanUtils.with(holder.getView<TextView>(R.id.tv_power))
                            .append("电量 ")
                            .setForegroundColor(ContextCompat.getColor(context, R.color.color_aaa))
                            .setFontSize(context.resources.getDimension(R.dimen.dp_12).toInt())
                            .append("${item.battery}%")
                            .setForegroundColor(
                                ContextCompat.getColor(
                                    context, if (item.battery > 20) R.color.color_38C3A1 else R.color.color_F47474
                                )
                            )
                            .setFontSize(context.resources.getDimension(R.dimen.dp_14).toInt())
                            .create()
                    } else holder.getView<View>(R.id.tv_power).visibility = View.GONE

                    holder.getView<View>(R.id.ll_content)
                        .setOnClickListenerNoRepeat(800) { handlerItemClick(item) }
                }
            }

        recyclerView.adapter = penListAdapter
    }

    private fun initView() {
        // 调整弹窗大小
        dialog?.window?.run {
            // Sizes the window from screen pixels: tablets use 40% by 80% and phones 50% by 90%.
            // In portrait the width becomes 92% on phones or 80% on tablets, and the height
            // becomes 1.5 times the width, capped at 90% of the screen height. A 1080x2400 phone
            // gets 993x1490.
            Pair(
                context.resources.displayMetrics.widthPixels,
                context.resources.displayMetrics.heightPixels
            ).let { (widthPixels, heightPixels) ->
                var width = widthPixels * 0.4
                var height = heightPixels * 0.8
                if (!DeviceUtils.isTablet()) {
                    width = widthPixels * 0.5
                    height = heightPixels * 0.9
                }
                if (widthPixels < heightPixels) {
                    width = widthPixels * (if (!DeviceUtils.isTablet()) 0.92 else 0.8)
                    height = (width * 1.5).coerceAtMost(heightPixels * 0.9)
                }
                val lp = attributes
                lp?.width = width.toInt()
                lp?.height = height.toInt()
                lp?.gravity = Gravity.CENTER
                attributes = lp
            }
        }

        dialog?.setOnDismissListener {
            dismiss()
        }

        iv_close.setOnClickListenerNoRepeat {
            dismiss()
        }
        tv_start_scan.setOnClickListenerNoRepeat {
            // startBlueBoothProcess comes from the base class; its outcome reaches this dialog
            // through the startScan and updateStatusUI overrides.
            startBlueBoothProcess()
        }

        rl_bluetooth.setOnClickListener { openBluetooth() }
        rl_bluetooth_permission.setOnClickListener { openBluetoothPermission() }
        rl_local.setOnClickListener { openGPS() }
        rl_local_permission.setOnClickListener { openGPSPermission() }
    }

    /**
     * The two panels swap with INVISIBLE rather than GONE, so the dialog keeps its layout size.
     */
    private fun updateUI(showPermissionLL: Boolean = true) {
        if (showPermissionLL) {
            ll_permission.visibility = View.VISIBLE
            ll_pen_list.visibility = View.INVISIBLE
        } else {
            ll_permission.visibility = View.INVISIBLE
            ll_pen_list.visibility = View.VISIBLE
        }
    }

    /**
     * Base-class hook that fills the four check rows with the current Bluetooth and location
     * enable and permission results.
     */
    override fun updateStatusUI() {
        setText(tv_bluetooth, iv_bluetooth, checkBluetoothEnable())
        setText(tv_bluetooth_permission, iv_bluetooth_permission, checkBluetoothPermission())
        setText(tv_local, iv_local, checkGPSEnable())
        setText(tv_local_permission, iv_local_permission, checkGPSPermission())
    }

    /**
     * An arrow is shown only for a failing check, marking the rows the user can tap to fix.
     */
    fun setText(valueTv: TextView, arrowIv: ImageView, enable: Boolean) {
        valueTv.text = if (enable) "正常" else "异常"
        valueTv.setTextColor(resources.getColor(if (enable) R.color.color_38C3A1 else R.color.color_FF264D))
        arrowIv.visibility = if (enable) View.INVISIBLE else View.VISIBLE
    }

    override fun startScan() {
        // The list panel is shown even when a scan is already running and the call returns early.
        updateUI(false)
        if (isScan) return
        isScan = true
        penList.clear()
        notifyAdapter()

        // Bound MACs and the current pen are added before scanning, so they come first in the list
        // whether or not the scan finds them.
        CacheUtil.getUserBindMacList().forEach {
            addMac2List(it)
        }
        addMac2List(shareViewModel.getCurrentPen().mac)

        scanStartTime = System.currentTimeMillis()
        PenScanHelper.startScan(object : PenScanHelper.PenScanCallback {
            override fun onScanDeviceFound(device: BluetoothDevice, rssi: Int) {
                // Only devices whose name is exactly BZY-PEN are added; other or unnamed devices
                // are skipped.
                if (!TextUtils.isEmpty(device.name) && device.name == "BZY-PEN")
                    addMac2List(device.address)
            }

            override fun onScanFinish() {
                isScan = false
            }

            // Merges the cached results from the last scan instead of fresh ones, skipping entries
            // already present by PenInfo equality. scanStartTime is cleared so onDestroy does not
            // save this list again.
            override fun onScanMoreThanFiveTimesIn30s(lastScanResultList: ArrayList<PenInfo>) {
                isScan = false
                scanStartTime = 0L
                if (lastScanResultList.isNotEmpty()) {
                    for (penInfo in lastScanResultList) {
                        if (!penList.contains(penInfo)) {
                            penList.add(penInfo)
                        }
                    }
                    // Called without a position, so the refresh falls back to
                    // notifyDataSetChanged.
                    updateSortListView()
                }
            }
        })
    }

    /**
     * Empty MACs and duplicates are ignored, so a pen that is both bound and current appears once.
     * A new entry is appended and announced as an insert at the last index.
     */
    private fun addMac2List(macStr: String) {
        if (!TextUtils.isEmpty(macStr)) {
            val penInfo = PenInfo(macStr)
            if (!penList.contains(penInfo)) {
                penList.add(penInfo)
                updateSortListView(false, penList.size - 1)
            }
        }
    }

    /**
     * 刷新列表中各笔的状态，并把我的设备和其他设备各自的第一个条目标记为分组头
     */
    private fun updateSortListView(sort: Boolean = false, position: Int = -1) {
        // 先更新状态
        val userBindMacList = CacheUtil.getUserBindMacList()
        // Every row is rebuilt from the current pen: the matching row copies its status, battery
        // and space, and all others are reset to 0, -1 and -1.
        val currentPen = shareViewModel.getCurrentPen()
        penList.forEach {
            if (currentPen.mac == it.mac) {
                if (currentPen.isConnected() || currentPen.isConnecting()) {
                    currentSelectPen = currentPen
                }
                it.isMine = userBindMacList.contains(it.mac)
                it.connectStatus = currentPen.connectStatus
                it.battery = currentPen.battery
                it.remain_space = currentPen.remain_space
            } else {
                it.isMine = userBindMacList.contains(it.mac)
                it.connectStatus = 0
                it.battery = -1
                it.remain_space = -1
            }
        }

        // 首先获取我的笔和其他笔第一次出现的位置
        var mineFirstIndex = -1
        // Mine and other rows are not reordered; only the first of each kind becomes a header. For
        // mine A, other B, mine C, A and B are headers and C is not.
        var otherFirstIndex = -1
        penList.forEachIndexed { index, penInfo ->
            penInfo.isHeader = false
            if (mineFirstIndex == -1 && penInfo.isMine) {
                penInfo.isHeader = true
                mineFirstIndex = index
            } else if (otherFirstIndex == -1 && !penInfo.isMine) {
                penInfo.isHeader = true
                otherFirstIndex = index
            }
        }

        // An insert notice is sent for the given position; with the default -1 the whole list is
        // refreshed.
        notifyAdapter(position, false)
    }

    private fun notifyAdapter(position: Int = -1, isItemChanged: Boolean = true) {
        // Returns quietly when the synthetic view is gone, such as after the view is destroyed.
        val recyclerView = this.recyclerView ?: return
        // When the list is both scrolling and computing layout, the refresh is skipped and
        // flagged. The next call then redraws everything to catch up.
        if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE && recyclerView.isComputingLayout) {
            lastNotifyCanceled = true
            return
        }
        if (lastNotifyCanceled || position < 0) {
            lastNotifyCanceled = false
            penListAdapter.notifyDataSetChanged()
        } else {
            if (isItemChanged) penListAdapter.notifyItemChanged(position)
            else penListAdapter.notifyItemInserted(position)
        }
    }

    internal fun handlerItemClick(newPenInfo: PenInfo) {
        val currentPen = shareViewModel.getCurrentPen()
        // Three cases: nothing connected or connecting connects at once; a different pen asks to
        // switch; tapping the active pen asks to disconnect.
        if (!currentPen.isConnected() && !currentPen.isConnecting()) {
            // 设备未连接则直接连接
            toConnectPen(newPenInfo.mac)
        } else if (currentPen.mac != newPenInfo.mac) {
            this.activity?.let {
                // 弹窗提示是否替换智能笔
                CommonDialog.Builder(it)
                    .setTitle("切换到智能笔\n${newPenInfo.mac}")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setDoubleButton("取消", "切换", object : CommonDialog.DoubleClickListener {
                        override fun onRightClick(isChecked: Boolean) {
                            // Resets the previously selected pen's row before disconnecting, so it
                            // stops showing as connected while the new connection starts.
                            penList.forEachIndexed { index, penInfo ->
                                if (currentSelectPen?.mac == penInfo.mac) {
                                    penInfo.connectStatus = 0
                                    penInfo.battery = -1
                                    penInfo.remain_space = -1
                                    notifyAdapter(index)
                                }
                            }
                            shareViewModel.disconnectPen()
                            toConnectPen(newPenInfo.mac)
                        }

                        override fun onLeftClick(isChecked: Boolean) {}
                    })
                    .createTwoButtonDialog()
                    .show()
            }
        } else {
            this.activity?.let {
                CommonDialog.Builder(it)
                    .setTitle("确定要断开智能笔吗")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setDoubleButton("取消", "断开连接", object : CommonDialog.DoubleClickListener {
                        override fun onRightClick(isChecked: Boolean) {
                            // Disconnects through both view models.
                            shareViewModel.disconnectPen()
                            mViewModel?.toDisconnectPen()
                        }

                        override fun onLeftClick(isChecked: Boolean) {}
                    })
                    .createTwoButtonDialog()
                    .show()
            }
        }
    }

    /**
     * A null MAC is ignored and no connection is attempted.
     */
    private fun toConnectPen(mac: String?) {
        mac?.let {
            mViewModel?.toConnectPen(shareViewModel, it, false, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the forever observer so the shared LiveData no longer holds this fragment, then
        // stops the scan.
        observeForever?.let { shareViewModel.penInfoLiveData.removeObserver(it) }
        PenScanHelper.stopScan()
        // Saves the list only when a scan started here and did not fall back to cached results.
        if (scanStartTime > 0L) {
            PenScanHelper.saveScanResult(scanStartTime, penList)
        }
    }
}
