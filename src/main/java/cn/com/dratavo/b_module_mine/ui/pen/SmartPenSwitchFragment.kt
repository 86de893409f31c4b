/*
 * Lists the cached pens and routes the user on from them. The adapter starts empty and initData
 * fills it from CacheUtil. Tapping the first row returns to the previous screen, and tapping any
 * other row opens SmartPenDetailFragment with the "switch" source and that pen's wrapper. The add
 * button opens the connect screen with FROMSWITCH set.
 */
package cn.com.dratavo.b_module_mine.ui.pen

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.ext.navUp
import cn.com.dratavo.a_common.app.ext.setNbOnItemClickListener
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.data.model.bean.BluetoothDeviceWrapper
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.adapter.DeviceSwitchAdapter
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

class SmartPenSwitchFragment : BaseFragment<BaseViewModel>() {

    /**
     * Created lazily with an empty list, so initView can attach it before loadCache fills it.
     */
    private val mDeviceAdapter by lazy { DeviceSwitchAdapter(arrayListOf()) }

    override fun layoutId() = R.layout.fragment_smart_pen_switch

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_title).text=getString(R.string.pen_switch)
        requireView().findViewById<RecyclerView>(R.id.recy_pen_switch).adapter = mDeviceAdapter
        requireView().findViewById<RecyclerView>(R.id.recy_pen_switch).layoutManager =
            LinearLayoutManager(mActivity)
        onClick()
    }

    override fun initData() {
        loadCache()
    }

    private fun loadCache() {
        val list = CacheUtil.getPenList()
        Log.e("smartPen",list.toString())
        // A missing cache leaves the list empty.
        if (null != list) {
            mDeviceAdapter.setList(list)
        }
    }

    private fun onClick() {
        setOnclickNoRepeat(
            requireView().findViewById<FrameLayout>(R.id.app_common_back),
            requireView().findViewById<View>(R.id.tv_add_bg)
        ) {
            when (it) {
                requireView().findViewById<FrameLayout>(R.id.app_common_back) -> {
                    navUp()
                }
                requireView().findViewById<View>(R.id.tv_add_bg) -> {
                    nav(R.id.action_smartPenSwitchFragment_to_smartPenConnectFragment, bundleOf(FROMSWITCH to true))
                }

            }
        }
        //列表的点击事件
        mDeviceAdapter?.setNbOnItemClickListener { adapter, _, position ->
            val item =  adapter.getItem(position) as BluetoothDeviceWrapper
            // Row 0 only returns to the previous screen rather than reopening the detail.
            if (position == 0) {
                navUp()
            } else {
                // FROM and BLUETOOTH_DEVICE_WRAPPER match the strings
                // SmartPenDetailFragment.initView reads in its "switch" branch.
                nav(R.id.action_smartPenSwitchFragment_to_smartPenDetailFragment,
                    bundleOf(FROM to SWITCH).apply {
                        putParcelable(BLUETOOTH_DEVICE_WRAPPER,item)
                    })
            }
        }
    }

}
