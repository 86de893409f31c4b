/*
 * Shows a statistics page in a WebView and lets the user narrow it by subject and notebook. The
 * page URL is built from the cached user's host, session id and school year, plus a lesson id and
 * note id. Events from eventViewModel choose either the "all notebooks" entry or a notebook, and
 * each choice reloads the page. Subject-list replies rebuild the popup's list. The isFirst and
 * isRefresh flags decide whether a tap or a reply opens the popup. The page can call viewAppWQList
 * to open the notebook list with the current ids.
 */
package cn.com.dratavo.b_module_wrongquestion.ui

import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebViewClient

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.dratavo.a_common.app.config.WebViewConfig
import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.data.model.bean.SubjectListBean
import cn.com.dratavo.a_common.ui.base.BaseTabFragment
import cn.com.dratavo.b_module_wrongquestion.R
import cn.com.dratavo.b_module_wrongquestion.viewmodel.VmWrongquestion

import com.blankj.utilcode.util.LogUtils

import java.net.URLEncoder

import kotlinx.android.synthetic.main.fragment_wrong_question.*

import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

/**
 * Implements OnRefreshListener so that the swipe gesture calls onRefresh.
 */
class WrongWQuestionFragment :
    BaseTabFragment<VmWrongquestion>(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set to true when the "all notebooks" entry is chosen and to false when a notebook is chosen.
     */
    private var isSelectAllNote = false
    private var currentLessonId = "" //当前选中的学科的id
    /**
     * Holds the lesson id the page was last loaded with. Choosing a subject alone leaves it
     * unchanged, so refresh and viewAppWQList keep using the previous lesson until a notebook or
     * "all" is chosen.
     */
    private var refreshLessonId = ""
    private var titleName = ""
    var url = ""
    var mHostUrl = ""
    var mBeginYear = ""
    var mNoteId = ""
    var mJsessionid = ""
    var subjectName = ""
    var noteIdHashCode = ""
    /**
     * Starts true. The first tap clears it, and a change of school year sets it again.
     */
    var isFirst = true
    /**
     * Is true while a refresh is in progress, so the subject-list reply updates the selection
     * without opening the popup. Each tap resets it to false.
     */
    var isRefresh = false

    override fun layoutId(): Int = R.layout.fragment_wrong_question

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        swipeRefresh.setOnRefreshListener(this)
        onClick()
        // JavaScript must be enabled for the page to reach the AndroidJs bridge added below.
        webView_wrong.settings.javaScriptEnabled = true
        // Pages are loaded bypassing the cache, so a URL seen before is fetched again.
        webView_wrong.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView_wrong.webViewClient = WebViewClient()

        webView_wrong.addJavascriptInterface(this, "AndroidJs")
        // If no user is cached, no page is loaded and the host and session fields stay empty.
        CacheUtil.getUser()?.apply {
            mHostUrl = hostUrl
            mBeginYear = beginYear
            currentLessonId = lessonId
            mNoteId = noteId ?: ""
            mJsessionid = jsessionid
            // The first load passes empty lessonId and noteId, which selects all notebooks, even
            // though the cached lessonId is stored in currentLessonId.
            loadUrl(
                hostUrl,
                jsessionid,
                beginYear,
                lessonId = "",
                noteId = ""
            )
        }
    }

    @JavascriptInterface
    fun viewAppWQList() {
        // JavascriptInterface calls arrive off the main thread, so navigation is posted to the UI
        // thread.
        activity?.runOnUiThread {
            nav(R.id.action_mainFragment_to_wrongNoteListFragment, Bundle().apply {
                putString("lessonId", refreshLessonId)
                putString("noteId", mNoteId)
                putString("beginYear", mBeginYear)
                putStringArrayList("ids", ids)
            })
        }
    }


    private fun onClick() {
        // The first tap opens the popup at once. Later taps call initData instead, and that
        // subject-list reply opens the popup because isFirst and isRefresh are then both false.
        setOnclickNoRepeat(tv_class_name) {
            if (isFirst) {
                subjectPopupWindow?.showPopupWindow(tv_class_name)
            } else {
                initData()
            }
            isFirst = false
            isRefresh = false
        }
    }

    private fun loadUrl(
        hostUrl: String,
        token: String,
        beginYear: String,
        lessonId: String,
        noteId: String
    ) {
        // Only hostUrl is URL-encoded; the other values are appended as they are. For example, an
        // empty lessonId and noteId produce "...&lessonId=&noteId=". The token mask in the log
        // works because "&beginYear" always follows the token.
        url =
            WebViewConfig.WQ_STATISTICS + "host=" + URLEncoder.encode(hostUrl, "UTF-8") + "&token=" + token + "&beginYear=" + beginYear + "&lessonId=" + lessonId + "&noteId=" + noteId
        // 日志中隐藏 token
        LogUtils.d("url:=====${url.replace("&token=$token&", "&token=***&")}")
        webView_wrong.loadUrl(url)
    }

    override fun createObserver() {
        eventViewModel.toWrongQuestionData.observe(viewLifecycleOwner) {
            if (it.lessonId == "") {  // 学科列表全部作业本
                ids.clear()
                isSelectAllNote = true
                currentLessonId = ""
                // Clearing refreshLessonId makes later refreshes and viewAppWQList use all
                // notebooks.
                refreshLessonId = currentLessonId
                mNoteId = "" // 全部作业本
                tv_class_name.text = it.lessonName
                loadUrl(
                    mHostUrl, mJsessionid, mBeginYear, lessonId = "",
                    noteId = ""
                )
            } else {  // 点击的子学科
                currentLessonId = it.lessonId
                titleName = it.lessonName
                // Only the tapped subject is marked as selected. The page is not reloaded until a
                // notebook is chosen.
                subjectList.forEach { subject ->
                    subject.isSelect = (it.lessonId == subject.lessonId)
                }
                subjectPopupWindow?.notifyDataSetChanged()
                mViewModel.getHomeworkBookList(it.lessonId, mBeginYear)
            }
        }
        eventViewModel.refreshBeginYear.observe(viewLifecycleOwner) {
            isFirst = true // 更改学年后按首次状态完全刷新
            mBeginYear = it.beginYear
            onRefresh()
        }
        mViewModel.homeworkNoteListData.observe(viewLifecycleOwner) {
            // The notebook sub-list of the older popup is gone; the current popup lists subjects only.
        }

        // The label becomes "title-name", using the subject title stored when that subject was
        // tapped.
        eventViewModel.wrongHomeworkNoteData.observe(viewLifecycleOwner) {
            isSelectAllNote = false //重置为非全部作业本
            //已选的学科名称
            tv_class_name.text = "$titleName-${it.name}"
            mNoteId = it.id
            noteIdHashCode = it.allNoteId
            refreshLessonId = currentLessonId
            loadUrl(
                mHostUrl, mJsessionid, mBeginYear,
                refreshLessonId, noteId = mNoteId
            )
            // The ids list is cleared after each notebook switch.
            ids.clear()
        }
        mViewModel.subjectListData.observe(viewLifecycleOwner) {
            if (it.isSuccess) {
                subjectList.clear()
                // The synthetic "all notebooks" entry has an empty lessonId and is preselected at
                // index 0, ahead of the server's subjects.
                subjectList.add(
                    SubjectListBean("全部作业本", "", true)
                )
                subjectList.addAll(it.result)
                if (isFirst) {  // 首次点击学科 默认选中全部作业本
                    subjectPopupWindow?.notifyDataSetChanged()
                    subjectName = subjectList[0].lessonName
                    tv_class_name.text = subjectName
                } else {
                    // When currentLessonId is empty, only the "all notebooks" entry matches and is
                    // selected.
                    subjectList.forEach { subject ->
                        subject.isSelect = (subject.lessonId == currentLessonId)
                    }
                    subjectPopupWindow?.notifyDataSetChanged()
                    if (!isRefresh) {// 当不是刷新时显示在屏幕上
                        subjectPopupWindow?.showPopupWindow(tv_class_name)
                    }
                }
            }
        }
    }

    override fun initData() {
        // Uses the cached user's beginYear, not mBeginYear.
        CacheUtil.getUser()?.let { mViewModel.getSubjectList(it.beginYear) }
    }

    override fun onRefresh() {
        if (currentLessonId == null) currentLessonId = ""
        if (mNoteId == null) mNoteId = ""
        isRefresh = true
        // Refetches subjects for the current school year. While isFirst is true the page shows all
        // notebooks; otherwise it reloads the last lesson and note.
        mViewModel.getSubjectList(mBeginYear)
        if (isFirst) {
            loadUrl(
                mHostUrl, mJsessionid, mBeginYear, lessonId = "",
                noteId = ""
            )
        } else {
            loadUrl(
                mHostUrl, mJsessionid, mBeginYear,
                refreshLessonId, noteId = mNoteId
            )
        }
        // The spinner is stopped straight away rather than when the page finishes loading.
        swipeRefresh.isRefreshing = false
    }

    override fun updateDataAndView(subjectListBean: SubjectListBean) {
    }

}
