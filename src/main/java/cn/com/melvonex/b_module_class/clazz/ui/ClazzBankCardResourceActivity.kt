/*
 * Shows a question-bank test paper as either a PDF or an image, with an answer card in a bottom
 * slide drawer. initView reads the ids that launch put in the intent, shows the loading page and
 * asks the view model for the detail. The trackDetailLiveData observer then stores
 * bankQuestionListBean and calls updateUI, which opens the paper, fills the card list, builds the
 * drawer and sets its title. If no local copy of a PDF exists, the view model downloads it, and
 * the downloadLiveData observer displays the file once the download finishes.
 * bankQuestionListBean, questions and cardQuestionAdapter are set only after a successful detail
 * result.
 */
package cn.com.melvonex.b_module_class.clazz.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import cn.com.melvonex.b_module_class.R
import cn.com.melvonex.b_module_class.clazz.adapter.WorkCardAdapter
import cn.com.melvonex.b_module_class.clazz.util.PDFUtils
import cn.com.melvonex.b_module_class.clazz.util.WorkBeanUtil
import cn.com.melvonex.b_module_class.clazz.view.slidedrawer.SlideDrawerHelper
import cn.com.melvonex.b_module_class.clazz.viewmodel.VmClassTrackDetail
import cn.com.dratavo.a_common.app.ext.showEmpty
import cn.com.dratavo.a_common.app.ext.showError
import cn.com.dratavo.a_common.app.ext.showLoading
import cn.com.dratavo.a_common.app.util.GlideUtil
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.data.clazz.BankQuestionBean
import cn.com.dratavo.a_common.data.clazz.BankQuestionListBean
import cn.com.dratavo.a_common.data.clazz.WorkTestBean
import cn.com.dratavo.a_common.ui.base.BaseActivity
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import java.io.File
import kotlinx.android.synthetic.main.activity_class_track_detail_bank_card.*
import me.hgj.jetpackmvvm.ext.download.DownloadResultState

class ClazzBankCardResourceActivity : BaseActivity<VmClassTrackDetail>() {

    /**
     * Read by setTitle: when false, a redone test shows only the full score.
     */
    private var isClazz = true
    private lateinit var testId: String
    private lateinit var testName: String
    private lateinit var bankQuestionListBean: BankQuestionListBean

    private lateinit var questions: ArrayList<BankQuestionBean>

    private lateinit var cardQuestionAdapter: WorkCardAdapter

    override fun layoutId(): Int = R.layout.activity_class_track_detail_bank_card

    companion object {
        /**
         * Starts this screen, passing testId and testName as intent extras that initView reads
         * back.
         */
        fun launch(context: Context, testId: String, testName: String) {
            val intent = Intent(context, ClazzBankCardResourceActivity::class.java).apply {
                putExtra("testId", testId)
                putExtra("testName", testName)
            }
            context.startActivity(intent)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra becomes an empty string, so the detail request is still sent, with an
        // empty id.
        testId = (intent?.getStringExtra("testId") ?: "")
        testName = (intent?.getStringExtra("testName") ?: "")

        initTitleBar(testName)

        // The load states are attached to pdfView, and the loading page stays up until the detail
        // observer replaces it.
        initLoadSir(pdfView)
        loadservice.showLoading()

        mViewModel.getClassRecordTrackDetail(testId)
    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.trackDetailLiveData.observe(this, Observer {
            // A result counts as success only if it is flagged successful and carries data.
            // Otherwise the error page is shown and updateUI never runs, so the lateinit fields
            // stay unset.
            if (it.isSuccess && it.data != null) {
                bankQuestionListBean = it.data as BankQuestionListBean
                loadservice.showSuccess()
                updateUI()
            } else {
                loadservice.showError()
            }
        })

        //下载状态
        mViewModel.downloadLiveData.observe(this) {
            when (it) {
                is DownloadResultState.Pending -> Log.d("downloadWrongNoteFile", "下载中...")
                is DownloadResultState.Progress -> Log.d(
                    "downloadWrongNoteFile",
                    "下载中 ${it.progress}%"
                )
                is DownloadResultState.Success -> {
                    // Only a finished download displays the file, starting at page 0. Pending and
                    // progress states are only logged, and a pause does nothing.
                    PDFUtils.displayFromUri(
                        pdfView, File(it.filePath), 0, null
                    )
                }
                is DownloadResultState.Pause -> {
                }
                is DownloadResultState.Error -> ToastUtil.showShort("下载失败:${it.errorMsg}")
            }
        }
    }

    private fun updateUI() {
        questions = bankQuestionListBean.questionList
        openPdfOrImage(bankQuestionListBean.ques_content_url)

        // testBean holds the score totals and status flags that both the card adapter and setTitle
        // read.
        val testBean = WorkBeanUtil.switchWorkTestBean4Card(
            bankQuestionListBean,
            true,
            0
        )
        cardQuestionAdapter = WorkCardAdapter(this, questions, testBean, true)
        listView.adapter = cardQuestionAdapter
        cardQuestionAdapter.notifyDataSetChanged()
        initSlideDrawer()

        setTitle(tv_bottom_sheet, testBean)
    }

    /**
     * pdf或图片显示
     */
    private fun openPdfOrImage(filePath: String) {
        // An empty URL shows the empty page and returns, so neither the PDF view nor the image
        // view is loaded.
        if (TextUtils.isEmpty(filePath)) {
            loadservice.showEmpty("无试题文件", R.mipmap.ic_file_empty)
            return
        }
        // The extension check ignores case, so a URL ending in ".PDF" takes the PDF path and any
        // other URL is treated as an image.
        if (filePath.toLowerCase().endsWith(".pdf")) {
            // The local file is named after the test id, so test_id 42 gives "42.pdf" and every
            // open of the same test looks for the same name.
            val fileName = "${bankQuestionListBean.test_id}.pdf"
            val existQuestionFile = mViewModel.getFilePath4ExistedFile(
                mActivity,
                fileName,
                filePath
            )
            when {
                // A non-empty path means a local copy was found, and it is shown at once.
                // Otherwise a download starts, and the Success branch of the download observer
                // shows the file.
                !TextUtils.isEmpty(existQuestionFile) -> {
                    PDFUtils.displayFromUri(pdfView, File(existQuestionFile), 0, null)
                }
                else -> {
                    mViewModel.downloadFile(
                        mActivity
                        , fileName
                        , filePath
                        , openFile = false
                    )
                }
            }
        } else {
            // For images, pdfView is hidden and the picture loads into photoView, with separate
            // loading and failure placeholders.
            pdfView.visibility = View.INVISIBLE
            GlideUtil.loadUrl(
                photoView,
                filePath,
                R.mipmap.bank_pic_loading,
                R.mipmap.bank_pic_fail
            )
        }
    }

    private fun setTitle(textView: TextView, testBean: WorkTestBean) {
        val span = SpanUtils.with(textView).append("答题卡")
        // With no total score, the title is just the card label.
        if (TextUtils.isEmpty(testBean.getScoreSum())) {
            span.create()
            return
        }
        span.apply {
            // Only the full score is shown if the test is unfinished, unchecked, redone outside
            // class mode, missing the user's own score, or its answers are unpublished. For
            // example, a total of 100 gives " ( 满分：100 分 )".
            if (!testBean.isFinish || !testBean.isChecked || (!isClazz && testBean.hasRedo())
                || TextUtils.isEmpty(testBean.getMyScoreSum()) || !testBean.isPublishAnswerStatus
            ) {
                append(" ( 满分：${testBean.getScoreSum()} 分 )")
                return@apply
            }

            // Otherwise the user's score is shown in the highlight color before the total, so 85
            // out of 100 reads " ( 85/100 分 )".
            append(" ( ")
            append(testBean.getMyScoreSum())
                .setForegroundColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.color_38c3a1
                    )
                )
                .append("/${testBean.getScoreSum()} 分 )")
        }
        span.create()
    }

    private fun initSlideDrawer() {
        ll_bottom_sheet.visibility = View.VISIBLE
        // The drawer starts at its minimum height with the medium state removed and auto slide
        // turned off. It takes thresholds of 88dp, 400dp and the screen height minus 120dp,
        // responds to clicks, and animates over 200 ms.
        SlideDrawerHelper.Builder(
            ll_bottom_sheet, ll_bottom_sheet
        )
            .initHeightState(SlideDrawerHelper.SlideParentHeight.MIN_HEIGHT)
            .removeAutoSlide(true)
            .removeMediumHeightState(true)
            .slideThreshold(
                SizeUtils.dp2px(88f),
                SizeUtils.dp2px(400f),
                ScreenUtils.getScreenHeight() - SizeUtils.dp2px(120f)
            )
            .clickSlidable(true)
            .animDuration(200)
            .build()
    }

}
