/*
 * Shows a statistics web page for one chosen subject in a WebView, with a popup for switching
 * subjects. The subject list arrives on the LiveBus key "top_subject_list" through a forever
 * observer. That observer fills the popup and switches the load state to success or empty. A
 * subject can be chosen from the popup or arrive as a "top_subject_statist" event; either way
 * selectSubject sets the title and loads the page for that lessonId. onDestroy removes the forever
 * observer and destroys the WebView.
 */
package cn.com.dratavo.b_module_statistics.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import cn.com.dratavo.a_common.app.config.WebViewConfig
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.showEmpty
import cn.com.dratavo.a_common.app.widget.popup.SubjectListPopupWindow
import cn.com.dratavo.a_common.app.widget.webview.WebViewUtil
import cn.com.dratavo.a_common.data.model.bean.SubjectListBean
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_statistics.R
import kotlinx.android.synthetic.main.fragment_statistics.*
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

class StatisticsFragment : BaseFragment<BaseViewModel>() {

    var subjectPopupWindow: SubjectListPopupWindow? = null
    override fun layoutId() = R.layout.fragment_statistics

    override fun initView(savedInstanceState: Bundle?) {
        initFakeStatusView(fake_status_bar)
        webView.bindSwipeRefreshLayout(swipeRefresh)


        // The lambda reads subjectPopupWindow only when tapped, so it sees the popup created just
        // below.
        tv_class_name.setOnClickListenerNoRepeat {
            subjectPopupWindow?.showPopupWindow(tv_class_name)
        }
        // With no context the popup stays null, and every later popup call is skipped by the safe
        // calls.
        subjectPopupWindow = context?.let {
            SubjectListPopupWindow(
                it,
                true
            )
        }
        subjectPopupWindow?.setListener(object : SubjectListPopupWindow.ItemClickListener {
            override fun onclick(subjectBean: SubjectListBean) {
                selectSubject(subjectBean)
                // A popup choice is also posted under another key, so subscribers of
                // "top_subject_wrong" see the same subject.
                LiveBus.get().postEvent("top_subject_wrong", subjectBean)
            }

        })

        initLoadSir(webView)

    }

    override fun createObserver() {
        // observeForever is not tied to the fragment lifecycle, so it keeps receiving until
        // onDestroy removes it. The "top_subject_statist" subscription below is bound to the
        // fragment.
        LiveBus.get().subscribe("top_subject_list", ArrayList::class.java)
            .observeForever(observeForever)
        LiveBus.get().subscribe("top_subject_statist", SubjectListBean::class.java).observe(this,{
            subjectPopupWindow?.setSelectSubject(it)
            selectSubject(it)
        })
    }

    /**
     * No subject is selected here, so the page loads only once a subject is picked or posted.
     */
    private var observeForever = Observer<ArrayList<*>> {
        val list = it as ArrayList<SubjectListBean>
        if (list.isNotEmpty()) {
            subjectPopupWindow?.setSubjectListResult(list)
            loadservice.showSuccess()
        } else {
            // The safe call matters because this observer can fire when the fragment's view is
            // gone.
            tv_class_name?.text = "暂无学科"
            loadservice.showEmpty()
        }
    }

    private fun selectSubject(subjectBean: SubjectListBean) {
        tv_class_name.text = subjectBean.lessonName
        loadH5(subjectBean.lessonId)
    }

    /**
     * Adds the common params to the "/statistics" page URL, then lessonId and an empty noteId, in
     * that order.
     */
    private fun loadH5(selectLessonId: String) {
        var url = WebViewUtil.addCommonParams(WebViewConfig.getH5Url("/statistics"))
        url = WebViewUtil.addUrlParams(url, "lessonId", selectLessonId)
        url = WebViewUtil.addUrlParams(url, "noteId", "")
        webView.loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Gets the stream for the same key again and removes the exact observer instance
        // registered in createObserver.
        LiveBus.get().subscribe("top_subject_list", ArrayList::class.java)
            .removeObserver(observeForever)
        webView?.destroy()

    }

}
