/*
 * Loads one test's track detail through the view model and shows its first question as a zoomable
 * image with a status label and an answer grid. initView shows the loading state and starts the
 * request; the observer in createObserver switches to error on failure or on an empty question
 * list, and otherwise calls updateUI. updateUI must run first because it sets questionBean and
 * type, which initQuesStats and both grid methods read. Type 4 uses the image answer grid and any
 * other type uses the option grid.
 */
package cn.com.melvonex.b_module_class.clazz.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.melvonex.b_module_class.R
import cn.com.melvonex.b_module_class.clazz.view.WorkChooseAdapter
import cn.com.melvonex.b_module_class.clazz.view.WorkImageResultView
import cn.com.melvonex.b_module_class.clazz.viewmodel.VmClassTrackDetail
import cn.com.dratavo.a_common.app.ext.loadUrl
import cn.com.dratavo.a_common.app.ext.showError
import cn.com.dratavo.a_common.app.ext.showLoading
import cn.com.dratavo.a_common.data.clazz.BankQuestionBean
import cn.com.dratavo.a_common.data.clazz.BankQuestionListBean
import cn.com.dratavo.a_common.ui.base.BaseActivity
import com.blankj.utilcode.util.SizeUtils
import com.github.chrisbanes.photoview.PhotoView

class ScreenShotResourceActivity : BaseActivity<VmClassTrackDetail>() {
    /**
     * Set only by the observer on a successful result, so reading it earlier throws.
     */
    private lateinit var bankQuestionListBean: BankQuestionListBean
    private lateinit var testId: String
    private lateinit var testName: String
    private lateinit var questionBean: BankQuestionBean
    private var type: Int = 0

    companion object {
        fun launch(context: Context, testId: String, testName: String) {
            val intent = Intent(context, ScreenShotResourceActivity::class.java)
            intent.putExtra("testId", testId)
            intent.putExtra("testName", testName)
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_class_track_detail_shot
    }

    override fun initView(savedInstanceState: Bundle?) {
        testId = intent?.getStringExtra("testId") ?: ""
        testName = intent?.getStringExtra("testName") ?: ""

        initTitleBar(testName)
        // The load service is attached to the photo view, so the loading and error pages cover
        // that area.
        initLoadSir(findViewById(R.id.photoView))
        loadservice.showLoading()
        mViewModel.getClassRecordTrackDetail(testId)
    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.trackDetailLiveData.observe(this) {
            val value = it.data
            if (it.isSuccess && value != null) {
                // The cast assumes this live data carries a BankQuestionListBean; any other type
                // throws ClassCastException.
                bankQuestionListBean = value as BankQuestionListBean
                if (bankQuestionListBean.questionList.isEmpty()) {
                    loadservice.showError()
                } else {
                    updateUI()
                    loadservice.showSuccess()
                }
            } else {
                loadservice.showError()
            }
        }
    }

    private fun updateUI() {
        // Only the first question is shown; an empty list gets the error state in the observer.
        questionBean = bankQuestionListBean.questionList[0]
        type = questionBean.ques_type
        findViewById<PhotoView>(R.id.photoView).loadUrl(questionBean.ques_content)

        initQuesStats()

        if (type == 4) {
            findViewById<HorizontalScrollView>(R.id.ll_sb).visibility = View.VISIBLE
            findViewById<WorkImageResultView>(R.id.gv_result)
                .initData(questionBean, questionBean.ques_my_answer, null)
            // The column count follows the number of items the result view holds after initData,
            // so all images sit in a single row.
            updateGridView4Image(findViewById<WorkImageResultView>(R.id.gv_result).getDataSize())
        } else {
            findViewById<RelativeLayout>(R.id.ll_sc).visibility = View.VISIBLE
            updateGridView(findViewById(R.id.screen_shot_sc_gridview))
        }
    }

    /**
     * The checks run in a fixed order: not submitted, then empty own answer, then no correct
     * answer, and only then a comparison. Each early return keeps the label's default colours.
     */
    private fun initQuesStats() {
        findViewById<TextView>(R.id.statusTv).visibility = View.VISIBLE
        if (questionBean.submit != 1) {
            findViewById<TextView>(R.id.statusTv).text = "未提交"
            return
        }

        if (TextUtils.isEmpty(questionBean.ques_my_answer)) {
            findViewById<TextView>(R.id.statusTv).text = "未作答"
            return
        }

        if (TextUtils.isEmpty(questionBean.ques_right_answer)) {
            findViewById<TextView>(R.id.statusTv).text = "未批改"
            return
        }

        val answer = questionBean.ques_right_answer
        // Plain string equality, so answers that differ only in case, spacing or option order
        // count as wrong.
        val isRight = answer == questionBean.ques_my_answer
        findViewById<TextView>(R.id.statusTv).text = if (isRight) {
            "作答正确"
        } else {
            "作答错误"
        }
        findViewById<TextView>(R.id.statusTv).setTextColor(
            ContextCompat.getColor(
                mActivity, if (isRight) R.color.color_item_right else R.color.color_item_wrong
            )
        )
        findViewById<TextView>(R.id.statusTv).setBackgroundColor(
            ContextCompat.getColor(
                mActivity, if (isRight) R.color.color_item_right else R.color.color_item_wrong
            )
        )
        // This call runs last, so the background shows color_bg_right or color_bg_wrong.
        findViewById<TextView>(R.id.statusTv).setBackgroundColor(
            ContextCompat.getColor(
                mActivity, if (isRight) R.color.color_bg_right else R.color.color_bg_wrong
            )
        )
    }

    private fun updateGridView(gridView: GridView) {
        val answer = questionBean.ques_right_answer
        val value = questionBean.ques_my_answer
        val list = questionBean.choose_item_list

        // The click callback is empty, so tapping an option does nothing.
        val adapter = WorkChooseAdapter(
            mActivity,
            type,
            true,
            false,
            true,
            answer,
            value,
            list
        ) { item -> }

        // One column per option keeps every option on a single row.
        gridView.numColumns = questionBean.choose_item_list.size
        gridView.adapter = adapter

        //计算设置水平间距
        val count = questionBean.choose_item_list.size //最多选项

        val screenWidth = resources.displayMetrics.widthPixels //屏幕的宽度
        val maxWidth = SizeUtils.dp2px(48f) //itemWidth : 设置GirdView每一项的宽度
        var itemMarginSc = SizeUtils.dp2px(16f) //设置gridView横向间距

        // The side padding is half the width that remains after the items and gaps. Example:
        // 1080px wide, 48dp = 144px, 16dp = 48px (density 3), 4 options: (1080 - 192*4)/2 = 156.
        // With 6 options the result is -36, so the branch runs.
        var itemMargin = (screenWidth - (maxWidth + itemMarginSc) * count) / 2
        //屏幕宽度减去count个（item宽度和item之间距离的间隔）小于0
        if (itemMargin < 0) {
            // The gap is shrunk to share the leftover width equally. For 6 options: (1080 - 864)/6
            // = 36, padding 18. A count of 0 never reaches this division, because the padding is
            // then half the screen width, which is positive.
            itemMarginSc = (screenWidth - maxWidth * count) / count
            itemMargin = itemMarginSc / 2
        }

        //设置组件对齐模式
        gridView.gravity = Gravity.CENTER
        //设置item项左右间距
        gridView.setPadding(itemMargin, 0, itemMargin, 0)
        //设置item项之间的水平间距
        gridView.horizontalSpacing = itemMarginSc

    }

    /**
     * The width is set to fit exactly count columns plus gaps and side margins. Example at density
     * 3 with count 3: 240*3 + 2*24 + 2*48 = 864px. A count of 0 falls back to one column width
     * with zero columns.
     */
    private fun updateGridView4Image(count: Int = 3) {
        val colWidth = SizeUtils.dp2px(80f)
        val itemMargin = SizeUtils.dp2px(8f)
        val viewMargin = SizeUtils.dp2px(16f)

        val layoutParams = findViewById<WorkImageResultView>(R.id.gv_result).layoutParams
        layoutParams.width = if (count != 0) {
            colWidth * count + (count - 1) * itemMargin + 2 * viewMargin
        } else {
            colWidth
        }
        findViewById<WorkImageResultView>(R.id.gv_result).layoutParams = layoutParams
        findViewById<WorkImageResultView>(R.id.gv_result).numColumns = count
    }

}
