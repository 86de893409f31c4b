/*
 * Shows the wrong-question statistics web page for one subject and lets the user switch subjects
 * from a popup. A subject list arriving on LiveBus fills the popup. Picking a subject, in the
 * popup or from a bus event, sets the title and loads the page with that lesson id. A callback
 * from the page's script opens WrongListActivity with the current lesson id and the collected ids.
 * The list observer outlives the view, so onDestroy must remove it.
 */
package cn.com.dratavo.b_module_wrongquestion.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import cn.com.dratavo.a_common.app.config.WebViewConfig
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.showEmpty
import cn.com.dratavo.a_common.app.widget.popup.SubjectListPopupWindow
import cn.com.dratavo.a_common.app.widget.webview.MyWebView
import cn.com.dratavo.a_common.app.widget.webview.WebViewUtil
import cn.com.dratavo.a_common.data.model.bean.SubjectListBean
import cn.com.dratavo.a_common.data.model.bean.TopicListData
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_wrongquestion.R
import kotlinx.android.synthetic.main.fragment_wrong_question.*
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

/**
 * 错题统计页面
 */
class WrongQuestionFragment : BaseFragment<BaseViewModel>() {
    // 学科切换弹窗
    var subjectPopupWindow: SubjectListPopupWindow? = null
    /**
     * Last lesson id passed to loadH5; webJsToWrongList reads it when the page asks for the wrong
     * list.
     */
    var selectLessonId = ""
    /**
     * Ids collected from "wrong_note_id_list" events, cleared whenever a subject arrives from the
     * bus or a new id list comes in.
     */
    var ids = arrayListOf<String>()

    private val observeForever = Observer<ArrayList<*>> {
        // This observer is registered with observeForever, so it can fire while no view exists;
        // touching synthetic views then would fail.
        if (view == null) return@Observer
        if (it.isNotEmpty()) {
            // Assumes every element is a SubjectListBean; the unchecked cast would only fail
            // later, when an element is read.
            subjectPopupWindow?.setSubjectListResult(it as ArrayList<SubjectListBean>)
            loadservice.showSuccess()
        } else {
            tv_class_name.text = "暂无学科"
            loadservice.showEmpty()
        }

    }

    override fun layoutId() = R.layout.fragment_wrong_question

    override fun initView(savedInstanceState: Bundle?) {
        initFakeStatusView(fake_status_bar)
        webView.bindSwipeRefreshLayout(swipeRefresh)
        tv_class_name.setOnClickListenerNoRepeat {
            subjectPopupWindow?.showPopupWindow(tv_class_name)
        }
        // Created after the click listener is set; a tap before this line does nothing because of
        // the safe call.
        subjectPopupWindow = context?.let { SubjectListPopupWindow(it) }
        subjectPopupWindow?.setListener(object : SubjectListPopupWindow.ItemClickListener {
            override fun onclick(subjectBean: SubjectListBean) {
                selectSubject(subjectBean)
                // Popup choices are also posted as "top_subject_statist"; choices arriving from
                // the bus are not re-posted.
                LiveBus.get().postEvent("top_subject_statist", subjectBean)
            }
        })
        initLoadSir(webView)
    }

    override fun createObserver() {
        // Not tied to the fragment's lifecycle; onDestroy removes it.
        LiveBus.get().subscribe("top_subject_list", ArrayList::class.java)
            .observeForever(observeForever)

        LiveBus.get().subscribe("top_subject_wrong", SubjectListBean::class.java)
            .observe(this) {
                ids.clear()
                subjectPopupWindow?.setSelectSubject(it)
                selectSubject(it)
            }

        LiveBus.get().subscribe("wrong_note_id_list", ArrayList::class.java)
            .observe(this) {
                ids.clear()
                it.forEach {
                    // Each element must be a TopicListData with a non-null id, or the cast or !!
                    // throws.
                    ids.add((it as TopicListData).id!!)
                }
            }
    }

    private fun selectSubject(subjectBean: SubjectListBean) {
        tv_class_name.text = subjectBean.lessonName
        loadH5(subjectBean.lessonId)
    }

    private fun loadH5(selectLessonId: String) {
        this.selectLessonId = selectLessonId
        val url = WebViewUtil.addUrlParams(
            WebViewUtil.addUrlParams(
                WebViewUtil.addCommonParams(WebViewConfig.getH5Url("/wqStatistics")),
                "lessonId", selectLessonId
            ),
            "noteId", ""
        )
        webView.loadUrl(url)
        // The JS listener is replaced on every load, so it always sees the current fragment state.
        webView.setOnEventListener(object : MyWebView.OnJsListener {
            override fun toWrongList() {
                webJsToWrongList()
            }
        })
    }

    private fun webJsToWrongList() {
        val bundle = Bundle()
        bundle.putString("lessonId", selectLessonId)
        bundle.putStringArrayList("ids", ids)
        navActivity(WrongListActivity::class.java, bundle)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the forever observer added in createObserver.
        LiveBus.get().subscribe("top_subject_list", ArrayList::class.java)
            .removeObserver(observeForever)
        // The safe call tolerates a view that has already been released.
        webView?.destroy()
    }
}
