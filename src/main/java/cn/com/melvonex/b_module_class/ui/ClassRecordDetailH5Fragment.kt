/*
 * Loads the learning-report web page for one class record. initView binds the WebView to the
 * swipe-refresh layout, reads the record from the arguments and loads a URL built from the
 * "/learningReport" H5 path. onDestroy releases the WebView.
 */
package cn.com.melvonex.b_module_class.ui

import android.os.Bundle

import cn.com.melvonex.b_module_class.R
import cn.com.melvonex.b_module_class.viewmodel.VmClassRecordDetail
import cn.com.dratavo.a_common.app.config.WebViewConfig
import cn.com.dratavo.a_common.app.widget.webview.MyWebView
import cn.com.dratavo.a_common.app.widget.webview.WebViewUtil
import cn.com.dratavo.a_common.data.model.bean.ClassRecordBean
import cn.com.dratavo.a_common.ui.base.BaseFragment

class ClassRecordDetailH5Fragment: BaseFragment<VmClassRecordDetail>() {
    lateinit var classRecord: ClassRecordBean
    override fun layoutId(): Int =
        R.layout.fragment_class_record_detail_h5

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<MyWebView>(R.id.webView).bindSwipeRefreshLayout(requireView().findViewById(R.id.swipeRefresh))
        // The non-null cast fails if the arguments or the "classRecord" entry are absent.
        classRecord = arguments?.getSerializable("classRecord") as ClassRecordBean
        loadH5(classRecord.courseRecordId)
    }

    private fun loadH5(courseRecordId: String) {
        // The common parameters are added first, and then courseRecordId is appended as a query
        // parameter.
        val url = WebViewUtil.addUrlParams(WebViewUtil.addCommonParams(WebViewConfig.getH5Url("/learningReport")), "courseRecordId", courseRecordId)
        requireView().findViewById<MyWebView>(R.id.webView).loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        // view may already be null here, and in that case the destroy call is skipped.
        view?.findViewById<MyWebView>(R.id.webView)?.destroy()
    }
}
