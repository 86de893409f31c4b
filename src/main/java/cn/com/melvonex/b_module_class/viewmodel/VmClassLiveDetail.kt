/*
 * Runs a live-class screen: a repeating timer posts the elapsed class minutes, resume and pause
 * report entry and exit over the socket and save watch durations to the server, and a fixed option
 * list configures the stream player. Page details are cached in a per-user, per-course-record file
 * of JSON records joined by a separator. reqSuccessPageList must load that file into pageList
 * before savePageDetailAndReturnIndex or reqPageDetail can find cached pages. Page details go out
 * as a LiveBus event, not through LiveData.
 */
package cn.com.melvonex.b_module_class.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.application.BaseApplication
import cn.com.dratavo.a_common.app.config.FilePathUtils
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.FileOperationUtils
import cn.com.dratavo.a_common.app.util.GsonUtils
import cn.com.dratavo.a_common.data.model.bean.ClassRecordBean
import cn.com.dratavo.a_common.data.model.bean.PageDetailInfo
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import cn.com.dratavo.a_common.socket.SocketHelper
import com.shuyu.gsyvideoplayer.model.VideoOptionModel
import java.io.File
import java.util.Timer
import kotlin.concurrent.timer
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.ext.util.toStringNotNull

class VmClassLiveDetail : BaseViewModel() {
    
    /**
     * Epoch milliseconds parsed from the start time; it stays 0 when parsing fails, and then no
     * timer starts.
     */
    private var classStartTime: Long = 0L
    /**
     * Set on each resume; while it is 0, onPauseAction reports nothing.
     */
    private var lastResumeTime: Long = 0L
    /**
     * Kept so stopTimingTask and onCleared can cancel it.
     */
    private var timer: Timer? = null
    var classTimeLiveData = MutableLiveData<String>()

    fun startTimingTask(time: String) {
        try {
            classStartTime = time.toLongOrNull() ?: 0
            if (classStartTime > 0) {
                // The first tick is immediate and later ticks come every 20 seconds on a
                // background thread, which is why postValue is used.
                timer = timer("", false, initialDelay = 0L, period = 20 * 1000L) {
                    // The count rounds up to the current minute: 90 s after the start gives
                    // 90/60+1 = 2, and 10 s gives 1.
                    val classDuration = (System.currentTimeMillis() - classStartTime) / 1000 / 60 + 1
                    classTimeLiveData.postValue("已上课${classDuration}分钟")
                }
            }
        } catch (e: Exception) {

        }
    }

    fun stopTimingTask() {
        timer?.cancel()
    }

    fun onResumeAction(classRecord: ClassRecordBean) {
        SocketHelper.INSTANCE.sendEnterLiveCmd(classRecord.socketGroupId, true)
        lastResumeTime = System.currentTimeMillis()
        // Status "1" with a zero duration records entry; the result and errors are ignored.
        request({ HttpRequestManger.apiService.saveStudentLiveRecord(classRecord.courseRecordId, "1", 0L) }, { }, { })
    }

    fun onPauseAction(classRecord: ClassRecordBean) {
        SocketHelper.INSTANCE.sendEnterLiveCmd(classRecord.socketGroupId, false)
        val currentTimeMillis = System.currentTimeMillis()
        // Whole seconds since the last resume: 2500 ms gives 2.
        val duration = (currentTimeMillis - lastResumeTime) / 1000
        // Nothing is reported if there was no resume yet or if less than one second passed.
        if (lastResumeTime > 0 && duration > 0) {
            request({ HttpRequestManger.apiService.saveStudentLiveRecord(classRecord.courseRecordId, "2", duration) }, { }, { })
        }
    }

    override fun onCleared() {
        super.onCleared()
        timer?.cancel()
    }

    /**
     * Builds a new list on every call. The options favour low latency: no input buffering, a small
     * probe size and frame dropping.
     */
    fun getVideoOptionList(): List<VideoOptionModel> {
        val list: MutableList<VideoOptionModel> = ArrayList()
        list.add(VideoOptionModel(1, "fflags", "nobuffer"))
        list.add(VideoOptionModel(1, "analyzemaxduration", 100))
        list.add(VideoOptionModel(1, "flush_packets", 1))
        list.add(VideoOptionModel(1, "probesize", 1024))
        list.add(VideoOptionModel(2, "skip_loop_filter", 48))
        list.add(VideoOptionModel(2, "skip_frame", 0))
        //最大帧率
        list.add(VideoOptionModel(4, "max-fps", 30))
        //缓冲大小
        list.add(VideoOptionModel(4, "max-buffer-size", 0))
        //丢帧
        list.add(VideoOptionModel(4, "framedrop", 5))
        //最大缓冲时长
        list.add(VideoOptionModel(4, "max_cached_duration", 3000))
        //无限buffer
        list.add(VideoOptionModel(4, "infbuf", 1))
        //是否开启缓存
        list.add(VideoOptionModel(4, "packet-buffering", 0))
        list.add(VideoOptionModel(4, "soundtouch", 1))
        return list
    }

    /**
     * Keying the directory on both the user id and the course record id keeps different users'
     * caches apart.
     */
    fun getClassRecordFile(courseRecordId: String) = File(FilePathUtils.getLiveTrajectoryPath(BaseApplication.app), "Live_${CacheUtil.getUser()?.userId.toStringNotNull()}_${courseRecordId}")

    val pageList = ArrayList<PageDetailInfo>()
    var pageListLiveData = MutableLiveData<ArrayList<PageDetailInfo>>()

    /**
     * Rebuilds pageList from the cache file. Blank or unparsable records are skipped, and the list
     * is posted even when it is empty.
     */
    fun reqSuccessPageList(courseRecordId: String) {
        pageList.clear()
        val cacheDir = getClassRecordFile(courseRecordId)
        val pageCacheDir = File(cacheDir, "page_detail_list.txt")
        if (pageCacheDir.exists()) {
            val pageDetailList = FileOperationUtils.readFile(pageCacheDir.absolutePath)
            if (!TextUtils.isEmpty(pageDetailList)) {
                pageDetailList?.split("_AppLocalInfo_")?.let { pageDetailArray ->
                    pageDetailArray.forEach {
                        try {
                            if (it.isNotEmpty()) {
                                GsonUtils.jsonToBean(it, PageDetailInfo::class.java)?.let { successPage ->
                                    pageList.add(successPage)
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        } else {
            // Creates the directory so that later saves of page details have somewhere to write.
            cacheDir.mkdirs()
        }
        pageListLiveData.postValue(pageList)
    }

    /**
     * Returns -1 when the page is new, in which case it is appended and saved. Otherwise it
     * returns the existing index and writes nothing, so a resourcePage is stored only once.
     */
    fun savePageDetailAndReturnIndex(courseRecordId: String, pageDetailInfo: PageDetailInfo): Int {
        val successPageIndex = indexOfSuccessPageList(pageDetailInfo.resourcePage)
        if (successPageIndex == -1) {
            pageList.add(pageDetailInfo)
            val cacheDir = getClassRecordFile(courseRecordId)
            val pageCacheDir = File(cacheDir, "page_detail_list.txt")
            FileOperationUtils.savePageDetailInfo(pageCacheDir, pageDetailInfo)
        }
        return successPageIndex
    }

    private fun indexOfSuccessPageList(resourcePage: String): Int = pageList.indexOfFirst { it.resourcePage == resourcePage }

    fun reqPageDetail(resourcePage: String) {
        //匹配本地是否保存
        val successPage = indexOfSuccessPageList(resourcePage)
        // For a cached page the request still runs, but the cached copy is posted on both success
        // and failure, so the server's reply is discarded.
        if (successPage != -1) {
            request({ HttpRequestManger.apiService.selectBackgroundByPage(resourcePage) },
                {
                    postPageDetail(pageList[successPage])
                },
                {
                    postPageDetail(pageList[successPage])
                })
        } else {
            // Uncached pages post the fetched detail, or null on failure, so listeners must handle
            // null.
            request({ HttpRequestManger.apiService.selectBackgroundByPage(resourcePage) },
                {
                    postPageDetail(it)
                }, {
                    postPageDetail(null)
                })
        }
    }

    private fun postPageDetail(pageDetailInfo: PageDetailInfo?) {
        LiveBus.get().postEvent("class_live_page_detail", pageDetailInfo)
    }

}
