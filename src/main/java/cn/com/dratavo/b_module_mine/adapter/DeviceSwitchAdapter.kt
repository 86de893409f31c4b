/*
 * Binds each BluetoothDeviceWrapper to an item_bluetooth_pen_switch row, coloring its mac and
 * showing the check icon by isChecked; checked rows take their text from getSpannableString.
 */
package cn.com.dratavo.b_module_mine.adapter

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan

import cn.com.dratavo.a_common.data.model.bean.BluetoothDeviceWrapper
import cn.com.dratavo.b_module_mine.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DeviceSwitchAdapter(data: MutableList<BluetoothDeviceWrapper>?) :
    BaseQuickAdapter<BluetoothDeviceWrapper, BaseViewHolder>(
        R.layout.item_bluetooth_pen_switch,
        data
    ) {

    override fun convert(holder: BaseViewHolder, item: BluetoothDeviceWrapper) {

        // Checked rows get the accent color and a spanned copy of the mac, while unchecked rows
        // show item.mac as is.
        if (item.isChecked) {
            holder.setTextColorRes(R.id.tv_pen_mac, R.color.color_51caa9)
            holder.setText(R.id.tv_pen_mac, getSpannableString(item.mac))

        } else {
            holder.setTextColorRes(R.id.tv_pen_mac, R.color.color_333)
            holder.setText(R.id.tv_pen_mac, item.mac)
        }

        holder.setVisible(R.id.img_checked, item.isChecked)
    }

    private fun getSpannableString(str: String?): SpannableString {
        // A null or empty mac yields the fixed placeholder text rather than a span over zero
        // characters.
        if (str.isNullOrEmpty()) {
            return SpannableString("未知mac地址")
        }

        val spannableString = SpannableString(str)
        val styleSpan = StyleSpan(Typeface.NORMAL)
        spannableString.setSpan(styleSpan, 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)


        return spannableString
    }
}
