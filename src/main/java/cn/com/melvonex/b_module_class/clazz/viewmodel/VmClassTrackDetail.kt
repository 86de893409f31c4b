/*
 * Loads class-record track details (question-bank or survey data) into LiveData, and downloads
 * handwriting trajectories as text, turning them into scaled points. downloadTrajectory4ClazzBank
 * chooses the URLs, and loadDotMatrix4NoStandard fetches them one after another. Each successful
 * response goes through parseTrajectory, which appends to the shared pointList. When the whole
 * chain completes, that list is posted to pointListLiveData. Each new download first cancels the
 * previous chain and clears the list, and onCleared cancels any chain still running.
 */
package cn.com.melvonex.b_module_class.clazz.viewmodel

import androidx.lifecycle.MutableLiveData

import cn.com.melvonex.dmpenserversdk.info.PointInfo
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.data.clazz.BankQuestionListBean
import cn.com.dratavo.a_common.data.clazz.DotMatrixPlayerItemBean
import cn.com.dratavo.a_common.data.clazz.VoteResultBean
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import cn.com.dratavo.a_common.ui.file.VMFileReader

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.hgj.jetpackmvvm.ext.request

class VmClassTrackDetail : VMFileReader() {
    /**
     * Subscription of the current download chain, kept so a new download or onCleared can cancel
     * it.
     */
    private var disposable: Disposable? = null

    private var item: PointInfo? = null
    private var params: List<String>? = null

    var trackDetailLiveData = MutableLiveData<UpdateUiState<BankQuestionListBean>>()
    var trackDetailVoteLiveData = MutableLiveData<UpdateUiState<VoteResultBean>>()

    var pointListLiveData = MutableLiveData<ArrayList<PointInfo>>()
    /**
     * Collects points from every URL of the current download in URL order. The same mutable
     * instance is posted, so observers receive this list, not a copy.
     */
    private val pointList = ArrayList<PointInfo>()

    /**
     * 获取班级记录-轨迹详情  题库数据
     */
    fun getClassRecordTrackDetail(testId: String) {
        // Success posts the bean with isSuccess = true; failure posts only the error message with
        // isSuccess = false.
        request(
            { HttpRequestManger.apiService.getClassRecordTrackDetail(testId) },
            {
                trackDetailLiveData.postValue(UpdateUiState(isSuccess = true, data = it))
            }, {
                trackDetailLiveData.postValue(UpdateUiState(isSuccess = false, msg = it.errorMsg))
            }
        )
    }

    /**
     * 获取班级记录-轨迹详情 调查问卷数据
     */
    fun getClassRecordTrackDetail4Vote(testId: String) {
        request(
            { HttpRequestManger.apiService.getClassRecordTrackDetail4Vote(testId) },
            {
                trackDetailVoteLiveData.postValue(UpdateUiState(isSuccess = true, data = it))
            }, {
                trackDetailVoteLiveData.postValue(UpdateUiState(isSuccess = false, msg = it.errorMsg))
            }
        )
    }

    /**
     * 下载轨迹数据：有多个轨迹地址时全部下载，否则只下载单个轨迹地址
     */
    fun downloadTrajectory4ClazzBank(matrixPlayerItemBean: DotMatrixPlayerItemBean) {
        val urlList = arrayListOf<String>()
        // The multi-URL list takes priority; only when it is empty is the single trajectoryUrl
        // used, so urlList always has at least one entry.
        if (matrixPlayerItemBean.getTrajectoryUrls().size > 0) {
            urlList.addAll(matrixPlayerItemBean.getTrajectoryUrls())
        } else {
            urlList.add(matrixPlayerItemBean.trajectoryUrl)
        }

        loadDotMatrix4NoStandard(urlList, matrixPlayerItemBean)
    }

    private fun loadDotMatrix4NoStandard(
        urls: ArrayList<String>,
        matrixPlayerItemBean: DotMatrixPlayerItemBean
    ) {
        // Disposing the old chain makes its late responses fail the isDisposed check below, so
        // they cannot add points to the freshly cleared list.
        disposable?.apply {
            dispose()
            disposable = null
        }
        pointList.clear()

        // 按顺序逐个下载并解析，失败的地址跳过
        val list = Array(urls.size) { index ->
            Observable.create<Any> { emitter ->
                request({ HttpRequestManger.apiService.getDotMatrixString(urls[index]) }, {
                    if (!emitter.isDisposed) {
                        parseTrajectory(it, matrixPlayerItemBean)
                        emitter.onNext("index=$index")
                        emitter.onComplete()
                    }
                }, {
                    // A failed URL still emits and completes rather than erroring, so concatArray
                    // moves on to the next URL and the completion callback still fires.
                    emitter.onNext("index=$index")
                    emitter.onComplete()
                })
            }
        }

        // concatArray subscribes to each source only after the previous one completes, so the
        // requests run one at a time and in order.
        Observable.concatArray(*list)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {},
                {},
                {
                    pointListLiveData.postValue(pointList)
                },
                {
                    disposable = it
                }
            )

    }

    /**
     * 解析轨迹字符串，点以 "_" 分隔，每个点形如 {x,y,?,cmd}
     */
    fun parseTrajectory(
        res: String,
        matrixPlayerItemBean: DotMatrixPlayerItemBean
    ): ArrayList<PointInfo> {
        val pointList = ArrayList<PointInfo>()
        // Empty segments such as a trailing "_" are skipped, and the third field is ignored.
        // Example: "{120,80,0,1}" with xOffset 20 and xMultiple 2 gives x = (120 - 20) / 2 = 50
        // and cmd = 1.
        res.split("_").forEach { str ->
            if (str.isNotEmpty()) {
                val str2 = str.replace("{", "").replace("}", "")
                params = str2.split(",")
                item = PointInfo().let {
                    it.x = ((params!![0].toInt() - matrixPlayerItemBean.getxOffset()) / matrixPlayerItemBean.getxMultiple()).toInt()
                    it.y = ((params!![1].toInt() - matrixPlayerItemBean.getyOffset()) / matrixPlayerItemBean.getyMultiple()).toInt()
                    it.cmd = params!![3].toInt()
                    it
                }
                // Each point goes both into the shared download list and into the returned
                // per-string list.
                this@VmClassTrackDetail.pointList.add(item!!)
                pointList.add(item!!)
            }
        }
        return pointList
    }

    /**
     * Cancels any download still running when the ViewModel is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        disposable?.apply {
            dispose()
            disposable = null
        }
    }
}
