/*
 * Shows a paged homework list for the cached user's school year, filtered by a lesson and a
 * homework notebook chosen from a popup, together with the smart pen's battery state. Loading runs
 * as a chain: onRefresh requests the subject list, and the subjectListData observer rebuilds the
 * popup list with an all-notebooks entry in front and requests homework page 1. The
 * homeWorkListData observer then appends each page and drives the load-more footer. Selection,
 * year and lesson changes arrive through eventViewModel observers, which reset the page state and
 * restart either the chain or the page-1 request. Pen updates from penInfo drive the battery label
 * and icon, a one-at-a-time low-battery dialog and a repeating battery task in the view model.
 */
package cn.com.dratavo.b_module_home.ui

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.dratavo.a_common.app.ext.navUp
import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.ext.reInitLoadsir
import cn.com.dratavo.a_common.app.ext.showEmpty
import cn.com.dratavo.a_common.app.ext.showToast
import cn.com.dratavo.a_common.app.util.BluetoothUtils
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.widget.dialog.CommonDialog
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.ErrorCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.LoadingCallback
import cn.com.dratavo.a_common.app.widget.recyclerview.CustomLoadMoreViewSmall
import cn.com.dratavo.a_common.data.model.bean.HomeWorkListBean
import cn.com.dratavo.a_common.data.model.bean.SubjectListBean
import cn.com.dratavo.a_common.ui.base.BaseTabFragment
import cn.com.dratavo.b_module_home.R
import cn.com.dratavo.b_module_home.adapter.HomeworkListAdapter
import cn.com.dratavo.b_module_home.viewmodel.VmClassList
import cn.com.dratavo.dotmatrix_use.data.PenInfo

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.kingja.loadsir.callback.SuccessCallback
import com.kingja.loadsir.core.LoadService

import kotlinx.android.synthetic.main.fragment_homework.*

import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat
import me.hgj.jetpackmvvm.network.NetworkUtil

/**
 * Acts as both the adapter's load-more listener and the swipe-refresh listener, so onLoadMore and
 * onRefresh share pageIndex, pageCount and the refreshing flag.
 */
class HomeworkFragment : BaseTabFragment<VmClassList>(),
    OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private val TAG = "HomeFragment"
    var homeworkListAdapter: HomeworkListAdapter? = null
    var homeWorkList: ArrayList<HomeWorkListBean> = arrayListOf()
    /**
     * pageIndex is the last page the server reported back (1-based) and pageCount is the total it
     * reported. onLoadMore asks for pageIndex + 1 only while pageCount is larger, and pageCount
     * stays 0 until the first non-empty response.
     */
    var pageCount = 0
    var pageIndex = 1
    var pageSize = 20

    private var isSelectAllNote = false // 是否查询所有作业本
    var currentLessonId = ""          // 当前接口传递课程id
    /**
     * currentLessonId follows the popup selection and is what search receives. refreshLessonId
     * catches up only when a notebook or the all-notebooks entry is picked, so paging keeps the
     * lesson of the list on screen.
     */
    var refreshLessonId = ""            // 刷新时传递课程id
    var currentNoteId = ""            // 当前作业本id
    var currentLessonName = ""          // 当前课程名称
    var isFirst = true
    var titleName = ""          // 课程名称
    var subject_homework_note = ""      // 作业本名称
    var noteIdHashCode = ""
    var currentBeginYear = ""      // 当前学年

    /**
     * Non-null while a battery dialog is open; showBatteryDialog returns early in that state, and
     * only the dialog's button resets it.
     */
    private var batteryDialog: CommonDialog.Builder? = null
    /**
     * Time in milliseconds of the back press that opened the current double-press window.
     */
    var exitTime = 0L

    override fun layoutId() = R.layout.fragment_homework

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        //初始化 SwipeRefreshLayout
        swipeRefresh.setOnRefreshListener(this)

        //设置 RecyclerView 管理器
        rv_homework.layoutManager = LinearLayoutManager(context).apply {
            orientation
        }
        // Item clicks index homeWorkList by adapter position, so the list handed to the adapter
        // here and the one the observers edit in place must stay the same object.
        homeworkListAdapter = HomeworkListAdapter(homeWorkList)
        homeworkListAdapter!!.loadMoreModule.setOnLoadMoreListener(this)
        homeworkListAdapter!!.loadMoreModule!!.loadMoreView = CustomLoadMoreViewSmall()
        rv_homework.adapter = homeworkListAdapter

        // An empty year is used when no user is cached.
        currentBeginYear = CacheUtil.getUser()?.beginYear ?: ""

        onClick()
    }

    private fun onClick() {
        setOnclickNoRepeat(
            tv_lesson_name,
            cl_search,
            tv_pen_battery,
            img_battery
        ) {
            when (it) {
                tv_lesson_name -> {
                    //课程选择下拉弹出框
                    if (subjectList.isNotEmpty())
                        subjectPopupWindow?.showPopupWindow(tv_lesson_name)
                }

                cl_search -> {
                    val bundle = Bundle()
                    // Passes the lesson from the popup selection rather than refreshLessonId, so
                    // search follows the last pick even before a notebook is chosen.
                    bundle.putSerializable("lessonId", currentLessonId)
                    nav(
                        this,
                        R.id.action_homeworkFragment_to_homeworkSearchFragment,
                        bundle
                    )
                }

                tv_pen_battery, img_battery -> {
                    // With a cached pen and a bonded Bluetooth device, opens the pen detail page
                    // and returns; otherwise it falls through to the connect page.
                    if (!CacheUtil.getPenList().isNullOrEmpty() && BluetoothUtils.hasBondedDevice()
                    ) {
                        nav(
                            this,
                            R.id.action_mainFragment_to_smartPenDetailFragment,
                            Bundle().apply { putString("from", "HomeFragment") }
                        )
                        return@setOnclickNoRepeat
                    }
                    nav(
                        this,
                        R.id.action_mainFragment_to_smartPenConnectFragment
                    )
                }
            }
        }

        homeworkListAdapter?.setOnItemClickListener { _, _, position ->
            var bundle = Bundle().apply { }
            // The notebook id comes from the fragment's current filter, not from the clicked item,
            // and is empty while the all-notebooks entry is active.
            val homeworkListBean = homeWorkList[position]
            bundle.putString("current_homework_name", homeworkListBean.name)
            bundle.putString("current_classId", homeworkListBean.classId)
            bundle.putString("current_courseId", homeworkListBean.courseId)
            bundle.putString("current_testId", homeworkListBean.testId)
            bundle.putString("current_lessonId", homeworkListBean.lessonId)
            bundle.putString("current_noteId", currentNoteId)
            nav(this@HomeworkFragment, R.id.action_mainFragment_to_dotPreViewFragment, bundle)
        }
    }

    /*** 课程列表*/
    private fun getSubjectList(beginYear: String = "") {
        // The result arrives through subjectListData, handled in dataObserver.
        mViewModel.getSubjectList(beginYear)
    }

    /**
     * Both observer groups are bound to viewLifecycleOwner.
     */
    override fun createObserver() {
        dataObserver()
        observerPen()
    }

    /**
     * Restarts the list at page 1 for refreshLessonId and currentNoteId. The list is cleared first
     * because the homework observer appends, and load-more stays off until page 1 returns. The
     * year comes from the cached user and is copied into currentBeginYear; without a cached user
     * no request is sent.
     */
    private fun selectClassGetHomeworkList() {
        swipeRefresh.isRefreshing = true
        pageIndex = 1
        homeWorkList.clear()
        homeworkListAdapter?.loadMoreModule?.isEnableLoadMore = false
        homeworkListAdapter?.notifyDataSetChanged()
        val user = CacheUtil.getUser()
        if (null != user) {
            currentBeginYear = user.beginYear
            mViewModel.homeworkList(
                "",
                refreshLessonId,
                currentNoteId,
                user.beginYear,pageIndex,pageSize
            )
        }
    }

    private fun dataObserver() {
        mViewModel.apply {
            //课程列表数据监听
            subjectListData.observe(viewLifecycleOwner) { resultState ->
                swipeRefresh.isRefreshing = false
                // A failed request shows the error and the empty page. A successful but empty
                // result clears both lists and shows the no-class label.
                if (resultState.isSuccess) {
                    if (resultState.result.size > 0) {
                        // After this rebuild, index 0 is always the prepended all-notebooks entry,
                        // followed by the server's subjects in order.
                        subjectList.clear()
                        //添加 全部作业本
                        subjectList.add(
                            SubjectListBean("全部作业本", "", true)
                        )
                        subjectList.addAll(resultState.result)

                        // On a first load, the entry at index 0 is selected and the notebook
                        // filter is cleared. This replaces any currentLessonId set earlier by
                        // initData or by the refreshLesson observer.
                        if (isFirst) {          // 首次获取
                            currentLessonId = subjectList[0].lessonId
                            refreshLessonId = currentLessonId
                            currentNoteId = ""
                            currentLessonName = subjectList[0].lessonName
                            subjectList[0].isSelect = true
                            val drawable =
                                resources.getDrawable(R.mipmap.mine_manage_combo_default)
                            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
                            tv_lesson_name.setCompoundDrawables(null, null, drawable, null);

                            // The label reads lesson-notebook only when a notebook name is
                            // remembered and the lesson is not the all entry; otherwise it shows
                            // just the lesson name.
                            if (subject_homework_note.isNotEmpty() && currentLessonName != "全部作业本"){
                                tv_lesson_name.text = "${currentLessonName}-$subject_homework_note"
                            }else{
                                tv_lesson_name.text = currentLessonName
                            }

                            //弹框列表复原
                            subjectPopupWindow?.notifyDataSetChanged()
                        } else {
                            // On later loads the selection is restored from currentLessonId. If no
                            // subject matches, nothing is marked and currentLessonName keeps its
                            // old value.
                            for (subjectListBean in subjectList) {
                                if (subjectListBean.lessonId == currentLessonId) {
                                    subjectListBean.isSelect = true
                                    currentLessonName = subjectListBean.lessonName
                                } else {
                                    subjectListBean.isSelect = false
                                }
                            }
                            subjectPopupWindow?.notifyDataSetChanged()
                        }

                        // Each successful non-empty subject load reloads homework from page 1.
                        // This repeats the reset in selectClassGetHomeworkList without touching
                        // the spinner or currentBeginYear.
                        pageIndex = 1
                        homeWorkList.clear()
                        homeworkListAdapter?.loadMoreModule?.isEnableLoadMore = false
                        homeworkListAdapter?.notifyDataSetChanged()
                        val user = CacheUtil.getUser()
                        if (user != null) {
                            mViewModel.homeworkList(
                                "",
                                refreshLessonId,
                                currentNoteId,
                                user.beginYear,pageIndex,pageSize
                            )
                        }
                        // The shared event receives only the server's subjects, without the
                        // prepended entry. Clearing isFirst afterwards makes later loads keep the
                        // current selection.
                        eventViewModel.subjectListData.value = resultState.result
                        isFirst = false
                    } else {
                        tv_lesson_name.text = getString(R.string.no_class)
                        homeWorkList.clear()
                        homeworkListAdapter?.notifyDataSetChanged()
                        subjectList.clear()
                        loadservice.showEmpty()
                    }
                } else {
                    showToast(resultState.errMessage)
                    loadservice.showCallback(EmptyCallback::class.java)
                }
            }

            //作业列表数据监听
            homeWorkListData.observe(viewLifecycleOwner) { resultState ->
                swipeRefresh.isRefreshing = false
                swipeRefresh.isEnabled = true
                if (resultState.isSuccess) {
                    // A recordCount of 0 empties the list and shows the empty page instead of the
                    // list.
                    if (resultState.result.recordCount == 0) {
                        homeWorkList.clear()
                        homeworkListAdapter?.notifyDataSetChanged()
                        loadservice.showCallback(EmptyCallback::class.java)
                    } else {
                        loadservice.showCallback(SuccessCallback::class.java)
                        // pageIndex is overwritten with the page the server says it returned, and
                        // its items are appended, so every page-1 request must be preceded by
                        // clearing the list.
                        pageIndex = resultState.result.pageIndex
                        pageCount = resultState.result.pageCount
                        homeWorkList.addAll(resultState.result.data)
                        homeworkListAdapter?.notifyDataSetChanged()
                        homeworkListAdapter?.loadMoreModule?.isEnableLoadMore = true
                        // For page 1 the footer is only enabled; later pages complete it or end
                        // it. Example: with pageCount 3, the page-2 response calls
                        // loadMoreComplete and the page-3 response calls loadMoreEnd.
                        if (pageIndex != 1) {
                            swipeRefresh.isEnabled = true
                            if (pageIndex < resultState.result.pageCount) {
                                homeworkListAdapter?.loadMoreModule?.loadMoreComplete()
                            } else {
                                swipeRefresh.isEnabled = true
                                homeworkListAdapter?.loadMoreModule?.loadMoreEnd()
                            }
                        }
                    }
                } else {
                    showToast(resultState.errMessage)
                    // A failed later page steps pageIndex back (3 becomes 2), so the next
                    // load-more asks for the same page again. A failed page 1 shows the empty
                    // page.
                    if (pageIndex > 1) {
                        pageIndex--
                        homeworkListAdapter?.loadMoreModule?.loadMoreFail()
                    } else {
                        loadservice.showCallback(EmptyCallback::class.java)
                    }
                }
            }
        }

        //课程选择
        eventViewModel.subjectData.observe(viewLifecycleOwner) { subjectBean ->
            if (subjectBean.lessonId == "") {
                currentLessonId = ""
                currentNoteId = ""
                refreshLessonId = currentLessonId
                tv_lesson_name.text = subjectBean.lessonName
                isSelectAllNote = true
                selectClassGetHomeworkList()
            } else {
                currentLessonId = subjectBean.lessonId
                titleName = subjectBean.lessonName
                for (subjectListBean in subjectList) {
                    subjectListBean.isSelect = subjectBean.lessonId == subjectListBean.lessonId
                }
                subjectPopupWindow?.notifyDataSetChanged()
                mViewModel.getHomeworkBookList(subjectBean.lessonId, currentBeginYear)
            }
        }

        //作业本选择
        eventViewModel.homeworkNoteData.observe(viewLifecycleOwner) { noteBean ->
            subject_homework_note = noteBean.name
            // titleName, kept from the last lesson selection, prefixes the notebook name.
            tv_lesson_name.text = "$titleName-${noteBean.name}"
            currentNoteId = noteBean.id
            noteIdHashCode = noteBean.allNoteId
            // This is the point where refreshLessonId catches up with currentLessonId, so paging
            // uses the lesson and notebook shown together.
            refreshLessonId = currentLessonId
            isSelectAllNote = false
            selectClassGetHomeworkList()
        }

        //学年切换
        eventViewModel.refreshBeginYear.observe(viewLifecycleOwner) { yearBean ->
            isFirst = true
            ids.clear()
            currentBeginYear = yearBean.beginYear
            onRefresh()
        }

        eventViewModel.refreshLesson.observe(viewLifecycleOwner) { lessonBean ->
            isFirst = true
            currentLessonId = lessonBean.lessonId
            getSubjectList(currentBeginYear)
        }

        //作业本列表
        mViewModel.homeworkNoteListData.observe(viewLifecycleOwner) { resultState ->
            if (resultState.isSuccess) {
            }
        }
    }

    private fun observerPen() {
        // Each pen update refreshes the battery UI and the warning. A connected pen restarts the
        // view model's battery task, and a null pen calls clearMessage.
        eventViewModel.penInfo.observe(viewLifecycleOwner) {
            Log.e(TAG, "penInfo---$it")
            handleBatteryUI(it)
            if (it != null) {
                if (it.isConnected) {
                    handleTimingTask()
                }
            } else {
                mViewModel.clearMessage()
            }
            tipBattery(it)
        }
        mViewModel.penInfoLiveData.observe(viewLifecycleOwner) {
            // Battery and remaining space from the view model are merged into a new PenInfo that
            // keeps the current connection fields. Setting it fires the penInfo observer above
            // again; reports that arrive while penInfo is null are dropped.
            eventViewModel.penInfo.value?.let { penInfo ->
                eventViewModel.penInfo.value =
                    PenInfo(
                        penInfo.isConnected,
                        penInfo.serial_num,
                        penInfo.mac,
                        it.battery,
                        it.remain_space
                    )
            }
        }
    }

    // 低电量提示 21%-100%  6%-20%  1%-5%  0%-1%
    private fun tipBattery(penInfo: PenInfo?) {
        // No warning is shown for a missing pen.
        if (penInfo == null) return
        val text =
            String.format(
                getString(R.string.tip_battery_content),
                penInfo.battery.toString() + "%"
            )
        val stringBuilder = SpannableString(text)
        // The red span runs from index 8 up to and including the first '%' in the formatted
        // content.
        stringBuilder.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(mActivity, R.color.color_fff47474)
            ), 8, stringBuilder.indexOf("%") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        var title: String
        // The ranges overlap at 1 and when takes the first match, so 1 counts as shutdown and the
        // low branch covers 2..5. The 6..20 warning shows once and sets the flag, and any level in
        // 0..5 or 21..100 clears it. Example: 15 warns, 14 stays silent, 25 resets, 18 warns
        // again; -1 matches no branch.
        when (penInfo.battery) {
            in   0..1 -> {
                title = getString(R.string.tip_battery_shut_down_title)
                showBatteryDialog(stringBuilder, title)
                CacheUtil.saveBatteryTip20(false)
            }
            in   1..5 -> {
                title = getString(R.string.tip_battery_low_title)
                showBatteryDialog(stringBuilder, title)
                CacheUtil.saveBatteryTip20(false)
            }
            in 6..20 -> {
                if (!CacheUtil.getBatteryTip20()) {
                    title = getString(R.string.tip_battery_low_title)
                    showBatteryDialog(stringBuilder, title)
                    CacheUtil.saveBatteryTip20(true)
                }
            }
            in  21..100 -> {
                CacheUtil.saveBatteryTip20(false)
            }
        }
    }

    private fun showBatteryDialog(textContent: SpannableString, textTitle: String) {
        // Allows one dialog at a time: calls made while one is open are dropped along with their
        // text.
        if (batteryDialog != null) return
        batteryDialog = CommonDialog.Builder(mActivity)
        batteryDialog?.apply {
            setContent(textContent)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setContentGravity(Gravity.LEFT)
            setTitle(SpanUtils().appendImage(R.mipmap.ic_low_power).append(textTitle)
                .setForegroundColor(ContextCompat.getColor(mActivity, R.color.color_fff47474)).create())
            // The button callback is the only place batteryDialog is reset, and it also restarts
            // the battery task.
            setSingleButton(getString(R.string.confirm), object : CommonDialog.SingleClickListener { override fun onClick(selected: Boolean) {
                batteryDialog = null
                handleTimingTask()
            } })
            mViewModel.clearMessage()
            createSingleButtonDialog()?.show()
        }
    }

    private fun handleTimingTask() {
        mViewModel.batteryTimingTask()
    }

    private fun handleBatteryUI(penInfo: PenInfo?) {
        LogUtils.d("penInfo:$penInfo")
        // A missing or disconnected pen shows the grey not-connected state and returns before any
        // level styling.
        if (penInfo == null || !penInfo.isConnected) {
            img_battery.setBackgroundResource(R.mipmap.bettery_noconnet)
            tv_pen_battery.text = getString(R.string.pen_connect_no)
            tv_pen_battery.textSize = 12f
            tv_pen_battery.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            tv_pen_battery.setTextColor(ContextCompat.getColor(mActivity, R.color.color_ccc))
            return
        }

        // A battery value of -1 shows "--" in the same grey style.
        if (penInfo.battery == -1) {
            tv_pen_battery.textSize = 12f
            img_battery.setBackgroundResource(R.mipmap.bettery_noconnet)
            tv_pen_battery.text = "--"
            tv_pen_battery.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            tv_pen_battery.setTextColor(ContextCompat.getColor(mActivity, R.color.color_ccc))
            return
        }

        tv_pen_battery.textSize = 18f
        tv_pen_battery.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        tv_pen_battery.text = penInfo.battery.toString() + " %"
        tv_pen_battery.setTextColor(ContextCompat.getColor(mActivity, R.color.white))
        // Levels up to 20 get red text and the low icon; 21..50, 51..80 and above 80 get dark text
        // and the matching icon. Example: 57 gives dark text and the 80 icon.
        if (penInfo.battery <= 20) {
            tv_pen_battery.setTextColor(ContextCompat.getColor(mActivity, R.color.color_fff47474))
            img_battery.setBackgroundResource(R.mipmap.bettery_low)
        } else if (penInfo.battery in 21..50) {
            tv_pen_battery.setTextColor(ContextCompat.getColor(mActivity, R.color.color_333))
            img_battery.setBackgroundResource(R.mipmap.operation_bettery_ic50)
        } else if (penInfo.battery in 51..80) {
            tv_pen_battery.setTextColor(ContextCompat.getColor(mActivity, R.color.color_333))
            img_battery.setBackgroundResource(R.mipmap.operation_bettery_ic80)
        } else {
            tv_pen_battery.setTextColor(ContextCompat.getColor(mActivity, R.color.color_333))
            img_battery.setBackgroundResource(R.mipmap.operation_bettery_ic100)
        }
        // Only the final character, the '%', is resized to the 12sp dimension while the number
        // keeps the 18f size; "57 %" keeps "57 " large.
        val spannableString = SpannableString(penInfo.battery.toString() + " %")
        spannableString.setSpan(
            AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.sp_12)),
            spannableString.length - 1,
            spannableString.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        tv_pen_battery.text = spannableString
    }

    override fun initData() {
        // initLoadSir runs first so that loadservice exists before any response observer switches
        // its page.
        initLoadSir()
        // A missing user or lesson id gives an empty string.
        currentLessonId = CacheUtil.getUser()?.lessonId.orEmpty()
        // Starts the subject-then-homework chain.
        onRefresh()
    }

    override fun onLoadMore() {
        // Ignored while a swipe refresh runs, so a page-1 reload and a later page never overlap.
        if (swipeRefresh.isRefreshing) return
        homeworkListAdapter?.notifyDataSetChanged()
        // Swipe refresh stays disabled during load-more; the homework observer re-enables it when
        // the response arrives.
        swipeRefresh.isEnabled = false
        // Example: after page 1 of 3, pageIndex becomes 2 and page 2 is requested. With pageIndex
        // 3 and pageCount 3, the footer is ended instead.
        if (pageCount > pageIndex) {
            pageIndex++
            val user = CacheUtil.getUser()
            if (user != null) {
                mViewModel.homeworkList(
                    "",
                    refreshLessonId,
                    currentNoteId,
                    user.beginYear,pageIndex,pageSize
                )
            }
        } else {
            swipeRefresh.isEnabled = true
            homeworkListAdapter?.loadMoreModule?.loadMoreEnd()
        }
    }

    override fun onRefresh() {
        // Without a network connection, the spinner stops and nothing is requested.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtils.showShort(getString(R.string.network_error))
            swipeRefresh.isRefreshing = false
            return
        }
        swipeRefresh.isRefreshing = true
        // Only subjects are requested here; homework page 1 follows from the subject observer.
        getSubjectList(currentBeginYear)
    }

    private fun initLoadSir() {
        // Wraps rv_homework with empty, loading and error pages; the retry callback does nothing.
        loadservice = reInitLoadsir(
            rv_homework,
            EmptyCallback(),
            LoadingCallback(),
            ErrorCallback()
        ) {
        }
    }

    override fun setOnPressedCallback() {
        // Two back presses within 2000 ms navigate up, while a slower press only restarts the
        // window. Example: presses at 0 and 1500 ms navigate, but at 0 and 2500 ms the second
        // press starts a new window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
        } else {
            navUp(this)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Calls clearMessage on destroy, as is also done when the pen becomes null.
        mViewModel.clearMessage()
    }

    override fun updateDataAndView(subjectBean: SubjectListBean) {
    }

}
