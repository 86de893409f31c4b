/*
 * Shows one wrong question's detail page in a web view, lets the user step to the previous or next
 * wrong question, and lets them toggle its mastered label. initView reads the intent extras, loads
 * the page and asks the view model for the neighbouring questions. The selectPreAndNextData
 * observer stores those neighbours, colours the arrows and, after a navigation click, reloads the
 * page. The click handlers, the observer and loadUrl share currentQuestionId, currentHomeworkId,
 * currentType and wrongDetailList. Toggling the label updates it at once, uploads the new value,
 * posts a refresh event on success and flips the label back on failure.
 */
package cn.com.dratavo.b_module_wrongquestion.ui

import android.os.Bundle

import cn.com.dratavo.a_common.app.config.WebViewConfig
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.webview.MyWebView
import cn.com.dratavo.a_common.app.widget.webview.WebViewUtil
import cn.com.dratavo.a_common.data.model.bean.SelectPreAndNextBean
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_wrongquestion.R
import cn.com.dratavo.b_module_wrongquestion.viewmodel.VmWrongDetail

import com.alibaba.android.arouter.launcher.ARouter

import kotlinx.android.synthetic.main.fragment_wrong_detail.*

import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

class WrongDetailActivity : BaseActivity<VmWrongDetail>() {
    /**
     * Once a click sets this to 1 or 2, nothing resets it to 0. From then on, every
     * selectPreAndNext response also reloads the page.
     */
    private var currentType = 0 // 0：初始状态 1：点上一题 2:点下一题
    var masterStatus = 0
    /**
     * loadUrl copies this back into masterStatus on every page load. Each question therefore
     * starts with the status that came from the intent.
     */
    var masterStatus_original = 0
    var currentHomeworkId = ""
    var currentQuestionId = ""
    var lessonId = ""
    var topicsId: ArrayList<String> = arrayListOf()
    /**
     * The click handlers read preWrongTitle and nextWrongTitle from this field. Before the first
     * successful response, they see this default instance.
     */
    private var wrongDetailList = SelectPreAndNextBean()

    override fun layoutId() = R.layout.fragment_wrong_detail

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar("单题详情")
        initBundle()
        loadUrl(currentQuestionId, currentHomeworkId)
        webView.bindSwipeRefreshLayout(swipeRefreshLayout)
        //禁止使用下拉刷新动画
        swipeRefreshLayout.isEnabled = false
        // This first request runs while currentType is 0, so its response only colours the arrows.
        // loadUrl has already loaded the page.
        getData()
        onclick()
    }

    private fun initMasterStatus() {
        if (masterStatus == 1) {
            tv_masterSituation.text = "已掌握"
            tv_masterSituation.setTextColor(resources.getColor(R.color.white))
            tv_masterSituation.setBackgroundResource(R.drawable.bg_gradient_green_rectangle_round)
        } else {
            tv_masterSituation.text = "未掌握"
            tv_masterSituation.setTextColor(resources.getColor(R.color.color_666))
            tv_masterSituation.setBackgroundResource(R.drawable.bg_grey_rectangle_round)
        }
    }

    private fun initBundle() {
        intent?.let {
            // Each `!!` throws if its extra is missing, so the launching intent must carry
            // homeworkId, questionID, lessonId and topicsId.
            currentHomeworkId = it.getStringExtra("homeworkId")!!
            currentQuestionId = it.getStringExtra("questionID")!!
            lessonId = it.getStringExtra("lessonId")!!
            topicsId = it.getStringArrayListExtra("topicsId")!!
            masterStatus = it.getIntExtra("masterStatus", 0)
            masterStatus_original = masterStatus
        }
    }

    private fun onclick() {
        setOnclickNoRepeat(tv_pre, tv_next, tv_masterSituation) {
            if (it == tv_masterSituation) {
                changeMasteredButton()
            } else if (it == tv_pre) {
                currentType = 1
                // A wrongTitleStatus of 0 means there is no previous question. The user gets a
                // toast and no request is sent, but currentType is still set to 1.
                if (wrongDetailList.preWrongTitle.wrongTitleStatus == 0) {
                    ToastUtil.showShort("已经是第一题啦")
                } else {
                    currentQuestionId = wrongDetailList.preWrongTitle.questionId
                    currentHomeworkId = wrongDetailList.preWrongTitle.homeworkId
                    getData()
                }
            } else if (it == tv_next) {
                currentType = 2
                if (wrongDetailList.nextWrongTitle.wrongTitleStatus == 0) {
                    ToastUtil.showShort("已经是最后一题啦")
                } else {
                    currentQuestionId = wrongDetailList.nextWrongTitle.questionId
                    currentHomeworkId = wrongDetailList.nextWrongTitle.homeworkId
                    getData()
                }
            }
        }
    }

    /**
     * The state is taken from the label text, not from masterStatus. For example, "未掌握" becomes
     * "已掌握" and uploads 1. If that upload fails, the observer calls this with upload = false,
     * which restores "未掌握" without sending a second request.
     */
    private fun changeMasteredButton(upload: Boolean = true) {
        if (tv_masterSituation.text == "未掌握") {
            tv_masterSituation.text = "已掌握"
            tv_masterSituation.setTextColor(resources.getColor(R.color.white))
            tv_masterSituation.setBackgroundResource(R.drawable.bg_gradient_green_rectangle_round)
            if (upload) uploadMasteredSituation(1)
        } else {
            tv_masterSituation.text = "未掌握"
            tv_masterSituation.setTextColor(resources.getColor(R.color.color_666))
            tv_masterSituation.setBackgroundResource(R.drawable.bg_grey_rectangle_round)
            if (upload) uploadMasteredSituation(0)
        }
    }

    override fun createObserver() {
        mViewModel.selectPreAndNextData.observe(mActivity) { it ->
            when {
                it.isSuccess -> {
                    // `!!` throws if a successful response has a null result.
                    wrongDetailList = it.result!!
                    // Both branches fade an arrow whose status is 0 and colour it fully otherwise.
                    // Only the navigation branch then reloads the page, using the ids the click
                    // handler has just set, because the handler itself only requests data.
                    if (currentType == 0) {
                        if (it.result?.preWrongTitle?.wrongTitleStatus == 0) {
                            tv_pre.setTextColor(resources.getColor(R.color.color_8038C3A1))
                        } else {
                            tv_pre.setTextColor(resources.getColor(R.color.color_38C3A1))
                        }
                        if (it.result?.nextWrongTitle?.wrongTitleStatus == 0) {
                            tv_next.setTextColor(resources.getColor(R.color.color_8038C3A1))
                        } else {
                            tv_next.setTextColor(resources.getColor(R.color.color_38C3A1))
                        }
                    } else {
                        //判断上下箭头的颜色
                        if (it.result?.preWrongTitle?.wrongTitleStatus == 0) {
                            tv_pre.setTextColor(resources.getColor(R.color.color_8038C3A1))
                        } else {
                            if (it.result?.nextWrongTitle?.wrongTitleStatus != 0) {
                                tv_next.setTextColor(resources.getColor(R.color.color_38C3A1))
                            }
                            tv_pre.setTextColor(resources.getColor(R.color.color_38C3A1))
                        }

                        if (it.result?.nextWrongTitle?.wrongTitleStatus == 0) {
                            tv_next.setTextColor(resources.getColor(R.color.color_8038C3A1))
                        } else {
                            if (it.result?.preWrongTitle?.wrongTitleStatus != 0) {
                                tv_pre.setTextColor(resources.getColor(R.color.color_38C3A1))
                            }
                            tv_next.setTextColor(resources.getColor(R.color.color_38C3A1))
                        }
                        //请求新的url
                        loadUrl(currentQuestionId, currentHomeworkId)
                    }
                }
                else -> ToastUtil.showShort(it.errorMsg)
            }
        }
        mViewModel.uploadMasteredSituationData.observe(mActivity) { it ->
            when {
                // On success, the wrong-question list is told to refresh through LiveBus. On
                // failure, the label is flipped back and the error message is shown.
                it.isSuccess -> {
                    //这里需要通知错题列表刷新数据
                    LiveBus.get().postEvent("wrong_tab_list_refer", true)
                }
                else -> {
                    //接口请求失败，取消掌握按钮的颜色
                    changeMasteredButton(false)
                    ToastUtil.showShort(it.errorMsg)
                }
            }
        }
    }

    private fun loadUrl(questionId: String, homeworkId: String) {
        // Common parameters are added to the "/errorDetails" H5 address first. Then questionId and
        // homeworkId are appended one after the other.
        val url = WebViewUtil.addUrlParams(
            WebViewUtil.addUrlParams(
                WebViewUtil.addCommonParams(
                    WebViewConfig.getH5Url("/errorDetails")
                ), "questionId", questionId
            ), "homeworkId", homeworkId
        )
        webView.loadUrl(url)
        // The listener is set again on every load. A playVideo call from the page opens
        // "/mine/WeiPlayActivity" with the video url as an extra.
        webView.setOnEventListener(object : MyWebView.OnJsListener{
            override fun playVideo(url: String) {
                ARouter.getInstance().build("/mine/WeiPlayActivity")
                    .withString("url",url).navigation()
            }

        })
        // Resetting here, before initMasterStatus, redraws the label from the intent value each
        // time a question is shown.
        masterStatus = masterStatus_original
        initMasterStatus()
    }

    private fun getData() {
        // masterStatus here always equals the intent value, because only initBundle and loadUrl
        // assign it.
        mViewModel.selectPreAndNext(topicsId, lessonId, currentHomeworkId, currentQuestionId, masterStatus)
    }

    private fun uploadMasteredSituation(mastered: Int) {
        // currentQuestionId at click time decides which question the upload applies to.
        mViewModel.uploadMasteredSituation(currentQuestionId, mastered)
    }


    override fun onDestroy() {
        super.onDestroy()
        // The web view is destroyed after the base class's onDestroy, and the safe call skips it
        // if the view is null.
        webView?.destroy()
    }
}
