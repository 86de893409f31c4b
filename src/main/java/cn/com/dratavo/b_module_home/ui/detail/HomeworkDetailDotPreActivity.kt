/*
 * Shows one homework page together with the strokes from a dot-matrix pen, and moves on to further
 * pages that arrive as page identifiers on the LiveBus. A page request passes through reqHomework,
 * the view model and updateContent, then a trajectory download, and finally startDraw4PollDot.
 * That loop keeps pulling points from DotRepository into the page views. When the loop finds no
 * new points, it takes the next page from the toReqPageList queue. The isReq flag, the two page
 * lists and drawJob are shared by the observers and the loop, and they decide when the next
 * request may start.
 */
package cn.com.dratavo.b_module_home.ui.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager

import androidx.lifecycle.Observer

import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.config.SettingConfig
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.showEmpty
import cn.com.dratavo.a_common.app.ext.showError
import cn.com.dratavo.a_common.app.ext.showLoading
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.TitleBar
import cn.com.dratavo.a_common.app.widget.dialog.CommonDialog
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.HomeworkDetailBean
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.HomeworkDetailWrapperBean
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.PreOrNextHomework
import cn.com.dratavo.a_common.dmpen.constant.DotMatrixPenConstant
import cn.com.dratavo.a_common.dmpen.utils.DotRepository
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_home.R
import cn.com.dratavo.b_module_home.viewmodel.VmHomeworkDetail

import com.alibaba.android.arouter.launcher.ARouter
import com.dratavo.socketmodule.pack.BaseReceivePack

import kotlinx.android.synthetic.main.fragment_homework_detail.*

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

/**
 * MainScope makes launch run on the main dispatcher, so the polling loop switches to IO itself and
 * comes back to Main whenever it touches views or page lists.
 */
class HomeworkDetailDotPreActivity : BaseActivity<VmHomeworkDetail>(), CoroutineScope by MainScope() {

    /**
     * Stays null until the first successful response, and is replaced on each later one. The
     * title, the answer check and the navigation after a successful check all read it.
     */
    private var homeworkDetailBean: HomeworkDetailBean? = null
    private lateinit var titleBar: TitleBar
    /**
     * The page of the latest request. The failure path uses it to clear that page's data in
     * DotRepository.
     */
    private lateinit var currentPage: String
    /**
     * The resource pages of the loaded homework. A bus event for one of these pages only switches
     * currentPage and does not start a request.
     */
    internal val currentPageList = mutableListOf<String>()
    /**
     * A queue of pages still to load, handled first in, first out. reqHomework reads the head but
     * does not remove it. The head goes away on failure or when the idle loop finds it in
     * currentPageList.
     */
    internal val toReqPageList = mutableListOf<String>()
    /**
     * True from reqHomework until the request fails or the polling loop goes idle. While it is
     * true, requestNextPage does nothing.
     */
    internal var isReq = false
    override fun layoutId() = R.layout.fragment_homework_detail

    /**
     * False after a failed response, so the next request keeps the empty view in place instead of
     * switching to the loading view.
     */
    private var needload = true

    override fun initView(savedInstanceState: Bundle?) {
        // 设置屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        titleBar = initTitleBar("作业详情")
        ll_tab.visibility = View.GONE
        foot_view.visibility = View.GONE

        // The title bar back button and the hardware back key both reach showTips10SDialog(false),
        // which ends in finish().
        titleBar.ivReturn.setOnClickListenerNoRepeat {
            showTips10SDialog(false)
        }

        tv_check.setOnClickListenerNoRepeat {
            if (ENV.FLOAT_UPLOADING) {
                ToastUtil.showShort("笔迹数据正在上传中，请稍后操作")
                return@setOnClickListenerNoRepeat
            }
            showTips10SDialog(true)
        }

        initLoadSir(dotScrollView)
        // The first page comes from the "page" extra that the companion launch sets.
        currentPage=intent.getStringExtra("page").toString()
        reqHomework(currentPage)
        LiveBus.get().postEvent("homework_close_detail", true)
    }

    private lateinit var observeForever: Observer<String>
    override fun createObserver() {
        super.createObserver()
        // Navigates only while shareViewModel.videoPlayUrl is empty, so repeated events do not
        // open the player again while a URL is set.
        registerObserveForever("video_play_url", Observer<String> {
            if (!it.isNullOrEmpty() && TextUtils.isEmpty(shareViewModel.videoPlayUrl.value)) {
                shareViewModel.videoPlayUrl.value = it
                ARouter.getInstance().build("/mine/WeiPlayActivity")
                    .withString("url", it)
                    .navigation()
            }
        })
        // Kept in a field because observeForever is not tied to the lifecycle, and onDestroy must
        // remove this same instance.
        observeForever = Observer {
            if (!it.isNullOrEmpty()) {
                if (currentPageList.contains(it)) {
                    currentPage = it
                } else {
                    // Skips only a repeat of the last entry. For events A, A, B the queue becomes
                    // [A, B], but A, B, A gives [A, B, A].
                    if (toReqPageList.isEmpty() || toReqPageList[toReqPageList.size - 1] != it) {
                        toReqPageList.add(it)
                    }
                    requestNextPage()
                }
            }
        }
        LiveBus.get().subscribe("homework_dot_resource_page", String::class.java)
            .observeForever(
                observeForever
            )
        // A success hands the bean to updateContent. A failure shows an empty view and passes
        // false to afterDoneCurrentDetailApi, so the queue moves on.
        mViewModel.homeworkDetailLiveData.observe(this, Observer { resultState ->
            when (resultState.isSuccess && resultState.data != null) {
                true -> {
                    needload = true
                    updateContent((resultState.data as HomeworkDetailWrapperBean).getHomeworkDetailBean())
                }
                else -> {
                    needload = false
                    if (resultState.errorMsg.isNotEmpty()) {
                        // This one error message gets its own upload placeholder. Every other
                        // message is shown as it is.
                        if (resultState.errorMsg == "该作业本没有绑定用户信息") {
                            loadservice.showEmpty("正在上传笔迹", R.mipmap.loading_empty_upload)
                        } else {
                            loadservice.showEmpty(resultState.errorMsg)
                        }
                    } else {
                        loadservice.showEmpty(getString(R.string.tip_request_homework_fail))
                    }
                    afterDoneCurrentDetailApi(false, "作业接口--请求失败")
                }
            }
        })
        // 点阵笔轨迹文件
        mViewModel.checkBeforeLiveData.observe(this, Observer { state ->
            when (state.isSuccess) {
                // The trajectory download started in updateUI reports here, and only its success
                // starts drawing.
                true -> {
                    dotScrollView.startDrawSomething()
                }
                else -> {
                    loadservice.showError(getString(R.string.tip_dot_download_trajectory_fail))
                }
            }
        })

        LiveBus.get().subscribe("homework_detail_loading_page_item", Int::class.java)
            .observe(this) {
                // The !! throws if the bus delivers a null index.
                dotScrollView.updateDrawSomething(it!!)
            }
        // 加载成功，开始轮询绘制点阵数据
        LiveBus.get().subscribe("homework_detail_loading_success", Boolean::class.java)
            .observe(this) {
                // The bus signals that the page has loaded, and drawing of the stored points
                // begins.
                loadservice.showSuccess()
                afterDoneCurrentDetailApi(true)
            }
        LiveBus.get().subscribe("notify_check_answer_after", Boolean::class.java)
            .observe(this) { if (it) showLoading(getString(R.string.dot_check_answering)) }
        // 批改的返回
        LiveBus.get().subscribe("notify_check_answer_after_result", BaseReceivePack::class.java)
            .observe(this) {
                dismissLoading()
                // On success, opens the result screen with the current homework's ids, using empty
                // strings when the bean is null, and closes this screen.
                if (it.isSuccess) {
                    HomeworkDetailActivity.launch(
                        mActivity,
                        PreOrNextHomework(
                            homeworkDetailBean?.homeworkName ?: "",
                            homeworkDetailBean?.classId ?: "",
                            homeworkDetailBean?.testId ?: "",
                            homeworkDetailBean?.courseId ?: "",
                            null,
                            "", false
                        )
                    )
                    finish()
                } else showToast(getString(R.string.dot_check_answer_fail))
            }

    }

    /**
     * Rebuilds currentPageList from each item's resource page. An empty item list is treated like
     * a failed request.
     */
    private fun updateContent(homeworkDetail: HomeworkDetailBean?) {
        homeworkDetailBean = homeworkDetail
        homeworkDetail?.let {
            it.list.apply {
                currentPageList.clear()
                forEach { item ->
                    currentPageList.add(item.getResourcePageOrPage())
                }
                if (isEmpty()) {
                    loadservice.showEmpty()
                    afterDoneCurrentDetailApi(false, "作业接口--页面list为空")
                } else {
                    dotScrollView.visibility = View.VISIBLE
                    // The check button shows only when settings do not hide it and the homework is
                    // not isAfter. The tips text shows only for isAfter.
                    tv_check.visibility =
                        if (!SettingConfig.hideCheckAnswer() && !it.isAfter) View.VISIBLE else View.GONE
                    tv_tips.visibility = if (!it.isAfter) View.GONE else View.VISIBLE
                    updateUI(it)
                }
            }
        }
    }

    private fun updateUI(homeworkDetail: HomeworkDetailBean) {
        titleBar.setTitle(homeworkDetail.homeworkName)
        // updateUI is reached only from updateContent with a non-empty list, so index 0 exists.
        val mPageSizeBean = homeworkDetail.list[0] // 以第一页设置页面尺寸
        DotMatrixPenConstant.setPageSize(mPageSizeBean)
        dotScrollView.clearAllViews()
        dotScrollView.resetCheckBefore(homeworkDetail, true)
        // The result arrives through checkBeforeLiveData, which then starts drawing.
        mViewModel.downLoadTrajectory(homeworkDetail)
    }

    /**
     * The polling loop checks this for null on every pass, so stopDraw ends the loop both by
     * cancelling it and by clearing the field.
     */
    internal var drawJob: Job? = null
    /**
     * Success starts polling. Failure clears the current page's points, releases isReq, drops the
     * queue head and tries the next page.
     */
    private fun afterDoneCurrentDetailApi(status: Boolean, errorMsg: String = "") {
        if (status)
            startDraw4PollDot()
        else {
            // 这里是请求失败，清空对应页面数据
            DotRepository.INSTANCE.clear(currentPage)
            isReq = false
            if (toReqPageList.isNotEmpty()) toReqPageList.removeAt(0)
            requestNextPage()
        }
    }

    private fun startDraw4PollDot() {
        DotRepository.INSTANCE.printMapSize()
        drawJob = launch {
            try {
                withContext(Dispatchers.IO) {
                    if (drawJob == null || !isActive) return@withContext

                    do {
                        var currentPage4Draw = 0;
                        // Copies the page-view map on Main, so the IO loop walks a snapshot
                        // instead of the live view map.
                        val collect = withContext(Dispatchers.Main) { dotScrollView.dotPageViewHashMap.toMap() }
                        collect.forEach { entry ->
                            val pointList = DotRepository.INSTANCE.getPointList(entry.key)
                            if (pointList.size > 0) {
                                // Adds up the points found in this pass. A total of zero means the
                                // loop is idle.
                                currentPage4Draw += pointList.size
                                withContext(Dispatchers.Main) {
                                    if (drawJob == null || !isActive) return@withContext
                                    // 更新每一页
                                    entry.value.setPointList4DotPreModel(pointList)
                                    // Scrolls to the page of the first point in the batch.
                                    dotScrollView?.tryScrollPage(pointList[0].resourcePage)
                                }
                            }
                        }

                        // With no new points, the loop sleeps 50 ms before it runs again. Passes
                        // that find points start the next pass at once.
                        if (currentPage4Draw == 0) {
                            // 没有新的点阵数据，继续请求排队中的下一页
                            withContext(Dispatchers.Main) {
                                isReq = false
                                if (toReqPageList.isNotEmpty()) {
                                    // Removes pages that are already loaded from the queue. For
                                    // example, currentPageList [P1, P2] and queue [P2, P5] leave
                                    // [P5], so P5 is requested next.
                                    currentPageList.forEach {
                                        toReqPageList.remove(it)
                                    }
                                }
                                // If this starts a request, reqHomework calls stopDraw and cancels
                                // this same loop. A new loop starts only after the next
                                // loading-success event.
                                requestNextPage()
                            }
                            delay(50)
                        }

                    } while (drawJob != null && isActive)
                }
            } catch (e: Throwable) {
                // Any throwable, cancellation included, ends here and clears drawJob.
                stopDraw()
            }
        }
    }

    private fun stopDraw() {
        drawJob?.cancel()
        drawJob = null
    }

    private fun reqHomework(reqPage: String) {
        // Drawing stops and the loaded page list is cleared before isReq is set. The new request
        // then starts with no pages and no running loop.
        currentPage = reqPage
        shareViewModel.pagePlayUrl.value = reqPage
        resetUI()
        stopDraw()
        currentPageList.clear()
        isReq = true
        if (needload)
            loadservice.showLoading()
        mViewModel.getHomeworkDetail(reqPage)
    }

    /**
     * Requests the queue head only when no request is pending. The head stays queued until it is
     * removed on failure or pruned by the loop.
     */
    internal fun requestNextPage() {
        if (!isReq) {
            if (toReqPageList.isNotEmpty())
                reqHomework(toReqPageList[0])
        }
    }

    /**
     * Removes the forever observer, clears the shared page URL, stops polling and empties every
     * page in DotRepository.
     */
    override fun onDestroy() {
        super.onDestroy()
        LiveBus.get().subscribe("homework_dot_resource_page", String::class.java)
            .removeObserver(
                observeForever
            )
        LiveBus.get().postEvent("homework_list_refresh", true)
        shareViewModel.pagePlayUrl.value = null
        stopDraw()
        DotRepository.INSTANCE.clear()
    }

    override fun finish() {
        super.finish()
        // finish sets the shared page URL to an empty string, and onDestroy later sets it to null.
        shareViewModel.pagePlayUrl.value = ""
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Consumes both the down and the up events of the back key, but shows the dialog only on
        // the up event, so one press opens one dialog.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) showTips10SDialog(false)
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun resetUI() {
        titleBar.setTitle("作业详情")
        tv_tips.visibility = View.GONE
        tv_check.visibility = View.INVISIBLE
        dotScrollView.clearAllViews()
    }

    private fun showTips10SDialog(isCheckAnswer: Boolean) {
        // When the tip is turned off, the action runs at once. Otherwise it runs from either
        // dialog button, and the left button also turns the tip off for later.
        if (!CacheUtil.isNeedTip10S()) {
            originalFun(isCheckAnswer)
            return
        }
        val builder = CommonDialog.Builder(mActivity)
        builder.setTitle("笔迹上传中···")
        builder.setContent("上传大约耗时10秒，上传完成前，你无法查看刚刚书写的笔迹，请稍等后再查看")
        builder.setCancelable(false)
        builder.setCanceledOnTouchOutside(false)
        builder.setDoubleButton("不再提示", "我知道了", object : CommonDialog.DoubleClickListener {
            override fun onLeftClick(selected: Boolean) {
                CacheUtil.setNeedTip10S(false)
                originalFun(isCheckAnswer)
            }

            override fun onRightClick(selected: Boolean) {
                originalFun(isCheckAnswer)
            }
        })
        builder.createTwoButtonDialog().show()
    }

    private fun originalFun(isCheckAnswer: Boolean) {
        // The answer check needs a loaded bean, and nothing happens while it is null. Any other
        // path closes the screen.
        if (isCheckAnswer) {
            homeworkDetailBean?.let {
                mViewModel.checkAnswer(
                    mActivity,
                    it.getPrintId(),
                    it.courseId
                )
            }
        } else finish()
    }

    companion object {
        /**
         * Passes the page through the "page" extra that initView reads.
         */
        fun launch(context: Context, page: String) {
            context.startActivity(
                Intent(
                    context,
                    HomeworkDetailDotPreActivity::class.java
                ).apply {
                    putExtra("page", page)
                })
        }
    }
}
