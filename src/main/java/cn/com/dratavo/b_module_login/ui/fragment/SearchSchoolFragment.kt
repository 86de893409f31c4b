/*
 * Searches schools by name and passes the chosen one back. Typing shows or hides a clear icon, the
 * keyboard Search action sends the query to the view model, and results reach the adapter together
 * with the query text. LoadSir wraps the list to switch between the content and empty states.
 * Picking a row copies this screen's type argument onto that bean, posts it on the shared
 * eventViewModel, then navigates back up.
 */
package cn.com.dratavo.b_module_login.ui.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.dratavo.a_common.app.ext.navUp
import cn.com.dratavo.a_common.app.ext.reInitLoadsir
import cn.com.dratavo.a_common.app.ext.showEmpty
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.ErrorCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.LoadingCallback
import cn.com.dratavo.a_common.data.model.bean.SchoolListBean
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_login.R
import cn.com.dratavo.b_module_login.adapter.SelectedSchoolAdapter
import cn.com.dratavo.b_module_login.viewmodel.VMLoginSearchSchool
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.kingja.loadsir.core.LoadService
import kotlinx.android.synthetic.main.fragment_search_login_school.*
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

/**
 * desc : 查询学校
 */
class SearchSchoolFragment : BaseFragment<VMLoginSearchSchool>() {

    /**
     * Set in initView from the "type" argument; the screen must be opened with it, since the cast
     * to String throws when it is missing.
     */
    private var type = ""
    override fun layoutId() = R.layout.fragment_search_login_school
    private lateinit var selectedSchoolAdapter: SelectedSchoolAdapter


    override fun initView(savedInstanceState: Bundle?) {
        type = arguments?.get("type") as String
        // The keyboard opens as the screen appears, so the user can type at once.
        KeyboardUtils.showSoftInput(et_search)
        drawableRight = resources.getDrawable(R.mipmap.operation_delete_ic)
        // setCompoundDrawables draws nothing without bounds, so both icons get bounds from their
        // minimum sizes.
        drawableRight.setBounds(
            0,
            0,
            drawableRight.minimumWidth,
            drawableRight.minimumHeight
        )
        drawableLeft = resources.getDrawable(R.mipmap.operation_search_ic)
        drawableLeft.setBounds(
            0,
            0,
            drawableLeft.minimumWidth,
            drawableLeft.minimumHeight
        )
        rv_homework.layoutManager = LinearLayoutManager(context).apply {
            orientation
        }
        selectedSchoolAdapter = SelectedSchoolAdapter(R.layout.layout_search_school_item)
        rv_homework.adapter = selectedSchoolAdapter
        onClick()
    }

    override fun createObserver() {
        mViewModel.searchSchoolData.observe(viewLifecycleOwner, Observer {
            if (it.isSuccess) {
                // A non-empty result shows the list and an empty one the empty state. A failure
                // only shows a toast and leaves the current state as it is.
                if (it.result.isNotEmpty()) {
                    loadservice.showSuccess()
                    // The query is handed over before setList, so the adapter already has it when
                    // the new rows are bound.
                    selectedSchoolAdapter.setSearchText(et_search.text.toString())
                    selectedSchoolAdapter.setList(it.result)
                } else loadservice.showEmpty()
            } else {
                ToastUtils.showShort(it.errMessage)
            }
        })
    }

    private fun onClick() {
        //取消按钮
        setOnclickNoRepeat(tv_cancel) {
            navUp()
        }
        //eidittext内容发生监听事件
        et_search.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //判断是否清除按钮
                if (s.isNotEmpty()) {
                    // The right-hand clear icon is present only while there is text; the touch
                    // listener checks slot 2 to tell whether it is showing.
                    et_search.setCompoundDrawables(drawableLeft, null, drawableRight, null)
                } else {
                    et_search.setCompoundDrawables(drawableLeft, null, null, null)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
        //键盘回车事件
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val stringSearch = v.text
                if (!TextUtils.isEmpty(stringSearch.trim().toString())) {//输入内容不为空才搜索
                    mViewModel.searchSchool(et_search.text.toString(), "")
                }
                KeyboardUtils.hideSoftInput(mActivity)
                true
            } else false
        }
        //清除输入框删除事件
        et_search.setOnTouchListener { _, event ->
            val drawableCheck = et_search.compoundDrawables[2]
            // With no clear icon showing, touches pass through untouched.
            if (drawableCheck != null) {
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        //x轴点击范围在删除图标范围内
                        if (event.x > et_search.width - et_search.paddingRight - drawableCheck.intrinsicWidth) {
                            et_search.setText("")
                        }
                        false
                    }
                    else -> false
                }
            } else false
        }

        //点击学校事件
        selectedSchoolAdapter.setOnItemClickListener { adapter, _, position ->
            (adapter.data[position] as SchoolListBean).apply {
                // The type is written onto the adapter's own bean object, not onto a copy.
                this.type = this@SearchSchoolFragment.type
            }.let {
                // postValue delivers the bean to observers of refreshSchoolListBean on the main
                // thread, and the fragment then pops back.
                eventViewModel.refreshSchoolListBean.postValue(it)
                navUp()
            }
        }
    }

    override fun initData() {
        initLoadSir()
    }

    private fun initLoadSir() {
        // loadservice wraps the list; the empty state shows the no_school text and the retry block
        // does nothing.
        loadservice =
            reInitLoadsir(rv_homework, EmptyCallback(getString(R.string.no_school)), LoadingCallback(),
                ErrorCallback()) { }
    }

    /**
     * Both icons are assigned in initView before onClick installs the listeners that use them.
     */
    private lateinit var drawableLeft: Drawable//左角搜索图标
    private lateinit var drawableRight: Drawable//右角删除图标

}
