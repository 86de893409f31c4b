package cn.com.dratavo.b_module_mine.ui.message

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.ErrorCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.LoadingCallback
import cn.com.dratavo.a_common.app.widget.recyclerview.CustomLoadMoreViewSmall
import cn.com.dratavo.a_common.app.widget.recyclerview.RecycleViewItemVisibleHelper
import cn.com.dratavo.a_common.data.model.bean.MessageInfo
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.viewmodel.VMMessage
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kingja.loadsir.callback.SuccessCallback
import me.hgj.jetpackmvvm.network.NetworkUtil

@SuppressLint("NotifyDataSetChanged")
class MessageListActivity : BaseActivity<VMMessage>() {

    // 列表
    private val messageList =
        ArrayList<MessageInfo>()
    private lateinit var messageAdapter: MessageAdapter

    // 总页数
    var pageCount = 0

    // 页码
    var pageIndex = 1

    override fun layoutId(): Int {
        return R.layout.fragment_message
    }

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar(getString(R.string.mine_message))
        initAdapter()
        initLoadSir(findViewById<RecyclerView>(R.id.rv_student))
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).apply {
            setOnRefreshListener {
                onRefresh()
            }
        }
        messageAdapter.loadMoreModule.setOnLoadMoreListener {
            onLoadMore()
        }
        messageAdapter.loadMoreModule.loadMoreView = CustomLoadMoreViewSmall()
        // 显示加载中页面
        if (NetworkUtil.isNetworkAvailable(mActivity)) {
            loadservice.showCallback(LoadingCallback::class.java)
        }
        onRefresh()
    }

    private fun initAdapter() {
        messageAdapter =
            MessageAdapter(messageList)
        findViewById<RecyclerView>(R.id.rv_student).apply {
            adapter = messageAdapter
            layoutManager = LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )
            addItemDecoration(
                DividerItemDecoration(
                    context,
                    RecyclerView.VERTICAL
                )
            )
        }
        messageAdapter.notifyDataSetChanged()
        val recycleViewItemVisibleHelper = RecycleViewItemVisibleHelper()
        recycleViewItemVisibleHelper.setOnScrollStatusListener(
            findViewById(R.id.rv_student),
            object : RecycleViewItemVisibleHelper.OnScrollStatusListener {
                // 滑入可见区域的未读消息标记为已读
                override fun onSelectEnterPosition(vararg postions: Int) {
                    val list = ArrayList<String>()
                    for (i in postions) {
                        try {
                            if (i <= messageList.size - 1 && messageList[i].status == 0) {
                                messageList[i].status = 1
                                list.add(messageList[i].homeworkMessageUserId)
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                    if (list.isNotEmpty()) {
                        mViewModel.readMessage(list)
                    }
                }

                override fun onSelectExitPosition(vararg postions: Int) {
                }
            })
    }

    private fun onRefresh() {
        // 判断是否有网络，没有网络则提示并停止刷新
        if (!NetworkUtil.isNetworkAvailable(mActivity)) {
            ToastUtil.showShort(getString(R.string.network_error))
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            return
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = false
        pageIndex = 1
        mViewModel.reqMessageList(pageIndex)
    }

    private fun onLoadMore() {
        if (findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing) {
            return
        }
        if (pageCount == pageIndex) {
            messageAdapter.loadMoreModule.loadMoreEnd()
            return
        }
        pageIndex += 1
        mViewModel.reqMessageList(pageIndex)
    }

    override fun createObserver() {
        mViewModel.messageListLiveData.observe(mActivity) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = true
            if (it == null) {
                if (pageIndex > 1) {
                    pageIndex--
                    messageAdapter.loadMoreModule.loadMoreFail()
                } else {
                    loadservice.showCallback(ErrorCallback::class.java)
                }
                return@observe
            }
            if (it.recordCount == 0) {
                loadservice.showCallback(EmptyCallback::class.java)
                return@observe
            }
            loadservice.showCallback(SuccessCallback::class.java)
            pageIndex = it.pageIndex
            pageCount = it.pageCount
            if (pageIndex == 1) {
                messageList.clear()
            }
            messageList.addAll(it.data)
            messageAdapter.notifyDataSetChanged()
            if (pageIndex == it.pageCount) {
                messageAdapter.loadMoreModule.loadMoreEnd()
            } else {
                messageAdapter.loadMoreModule.isEnableLoadMore = true
                messageAdapter.loadMoreModule.loadMoreComplete()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    class MessageAdapter(data: MutableList<MessageInfo>) :
        BaseQuickAdapter<MessageInfo, BaseViewHolder>(
            R.layout.fragment_message_item,
            data
        ), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: MessageInfo) {
            holder.setText(R.id.tv_title, item.teacherName)
            holder.setText(
                R.id.tv_time,
                TimeUtils.getFriendlyTimeSpanByNow(
                    item.createTime
                )
            )
            holder.setText(R.id.tv_message, item.message)
            holder.setVisible(R.id.iv_unread, item.status == 0)
        }
    }
}
