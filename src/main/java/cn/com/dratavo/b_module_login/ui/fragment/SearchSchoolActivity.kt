/*
 * Lets the user search for a school and pick one, then either hands it back to the login flow or
 * opens a web authorization screen. initView reads the intent extras, prepares the search box
 * icons and the list adapter, and then either reruns a saved search or opens the keyboard. Typing
 * or pressing the search key calls the view model's searchSchool, and createObserver fills the
 * list from searchSchoolData. Tapping the right-hand icon clears the box, and the text watcher
 * then empties the list. A tapped item gets type and authType stamped on it before the screen
 * closes.
 */
package cn.com.dratavo.b_module_login.ui.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.showEmpty
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.data.model.bean.SchoolListBean
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_login.R
import cn.com.dratavo.b_module_login.adapter.SelectedSchoolAdapter
import cn.com.dratavo.b_module_login.viewmodel.VMLoginSearchSchool

import com.blankj.utilcode.util.KeyboardUtils

import kotlinx.android.synthetic.main.fragment_search_login_school.*

import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

class SearchSchoolActivity : BaseActivity<VMLoginSearchSchool>() {
    private lateinit var drawableRight: Drawable
    private lateinit var drawableLeft: Drawable
    private lateinit var selectedSchoolAdapter: SelectedSchoolAdapter
    private var type = ""
    /**
     * -1 means no auth type was passed; any value of 0 or more switches to the authorization path
     * on load and on item click.
     */
    private var authType = -1
    override fun layoutId(): Int {
        return R.layout.fragment_search_login_school
    }

    override fun initView(savedInstanceState: Bundle?) {
        // If the extra is absent, calling toString on null stores the text "null", not an empty
        // string.
        type = intent?.getStringExtra("type").toString()
        authType = intent.getIntExtra("authType", -1)
        drawableRight = resources.getDrawable(R.mipmap.operation_delete_ic)
        // 这一步必须要做,否则不会显示
        drawableRight.setBounds(
            0,
            0,
            drawableRight.minimumWidth,
            drawableRight.minimumHeight
        )
        drawableLeft = resources.getDrawable(R.mipmap.operation_search_ic)
        // 这一步必须要做,否则不会显示
        drawableLeft.setBounds(
            0,
            0,
            drawableLeft.minimumWidth,
            drawableLeft.minimumHeight
        )
        selectedSchoolAdapter = SelectedSchoolAdapter(R.layout.layout_search_school_item)
        rv_homework.adapter = selectedSchoolAdapter
        initLoadSir(rv_homework)
        onClick()
        // In auth mode with a school key saved by an earlier pick, the search runs by key with
        // empty text.
        if (authType >= 0 && !TextUtils.isEmpty(CacheUtil.getValue("auth_search_key"))) {
            mViewModel.searchSchool("", CacheUtil.getValue("auth_search_key"))
        } else {
            KeyboardUtils.showSoftInput(et_search)
        }
    }

    override fun createObserver() {
        mViewModel.searchSchoolData.observe(mActivity as LifecycleOwner) { state ->
            if (state.isSuccess) {
                // An empty result shows the empty state and leaves the adapter's old rows in
                // place.
                if (!state.result.isEmpty()) {
                    loadservice.showSuccess()
                    // The highlight uses the box text when the result arrives, which may differ
                    // from the query that produced it.
                    selectedSchoolAdapter.setSearchText(et_search.text.toString())
                    selectedSchoolAdapter.setList(state.result)
                } else {
                    loadservice.showEmpty()
                }
            } else {
                // On failure only a toast appears, and the list and load state stay as they were.
                ToastUtil.showShort(state.errMessage)
            }
        }
    }

    private fun onClick() {
        setOnclickNoRepeat(tv_cancel) {
            navUp()
        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each edit that leaves text starts a search and shows the delete icon. Clearing
                // hides the icon, empties the list and shows the success state so the empty view
                // does not appear.
                if (s.isNotEmpty()) {
                    et_search.setCompoundDrawables(drawableLeft, null, drawableRight, null)
                    mViewModel.searchSchool(et_search.text.toString(), "")
                } else {
                    et_search.setCompoundDrawables(drawableLeft, null, null, null)
                    selectedSchoolAdapter.setList(emptyList())
                    loadservice.showSuccess()
                }
            }
        })
        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val s = v?.text
                    // Blank or whitespace-only input is skipped, but the untrimmed text is what
                    // gets sent. In both cases the keyboard is hidden and the action is consumed.
                    if (!TextUtils.isEmpty(s?.trim().toString())) {
                        mViewModel.searchSchool(et_search.text.toString(), "")
                    }
                    KeyboardUtils.hideSoftInput(mActivity)
                    return true
                }
                return false
            }
        })
        // Index 2 is the right-hand drawable, which is set only while the box has text.
        et_search.setOnTouchListener { v, event ->
            val drawable = et_search.compoundDrawables[2]
                ?: //如果右边没有图片，不再处理
                return@setOnTouchListener false
            if (event!!.action != MotionEvent.ACTION_UP) return@setOnTouchListener false
            // The hit zone is the icon's width left of the right padding: with width 600, padding
            // 20 and a 48-pixel icon, an x above 532 clears the box.
            if (event.getX() > et_search.getWidth() - et_search.getPaddingRight()
                - drawable.intrinsicWidth
            ) {
                // This fires onTextChanged with empty text, which clears the list.
                et_search.setText("")
            }
            // Returning false lets the EditText still handle the touch itself.
            false
        }
        selectedSchoolAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as SchoolListBean
            item.type = type
            item.authType = authType
            if (authType >= 0) {
                // Saving the key lets the next auth-mode visit rerun this school's search in
                // initView.
                CacheUtil.saveValue("auth_search_key", item.schoolKey)
                AuthLogin4WebActivity.launch(mActivity, item)
            } else {
                LiveBus.get().postEvent("login_refresh_school", item)
            }
            // Both branches close this screen after handing the item on.
            navUp()
        }
    }
}
