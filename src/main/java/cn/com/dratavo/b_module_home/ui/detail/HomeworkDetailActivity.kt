/*
 * Shows one homework's detail: it requests the detail through the view model, redraws a dot scroll
 * view with downloaded trajectories, and offers previous/next navigation and a report/wall tab
 * switch. `initView` reads the launch extra and calls `reqHomework`, which hides every control and
 * shows loading. When `homeworkDetailLiveData` succeeds, `updateContent` stores
 * `homeworkDetailBean` and starts the redraw. The controls are revealed only when the
 * "homework_detail_loading_success" LiveBus event arrives. Many handlers read `homeworkDetailBean`
 * with `!!`, so they expect a detail to have loaded before they fire.
 */
package cn.com.dratavo.b_module_home.ui.detail

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.config.SettingConfig
import cn.com.dratavo.a_common.app.config.WebViewConfig
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.showEmpty
import cn.com.dratavo.a_common.app.ext.showError
import cn.com.dratavo.a_common.app.ext.showLoading
import cn.com.dratavo.a_common.app.util.TempLogUtil
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.TitleBar
import cn.com.dratavo.a_common.app.widget.webview.WebViewUtil
import cn.com.dratavo.a_common.app.widget.webview.WebViewUtil.addCommonParams
import cn.com.dratavo.a_common.app.widget.webview.WebViewUtil.addUrlParams
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.HomeworkDetailBean
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.PreOrNextHomework
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.Seq
import cn.com.dratavo.a_common.dmpen.constant.DotMatrixPenConstant
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_home.R
import cn.com.dratavo.b_module_home.ui.widget.BottomSeqDialog
import cn.com.dratavo.b_module_home.viewmodel.VmHomeworkDetail

import com.dratavo.socketmodule.pack.BaseReceivePack

import kotlinx.android.synthetic.main.fragment_homework_detail.*

import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class HomeworkDetailActivity : BaseActivity<VmHomeworkDetail>() {
    /**
     * Stays null until `initFragment` runs. `initView` calls `reqHomework` before `initFragment`,
     * so the first `handlePageSelected(0)` there is skipped.
     */
    private var fragmentContainerHelper: FragmentContainerHelper? = null
    /**
     * The index order matters: the tab click handler shows the wall container only for index 1 and
     * the tips only for index 0.
     */
    private val titles = arrayOf("作业报告", "作业墙")
    /**
     * Set from the intent in `initView`, then replaced on every `reqHomework` call. Each
     * replacement carries over the current `lessonId`.
     */
    private lateinit var reqHomeworkBean: PreOrNextHomework
    /**
     * Null until the first successful detail response reaches `updateContent`.
     */
    private var homeworkDetailBean: HomeworkDetailBean? = null
    private lateinit var titleBar: TitleBar
    /**
     * At most one dialog is kept here; `showPop` dismisses the old one before creating a new one.
     */
    private var bottomDialog: BottomSeqDialog? = null

    companion object {

        /**
         * The extra key must match the one read in `initView`. `PreOrNextHomework` travels as a
         * Serializable extra.
         */
        fun launch(context: Context, homework: PreOrNextHomework) {
            val intent = Intent(context, HomeworkDetailActivity::class.java)
            intent.putExtra("reqHomeworkBean", homework)
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int = R.layout.fragment_homework_detail

    override fun initView(savedInstanceState: Bundle?) {
        titleBar = initTitleBar("作业详情")
        // Wraps `dotScrollView` so that `loadservice` can swap it for loading, empty, error or
        // success pages.
        initLoadSir(findViewById(R.id.dotScrollView))
        // Must be assigned before `reqHomework`, which reads `reqHomeworkBean.lessonId`. On this
        // first call the same object is passed in, so its `lessonId` is simply kept.
        reqHomeworkBean =
            intent.getSerializableExtra("reqHomeworkBean") as PreOrNextHomework
        reqHomework(reqHomeworkBean)
        tv_check.setOnClickListenerNoRepeat {
            // Blocks answer checking while `ENV.FLOAT_UPLOADING` is set, and only shows a toast.
            if (ENV.FLOAT_UPLOADING) {
                ToastUtil.showShort("笔迹数据正在上传中，请稍后操作")
                return@setOnClickListenerNoRepeat
            }
            // Does nothing while no detail has loaded.
            homeworkDetailBean?.apply {
                mViewModel.checkAnswer(mActivity, getPrintId(), courseId)
            }
        }
        initFragment()
    }


    private fun initFragment() {
        val commonNavigator = CommonNavigator(mActivity)
        val commonNavigatorAdapter: CommonNavigatorAdapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = titles.size

            // Each title inflates its own layout and recolours its text: black when selected, grey
            // when deselected.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView = CommonPagerTitleView(context)
                commonPagerTitleView.setContentView(R.layout.fragment_homework_detail_wall_tab)
                val tv_value: TextView = commonPagerTitleView.findViewById(R.id.tv_value)
                tv_value.text = titles[index]
                commonPagerTitleView.onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener {
                    override fun onSelected(index: Int, totalCount: Int) {
                        tv_value.setTextColor(ContextCompat.getColor(context, R.color.black))
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        tv_value.setTextColor(ContextCompat.getColor(context, R.color.color_b2b2b2))
                    }

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {

                    }

                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                    }
                }
                // With no ViewPager, a tab click sets visibility directly. Index 1 shows the wall
                // container and hides the tips. Index 0 shows the tips only when `isAfter` is
                // true. `handlePageSelected` then moves the indicator.
                commonPagerTitleView.setOnClickListener {
                    findViewById<LinearLayout>(R.id.ll_content_wall).visibility =
                        if (index == 1) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.tv_tips).visibility =
                        if (index == 0 && homeworkDetailBean!!.isAfter) View.VISIBLE else View.GONE
                    fragmentContainerHelper?.handlePageSelected(index)
                }
                return commonPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // `MODE_EXACTLY` keeps the line a fixed 32dp wide instead of matching each title's
                // width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = UIUtil.dip2px(context, 4.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 32.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                indicator.setColors(ContextCompat.getColor(context!!, R.color.colorPrimary))
                return indicator
            }
        }
        commonNavigator.adapter = commonNavigatorAdapter
        val magic_indicator: MagicIndicator = findViewById(R.id.magic_indicator)
        magic_indicator.navigator = commonNavigator
        // Binds the indicator, so later `handlePageSelected` calls animate it without a pager.
        fragmentContainerHelper = FragmentContainerHelper(magic_indicator)
        //wall
        supportFragmentManager.beginTransaction().run {
            add(R.id.ll_content_wall,HomeworkDetailWallFragment())
            commit()
        }
    }

    /**
     * Serves the first load, previous/next switching and the reload after a successful answer
     * check. It hides the tabs, tips, wall and check button until the loading-success event
     * reveals them again. `INVISIBLE` keeps the footer's space; `GONE` removes it when the screen
     * was opened from the dot preview.
     */
    fun reqHomework(reqByUser: PreOrNextHomework) {
        reqByUser.lessonId = reqHomeworkBean.lessonId
        reqHomeworkBean = reqByUser
        ll_tab.visibility = View.GONE
        tv_tips.visibility = View.GONE
        ll_content_wall.visibility = View.GONE
        tv_check.visibility = View.INVISIBLE
        if (reqHomeworkBean.fromDotPreActivity) {
            foot_view.visibility = View.GONE
        } else {
            foot_view.visibility = View.INVISIBLE
        }
        // Resets the tab indicator to the first tab for each new homework.
        fragmentContainerHelper?.handlePageSelected(0)
        loadservice.showLoading()
        titleBar.setTitle(reqHomeworkBean.name)
        mViewModel.getHomeworkDetail2(reqHomeworkBean)
    }

    private fun reqPreAndNext() {
        // Opened from the dot preview, the footer stays hidden, so neighbour status is never
        // requested.
        if(reqHomeworkBean.fromDotPreActivity)return
        mViewModel.reqPreAndNextStatus(reqHomeworkBean)
    }

    override fun createObserver() {
        super.createObserver()
        registerCloseObserver("homework_close_detail")
        mViewModel.homeworkDetailLiveData.observe(this) { uiState ->
            reqPreAndNext()
            if (uiState.isSuccess && uiState.data != null) {
                updateContent(uiState.data!!.getHomeworkDetailBean())
            } else {
                //显示错误页
                if (uiState.errorMsg.isNotEmpty()) {
                    loadservice.showEmpty(uiState.errorMsg)
                } else {
                    loadservice.showEmpty(getString(R.string.tip_request_homework_fail))
                }
            }
        }

        // Only a success rebinds the buttons; a failure leaves the previous click targets in
        // place.
        mViewModel.getPreAndNextStatus.observe(this) {
            if (it.isSuccess) {
                it.data?.apply {
                    updateSwitchBtn(foot_view.getPreTv(), preHomework, true)
                    updateSwitchBtn(foot_view.getNextTv(), nextHomework, false)
                }
            }
        }

        mViewModel.checkBeforeLiveData.observe(this) { loadingChange ->
            if (loadingChange.isSuccess) {
                // Success starts drawing on the dot view; failure replaces the content with an
                // error page.
                dotScrollView.startDrawSomething()
            }else{
                loadservice.showError(getString(R.string.tip_dot_download_trajectory_fail))
            }
        }
        //请求下一页接口
        LiveBus.get().subscribe("homework_detail_loading_page_item", Int::class.java)
            .observe(this) { pageNo ->
                dotScrollView.updateDrawSomething(pageNo)
            }

        //请求全部加载完毕接口
        LiveBus.get().subscribe("homework_detail_loading_success", Boolean::class.java)
            .observe(this) {
                // Worked case: with `isAfter` true and `hasHomeworkWall` false, the check button
                // and tabs are `GONE` and the tips are `VISIBLE`. The first three detail sections
                // are then filled.
                foot_view.visibility =
                    if (reqHomeworkBean.fromDotPreActivity) View.GONE else View.VISIBLE
                tv_check.visibility =
                    if (SettingConfig.hideCheckAnswer() || homeworkDetailBean!!.isAfter) View.GONE else View.VISIBLE
                ll_tab.visibility =
                    if (homeworkDetailBean!!.isAfter && homeworkDetailBean!!.hasHomeworkWall) View.VISIBLE else View.GONE
                tv_tips.visibility =
                    if (homeworkDetailBean!!.isAfter) View.VISIBLE else View.GONE
                loadservice.showSuccess()
                dotScrollView.updateTopView(homeworkDetailBean!!)
                dotScrollView.updateSeqListView(homeworkDetailBean!!)
                dotScrollView.updateTeacherComment(homeworkDetailBean!!)
            }

        //阅卷标记
        LiveBus.get().subscribe("homework_detail_click_header_seq", Seq::class.java)
            .observe(this) {
                dotScrollView.tryScrollToSeqPosition(it)
            }

        //点击评论
        LiveBus.get().subscribe("homework_detail_click_seq", Seq::class.java)
            .observe(this) {
                dotScrollView.changeClickItem(it)
                showPop(it)
            }

        // A true value shows a blocking loading dialog until the result event below dismisses it.
        LiveBus.get().subscribe("notify_check_answer_after", Boolean::class.java)
            .observe(this) {
                if (it) {
                    val tip = getString(R.string.dot_check_answering)
                    showLoading(tip)
                }
            }
        LiveBus.get().subscribe("notify_check_answer_after_result", BaseReceivePack::class.java)
            .observe(this) {
                dismissLoading()
                // On success, the homework list is asked to refresh and the same homework is
                // requested again, so the checked state is redrawn.
                if (it.isSuccess) {
                    LiveBus.get().postEvent("homework_list_refresh", true)
                    reqHomework(reqHomeworkBean)
                } else {
                    val tip = getString(R.string.dot_check_answer_fail)
                    showToast(tip)
                }
            }
    }

    private fun updateContent(bean: HomeworkDetailBean) {
        homeworkDetailBean = bean
        // An empty page list shows the empty state. This check also guards the `list[0]` access in
        // `updateUI`.
        if (bean.list.isNotEmpty()) {
            updateUI(homeworkDetailBean!!)
        } else {
            //显示空页面
            loadservice.showEmpty()
        }
    }

    private fun updateUI(bean: HomeworkDetailBean) {
        if (bean.hasHomeworkWall) {
            // Asks the wall fragment to load through LiveBus, using the current request bean.
            LiveBus.get().postEvent("homework_detail_req_wall", reqHomeworkBean)
        }
        // The first page's size is taken as the page size for the whole homework.
        DotMatrixPenConstant.setPageSize(bean.list[0])
        dotScrollView.clearAllViews()
        // The view is cleared and reset before the trajectory download starts, so the new drawing
        // does not mix with the previous homework.
        dotScrollView.resetCheckBefore(homeworkDetailBean!!, false)
        mViewModel.downLoadTrajectory(homeworkDetailBean!!)
        // Only in debug IP mode: builds an H5 detail URL, logs it, and copies it to the clipboard
        // when the tips view is tapped.
        if (ENV.DEBUG_CHANGE_IP_ENABLE) {
            val url = WebViewConfig.getH5Url("/homework/detail").addCommonParams()
                .addUrlParams("classId", reqHomeworkBean.classId)
                .addUrlParams("courseId", reqHomeworkBean.courseId)
                .addUrlParams("testId", reqHomeworkBean.testId)
            TempLogUtil.debug("查看答案后===$url")
            tv_tips.setOnClickListener {
                val clipboard: ClipboardManager =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip: ClipData = ClipData.newPlainText("Name", url)
                clipboard.setPrimaryClip(clip)
            }
        }
    }

    private fun updateSwitchBtn(
        tv: TextView,
        preOrNextHomework: PreOrNextHomework,
        isPre: Boolean
    ) {
        // An empty neighbour is drawn in the faded colour. Its click shows a "no previous" or "no
        // next" toast instead of navigating.
        val color =
            if (preOrNextHomework.isEmpty()) R.color.color_38C3A1_50 else R.color.color_38C3A1
        tv.setTextColor(ContextCompat.getColor(mActivity, color))
        tv.setOnClickListenerNoRepeat {
            if (preOrNextHomework.isEmpty()) {
                showToast(if (isPre) R.string.tip_dot_pre_over else R.string.tip_dot_next_over)
            } else {
                reqHomework(preOrNextHomework)
            }
        }
    }

    private fun showPop(seq: Seq) {
        // Dismisses any open dialog first, so a second seq click replaces the dialog instead of
        // stacking another.
        if (bottomDialog != null) {
            bottomDialog!!.dismiss()
            bottomDialog = null
        }
        bottomDialog = BottomSeqDialog()
        bottomDialog!!.arguments = Bundle().apply {
            putSerializable("homeworkDetailBean", homeworkDetailBean)
            putSerializable("seq", seq)
        }
        // `showNow` commits the fragment transaction immediately, so the dialog is attached before
        // this method returns.
        bottomDialog!!.showNow(supportFragmentManager, "bottomDialog")
    }

}
