/*
 * Shows the knowledge points of one lesson, lets the user select several, and posts the selected
 * items on LiveBus when confirmed. Loaded items are stored in allDataList, and dataList is the
 * list the adapter displays. onRefresh rebuilds dataList from allDataList by filtering on
 * tvSearchName through searchDataList. Ids passed in the intent preselect matching items when data
 * arrives, and the confirm button label shows a selection count. initView must run before data
 * arrives, because it reads the ids and creates the adapter and drawables that the observer and
 * the search handlers use.
 */
package cn.com.dratavo.b_module_wrongquestion.ui

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.showEmpty
import cn.com.dratavo.a_common.app.network.stateCallback.ListDataUiState
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.data.model.bean.TopicListData
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_wrongquestion.R
import cn.com.dratavo.b_module_wrongquestion.adapter.KonwledgePointsAdapter
import cn.com.dratavo.b_module_wrongquestion.viewmodel.VmKonwledgePoints
import com.blankj.utilcode.util.KeyboardUtils
import com.kingja.loadsir.callback.SuccessCallback
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

/**
 * 选择知识点页面
 */
class KnowledgePointsActivity : BaseActivity<VmKonwledgePoints>(),
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * 布局资源R文件ID
     */
    override fun layoutId(): Int = R.layout.fragment_knowledge_points

    /**
     * 知识点列表适配器
     */
    var konwledgePointsAdapter: KonwledgePointsAdapter? = null

    /**
     * 当前数据列表
     */
    var dataList: ArrayList<TopicListData> = ArrayList()

    /**
     * 搜索数据列表
     */
    var searchDataList: ArrayList<TopicListData> = ArrayList()

    /**
     * 全部数据列表
     */
    var allDataList: ArrayList<TopicListData> = ArrayList()

    /**
     * 已选知识点id集合
     */
    var ids: ArrayList<String> = ArrayList()

    /**
     * 关键词
     */
    private var tvSearchName: String = ""

    /**
     * 科目id
     */
    private var lessonId: String = ""

    /**
     * 删除
     */
    private lateinit var drawableRight: Drawable

    /**
     * 搜索
     */
    private lateinit var drawableLeft: Drawable


    /**
     * 初始化视图view
     */
    override fun initView(savedInstanceState: Bundle?) {
        //绑定空显示布局
        val view = findViewById<RecyclerView>(R.id.rv_note)
        initLoadSir(view)
        // The caller must put an "ids" string list in the intent, since the !! throws if it is
        // absent. These ids are matched against loaded items in createObserver to mark them as
        // already selected.
        ids = intent.getStringArrayListExtra("ids")!!
        // A missing lessonId becomes an empty string, which getData then passes to getTopics.
        lessonId = intent.getStringExtra("lessonId") ?: ""
        findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setOnRefreshListener(this)
        // setCompoundDrawables draws a drawable with its current bounds, so both icons get bounds
        // from their minimum size here, or they would not be shown.
        drawableRight = resources.getDrawable(R.mipmap.operation_delete_ic)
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
        // The adapter is given the dataList instance itself, so later code changes what is shown
        // by clearing and refilling that same list and then calling notifyDataSetChanged.
        konwledgePointsAdapter = KonwledgePointsAdapter(dataList)
        view.adapter = konwledgePointsAdapter
        view.layoutManager =
            LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        // After setCheck, the label count is rebuilt from the isSelected flags of dataList, so it
        // counts only the items currently shown. For example, three flagged items give "确定(3)".
        konwledgePointsAdapter?.setOnItemClickListener { adapter, view, position ->
            konwledgePointsAdapter?.setCheck(position)
            //统计已选数量
            val size = dataList.size
            var count = 0
            if (size > 0) {
                for (i in 0 until size) {
                    if (dataList[i].isSelected) {
                        count++
                    }
                }
            }
            if (count > 0) {
                findViewById<TextView>(R.id.tv_confirm).text = "确定(${count})"
            } else {
                findViewById<TextView>(R.id.tv_confirm).text = "确定"
            }
        }
        getData()
        onClick()
    }

    /**
     * 绑定监听&防止重复点击事件
     */
    private fun onClick() {
        // One handler serves all three buttons, and the when below picks the branch by comparing
        // the clicked view with each button.
        setOnclickNoRepeat(
            findViewById<TextView>(R.id.tv_cancel),
            findViewById<TextView>(R.id.tv_reset),
            findViewById<TextView>(R.id.tv_confirm)
        ) {
            when (it) {
                //取消
                findViewById<TextView>(R.id.tv_cancel) -> {
                    navUp()
                }
                //重置
                findViewById<TextView>(R.id.tv_reset) -> {
                    konwledgePointsAdapter?.setReset()
                    findViewById<TextView>(R.id.tv_confirm).text = "确定"
                }
                //确定
                findViewById<TextView>(R.id.tv_confirm) -> {
                    // Selected items in allDataList are sent, so selections hidden by an active
                    // search are included in the event.
                    val list = ArrayList<TopicListData>()
                    //收集已选项
                    val size = allDataList.size
                    if (size > 0) {
                        for (i in 0 until size) {
                            if (allDataList[i].isSelected) {
                                list.add(allDataList[i])
                            }
                        }
                    }
                    // Sends the collected list under the "wrong_note_id_list" key, then leaves the
                    // page with navUp.
                    LiveBus.get().postEvent("wrong_note_id_list", list)
                    navUp()
                }
            }
        }
        // The watcher only switches the clear icon, showing the right drawable while there is text
        // and removing it when the field is empty. The touch listener below depends on that icon
        // being present.
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (charSequence.isNotEmpty()) {
                    findViewById<EditText>(R.id.et_search).setCompoundDrawables(
                        drawableLeft,
                        null,
                        drawableRight,
                        null
                    )
                } else {
                    findViewById<EditText>(R.id.et_search).setCompoundDrawables(
                        drawableLeft,
                        null,
                        null,
                        null
                    )
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        // The search key filters only when the trimmed text is non-blank, but tvSearchName keeps
        // the untrimmed text. For the search action the keyboard is hidden and true is returned
        // either way. Other actions return false and keep their default handling.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { p0, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                if (!TextUtils.isEmpty((p0!!.text).trim())) {
                    // The spinner is set here and cleared again at once inside onRefresh, because
                    // the filtering runs synchronously.
                    findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = true
                    tvSearchName = (p0.text.toString())
                    onRefresh()
                }
                KeyboardUtils.hideSoftInput((mActivity as Activity)!!)
                return@setOnEditorActionListener true
            }
            false
        }
        // Index 2 of getCompoundDrawables is the right icon. It is null while the field is empty,
        // so the touch is ignored then.
        findViewById<EditText>(R.id.et_search).setOnTouchListener { p0, motionEvent ->
            val drawableRight =
                findViewById<EditText>(R.id.et_search).getCompoundDrawables()[2]
                    ?: return@setOnTouchListener false
            when (motionEvent!!.action) {
                MotionEvent.ACTION_UP -> {

                    // A release counts as a tap on the clear icon when x is past width minus
                    // paddingRight minus the icon width. For example, with width 600, padding 20
                    // and icon 40, any x above 540 clears the field. Clearing the text also
                    // removes the icon through the watcher, and onRefresh then runs with an empty
                    // keyword.
                    if (motionEvent!!.x > findViewById<EditText>(R.id.et_search).width - findViewById<EditText>(
                            R.id.et_search
                        ).paddingRight - drawableRight.intrinsicWidth
                    ) {
                        findViewById<EditText>(R.id.et_search).setText("")
                        tvSearchName = findViewById<EditText>(R.id.et_search).text.toString()
                        onRefresh()
                    }

                }
            }
            // Returns false even after clearing, so the EditText still handles the touch itself.
            false
        }
    }

    /**
     * 监听livedata
     */
    override fun createObserver() {
        // Only a successful, non-empty result is shown. Each item is checked against every
        // passed-in id. The label uses ids.size, the number of ids passed in, not the number of
        // matches found.
        mViewModel.topicListData.observe(mActivity as LifecycleOwner) { data: ListDataUiState<TopicListData> ->
            if (data.isSuccess && data.result.isNotEmpty()) {
                loadservice.showSuccess()
                //数据回显
                if (ids.size > 0) {
                    val size = data.result.size
                    if (size > 0) {
                        for (i in 0 until size) {
                            for (j in 0 until ids.size) {
                                if (data.result[i].id == ids[j]) {
                                    data.result[i].isSelected = true
                                }
                            }
                        }
                    }
                    findViewById<TextView>(R.id.tv_confirm).text = "确定(${ids.size})"
                }
                // Both lists receive the same item objects, so flags set through the adapter on
                // dataList are the ones the confirm handler reads from allDataList.
                dataList.addAll(data.result)
                allDataList.addAll(data.result)
                konwledgePointsAdapter?.notifyDataSetChanged()
            } else {
                // Both a failed load and an empty result show the empty page.
                loadservice.showEmpty()
            }
        }
    }

    /**
     * 获取数据
     */
    private fun getData() {
        // The result does not return here. It arrives through topicListData, which createObserver
        // observes.
        mViewModel.getTopics(lessonId)
    }


    /**
     * 刷新
     */
    override fun onRefresh() {
        // Filtering is done locally on allDataList with a case-sensitive contains on name, and the
        // !! throws if any item has a null name.
        searchDataList.clear()
        val size = allDataList.size
        if (size > 0) {
            for (i in 0 until size) {
                if (allDataList[i].name!!.contains(tvSearchName)) {
                    searchDataList.add(allDataList[i])
                }
            }
        }
        findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = false
        dataList.clear()
        // There are three outcomes. If items match, only the matches are shown and the current
        // field text is passed to the adapter. If nothing matches and the keyword is empty, the
        // full list is restored. If nothing matches and a keyword was given, the empty page is
        // shown and dataList stays cleared.
        if (searchDataList.size > 0) {
            loadservice.showCallback(SuccessCallback::class.java)
            konwledgePointsAdapter?.setSearchText(findViewById<EditText>(R.id.et_search).text.toString())
            dataList.addAll(searchDataList)
            konwledgePointsAdapter?.notifyDataSetChanged()
        } else {
            if (tvSearchName.isEmpty()) {
                loadservice.showCallback(SuccessCallback::class.java)
                dataList.addAll(allDataList)
                konwledgePointsAdapter?.notifyDataSetChanged()
            } else {
                loadservice.showCallback(EmptyCallback::class.java)
            }
        }
    }
}
