/*
 * Shows the user's export records as a pull-to-refresh list, one page of pageIndex and pageSize
 * per query. Each response replaces the whole list. Rows whose file is not generated yet schedule
 * another query after a delay. Tapping a row's open-file view opens a PDF already cached under one
 * directory. Otherwise the file is downloaded to a second directory, copied into the cached one,
 * and the downloaded copy is deleted before the PDF is opened. The observers in createObserver
 * drive both the list and the download flow.
 */
package cn.com.dratavo.b_module_wrongquestion.ui

import android.os.Bundle
import android.util.Log

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.dratavo.a_common.app.config.FilePathUtils
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.data.model.bean.ExportWrongNoteListData
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_wrongquestion.R
import cn.com.dratavo.b_module_wrongquestion.adapter.WrongListExpordRecordAdapter
import cn.com.dratavo.b_module_wrongquestion.viewmodel.VmExportRecord

import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.kingja.loadsir.callback.SuccessCallback

import java.io.File

import kotlinx.android.synthetic.main.fragment_export_record.*

import me.hgj.jetpackmvvm.ext.download.DownloadResultState
import me.hgj.jetpackmvvm.network.NetworkUtil

/**
 * @dec 错题导出-导出记录
 */
class WrongExportRecordActivity : BaseActivity<VmExportRecord>(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * Built over dataList itself, so clearing and refilling dataList followed by
     * notifyDataSetChanged updates the rows.
     */
    var mAdapter: WrongListExpordRecordAdapter? = null

    var dataList = ArrayList<ExportWrongNoteListData>()

    var pageIndex = 1
    var pageSize = 20
    /**
     * A single instance, so removeCallbacks can cancel the re-query already waiting before a new
     * one is posted.
     */
    private val reQuery = Runnable { getData() }

    override fun layoutId() = R.layout.fragment_export_record

    /**
     * 查询导出记录
     */
    private fun getData(){
        // The result arrives through the exportRecordListData observer, not as a return value.
        mViewModel.exportRecord(pageIndex, pageSize)
    }

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar(getString(R.string.exportRecord_title))
        // Makes loadservice, which the list observer uses to switch between content and the empty
        // page.
        initLoadSir(rv_record)

        //设置刷新
        swipeRefresh.setOnRefreshListener(this)

        mAdapter = WrongListExpordRecordAdapter(dataList)
        rv_record.apply {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        }

        //打开文件
        mAdapter?.addChildClickViewIds(R.id.tv_openFile)
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_openFile -> {
                    // The position indexes dataList, the same list the adapter shows.
                    handlerClickFile(dataList.get(position))
                }
            }
        }
        //请求数据
        onRefresh()
    }

    private fun handlerClickFile(item: ExportWrongNoteListData){
        // The cached file name is the record name plus ".pdf", looked up in the getWrongPath(true)
        // directory.
        val fileName = "${item.name}.pdf"
        val filePath = File(FilePathUtils.getWrongPath(mActivity, true),fileName)
        // Files of 10 bytes or less are treated as absent and downloaded again.
        if (filePath.exists() && filePath.length() > 10){
            //已经存在打开PDF
            openPDF(filePath.absolutePath)

        }else{
            //不存在下载PDF
            mViewModel.download(item.id,item.fileUrl,FilePathUtils.getWrongPath(mActivity, false),fileName)
        }
    }

    /**
     * Moves the download into the cached directory under the same file name. If the copy fails or
     * throws, the downloaded path is opened instead.
     */
    private fun handlerDownloadSuccess(filePath: String){
        try {
            val downFilePath = File(filePath)
            val copyFile = File(FilePathUtils.getWrongPath(mActivity, true),FileUtils.getFileName(downFilePath))
            if (FileUtils.copy(downFilePath,copyFile)){
                //拷贝成功，删除之前下载的
                FileUtils.delete(downFilePath)
                openPDF(copyFile.absolutePath)

            }else{
                openPDF(filePath)
            }
        }catch (e:Exception){
            openPDF(filePath)
        }
    }

    private fun openPDF(filePath: String){
        //打开PDF
        mViewModel.openFile(mActivity,filePath)
    }

    /**
     * 加载更多时禁用下拉刷新
     */
    override fun onLoadMore() {
        // Does nothing during a refresh; otherwise pull-to-refresh is disabled until the next list
        // result enables it again.
        if (swipeRefresh.isRefreshing) return
        swipeRefresh.isEnabled = false
    }

    /**
     * 刷新
     */
    override fun onRefresh() {
        // 刷新需要判断网络
        if (!NetworkUtil.isNetworkAvailable(mActivity)) {
            ToastUtil.showShort(getString(R.string.network_error))
            swipeRefresh.isRefreshing = false
            return
        }
        swipeRefresh.isRefreshing = true
        getData()
    }

    /**
     * 创建 liveData 观察者
     */
    override fun createObserver() {
        //下载结果状态
        mViewModel.downloadLiveData.observe(mActivity, Observer { resultState ->
            when (resultState) {
                is DownloadResultState.Pending -> {
                    // Pending and Progress are only logged; the user sees toasts only for success,
                    // pause and error.
                    Log.d("downloadWrongNoteFile","下载中...")
                }

                is DownloadResultState.Progress -> {
                    val progress = resultState.progress
                    Log.d("downloadWrongNoteFile","下载中 ${progress}%")
                }

                is DownloadResultState.Success -> {
                    ToastUtil.showShort("下载成功")
                    //处理文件
                    handlerDownloadSuccess(resultState.filePath)
                }

                is DownloadResultState.Pause -> {
                    ToastUtil.showShort("下载暂停")
                }

                is DownloadResultState.Error -> {
                    ToastUtil.showShort("下载失败:${resultState.errorMsg}")
                }
            }
        })

        //导出结果
        mViewModel.exportRecordListData.observe(mActivity, Observer {
            // Any list result ends the refresh spinner and allows pulling again.
            swipeRefresh.isRefreshing = false
            swipeRefresh.isEnabled = true
            // Cleared before refilling, so the list always mirrors the latest response. A
            // recordCount of 0 shows the empty page.
            dataList.clear()
            if (it.recordCount > 0) {
                loadservice.showCallback(SuccessCallback::class.java)
                //刷出所有列表
                for (i in 0 until it.data.size) {
                    val student = it.data[i]
                    // Only exportStatus, fileUrl, id and name are copied into each row.
                    dataList.add(ExportWrongNoteListData(student.exportStatus,student.fileUrl,student.id,student.name))
                    // An exportStatus of 0 means the file is not generated yet, so the query runs
                    // again after 3 s; one re-query is pending at a time, however many rows wait.
                    if (student.exportStatus == 0){
                        //没有生成，刷新
                        rv_record.removeCallbacks(reQuery)
                        rv_record.postDelayed(reQuery, 3000)
                    }
                }
                // One full redraw after all rows are added.
                mAdapter?.notifyDataSetChanged()
            } else {
                loadservice.showCallback(EmptyCallback::class.java)
            }
        })
    }
}
