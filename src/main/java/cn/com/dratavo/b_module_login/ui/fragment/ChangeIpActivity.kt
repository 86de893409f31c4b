/*
 * Lets the user pick or type a server base address while debug IP switching is in use. The field
 * starts with the current debug value, or the cloud address if none is set, shown without its
 * trailing slash. The list shows cached history first, then three built-in addresses. Confirming
 * the typed text or tapping a row both go through save, which updates the cached history, stores
 * the address with a trailing slash in ENV, and leaves the screen.
 */
package cn.com.dratavo.b_module_login.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.network.ApiService
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_login.R
import cn.com.dratavo.b_module_login.viewmodel.VMLoginSearchSchool

import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

class ChangeIpActivity : BaseActivity<VMLoginSearchSchool>() {


    /**
     * Cached history entries come first, followed by the built-in addresses. save checks this list
     * to decide whether a value is new.
     */
    private val defaultList=ArrayList<String>()
    /**
     * The history, newest first. initView replaces it with the cached list, and every save writes
     * it back.
     */
    private var ipArrayList=ArrayList<String>()

    override fun layoutId(): Int {
        return R.layout.fragment_change_ip
    }

    override fun initView(savedInstanceState: Bundle?) {
        KeyboardUtils.showSoftInput(findViewById<EditText>(R.id.et_search))
        var url= if(!TextUtils.isEmpty(ENV.DEBUG_CHANGE_IP_VALUE)){
            ENV.DEBUG_CHANGE_IP_VALUE
        }else{
            ApiService.SERVER_URL_CLOUD
        }
        if(url.endsWith("/")){
            url=url.substring(0,url.length-1)
        }
        findViewById<EditText>(R.id.et_search).setText(url)

        setOnclickNoRepeat(findViewById<TextView>(R.id.tv_confirm)) {
            val value=findViewById<EditText>(R.id.et_search).text.toString()
            save(value.trim())
        }

        defaultList.add("http://250.edu-cloud.example:64999/cloud")
        defaultList.add("http://251.edu-cloud.example:60999/cloud")
        defaultList.add("https://edu-cloud.example/cloud")
        ipArrayList=CacheUtil.getDebugChangeIpList() as ArrayList<String>
        // Inserting at index 0 puts remembered addresses above the built-in ones.
        defaultList.addAll(0,ipArrayList)

        ipAdapter = IpAdapter(R.layout.layout_search_school_item)
        ipAdapter.apply {
            setList(defaultList)
            // 绑定item点击事件
            setOnItemClickListener { adapter, _, position ->
                save(adapter.data[position] as String)
            }
        }

        findViewById<RecyclerView>(R.id.rv_homework).run {
            adapter = ipAdapter
        }
    }

    private lateinit var ipAdapter: IpAdapter

    private fun save(value:String){
        // Anything already listed, whether from history or built-in, is not added again, so
        // picking a row never duplicates history. The list is still saved when nothing changed.
        if(!defaultList.contains(value)){
            ipArrayList.add(0,value)
        }
        CacheUtil.saveDebugChangeIpList(ipArrayList)
        ENV.DEBUG_CHANGE_IP_VALUE= if(!value.endsWith("/")){
            "$value/"
        }else{
            value
        }
        ToastUtil.showShort("修改成功："+ENV.DEBUG_CHANGE_IP_VALUE)
        navUp()
    }

    class IpAdapter(layoutResId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

        override fun convert(holder: BaseViewHolder, ip: String) {
            holder.setText(R.id.tv_school_name,ip)
        }
    }

}
