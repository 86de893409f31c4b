/*
 * Shows one homework question at a time in a web view by loading an H5 page whose URL carries the
 * homework id, question id and small topic id. The launcher packs the lists and the start position
 * into the intent. initView reads them back, pads missing topic ids, decides whether the
 * previous/next bar appears, then loads the starting question. currentIndex is the shared cursor
 * that the buttons move and loadH5 reads, so questionList and smallTopicIdList are indexed
 * together.
 */
package cn.com.dratavo.b_module_home.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.dratavo.a_common.app.config.WebViewConfig
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.webview.MyWebView
import cn.com.dratavo.a_common.app.widget.webview.WebViewUtil.addCommonParams
import cn.com.dratavo.a_common.app.widget.webview.WebViewUtil.addUrlParams
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.Seq
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_home.R

import com.alibaba.android.arouter.launcher.ARouter

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

class HomeworkSingleDetailActivity:BaseActivity<BaseViewModel>() {

    companion object{
        /**
         * The extra keys written here must match the ones read in initView; passing -1 as position
         * opens a single question with the navigation bar hidden.
         */
        fun launch(
            context: Context,
            homeworkId: String,
            seqList: ArrayList<Seq>,
            questionList: ArrayList<String>,
            smallTopicIds: ArrayList<String>,
            position: Int
        ){
            val intent = Intent(context, HomeworkSingleDetailActivity::class.java)
            intent.putExtra("homeworkId", homeworkId)
            intent.putExtra("questionList", questionList)
            intent.putExtra("smallTopicIdList", smallTopicIds)
            intent.putExtra("position", position)
            intent.putExtra("seqList", seqList)

            context.startActivity(intent)

        }
    }

    override fun layoutId(): Int = R.layout.fragment_homework_single_detail

    /**
     * Cursor into questionList, smallTopicIdList and seqList for the question on screen; the click
     * handlers keep it between 0 and questionList.size - 1.
     */
    private var currentIndex = 0

    private var seqList: ArrayList<Seq>? = null


    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar(getString(R.string.wrong_title))


        val webView = findViewById<MyWebView>(R.id.webView)
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The web view is bound to the refresh layout, and the next line disables the layout, so
        // pulling down does not trigger a refresh.
        webView.bindSwipeRefreshLayout(swipeRefreshLayout)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false

        intent?.apply {
            homeWorkId = getStringExtra("homeworkId") ?: ""
            questionList = getStringArrayListExtra("questionList") ?: arrayListOf()
            smallTopicIdList = getStringArrayListExtra("smallTopicIdList") ?: arrayListOf()
            currentIndex = getIntExtra("position", -1)

            // Pad with empty ids so each question has a matching small topic id
            if(questionList.isNotEmpty() && smallTopicIdList.isEmpty()){
                for (m in questionList){
                    smallTopicIdList.add("")
                }
            }

            if(hasExtra("seqList")){
                val seqExtra = getSerializableExtra("seqList")

                seqList = seqExtra as ArrayList<Seq>
            }
        }

        // getIntExtra falls back to -1 when no position was passed; that case shows the first
        // question and skips initClick, so the buttons get no handlers.
        if(currentIndex == -1){
            currentIndex = 0
            findViewById<LinearLayout>(R.id.ll_action).visibility = View.GONE
        }
        else{
            findViewById<LinearLayout>(R.id.ll_action).visibility = View.VISIBLE
            initClick()
        }

        loadH5(questionList[currentIndex], smallTopicIdList[currentIndex])



    }

    private var homeWorkId = ""
    private var questionList = ArrayList<String>()
    private var smallTopicIdList = ArrayList<String>()
    private fun initClick(){

        val tvPre = findViewById<TextView>(R.id.tv_pre)
        val tvNext = findViewById<TextView>(R.id.tv_next)

        setOnclickNoRepeat(tvPre, tvNext) {
            when(it){
                tvPre -> {

                    // Each bound is checked before moving, so at either end only a toast appears
                    // and nothing reloads.
                    if(currentIndex == 0){
                        ToastUtil.showShort("已经是第一题啦")
                    }
                    else{
                        currentIndex -= 1
                        loadH5(questionList[currentIndex], smallTopicIdList[currentIndex])
                    }
                }
                tvNext -> {
                    if(currentIndex == questionList.size - 1){
                        ToastUtil.showShort("已经是最后一题啦")
                    }
                    else{
                        currentIndex += 1
                        loadH5(questionList[currentIndex], smallTopicIdList[currentIndex])
                    }
                }
            }
        }
    }

    private fun loadH5(questionId: String, smallTopicId: String){

        // The event is posted only when seqList was passed and is non-empty; it is indexed by
        // currentIndex, not by the parameters, so callers update currentIndex before calling
        // loadH5.
        seqList?.apply {
            if(seqList?.isNotEmpty() == true) {
                LiveBus.get().postEvent("homework_detail_click_seq", seqList!![currentIndex])
            }
        }

        // Parameters are appended one after another to the /singleDetails page: common params
        // first, then homeworkId, questionId and smallTopicId.
        val url = WebViewConfig.getH5Url("/singleDetails").addCommonParams()
        val urlHomeworkId = url.addUrlParams("homeworkId", this@HomeworkSingleDetailActivity.homeWorkId)

        val urlQuestionId = urlHomeworkId.addUrlParams("questionId", questionId)
        val urlSmallTopicId = urlQuestionId.addUrlParams("smallTopicId", smallTopicId)
        findViewById<MyWebView>(R.id.webView).loadUrl(urlSmallTopicId)
        // The listener is set again on every load; a playVideo call from the page routes its URL
        // to the player activity.
        findViewById<MyWebView>(R.id.webView).setOnEventListener(object : MyWebView.OnJsListener {
            override fun playVideo(url: String) {
                ARouter.getInstance().build("/mine/WeiPlayActivity")
                    .withString("url", url)
                    .navigation()
            }
        })
        // A button at an end of the list gets the faded colour; with five questions and
        // currentIndex 4, next is faded and previous stays full.
        findViewById<TextView>(R.id.tv_pre).setTextColor(resources.getColor(if(currentIndex == 0) R.color.color_8038C3A1 else R.color.color_38C3A1))
        findViewById<TextView>(R.id.tv_next).setTextColor(resources.getColor(if(currentIndex == questionList.size - 1) R.color.color_8038C3A1 else R.color.color_38C3A1))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The web view is looked up again here and destroyed when the activity is torn down.
        val wv = findViewById<MyWebView>(R.id.webView)
        wv?.let {
            it.destroy()
        }
    }
}
