/*
 * Shows one printed page of dot-pen writing: a grey band sized to the page's print proportions
 * sits behind a DotViewBitmap that draws the strokes, and one DotPageSeqView per question is
 * layered on top. Live points enter through setPointList4DotPreModel, which hands them to the
 * bitmap view and then checks each one against the questions' answer frames. A lazily created
 * main-thread Handler runs two delayed, restartable jobs: message 1 asks every question view to
 * update its answer, and message 2 hides the pen icon. The first point that lands in an answer
 * frame (when not isAfter) starts a one-time read of the page's stored trajectory file on a single
 * background thread shared by all instances; the parsed points are then handed to every question
 * on the main thread.
 */
package cn.com.dratavo.b_module_home.ui.widget

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.melvonex.dmpenserversdk.info.PointInfo
import cn.com.dratavo.a_common.app.util.FileOperationUtils
import cn.com.dratavo.a_common.app.util.TempLogUtil
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.PageBean
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.Seq
import cn.com.dratavo.a_common.dmpen.constant.DotMatrixPenConstant
import cn.com.dratavo.a_common.dmpen.view.DotViewBitmap
import cn.com.dratavo.b_module_home.R
import java.util.concurrent.Executors
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @Description: Dot题目页面
 * @Note:
 * isDotPreModel
 *      是否是 练习册的实时绘制
 *      false-即历史上传的数据
 * isAfter
 *      true：题目下方，用作订正，如：下方打钩等
 *      false：题目
 */
class DotPageView @JvmOverloads constructor(context: Context,
                                            attributeSet: AttributeSet? = null,
                                            defStyleAttr: Int? = 0,
                                            var pageBean: PageBean,
                                            var index: Int, //全局中的绝对位置
                                            var isDotPreModel: Boolean,
                                            var isAfter: Boolean) : ConstraintLayout(context, attributeSet, defStyleAttr!!) {
    //DotPageView 查看
    var dotView: DotViewBitmap = DotViewBitmap(context, pageBean = pageBean,index = index,isDotPreModel = isDotPreModel,isAfter = isAfter)
    /**
     * Filled by addSeqView; selection, answer updates and point routing all loop over this list,
     * and clearSeqView empties it.
     */
    var seqViewList: ArrayList<DotPageSeqView> = ArrayList()
    /**
     * Unique key of the highlighted question; stays "-1" until changeClickItem runs.
     */
    private var selectSeq = "-1"
    /**
     * Set true only on the main thread, after the stored trajectory has been parsed or found
     * absent, so later answer-frame hits do not start another read.
     */
    var initHistoryPoint = false //确保每次进来都只会分配一次点
    private val lock = Any() // 用于线程同步的锁对象
    /**
     * Held by the companion, so every DotPageView shares one thread and trajectory reads from
     * different pages run one after another.
     */
    private val dispatcher = historyDispatcher
    /**
     * Built on first use by getDelayedHandler and dropped in onDetachedFromWindow; the next call
     * builds a fresh one.
     */
    private var mHandler : Handler? =  null

    init {
        clipChildren =false
        val bgView = View(context).apply {
            setBackgroundColor(context.resources.getColor(R.color.color_F7F8F9))
        }
        // The background is added first so it draws beneath dotView, and question views added
        // later by addSeqView draw above both.
        addView(bgView,getTopLayoutParams())
        addView(dotView,getDotViewLayoutParams())
    }

    private fun getTopLayoutParams():LayoutParams {
        var params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            context.resources.getDimension(R.dimen.dp_10).toInt()
            )
        params.startToStart = LayoutParams.PARENT_ID
        params.topToTop = LayoutParams.PARENT_ID
        params.endToEnd = LayoutParams.PARENT_ID
        val w  = context.resources.displayMetrics.widthPixels

        //真实宽高比
        val ratio = (DotMatrixPenConstant.PAGE_PRINT_HEIGHT * w / DotMatrixPenConstant.PAGE_PRINT_WIDTH).toFloat()
        params.width = (w).toInt()
        // The extra dp_10 matches dotView's top margin. For a 1080 px wide screen the height is
        // 1080 × PAGE_PRINT_HEIGHT / PAGE_PRINT_WIDTH plus dp_10.
        params.height = ratio.toInt() + context.resources.getDimension(R.dimen.dp_10).toInt()

        return params
    }

    private fun getDotViewLayoutParams():LayoutParams{
        var params = LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT)
        // Same dp_10 that is added to the background's height, so the band covers the margin plus
        // the page.
        params.topMargin = context.resources.getDimension(R.dimen.dp_10).toInt()
        params.startToStart = LayoutParams.PARENT_ID
        params.topToTop = LayoutParams.PARENT_ID
        return params
    }

    fun clearSeqView(){
        seqViewList.forEach {
            removeView(it)
        }
        seqViewList.clear()
    }

    /**
     * 当前页面的题-view
     */
    fun addSeqView(seq: Seq,seqIndex4AllPage:Int){
        var seqView = DotPageSeqView(context,seq = seq,isDotPreModel = isDotPreModel,isAfter = isAfter)
        addView(seqView,seqView.getSeqLayoutParams())
        this.seqViewList.add(seqView)
    }

    fun changeClickItem(seq: Seq) {
        this.selectSeq = seq.getSeqUniqueKey()
        seqViewList.forEach {
            // Views whose key matches get the selected background; all others are reset.
            it.setBg(it.seq.getSeqUniqueKey() == selectSeq)
        }
    }

    fun scrollChangeVisibility(hidePenIcon:Boolean = false) {
        val visibleRect = Rect()
        getLocalVisibleRect(visibleRect)
        // 判断当前是否部分可见
        val isVisible = Math.abs(visibleRect.top) < width * 3
        if (isVisible){
            if (dotView.visibility != View.VISIBLE){
                TempLogUtil.debug("【${index}】-----重新可见")
            }
            dotView.visibility = View.VISIBLE
        }else{
            if (dotView.visibility != View.GONE){
                TempLogUtil.debug("【${index}】-----重新隐藏")
            }
            dotView.visibility = View.GONE
        }
        // Hides the icon whenever asked, whatever the visibility result.
        if (hidePenIcon) {dotView.hidePenIcon()}
    }


    fun startDrawLine4Server(){
        dotView.startDrawHistory()
    }

    /**
     * 根据当前筆畫换算位置
     * pensize的像素点的大小
     */
    fun setPointList4DotPreModel(pointList: ArrayList<PointInfo>){
        // Only the bitmap update is under the lock; answer-frame routing below runs outside it.
        synchronized(lock){//这里锁的事哪一个dotViewBitmap
            dotView.addPointList(pointList)
            pointList.forEach {
                // Each cmd 3 point removes and reposts message 2, so a single pending message
                // remains and the icon hides only after 2 s pass with no further cmd 3 point.
                if (it.cmd == 3){
                    getDelayedHandler().removeMessages(2)
                    getDelayedHandler().sendEmptyMessageDelayed(2,2000)//2秒后没有点的话就 hidePenIcon
                }
            }
        }
        // Routing starts only after the whole batch has been added to dotView.
        pointList.forEach {
            setPoint4DotPreModel(it)
        }


    }

    /**
     * 根据点所在的答题框分配点
     */
    private fun setPoint4DotPreModel(point:PointInfo){
        seqViewList.forEach {
            // isAfter is passed through so the check can use the correction area below the
            // question.
            var isInAnswerFrame =  it.seq.checkPointInAnswerFrame(point,isAfter)
            // When isAfter is true nothing below runs, so correction pages never schedule answer
            // updates or load history.
            if (!isAfter){
                if (isInAnswerFrame){
                    // A point inside a frame cancels any pending answer update, so updates wait
                    // for a pause in writing.
                    getDelayedHandler().removeMessages(1)
                    //逻辑 只有一点，然后切换成下一页，这时候点的正确框 已经有变化了，所以需要，切换后根据最新的框来切割点
                    if (!initHistoryPoint && !TextUtils.isEmpty(pageBean.studentPageTrajectoryFilePath)){//只会执行一次
                        //开启分厂来分配历史的那两点
                        handlerSeqPoint()
                    }

                }
                // This posts once per question view checked: with three question views, one cmd 3
                // point queues three messages, and the next in-frame point removes them all.
                if (point.cmd == 3){
                    getDelayedHandler().sendEmptyMessageDelayed(1,500)//延时0.5秒，避免点还没进来。
                }
            }

        }
    }


    private fun getDelayedHandler():Handler{
        if (mHandler == null)
        // Bound to the main looper so both jobs touch views on the UI thread.
        mHandler = object: Handler(Looper.getMainLooper()){
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 1){
                    seqViewList.forEach {
                        it.tryUpdateAnswer(pageBean.printId)
                    }
                }else if(msg.what == 2){
                    dotView.hidePenIcon()
                }
            }
        }
        return mHandler!!
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pending jobs are removed so they do not run after the view leaves the window.
        if (mHandler !=null){
            mHandler!!.removeMessages(1)
        }
        if (mHandler !=null){
            mHandler!!.removeMessages(2)
        }
        mHandler = null
    }

    /**
     * 多线程
     */
    private fun handlerSeqPoint() {
        // The file is read on the single thread dispatcher, so only one read runs at a time;
        // the points are parsed and assigned on the main thread.
        MainScope().launch {
            val res = withContext(dispatcher) {
                // 在这里执行后台任务
                if (!initHistoryPoint && !TextUtils.isEmpty(pageBean.studentPageTrajectoryFilePath)) {
                    FileOperationUtils.readFile(
                        pageBean.studentPageTrajectoryFilePath
                    )
                } else null
            }
            // Several launches can be in flight before the first read ends; since this block runs
            // on the main thread, only the first to arrive parses and the rest see the flag set.
            if (!initHistoryPoint) {
                if (!TextUtils.isEmpty(pageBean.studentPageTrajectoryFilePath)) {
                    addAnswerPointListParseTrajectory(res)
                    TempLogUtil.debug("---------->成功分配历史的点")
                }else{
                    TempLogUtil.debug("---------->没有历史笔迹")
                }
                // Set even when there is no path, so no later hit launches again.
                initHistoryPoint = true
            }
        }
    }


    private var params: List<String>? = null
    private var item: PointInfo? = null
    private fun addAnswerPointListParseTrajectory(res: String?) {
        if (TextUtils.isEmpty(res)) return
        // "{10,20,3}_{11,21,0}_" gives two entries plus a trailing empty one that is skipped; the
        // first becomes x = 10 × X_POINT_SERVER, y = 20 × X_POINT_SERVER, cmd = 3. Both axes use
        // X_POINT_SERVER.
        val pointEntries = res?.split("_")
        pointEntries?.forEach {
            if (it.isNotEmpty()) {
                params = it.replace("{", "").replace("}", "").split(",")
                item = PointInfo().apply {
                    // An entry with fewer than three fields or a non-integer field throws here,
                    // which ends parsing of the remaining entries.
                    x = params!![0].toInt() * DotMatrixPenConstant.X_POINT_SERVER
                    y = params!![1].toInt() * DotMatrixPenConstant.X_POINT_SERVER
                    cmd = params!![2].toInt()
                }
                seqViewList.forEach{
                    val seq = it.seq
                    // Every question receives every parsed point; addAnswerPointListByPoint
                    // decides whether to keep it.
                    seq.addAnswerPointListByPoint(item!!)
                }
            }
        }
    }

    private companion object {
        private val historyDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }
}
