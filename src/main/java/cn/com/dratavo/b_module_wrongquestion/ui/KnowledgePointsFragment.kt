/*
 * Shows the topics of one lesson as a checkable list, lets the user filter it by name, and posts
 * the checked topics to the shared event view model when the user confirms. initView reads the
 * arguments and wires the list, getData asks the view model for the lesson's topics, and
 * createObserver fills both lists when they arrive. allDataList keeps every loaded topic, while
 * dataList is what the adapter shows and is rebuilt by onRefresh from the current search text.
 * Both lists hold the same TopicListData objects, so a selection flag set on a shown item is also
 * seen through allDataList.
 */
package cn.com.dratavo.b_module_wrongquestion.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.com.dratavo.a_common.app.ext.navUp
import cn.com.dratavo.a_common.app.ext.reInitLoadsir
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.ErrorCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.LoadingCallback
import cn.com.dratavo.a_common.data.model.bean.TopicListData
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_wrongquestion.R
import cn.com.dratavo.b_module_wrongquestion.adapter.KonwledgePointsAdapter
import cn.com.dratavo.b_module_wrongquestion.viewmodel.VmKonwledgePoints
import com.blankj.utilcode.util.KeyboardUtils
import com.kingja.loadsir.callback.SuccessCallback
import kotlinx.android.synthetic.main.fragment_knowledge_points.*
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

/**
 * className：设置错题知识点
 */
class KnowledgePointsFragment : BaseFragment<VmKonwledgePoints>(), SwipeRefreshLayout.OnRefreshListener {
    override fun layoutId(): Int = R.layout.fragment_knowledge_points

    override fun initView(savedInstanceState: Bundle?) {
        initLoadSir()
        // Ids of topics that start out selected; createObserver uses them to flag matching topics
        // once data arrives.
        ids = arguments?.getStringArrayList("ids") as ArrayList<String>
        lessonId = arguments?.getString("lessonId") ?: ""
        noteId = arguments?.getString("noteId") ?: ""
        swiperefresh.setOnRefreshListener(this)
        // The right-hand delete icon appears only while the search box has text, and tapping it
        // clears the search.
        drawableRight = resources.getDrawable(R.mipmap.operation_delete_ic)
        drawableRight.setBounds(
            0, 0, drawableRight.minimumWidth, drawableRight.minimumHeight
        )
        drawableLeft = resources.getDrawable(R.mipmap.operation_search_ic)
        drawableLeft.setBounds(
            0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight
        )
        // The adapter is handed dataList itself, so every later clear or addAll on that list must
        // be followed by notifyDataSetChanged.
        konwledgePointsAdapter = KonwledgePointsAdapter(dataList)
        rv_note.adapter = konwledgePointsAdapter
        rv_note.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        konwledgePointsAdapter?.setOnItemClickListener { _, _, position ->
            konwledgePointsAdapter?.setCheck(position)
            // After setCheck, counts the flagged items in dataList to label the confirm button;
            // for example, two flagged items give "确定(2)".
            var j = 0
            for (i in 0 until dataList.size){
                if (dataList[i].isSelected){
                    j=j+1
                }
            }
            if (j>0){
                tv_confirm.text="确定($j)"
            }else{
                tv_confirm.text="确定"
            }

        }
        getData()
        onClick()
    }

    override fun createObserver() {
        // On success, marks each returned topic whose id is in ids, then adds the same objects to
        // both lists; nothing is done when the result is not a success.
        mViewModel.topicListData.observe(viewLifecycleOwner, Observer { resultState->
            if (resultState.isSuccess) {
                loadservice.showCallback(SuccessCallback::class.java)
                if (ids.size>0){
                    for (i in 0 until resultState.result.size){
                        for (j in 0 until ids.size){
                            if (resultState.result[i].id==ids[j]){
                                resultState.result[i].isSelected=true
                            }
                        }
                    }
                    // The label uses ids.size, which counts every preselected id, even one that
                    // matched no returned topic.
                    tv_confirm.text="确定(${ids.size})"
                }
                dataList.addAll(resultState.result)
                allDataList.addAll(resultState.result)
                konwledgePointsAdapter?.notifyDataSetChanged()
            }

        })


    }

    /**
     * Only requests the topics for lessonId; the reply is handled in createObserver.
     */
    private fun getData(){
        val topic = CacheUtil.getUser()
        val yearName = topic?.beginYear?:""
        mViewModel.getTopics(lessonId)
    }
    private fun onClick(){
        setOnclickNoRepeat(tv_cancel,tv_reset,tv_confirm){
            when(it){
                tv_cancel->{
                    navUp()
                }
                tv_reset->{
                    konwledgePointsAdapter?.setReset()
                    tv_confirm.text="确定"
                }
                tv_confirm->{
                    // Reads allDataList, not dataList, so checked topics hidden by the current
                    // search are still sent.
                    val dataListNew = ArrayList<TopicListData>()
                    for (i in 0 until allDataList.size){
                        if (allDataList[i].isSelected){
                            dataListNew.add(allDataList[i])
                        }
                    }
                    eventViewModel.wrongNoteIds.postValue(dataListNew)
                    navUp()
                }
            }
        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Shows the delete icon only while the box is non-empty; the touch listener depends on
            // that icon being present.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (charSequence.isNotEmpty()) {
                    et_search.setCompoundDrawables(drawableLeft, null, drawableRight, null)
                } else {
                    et_search.setCompoundDrawables(drawableLeft, null, null, null)
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Blank or whitespace-only input does not start a search, but the keyboard is
                // still hidden.
                if (!TextUtils.isEmpty(v.text.trim().toString())) {
                    swiperefresh.isRefreshing = true
                    tvSearchName = v.text.toString()
                    onRefresh()
                }
                KeyboardUtils.hideSoftInput(mActivity)
                true
            } else false
        }
        et_search.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val drawable: Drawable? = et_search.compoundDrawables[2]
                //如果右边没有图片，不再处理
                if (drawable == null) return false
                //如果不是抬起事件，不再处理
                if (event.action != MotionEvent.ACTION_UP) return false
                // A tap counts as a hit on the delete icon when it lands in the icon's width at
                // the right edge; for example, width 600, paddingRight 20 and icon width 40 give
                // taps right of x = 540.
                if (event.x > et_search.width - et_search.paddingRight - drawable.intrinsicWidth) {
                    et_search.setText("")
                    // Clearing the search text makes onRefresh show every topic again.
                    tvSearchName = et_search.text.toString()
                    onRefresh()
                }
                // Returns false so the EditText still handles the touch itself.
                return false
            }
        })
    }


    var konwledgePointsAdapter: KonwledgePointsAdapter? = null
    var dataList=ArrayList<TopicListData>()
    var searchDataList = ArrayList<TopicListData>()
    /**
     * Every loaded topic, kept unfiltered so searches can always start again from the full set.
     */
    var allDataList=ArrayList<TopicListData>()
    var ids= ArrayList<String>()
    private lateinit var drawableRight: Drawable
    private lateinit var drawableLeft: Drawable
    private var tvSearchName= ""
    private var lessonId= ""
    private var noteId= ""
    private fun initLoadSir() {
        // Sets up the empty, loading and error pages over the list; onRefresh and createObserver
        // switch between them.
        loadservice = rv_note.reInitLoadsir(EmptyCallback(),LoadingCallback(),ErrorCallback(), {})
    }
    /**
     * Filters allDataList by whether each topic's name contains tvSearchName. An empty search text
     * is contained in every name, so it matches every topic; the else branch for an empty search
     * runs only when nothing has been loaded. A non-empty search with no match shows the empty
     * page and leaves dataList cleared.
     */
    override fun onRefresh() {
        searchDataList.clear()
        for (i in 0 until allDataList.size){
            if (allDataList[i].name.contains(tvSearchName)){
                searchDataList.add(allDataList[i])
            }
        }
        swiperefresh.isRefreshing=false
        dataList.clear()
        if (searchDataList.size>0){
            loadservice.showCallback(SuccessCallback::class.java)
            // Passes the current search text to the adapter before the filtered items are added.
            konwledgePointsAdapter?.setSearchText(et_search.text.toString())
            dataList.addAll(searchDataList)
            konwledgePointsAdapter?.notifyDataSetChanged()
        }else{
            if (tvSearchName.isEmpty()) {
                loadservice.showCallback(SuccessCallback::class.java)
                dataList.addAll(allDataList)
                konwledgePointsAdapter?.notifyDataSetChanged()
            }else{
                loadservice.showCallback(EmptyCallback::class.java)
            }
        }

    }
}
