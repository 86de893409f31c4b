/*
 * Shows a homework's pages as dot-pen drawing boards, draws their stored pen trajectories, streams
 * live pen points onto them during class, and switches to a web answer view once answers have been
 * checked. Requests go out through VMDotPreview, and the results come back through the LiveData
 * observers registered in createObserver. Those observers build either the boards (checkBefore) or
 * the web view (checkAfter). In class mode, incoming resource pages are queued in resourcePageList
 * and loaded one at a time. isRequestingNet blocks new loads until doneCurrent or addWebView
 * clears it and drops the queue head, and a MainScope coroutine polls DotRepository for each
 * board's points until stopDraw is called.
 */
package cn.com.dratavo.b_module_home.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import cn.com.melvonex.dotmatrixpensdk.constant.DotMatrixPenConstant
import cn.com.melvonex.dotmatrixpensdk.info.PointInfo
import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.ext.showToast
import cn.com.dratavo.a_common.app.ext.navUp
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.widget.dialog.CommonDialog
import cn.com.dratavo.a_common.app.widget.pagestate.StateLayout
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.HomeworkDetailBean
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.HomeworkDetailPreAndNext
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.PreOrNextHomework
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.Seq
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.SingleQuestionRecognitionBean
import cn.com.dratavo.a_common.data.model.bean.socket.BaseSocketServerBean
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_home.R
import cn.com.dratavo.b_module_home.data.NotifyCheckAnswerBean
import cn.com.dratavo.b_module_home.data.RecognitionDotBean
import cn.com.dratavo.b_module_home.ui.widget.CheckAnswerWebview
import cn.com.dratavo.b_module_home.ui.widget.DotDrawingBoardContainerView
import cn.com.dratavo.b_module_home.ui.widget.DotDrawingBoardScrollView
import cn.com.dratavo.b_module_home.ui.widget.DotPreviewFooter
import cn.com.dratavo.b_module_home.viewmodel.VMDotPreview
import cn.com.dratavo.dotmatrix_use.engine.handle.DotRepository
import cn.com.dratavo.permission_proxy_lib.callback.IPermissionCallBack
import cn.com.dratavo.permission_proxy_lib.proxy.PermissionProxyIml
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

/**
 * Argument keys for this screen. initBundle reads the same literal strings rather than these
 * constants, so changing a value here also means changing it there.
 */
const val CURRENT_COURSE_ID = "current_courseId"

const val CURRENT_CLASS_ID = "current_classId"

const val CURRENT_LESSON_ID = "current_lessonId"

const val CURRENT_HOMEWORK_NAME = "current_homework_name"

const val CURRENT_TEST_ID = "current_testId"

const val CURRENT_NOTE_ID = "current_noteId"

const val RESOURCE_PAGE = "resource_page"

const val FROM = "FROM"

const val MAIN = "MAIN"

/**
 * Fragment that also acts as its own coroutine scope through MainScope, so every launch runs on
 * the main thread unless it switches dispatcher. Trajectory drawing and live point polling both
 * run in this scope.
 */
class DotPreViewFragment : BaseFragment<VMDotPreview>(), CoroutineScope by MainScope() {
    /**
     * These ids start out as the navigation arguments. They are then replaced by updateVar after
     * each load, so they always describe the homework last requested or shown.
     */
    private var currentLessonId: String? = null
    private var currentTestId: String? = null
    private var currentCourseId: String? = null
    private var currentClassId: String? = null
    private var currentHomeworkName: String? = null
    private var currentNoteId: String? = null

    private var currentResourcePage: String? = null

    /**
     * Records which neighbour was requested last, so that updateVar(false) knows whether to copy
     * ids from preHomework or nextHomework.
     */
    private var isClickPre = false//是否点击pre

    /**
     * Holds the raw FROM argument. The value "MAIN" starts the screen in class mode with the
     * footer hidden.
     */
    private var from : String? =null

    //是否正在请求接口
    private var isRequestingNet = false

    //一个资源页请求全部结束(轨迹请求以及识别的结束)
    private var isFinishOne = false
    /**
     * Kept non-null while the no-submit dialog is on screen, so that repeated calls do not stack a
     * second dialog.
     */
    private var noSubmitDialog : CommonDialog? = null


    var dividerHeight = 0
    private var homeDetailBean: HomeworkDetailBean? = null
    private var preAndNextBean: HomeworkDetailPreAndNext? = null
    /**
     * True while live class data drives the screen. It decides between resource-page and id-based
     * loading, hides the footer, and allows point polling.
     */
    private var isClassing = false //default is false

    /**
     * Written on the main thread and read by the polling loop on an IO thread, so it is volatile
     * to make the stop visible across threads.
     */
    @Volatile
    private var drawFlag = true

    private var drawJob: Job? = null

    /**
     * Maps each resource page to its drawing board. Trajectory points, live points and recognised
     * answers are routed through these keys, and clearView empties the map together with the
     * views.
     */
    private var dotViewMap: HashMap<String, DotDrawingBoardContainerView> = HashMap()
    /**
     * FIFO queue of resource pages waiting to load in class mode. Index 0 is the page being
     * loaded, and it is removed once that load finishes.
     */
    private var resourcePageList: MutableList<String> = mutableListOf()

    override fun layoutId(): Int {
        return R.layout.fragment_dotpreview
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Converts the dimension resource to whole pixels, so any fractional part is dropped.
        dividerHeight = resources.getDimension(R.dimen.dp_10).toInt()
        initBundle()
        onClick()
    }


    private fun initBundle() {
        arguments?.apply {
            currentResourcePage = getString("resource_page")
            from  = getString("FROM")
            // A launch from "MAIN" means live class mode. The previous/next footer does not apply
            // there, so it is hidden.
            if(from== "MAIN"){
                isClassing= true
                requireView().findViewById<DotPreviewFooter>(R.id.foot_view).visibility = View.GONE
            }
            currentLessonId = getString("current_lessonId")
            currentTestId = getString("current_testId")
            currentCourseId = getString("current_courseId")
            currentClassId = getString("current_classId")
            currentNoteId = getString("current_noteId")
            currentHomeworkName = getString("current_homework_name")
            // The title is set only when a homework name was passed. Otherwise the layout's
            // default text stays.
            currentHomeworkName?.let { requireView().findViewById<TextView>(R.id.tv_title).text = it }

        }
    }

    /**
     * System back takes the same path as the on-screen back button, so both clear the jump-to-dot
     * flag.
     */
    override fun setOnPressedCallback() {
            goHomeworkList()
    }

    private fun onClick() {
        setOnclickNoRepeat(
            requireView().findViewById<FrameLayout>(R.id.app_common_back),
            requireView().findViewById<TextView>(R.id.tv_right)
        ) {
            // Both views share one debounced listener, which tells them apart by comparing the
            // clicked view with fresh lookups.
            when (it) {
                requireView().findViewById<FrameLayout>(R.id.app_common_back) -> goHomeworkList()
                requireView().findViewById<TextView>(R.id.tv_right) -> showCheckAnswerDialog()
            }
        }

        requireView().findViewById<DotPreviewFooter>(R.id.foot_view).apply {
            setOnclickNoRepeat(preTv, nextTv) {
                // Switching while a request is in flight would overlap two detail loads, so the
                // click is refused with a toast.
                if(isRequestingNet){
                    showToast(R.string.tip_dot_download_trajectory_or_request_net)
                }else{
                    // Picking a neighbour manually leaves class mode, so the neighbour is loaded
                    // by ids and gets its own footer state.
                    isClassing = false
                    when (it) {
                        preTv -> switchStudent(true)
                        nextTv -> switchStudent(false)
                    }
                }
            }
        }
    }


    /**
     * 显示检查答案前弹窗
     */
    private fun showCheckAnswerDialog() {
        // The tip dialog appears only while the cached flag asks for it. Otherwise the check
        // starts at once.
        if (CacheUtil.isNeedTipCheckAnswer()) {
            mActivity?.apply {
                val dialog = CommonDialog.Builder(this).run {
                    setTipsStr(getString(R.string.tip_dot_check_answer_msg_dialog))
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                    setTitle(getString(R.string.tip_dot_check_answer_title))
                    setDoubleButton(getString(R.string.cancel), getString(R.string.see_see), object : CommonDialog.DoubleClickListener {
                        override fun onLeftClick(isSelected: Boolean) {
                        }

                        override fun onRightClick(isSelected: Boolean) {
                            // Stores the inverse of the dialog checkbox. If the box is ticked, the
                            // flag becomes false and later checks skip this dialog.
                            CacheUtil.setNeedTipCheckAnswer(!isSelected)
                            checkAnswer()
                        }

                    }).createTwoButtonDialog()

                }
                dialog?.show()
            }
        } else {
            checkAnswer()
        }
    }

    private fun showNoSubmitDialog() {

        mActivity?.apply {
            // Returning here keeps at most one no-submit dialog alive. The field is cleared only
            // when its confirm button is pressed.
            if(noSubmitDialog!=null){
                return
            }
            val dialog = CommonDialog.Builder(this).run {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setTitle(getString(R.string.tip_dot_check_answer_after_msg))
                setSingleButton(getString(R.string.confirm),
                    object : CommonDialog.SingleClickListener {
                        override fun onClick(isSelector: Boolean) {
                            noSubmitDialog  = null
                        }

                    }).createSingleButtonDialog()
            }
            // The field is set only when the builder actually produced a dialog, so a null result
            // does not block later dialogs.
            if(dialog != null){
                noSubmitDialog = dialog
                dialog?.show()
            }
        }
    }

    private fun checkAnswer() {
        // The progress view stays until the "notify_check_answer_after" socket event arrives and
        // observerSocket replaces it. If there is no homework or no cached user, nothing is sent
        // and the progress view remains.
        requireView().findViewById<StateLayout>(R.id.statelayout_dot).showProgressView(getString(R.string.dot_check_answering))
        homeDetailBean?.apply {
            CacheUtil.getUser()?.apply {
                var notifyCheckAnswerBean =  NotifyCheckAnswerBean(
                    userId,
                    printId = getPrintId(),
                    submitCourseId = courseId
                )
                // Sends the serialised NotifyCheckAnswerBean with its default eventType. The
                // outcome arrives asynchronously through the socket event rather than as a return
                // value.
                mViewModel.checkAnswer(GsonUtils.toJson(notifyCheckAnswerBean))
            }
        }
    }


    /**
     * Loads the previous or next homework using the neighbour's own lesson, test, class and course
     * ids. The response goes through observerNetData like any other detail load.
     */
    private fun switchStudent(isPre: Boolean) {
        preAndNextBean?.apply {
            if (isPre) {
                if (preHomework.isEmpty()) {
                    showToast(R.string.tip_dot_pre_over)
                } else {
                    var bean = preHomework
                    bean?.apply {
                        isClickPre =true
                        // The flag is set here directly rather than through requestData, so the
                        // busy check in requestData is bypassed for neighbour switches.
                        isRequestingNet = true
                        mViewModel.getHomeworkDetail2(lessonId, testId, classId, courseId)
                    }
                }
            } else {
                if (nextHomework.isEmpty()) {
                    showToast(R.string.tip_dot_next_over)
                } else {
                    var bean = nextHomework
                    bean?.apply {
                        isClickPre =false
                        isRequestingNet = true
                        mViewModel.getHomeworkDetail2(lessonId, testId, classId, courseId)
                    }
                }
            }
        }
    }

    private fun updateSwitchbtnStatus(
        preAndNext: HomeworkDetailPreAndNext?,
        tv_pre: TextView,
        tv_next: TextView
    ) {
        preAndNext?.apply {
            upateStatus(tv_pre, preAndNext.preHomework)
            upateStatus(tv_next, preAndNext.nextHomework)
        }
    }

    /**
     * An empty neighbour is shown in a fixed faded colour. A real one gets the selector so that it
     * reacts to presses.
     */
    private fun upateStatus(textView: TextView, data: PreOrNextHomework) {
        if (data.isEmpty()) {
            textView.setTextColor(ContextCompat.getColor(mActivity, R.color.color_38C3A1_50))
        } else {
            textView.setTextColor(
                ContextCompat.getColorStateList(
                    mActivity,
                    R.color.selector_color_38c3a1
                )
            )
        }
    }

    /**
     * Clears the boards before requesting again, so a reload never mixes views from two resource
     * pages.
     */
    private fun reset() {
        clearView()
        requestData()
    }

    private fun clearView() {
        //每次切换布局都移除一次view
        val list = dotViewMap
        if (list != null) {
            requireView().findViewById<DotDrawingBoardScrollView>(R.id.scroll_view_container)
                .deleteAllViews()
            list.clear()
        }
    }

    /**
     * Clearing the jump flag before navigating up undoes the flag that initData set on entry.
     */
    private fun goHomeworkList() {
        CacheUtil.setJumpToDot(false)
        navUp()
    }

    override fun initData() {
        CacheUtil.setJumpToDot(true)
        requestData()
    }

    /**
     * Entry point for a detail load. In class mode it loads by resource page, and otherwise by the
     * stored ids. If there is no cached user, it sends the user to the launcher.
     */
    private fun requestData() {
        //第一个资源页面在请求接口当前是请求接口状态
        if (isRequestingNet) {
            isFinishOne = false
            return
        }
        isRequestingNet = true
        CacheUtil.getUser()?.apply {
            if (isClassing) {
                currentResourcePage?.apply {
                    mViewModel.getHomeworkDetail(this)
                } ?: kotlin.run {
                    showToast(R.string.tip_dot_no_resourcepage)
                    isRequestingNet = false
                    requireView().findViewById<StateLayout>(R.id.statelayout_dot).showEmptyView()
                }
            } else {
                getHomeworkDetaiByUserId()
            }

        } ?: kotlin.run {
            showToast(R.string.tip_login_not)
            nav(mActivity, "/app/LauncherActivity")
        }
    }

    private fun getHomeworkDetaiByUserId() {
        mViewModel.getHomeworkDetail2(
            currentLessonId,
            currentTestId,
            currentClassId,
            currentCourseId
        )
    }

    /**
     * Observers are registered once per view. Every result from the view model reaches the screen
     * only through these.
     */
    override fun createObserver() {
        //加载框状态观察
        observerLoading()
        //作业详情网络数据请求返回
        observerNetData()
        //轨迹请求返回
        observerTrajectory()
        //观察切换资源页面
        observerResourcePage()
        //观察检查答案后的socket消息
        observerSocket()
        //观察单题识别返回
        observerSingleQuestionRecognition()
        //获取是否有上一次，下一次
        observerPreAndNextStatus()
    }

    private fun observerPreAndNextStatus() {
        mViewModel.getPreAndNextStatus.observe(viewLifecycleOwner, Observer {
            // Failures are ignored, so the footer keeps its last state and preAndNextBean keeps
            // its old neighbours.
            if (it.isSuccess) {
                preAndNextBean = it.data
                requireView().findViewById<DotPreviewFooter>(R.id.foot_view)?.apply {
                    it.data?.apply {
                        updateSwitchbtnStatus(this, preTv, nextTv)
                    }
                }
            }
        })
    }


    /**
     * Registered with observeForever, so it is not tied to the view lifecycle and has to be
     * removed in onDestroy. It writes the recognised answer into every board item whose Seq has
     * the same questionId.
     */
    var obvserver: Observer<UpdateUiState<SingleQuestionRecognitionBean>> = object : Observer<UpdateUiState<SingleQuestionRecognitionBean>> {
            override fun onChanged(it: UpdateUiState<SingleQuestionRecognitionBean>) {
                Log.e("HttpLog","单题识别返回--"+it?.data?.applyAnswer)
                it?.apply {
                    if (it.isSuccess){
                        dotViewMap.forEach {
                            it.value.itemList?.forEach { item ->
                                item.data?.let { seq ->
                                    if (seq.questionId == this.data?.questionId) {
                                        item.setAnswer(seq.typeId, this.data?.applyAnswer)
                                    }
                                }
                            }
                        }
                    }else{
                        Log.e("HttpLog","识别出错--msg-----"+it?.data?.applyAnswer)
                        LogUtils.file(TAG,"识别出错--msg---$errorMsg")
                    }
                }
            }
        }

    private fun observerSingleQuestionRecognition() {
        mViewModel.singleQuestionRecognitionLiveData.observeForever(obvserver)
    }

    private fun observerSocket() {
        LiveEventBus.get("notify_check_answer_after", BaseSocketServerBean::class.java).observe(viewLifecycleOwner, Observer {
            Log.e(TAG,"收到消息--"+it)
            mViewModel.cancelCountDown()
            if (it.isSucccess()) {
                showToast(R.string.dot_check_answer_succ)
                checkAfter()
            } else {
                showToast(R.string.dot_check_answer_fail)
                requireView().findViewById<StateLayout>(R.id.statelayout_dot).showContentView()
            }
        })
    }

    private val TAG = "DotPreViewFragment"
    private fun observerResourcePage() {

            eventViewModel.resourcePage.observe(viewLifecycleOwner, Observer {
                //上课时当前已有该资源页数据，只更新当前资源页
                if(isClassing && dotViewMap.keys.contains(it)){
                    if(dotViewMap.keys.contains(it)){
                        currentResourcePage = it
                    }
                    return@Observer
                }
                //标志切换到课上模式
                mViewModel.resetRecognition()

                isClassing = true
                requireView().findViewById<DotPreviewFooter>(R.id.foot_view).visibility = View.GONE
                //新的任务
                if(resourcePageList.size>0){
                    // Only a repeat of the last queued page is skipped. For example, [A] followed
                    // by A stays [A], [A] followed by B becomes [A, B], and [A, B] followed by A
                    // becomes [A, B, A].
                    if ( resourcePageList[resourcePageList.size-1] != it){
                        resourcePageList.add(it)
                    }
                }else{
                    resourcePageList.add(it)
                }
                // A load already in flight will reach this page through doneCurrent, so only an
                // idle screen starts one here.
                if (!isRequestingNet) {
                    requestNext()
                }
            })
    }


    /**
     * 请求下一个
     */
    private fun requestNext() {
        // The head of the queue becomes the current page. It stays in the list until its load
        // completes.
        currentResourcePage = resourcePageList[0]
        request()
    }


    /**
     * Live polling is stopped before the boards are removed, so the poll loop does not draw into
     * views that are being cleared.
     */
    private fun request() {
        //暂停绘制
        stopDraw()
        reset()
    }

    private fun observerLoading() {
        // Every loading signal from the view model is shown as the homework-loading progress view,
        // whatever its value.
        mViewModel.loadingChange.showDialog.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<StateLayout>(R.id.statelayout_dot).showProgressView(getString(R.string.tip_dot_loading_homework))
        })
    }

    private fun observerTrajectory() {
        mViewModel.trajectoryListLiveData.observe(viewLifecycleOwner, Observer {
            if (it.isSuccess) {
                requireView().findViewById<StateLayout>(R.id.statelayout_dot).showProgressView(getString(R.string.tip_dot_draw_trajectory_ing))
                Log.e(TAG, it.data.toString())
                // The outer key is a resource page, and each inner list holds points for that
                // page. Each point is tagged with its page and drawn on that page's board, with
                // the third argument true only for inner key 0. Pages that have no board are
                // skipped.
                it.data?.forEach { (k, v) ->
                    v?.forEach { (k1, v1) ->
                        v1?.forEach {
                            dotViewMap.get(k)?.apply {
                                it.resourcePage = k
                                setPoint(false, it, k1 == 0,true)
                            }
                        }
                    }
                }
            } else {
                showToast(R.string.tip_dot_download_trajectory_fail)
            }
            // This runs after success and failure alike, so the screen always leaves the progress
            // state and the queue moves on through doneCurrent.
            requireView().findViewById<StateLayout>(R.id.statelayout_dot).showContentView()
            //轨迹绘制完成--开始绘制点
            startPollDot()
            doneCurrent()
        })
    }

    private fun observerNetData() {
        mViewModel.homeworkDetailLiveData.observe(viewLifecycleOwner, Observer {
            if (it.isSuccess) {
                homeDetailBean = it.data
                it.data?.apply {
                    // Only the first page's sizes are used, and they are written into the SDK's
                    // global page constants. All four must be non-empty before any of them is
                    // converted to a float.
                    if (list != null && list.isNotEmpty()) {
                        var firstPage = list[0]
                        //更新pdf的高
                        if (!firstPage.pdfHeight.isNullOrEmpty() && !firstPage.pdfWidth.isNullOrEmpty() &&
                            !firstPage.printHeight.isNullOrEmpty() && !firstPage.printWidth.isNullOrEmpty()
                        ) {
                            DotMatrixPenConstant.PAGE_PDF_HEIGHT = firstPage.pdfHeight.toFloat()
                            DotMatrixPenConstant.PAGE_PDF_WIDTH = firstPage.pdfWidth.toFloat()
                            DotMatrixPenConstant.PAGE_HEIGHT = firstPage.printHeight.toFloat()
                            DotMatrixPenConstant.PAGE_WIDTH = firstPage.printWidth.toFloat()
                        }
                    }
                }
                // A successful response with null data is treated as a failure.
                homeDetailBean?.apply {
                    addContentView(this)
                } ?: kotlin.run {
                    loadFail(it.errorMsg)
                }
            } else {
                loadFail(it.errorMsg)
            }
            // The neighbour status is refreshed after every load, including failed ones, so the
            // footer follows the ids that updateVar just set.
            showSwitchView()
        })
    }

    /**
     * On success the ids come from the loaded homework, and both branches copy the same fields. On
     * failure they are taken from the neighbour that was requested, chosen by isClickPre.
     */
    private fun updateVar(isSuccess: Boolean) {
        if (isSuccess) {
            homeDetailBean?.apply {
                if (!isAfter) {
                    currentCourseId = courseId
                    currentTestId = testId
                    currentClassId = classId
                } else {
                    currentCourseId = courseId
                    currentTestId = testId
                    currentClassId = classId

                }
            }
        } else {
            preAndNextBean?.apply {
                 if (isClickPre) {
                    currentCourseId = preHomework.courseId
                    currentTestId = preHomework.testId
                    currentClassId = preHomework.classId
                } else {
                    currentCourseId = nextHomework.courseId
                    currentTestId = nextHomework.testId
                    currentClassId = nextHomework.classId
                }
            }
        }
    }

    /**
     * A failed load shows the empty view, hides the check-answer button and shows the server
     * message if there is one. Otherwise it shows a generic message. It then finishes the queue
     * entry through doneCurrent.
     */
    private fun loadFail(errorMsg: String?) {
        updateVar(false)
        requireView().findViewById<StateLayout>(R.id.statelayout_dot).showEmptyView()
        requireView().findViewById<TextView>(R.id.tv_right).visibility = View.GONE

        if (errorMsg!=null){
            showToast(errorMsg)
            if (errorMsg == null)
            showToast(R.string.tip_request_homework_fail)
        }else{
            showToast(R.string.tip_request_homework_fail)
        }
        doneCurrent()
    }

    /**
     * isAfter chooses the view. Before checking, the screen shows drawing boards. After checking,
     * it shows the web answer page.
     */
    private fun addContentView(bean: HomeworkDetailBean) {
        //clear view
        clearView()
        updateVar(true)
        if (!bean.isAfter) {
            checkBefore(bean)
        } else {
            requireView().findViewById<TextView>(R.id.tv_title).text = bean.homeworkName
            // If the homework was already checked when it arrived during class, the no-submit
            // dialog is shown once and class mode ends.
            if(isClassing){
                showNoSubmitDialog()
                isClassing = false
            }

            checkAfter()
        }
    }

    /**
     * Used both for an already-checked homework and after a successful socket check. It leaves
     * class mode, removes the boards and puts the web answer view in their place.
     */
    private fun checkAfter() {
        isClassing=false
        requireView().findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        requireView().findViewById<StateLayout>(R.id.statelayout_dot).showContentView()
        clearView()
        addWebView()
        showSwitchView()
    }

    private fun addWebView() {
        var user = CacheUtil.getUser()
        if (user != null) {
            var host_url = user.hostUrl
            var jsession_id = user.jsessionid
            var webview = CheckAnswerWebview(
                mActivity,
                hostUrl = host_url,
                jsessionid = jsession_id,
                currentClassId = currentClassId!!,
                currentCourseId = currentCourseId!!,
                currentTestId = currentTestId!!
            )
            requireView().findViewById<DotDrawingBoardScrollView>(R.id.scroll_view_container)
                .proxyAddWebView(webview)
        }else{
            showToast(R.string.dot_logininfo_execption)
        }
        // The web view path has no trajectory step, so the request flag is cleared and the queue
        // head dropped here instead of in doneCurrent.
        isRequestingNet= false
        if (!resourcePageList.isNullOrEmpty()){
            resourcePageList.removeAt(0)
        }
    }

    private fun checkBefore(bean: HomeworkDetailBean) {
        requireView().findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_title).text = bean.homeworkName
        // One board is created per page, keyed by the page's resource page, with its list position
        // as the index. A repeated resource page replaces the earlier map entry, but the earlier
        // view stays in the container.
        var list = bean.list
        if (list != null && list.isNotEmpty()) {
            //addView add到末尾请求数据
            list?.forEachIndexed { index, page ->
                    dotViewMap[page.getResourcePage()] = requireView().findViewById<DotDrawingBoardScrollView>(R.id.scroll_view_container)
                        .proxyAddContentView(
                            mActivity,
                            page.getResourcePage(),
                            index,
                            isClassing,
                            page.url,
                            callback = { questionId, data ->
                                recognitionSingleQuestion(questionId, data)
                            })
            }
            // Question items are added once the boards exist, because addClickItemView looks
            // boards up by resource page.
            addClickItemView(bean)
            requireView().findViewById<StateLayout>(R.id.statelayout_dot).showProgressView(getString(R.string.tip_dot_download_trajectory_ing))
            downloadTrajectory(bean)
        }else{
            requireView().findViewById<StateLayout>(R.id.statelayout_dot).showEmptyView()
            doneCurrent()
        }
    }

    /**
     * Gets pen points for one question from a board callback. Empty point lists and unknown
     * question ids are ignored. The request carries the question's answer-frame position and size,
     * and its result arrives in obvserver.
     */
    private fun recognitionSingleQuestion(questionId: String, data: ArrayList<PointInfo>?) {
        homeDetailBean?.apply {
            if (data.isNullOrEmpty()) {
                return@apply
            }
            getSeq(this, questionId)?.apply {
                getTrueJson(this, data!!)?.apply {
                    Log.d("HttpLog", "开始请求-questionId--$questionId--json---${data.size}")
                    LogUtils.file("HttpLog", "开始请求-questionId--$questionId--json---${data.size}")
                    mViewModel.recognitionSingleQuestion(
                        this,
                        printId = getPrintId(),
                        questionId,
                        getSeqResourcePageOrPdfPage(),
                        answerFrameXPos,
                        answerFrameYPos,
                        answerFrameHeight,
                        answerFrameWidth
                    )
                }
            }
        }
    }

    /**
     * Wraps the question's resource page and the raw points in RecognitionDotBean as JSON. Both
     * branches return the same page value.
     */
    private fun getTrueJson(seq: Seq, data: ArrayList<PointInfo>): String? {
        var true_resourcePage = if (seq.getSeqResourcePageOrPdfPage().isNullOrEmpty()) {
            seq.getSeqResourcePageOrPdfPage()
        } else {
            seq.getSeqResourcePageOrPdfPage()
        }
        return GsonUtils.toJson(RecognitionDotBean(true_resourcePage, data))
    }

    /**
     * Linear scan that returns the first Seq with the same questionId, or null when none matches
     * or seqList is null.
     */
    private fun getSeq(bean: HomeworkDetailBean, questionId: String): Seq? {
        bean.seqList?.forEach {
            if (questionId == it.questionId) {
                return it
            }
        }
        return null
    }

    /**
     * Existing item views are cleared on every board first, so loading the same homework again
     * does not duplicate items.
     */
    private fun addClickItemView(detailBean: HomeworkDetailBean) {
        dotViewMap.values.forEach {
            it.clearItemView()
        }
        var seqList: List<Seq>? = detailBean.seqList
        if (seqList == null || seqList.isEmpty()) {
            return
        }
        seqList!!.forEachIndexed { index, item ->
            //优先取resourcePage,没有再取answerFrameResourcePage
            if (item.getSeqResourcePageOrPdfPage().isNullOrEmpty()) {
                startAddItemView(item.getSeqResourcePageOrPdfPage(), IndexedValue(index, item))
            } else {
                startAddItemView(item.getSeqResourcePageOrPdfPage(), IndexedValue(index, item))
            }
        }
    }

    /**
     * A Seq whose page has no board is silently dropped. The index passed on is its position in
     * seqList, not its position on the page.
     */
    private fun startAddItemView(sourcePage: String, value: IndexedValue<Seq>) {
        dotViewMap.get(sourcePage)?.apply {
            addItemView(value.value, value.index)
        }
    }

    /**
     * Neighbour lookup applies only outside class mode, and only when both a lesson id and a
     * course id are known.
     */
    private fun showSwitchView() {
        if (isClassing)
            return
        currentLessonId?.apply {
            currentCourseId?.apply {
                var user = CacheUtil.getUser()
                mViewModel.getPreAndNextStatus(currentLessonId!!, currentCourseId!!, user?.beginYear, currentNoteId)
            }
        }
    }

    /**
     * The trajectory is downloaded only after storage permission is granted, and the result is
     * delivered to observerTrajectory. On denial the queue still advances and live polling starts,
     * so class mode keeps working without the old strokes.
     */
    private fun downloadTrajectory(bean: HomeworkDetailBean) {
        PermissionProxyIml.instance.requestStorage(mActivity!!, object : IPermissionCallBack {
            override fun onDenied(info: List<String>) {
                showToast(R.string.tip_dot_storage_fail)
                requireView().findViewById<StateLayout>(R.id.statelayout_dot).showContentView()
                //即使轨迹没有绘制出来也开始绘制
                startPollDot()
                doneCurrent()
            }

            override fun onGranted(info: List<String>) {
                bean.list?.apply {
                    mViewModel.downLoadTrajectory(homeDetailBean!!)
                }
            }
        })

    }


    /**
     * 请求完成当前轨迹
     */
    private fun doneCurrent() {
        // The current-page check runs on IO, and then the main thread releases the request flag
        // and moves on. For example, the queue [A, B] drops A, becomes [B], and requestNext loads
        // B.
        launch{
            withContext(Dispatchers.IO){
                Log.e(TAG,"开始")
                var check = async {
                    checkIsDrawDone(currentResourcePage)
                }
                check.await()
                Log.e(TAG,"等待结束")
            }
            Log.e(TAG,"下一个任务")
            isRequestingNet = false
            isFinishOne = true
            if (!resourcePageList.isNullOrEmpty()){
                resourcePageList.removeAt(0)
            }

            if (!resourcePageList.isNullOrEmpty()){
                requestNext()

            }
        }

    }


    private fun checkIsDrawDone(currentResourcePage: String?) {
        currentResourcePage?.apply {
            if(isNullOrEmpty()){
                return@apply
            }
                //查看队列是否拿完
                if (DotRepository.INSTANCE.isEmpty(currentResourcePage!!)){
                }

        }

    }


    /**
     * Polling runs only in class mode. drawFlag is set back to true first, because an earlier
     * stopDraw left it false.
     */
    private fun startPollDot() {
        if (!isClassing)
            return
        drawFlag = true
        Log.e(TAG,"开始拿点")
        Log.e(TAG,"DotRepository.INSTANCE-大小--"+DotRepository.INSTANCE.queueMap.size)
        drawJob = launch {
            try{
                withContext(Dispatchers.IO) {
                    while (drawFlag && isActive) {
                        // When the current page has no board, for example after clearView, the
                        // loop stops itself. It still finishes this pass over the map.
                        if (!dotViewMap.keys.contains(currentResourcePage!!)){
                            stopDraw()
                        }
                        dotViewMap.forEach{
                            // Takes one queued point per board on each pass. Only drawing is
                            // switched to the main thread, because the views must be touched
                            // there.
                            var poll = DotRepository.INSTANCE.getPoint(it.key)
                            poll?.apply {
                                withContext(Dispatchers.Main) {
                                    it.value.setPoint(true, this@apply, true,false)
                                }
                            }
                        }
                    }
                }
            }catch (e:Throwable){
                Log.e(TAG,"绘制出错--"+e.message)
                LogUtils.file(TAG,"绘制出错--"+e.message)
                stopDraw()
            }

        }
    }

    /**
     * Clearing the flag ends the loop at its next check. Cancelling the job also interrupts it
     * while it is waiting on a main-thread draw.
     */
    private fun stopDraw() {
        drawFlag = false
        drawJob?.cancel()
        drawJob = null
    }


    override fun onDestroy() {
        super.onDestroy()
        // The forever observer must be removed by hand, or it would keep this fragment reachable
        // after it is destroyed.
        mViewModel.singleQuestionRecognitionLiveData.removeObserver(obvserver)
        stopDraw()
        mViewModel.resetCountDownTimer()
    }


}
