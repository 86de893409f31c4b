// Stand-in for JetpackMvvm's downLoadExt (me.hgj.jetpackmvvm): a download listener that posts DownloadResultState to a LiveData.
package me.hgj.jetpackmvvm.ext.download

import androidx.lifecycle.MutableLiveData

fun downLoadExt(downloadLiveData: MutableLiveData<DownloadResultState>): OnDownLoadListener =
    object : OnDownLoadListener {
        override fun onDownLoadPrepare(key: String) {
            downloadLiveData.postValue(DownloadResultState.onPending())
        }

        override fun onDownLoadError(key: String, throwable: Throwable) {
            downloadLiveData.postValue(DownloadResultState.onError(throwable.message ?: "下载错误"))
        }

        override fun onDownLoadSuccess(key: String, path: String, size: Long) {
            downloadLiveData.postValue(DownloadResultState.onSuccess(path, size))
        }

        override fun onDownLoadPause(key: String) {
            downloadLiveData.postValue(DownloadResultState.onPause())
        }

        override fun onUpdate(key: String, progress: Int, read: Long, count: Long, done: Boolean) {
            downloadLiveData.postValue(DownloadResultState.onProgress(read, count, progress))
        }
    }
