/*
 * Shows one wrong question in a WebView and lets the user step to the previous or next wrong
 * question. The arguments and the cached user supply the starting ids, the host and the session
 * token. initView loads the page for those ids and asks the view model for the neighbouring
 * questions. The selectPreAndNextData observer stores the neighbours, colours the pre and next
 * buttons and, once a pre or next click has happened, reloads the page for the ids that click set.
 * Swipe-to-refresh reloads only the current page.
 */
package cn.com.dratavo.b_module_wrongquestion.ui

import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.dratavo.a_common.app.config.WebViewConfig
import cn.com.dratavo.a_common.app.ext.navUp
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.data.model.bean.SelectPreAndNextBean
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_wrongquestion.R
import cn.com.dratavo.b_module_wrongquestion.viewmodel.VmWrongDetail

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils

import java.net.URLEncoder

import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

/**
 * Covers the deprecated single-argument Resources.getColor calls in createObserver.
 */
@Suppress("DEPRECATION")
class WrongDetailFragment : BaseFragment<VmWrongDetail>(), SwipeRefreshLayout.OnRefreshListener {

    var url = ""
    var mHostUrl = ""
    var token = ""
    var currentHomeworkId = ""
    var currentQuestionId = ""
    /**
     * Empty when the cached user has no lesson id; it is sent with every neighbour request.
     */
    var lesstionId = ""
    var mBeginYear = ""
    /**
     * Replaced by the "topicsId" argument and passed unchanged to every request.
     */
    var topicsId = arrayListOf<String>()
    var noteId = ""
    /**
     * Holds the neighbours from the latest successful response; until then, the click handlers
     * read the default bean.
     */
    private var wrongDetailList = SelectPreAndNextBean()
    /**
     * Stays 0 until the first pre or next click, then becomes 1 or 2 and is never reset, so every
     * later successful response also reloads the page.
     */
    private var currentType = 0

    override fun layoutId(): Int {
        return R.layout.fragment_wrong_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        initBundle()
        requireView().findViewById<WebView>(R.id.webView_wrong).settings.javaScriptEnabled = true

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        requireView().findViewById<WebView>(R.id.webView_wrong).webViewClient = WebViewClient()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swrf).setOnRefreshListener(this)
        // The first page load happens here directly, because the observer's reload branch only
        // runs after a click.
        loadUrl(mHostUrl, token, currentQuestionId, currentHomeworkId)
        getData()
        onclick()
    }

    private fun initBundle() {
        arguments?.let {
            // Each of these four keys must be present, since a missing one throws at the !!. If
            // arguments is null, the ids keep their empty defaults.
            currentHomeworkId = it.getString("homeworkId")!!
            currentQuestionId = it.getString("questionID")!!
            noteId = it.getString("noteId")!!
            topicsId = it.getStringArrayList("topicsId")!!
        }

        // With no cached user, the host, token, lesson id and begin year all stay empty.
        CacheUtil.getUser()?.let {
            mHostUrl = it.hostUrl
            token = it.jsessionid
            lesstionId = if (it.lessonId == null || it.lessonId.isEmpty()) "" else it.lessonId
            mBeginYear = it.beginYear
        }
    }

    private fun onclick() {
        setOnclickNoRepeat(
            requireView().findViewById<FrameLayout>(R.id.app_common_back),
            requireView().findViewById<TextView>(R.id.tv_pre),
            requireView().findViewById<TextView>(R.id.tv_next)
        ) {
            // The clicked view is matched by identity against fresh lookups of the same ids.
            when (it) {
                requireView().findViewById<FrameLayout>(R.id.app_common_back) -> {
                    navUp()
                }

                requireView().findViewById<TextView>(R.id.tv_pre) -> {
                    currentType = 1
                    // Status 0 means there is no neighbour in that direction, so only a toast
                    // appears. Otherwise the current ids switch to the neighbour before the
                    // request, and the page reload waits for the observer.
                    if (wrongDetailList.preWrongTitle.wrongTitleStatus == 0) {
                        ToastUtils.showShort("已经是第一题啦")
                    } else {
                        currentQuestionId = wrongDetailList.preWrongTitle.questionId
                        currentHomeworkId = wrongDetailList.preWrongTitle.homeworkId
                        getData()
                    }

                }

                requireView().findViewById<TextView>(R.id.tv_next) -> {
                    currentType = 2
                    if (wrongDetailList.nextWrongTitle.wrongTitleStatus == 0) {
                        ToastUtils.showShort("已经是最后一题啦")
                    } else {
                        currentQuestionId = wrongDetailList.nextWrongTitle.questionId
                        currentHomeworkId = wrongDetailList.nextWrongTitle.homeworkId
                        getData()
                    }
                }
            }
        }
    }

    override fun createObserver() {
        mViewModel.selectPreAndNextData.observe(viewLifecycleOwner, Observer {
            when {
                it.isSuccess -> {
                    // A success result is expected to be non-null; the !! throws if it is not.
                    wrongDetailList = it.result!!
                    // The nested checks come down to one rule per button: status 0 gives the dim
                    // colour color_8038C3A1, and anything else gives color_38C3A1. For example,
                    // pre status 0 with next status 1 gives a dim pre and a bright next.
                    if (currentType != 0) {//上一题或下一题
                        if (it.result?.preWrongTitle?.wrongTitleStatus == 0) {//上一题没有
                            requireView().findViewById<TextView>(R.id.tv_pre)
                                .setTextColor(resources.getColor(R.color.color_8038C3A1))
                        } else {
                            if (it.result?.nextWrongTitle?.wrongTitleStatus != 0) {//下一题有
                                requireView().findViewById<TextView>(R.id.tv_next)
                                    .setTextColor(resources.getColor(R.color.color_38C3A1))
                            }
                            requireView().findViewById<TextView>(R.id.tv_pre)
                                .setTextColor(resources.getColor(R.color.color_38C3A1))
                        }
                        if (it.result?.nextWrongTitle?.wrongTitleStatus == 0) {//下一题没有
                            requireView().findViewById<TextView>(R.id.tv_next)
                                .setTextColor(resources.getColor(R.color.color_8038C3A1))
                        } else {
                            if (it.result?.preWrongTitle?.wrongTitleStatus != 0) {//上一题有
                                requireView().findViewById<TextView>(R.id.tv_pre)
                                    .setTextColor(resources.getColor(R.color.color_38C3A1))
                            }
                            requireView().findViewById<TextView>(R.id.tv_next)
                                .setTextColor(resources.getColor(R.color.color_38C3A1))
                        }

                        // The reload uses the ids the click already set. On an error response,
                        // those ids have still changed, but the page keeps showing the previous
                        // question.
                        loadUrl(mHostUrl, token, currentQuestionId, currentHomeworkId)
                    } else {
                        // This is the first response after initView, so only the colours are set
                        // and the page, already loaded, is left alone.
                        if (it.result?.preWrongTitle?.wrongTitleStatus == 0) {//上一题没有
                            requireView().findViewById<TextView>(R.id.tv_pre)
                                .setTextColor(resources.getColor(R.color.color_8038C3A1))
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_pre)
                                .setTextColor(resources.getColor(R.color.color_38C3A1))
                        }
                        if (it.result?.nextWrongTitle?.wrongTitleStatus == 0) {//下一题没有
                            requireView().findViewById<TextView>(R.id.tv_next)
                                .setTextColor(resources.getColor(R.color.color_8038C3A1))
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_next)
                                .setTextColor(resources.getColor(R.color.color_38C3A1))
                        }
                    }
                }

                else -> {
                    // The stored neighbours and the button colours keep their previous state.
                    ToastUtils.showShort(it.errorMsg)
                }
            }
        })
    }


    private fun loadUrl(hostUrl: String, token: String, questionId: String, homeworkId: String) {
        url =
            WebViewConfig.ERROR_DETAIL + "host=" + URLEncoder.encode(
                hostUrl,
                "UTF-8"
            ) + "&token=" + token + "&questionId=" + questionId + "&homeworkId=" + homeworkId
        // the session token is kept out of the log
        LogUtils.d("url:=====" + url.substringBefore("&token="))
        // The new URL is loaded bypassing the cache, presumably to avoid showing a
        // cached page for a URL seen before.
        requireView().findViewById<WebView>(R.id.webView_wrong).settings.cacheMode =
            WebSettings.LOAD_NO_CACHE
        requireView().findViewById<WebView>(R.id.webView_wrong).loadUrl(url)
    }

    private fun getData() {
        // The last argument is always 0 from this fragment.
        mViewModel.selectPreAndNext(
            topicsId,
            lesstionId,
            currentHomeworkId, currentQuestionId, 0
        )
    }


    override fun onRefresh() {
        // The spinner is cleared at once instead of waiting for the page. Neighbours are not
        // requested again, so the buttons keep their colours.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swrf).isRefreshing = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.swrf).isEnabled = true
        loadUrl(mHostUrl, token, currentQuestionId, currentHomeworkId)
    }


}
