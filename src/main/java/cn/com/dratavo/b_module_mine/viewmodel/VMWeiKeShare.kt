/*
 * Backs a screen that lists micro-lecture shares, marks them as read and downloads files. List and
 * read calls go through the request helper, and the list result or a null on failure is posted to
 * weiKeListLiveData. Download results reach downloadLiveData through downLoadExt. The same tag
 * string links a started download to its cancel and pause calls.
 */
package cn.com.dratavo.b_module_mine.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.com.dratavo.a_common.app.network.stateCallback.PageListData
import cn.com.dratavo.a_common.data.model.bean.WeiKeInfo
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import kotlinx.coroutines.launch
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.ext.download.DownLoadManager
import me.hgj.jetpackmvvm.ext.download.DownloadResultState
import me.hgj.jetpackmvvm.ext.download.downLoadExt

/**
 *<pre>
 * @describe: 微课学习详情
 *</pre>
 */
class VMWeiKeShare : BaseViewModel() {
    //微课分享列表
    var weiKeListLiveData = MutableLiveData<PageListData<WeiKeInfo>>()

    //文件下载
    var downloadLiveData = MutableLiveData<DownloadResultState>()

    //获取微课分享列表
    fun reqWeiKeList(searchKey: String, pageIndex: Int) {
        request({
            // The page size is fixed at 20, and pageIndex is passed through unchanged.
            HttpRequestManger.apiService.getWeiKeList(searchKey, pageIndex, 20)
        }, {
            weiKeListLiveData.postValue(it)
        }, {
            // Observers must treat null as a failed load, not as an empty page.
            weiKeListLiveData.postValue(null)
        })
    }

    //已读微课学习
    fun readWeiKe(microLectureShareId: String) {
        request({
            // Both callbacks are empty, so the outcome of this call is never reported.
            HttpRequestManger.apiService.readWeiKe(microLectureShareId)
        }, {
        }, {
        })
    }


    //文件下载
    fun downloadApk(tag: String, url: String, path: String, name: String) {
        viewModelScope.launch {
            // Runs in viewModelScope, so the coroutine is tied to this ViewModel's lifetime.
            DownLoadManager.downLoad(
                tag,
                url,
                path,
                name,
                false,
                downLoadExt(downloadLiveData)
            )
        }
    }

    //取消文件下载
    fun downloadCancel(tag: String) {
        // The tag must match the one given to downloadApk.
        DownLoadManager.cancel(tag)
    }


    //暂停下载
    fun downloadPause(tag: String) {
        DownLoadManager.pause(tag)
    }
}
