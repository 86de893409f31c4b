/*
 * Lists Bluetooth devices by MAC address under a header view that is inflated and added once when
 * the adapter is created.
 */
package cn.com.dratavo.b_module_mine.adapter

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.LayoutInflater
import cn.com.dratavo.b_module_mine.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DeviceAdapter(context: Context, data: MutableList<BluetoothDevice>) :
    BaseQuickAdapter<BluetoothDevice, BaseViewHolder>(R.layout.item_bluetooth_pen, data) {

    init {
        //获取item的header布局
        val headView =
            LayoutInflater.from(context).inflate(R.layout.item_bluetooth_pen_header, null, false)
        addHeaderView(headView)
    }

    override fun convert(holder: BaseViewHolder, item: BluetoothDevice) {
        // address is the device's hardware address string, shown unchanged.
        holder.setText(R.id.tv_pen_mac,item.address)
    }
}
