/*
 * Base for MVVM fragments, adding the app-wide event and data view models, a loading dialog,
 * LoadSir state pages, activity navigation and optional back-key handling. Subclasses supply
 * layoutId and initView. After the view is created, reflection checks whether the runtime class
 * overrides setOnPressedCallback, and only then is a back callback registered. The dialog is built
 * on the first showLoading, reused with each new message, and dismissed and dropped in onDestroy.
 */
package cn.com.dratavo.a_common.ui.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import cn.com.dratavo.a_common.app.event.AppViewModel
import cn.com.dratavo.a_common.app.event.EventViewModel
import cn.com.dratavo.a_common.app.widget.dialog.LoadingDialog
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.ErrorCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.LoadingCallback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import me.hgj.jetpackmvvm.base.fragment.BaseVmFragment
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.getAppViewModel

/**
 * Fragment基类，与 BaseActivity 提供相同的页面辅助方法
 */
abstract class BaseFragment<VM : BaseViewModel> : BaseVmFragment<VM>() {

    private var dialog: LoadingDialog? = null
    /**
     * lateinit and set only by initLoadSir; reading it before that call throws.
     */
    protected lateinit var loadservice: LoadService<Any>

    //App全局的页面通信ViewModel
    val eventViewModel: EventViewModel by lazy { getAppViewModel<EventViewModel>() }

    //App全局数据ViewModel
    val shareViewModel: AppViewModel by lazy { getAppViewModel<AppViewModel>() }

    abstract override fun layoutId(): Int
    abstract override fun initView(savedInstanceState: Bundle?)
    override fun createObserver() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 只有重写了 setOnPressedCallback 的页面才接管返回键
        if (javaClass.getMethod("setOnPressedCallback").declaringClass != BaseFragment::class.java) {
            // Bound to viewLifecycleOwner, so the callback goes away with the view and is not
            // stacked when the view is recreated.
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        setOnPressedCallback()
                    }
                })
        }
    }

    /**
     * 返回键回调，子类重写后由子类处理返回键
     */
    open fun setOnPressedCallback() {}

    /**
     * 将占位状态栏的高度调整为系统状态栏高度 (as the hosting BaseActivity does)
     */
    fun initFakeStatusView(fakeStatusBar: View) = (mActivity as BaseActivity<*>).initFakeStatusView(fakeStatusBar)

    /**
     * 打开等待框
     */
    override fun showLoading(message: String) {
        // Built once with the first message; later calls reuse it and pass their own text to show.
        if (dialog == null)
            dialog = LoadingDialog(mActivity, message)
        dialog?.show(message)
    }

    fun showLoading() {
        showLoading("请求网络中...")
    }

    override fun dismissLoading() {
        dialog?.dismiss()
    }

    /**
     * Each call builds a new service and overwrites loadservice. Only the empty page takes
     * emptyStr; the loading and error pages keep their default tips.
     */
    fun initLoadSir(target: Any, emptyStr: String = "") {
        loadservice = LoadSir.Builder()
            .addCallback(EmptyCallback(emptyStr))
            .addCallback(LoadingCallback())
            .addCallback(ErrorCallback())
            .build()
            .register(target)
    }

    /**
     * Activity 跳转
     */
    open fun navActivity(toActivity: Class<out Activity>, bundle: Bundle? = null) {
        // Extras are added only when a bundle is given.
        startActivity(Intent(mActivity, toActivity).apply { bundle?.let { putExtras(it) } })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismiss any open dialog and drop the reference along with the fragment.
        dialog?.dismiss()
        dialog = null
    }
}
