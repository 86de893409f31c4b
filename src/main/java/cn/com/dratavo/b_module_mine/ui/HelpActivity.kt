/*
 * Shows a list of help documents and opens each one as a web page. initView wires the feedback
 * button, attaches HelpAdapter to helpList and requests the list. The helpListData observer copies
 * a non-empty result into helpList and refreshes the adapter. A tapped row opens WebViewActivity
 * titled with docName, at the H5 address built from docUrl.
 */
package cn.com.dratavo.b_module_mine.ui

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import cn.com.dratavo.a_common.app.config.WebViewConfig
import cn.com.dratavo.a_common.app.ext.showEmpty
import cn.com.dratavo.a_common.app.widget.text.DrawableCenterTextView
import cn.com.dratavo.a_common.data.model.bean.HelpInfo
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.a_common.ui.base.WebViewActivity
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.viewmodel.VMHelp
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

//帮助界面
class HelpActivity : BaseActivity<VMHelp>(){
    private val helpList: ArrayList<HelpInfo> = arrayListOf()
    private lateinit var adapter: HelpAdapter
    override fun layoutId(): Int = R.layout.fragment_help

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar("帮助与反馈", false)

        findViewById<DrawableCenterTextView>(R.id.tv_check).setOnClickListener {
            navActivity(HelpCheckActivity::class.java)
        }
        adapter = HelpAdapter(helpList)
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = helpList[position]
            // helpList is the adapter's own data list, so position indexes the same item shown in
            // the tapped row.
            WebViewActivity.launch(mActivity, item.docName, WebViewConfig.getH5Url(item.docUrl))
        }
        findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter

        initLoadSir(findViewById(R.id.recyclerview))
        mViewModel.reqHelpList()
    }

    override fun createObserver() {
        super.createObserver()
        registerCloseObserver("mine_close_help")
        mViewModel.helpListData.observe(this) {
            // A failed request is shown the same way as an empty result: the empty page, with no
            // error message.
            if (it.isSuccess && !it.result.isNullOrEmpty()) {
                loadservice.showSuccess()
                helpList.clear()
                // The non-empty check in the condition above is what makes this !! assertion hold.
                helpList.addAll(it.result!!)
                adapter.notifyDataSetChanged()
            } else {
                loadservice.showEmpty()
            }
        }

    }

    /**
     * Binds only docName into each row of fragment_help_item; row clicks are handled by the
     * listener set in initView.
     */
    class HelpAdapter(data: MutableList<HelpInfo>) :
        BaseQuickAdapter<HelpInfo, BaseViewHolder>(R.layout.fragment_help_item, data), LoadMoreModule {

        override fun convert(holder: BaseViewHolder, item: HelpInfo) {
            holder.setText(R.id.tv_name, item.docName)
        }
    }


}
