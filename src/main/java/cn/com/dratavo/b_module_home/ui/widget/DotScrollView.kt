/*
 * Shows homework pages as a zoomable vertical list. resetCheckBefore scales the PDF page size to
 * the screen width and builds one DotPageView per page inside a single LinearLayout. It records
 * each page's top offset in pageHeightMap and keys each view by its resource page. The update
 * methods then push seq items, the after-class header and a cropped teacher-comment image into
 * those views. Scroll methods add the header height to those offsets to jump to a page or centre a
 * seq, so resetCheckBefore must run first.
 */
package cn.com.dratavo.b_module_home.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.LinearLayout
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.TempLogUtil
import cn.com.dratavo.a_common.app.widget.DotZoomLayout
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.HomeworkDetailBean
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.PageBean
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.Seq
import cn.com.dratavo.a_common.dmpen.constant.DotMatrixPenConstant
import cn.com.dratavo.b_module_home.R
import me.hgj.jetpackmvvm.ext.util.toFloatOrZero
import kotlin.math.abs

@SuppressLint("ViewConstructor")
class DotScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int? = 0) :
    DotZoomLayout(context, attrs, defStyleAttr!!) {
    /**
     * Holds the optional header at index 0, with the page views stacked below it.
     */
    private lateinit var linear4ScrollView: LinearLayout

    /**
     * Until resetCheckBefore runs, mScale is 1 and both heights are 0, so every offset computed
     * before then is 0.
     */
    private var mScale = 1.0F
    private var HEIGHT_MARAGE_TOP = 0
    private var HEIGHT_PAGE = 0
    private var dotHeader: DotHeaderView? = null

    private val pageList = ArrayList<String>()

    /**
     * A duplicate resource page overwrites the earlier entry here, though both views stay in the
     * layout.
     */
    var dotPageViewHashMap = HashMap<String, DotPageView>()

    init {
        linear4ScrollView = LinearLayout(context)
        linear4ScrollView.orientation = LinearLayout.VERTICAL
        addView(linear4ScrollView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        // View.setOnScrollChangeListener needs API 23, so older devices get no scroll tracking or
        // visibility refresh.
        if (Build.VERSION.SDK_INT >= 23) {
            setOnScrollChangeListener { _, _, scrollY, _, _ ->
                if (!TextUtils.isEmpty(currentPage) && abs(scrollY - currentPageY) > HEIGHT_PAGE / 5) {
                    currentPage = ""
                }
                when {
                    getCurrentZoom() < 1 -> {
                    }
                    getCurrentZoom() == 1F -> {

                    }
                    else -> {
                    }
                }
                // Lets each page refresh its own visibility on every scroll.
                scrollChangeVisibility()
            }
        }
    }

    private fun addDotPageView(pageBean: PageBean, index: Int, isPreModel: Boolean, isAfterClass: Boolean): DotPageView {
        val pageView = DotPageView(context, pageBean = pageBean, index = index, isDotPreModel = isPreModel, isAfter = isAfterClass)
        linear4ScrollView.addView(pageView)
        // Top offset without the header: with HEIGHT_PAGE 1500, margin 30 and index 2,
        // (1500+30)*2+30 = 3090.
        pageHeightMap[pageBean.getResourcePageOrPage()] = (HEIGHT_PAGE + HEIGHT_MARAGE_TOP) * index + HEIGHT_MARAGE_TOP
        return pageView
    }

    fun clearAllViews() {
        scrollTo(0)
        dotHeader = null
        linear4ScrollView.removeAllViews()
        linear4ScrollView.scrollTo(0, 0)
        pageList.clear()
        dotPageViewHashMap.clear()
    }

    fun resetCheckBefore(homeworkDetailBean: HomeworkDetailBean, isDotPreModel: Boolean) {
        scrollTo(0)
        // Pixels per PDF unit, e.g. a 1080 px screen over a 540-unit page gives 2, doubling the
        // page height.
        mScale = this.context.resources.displayMetrics.widthPixels.toFloat() / DotMatrixPenConstant.PAGE_PDF_WIDTH
        HEIGHT_PAGE = (DotMatrixPenConstant.PAGE_PDF_HEIGHT * mScale).toInt()
        TempLogUtil.debug("618----->init.HEIGHT_PAGE=$HEIGHT_PAGE")
        HEIGHT_MARAGE_TOP = this.context.resources.getDimension(R.dimen.dp_10).toInt()
        homeworkDetailBean.list.forEachIndexed { index, pageBean ->
            pageBean.printId = homeworkDetailBean.getPrintId()
            pageList.add(pageBean.getResourcePageOrPage())
            // Views are created in list order, so pageList index matches the view order used by
            // updateDrawSomething.
            dotPageViewHashMap[pageBean.getResourcePageOrPage()] = addDotPageView(pageBean, index, isDotPreModel, homeworkDetailBean.isAfter)
        }

        // Runs after every page view exists, because seqs are matched to pages by key.
        updateSeqListView(homeworkDetailBean)
    }

    fun updateTopView(homeworkDetailBean: HomeworkDetailBean, updateTopSeqList: Boolean = true) {
        // The header exists only for after-class homework; the first call inserts it above the
        // pages, and later calls refresh it in place.
        if (!homeworkDetailBean.isAfter) return
        if (dotHeader == null) {
            dotHeader = DotHeaderView(context, homeworkDetailBean = homeworkDetailBean)
            linear4ScrollView.addView(dotHeader, 0)
        } else {
            dotHeader?.apply {
                this.homeworkDetailBean = homeworkDetailBean
                this.updateTopReport()
                this.updateTopComment()
                if (updateTopSeqList) this.updateTopSeqList()
            }
        }
    }

    fun updateSeqListView(homeworkDetailBean: HomeworkDetailBean) {
        // For homeworkType "1", no seq views are drawn; otherwise all are cleared first so
        // repeated calls do not stack duplicates.
        if (homeworkDetailBean.homeworkType == "1") return
        dotPageViewHashMap.forEach {
            it.value.clearSeqView()
        }
        homeworkDetailBean.seqList.forEachIndexed { index, seq ->
            dotPageViewHashMap[seq.getSeqResourcePageOrPdfPage()]?.addSeqView(seq, index)
        }
    }

    fun updateTeacherComment(homeworkDetailBean: HomeworkDetailBean) {
        if (!homeworkDetailBean.isAfter) return
        val seq = homeworkDetailBean.getCommentSeq()
        if (seq != null) {
            if (seq.hasTeacherFrame()) dotPageViewHashMap[seq.getSeqResourcePageOrPdfPage()]?.apply {
                try {
                    this.dotView.backgroundBitmap?.let { bitmap ->
                        var x = (seq.xPos.toFloatOrZero() * mScale).toInt() - 2
                        var y = (seq.yPos.toFloatOrZero() * mScale).toInt() - 2
                        if (x < 0) x = 0
                        if (y < 0) y = 0
                        val w = (seq.width.toFloatOrZero() * mScale).toInt() + 4
                        val h = (seq.height.toFloatOrZero() * mScale).toInt() + 4
                        var newWidth = w
                        if (w > bitmap.width - x) newWidth = bitmap.width - x
                        var newHeight = h
                        if (h > bitmap.height - y) newHeight = bitmap.height - y
                        // If x or y lies past the bitmap edge, the size is not positive, so
                        // createBitmap throws and the catch only logs it.
                        val newBitmap = Bitmap.createBitmap(bitmap, x, y, newWidth, newHeight)
                        dotHeader?.updateTopCommentBitmap(newBitmap)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    fun startDrawSomething() {
        LiveBus.get().postEvent("homework_detail_loading_page_item", 0)
    }

    fun updateDrawSomething(index: Int) {
        // The caller steps index through pageList; one past the last page posts the success event
        // instead of drawing.
        if (index < 0) return
        if (index > dotPageViewHashMap.size - 1) {
            LiveBus.get().postEvent("homework_detail_loading_success", true)
        } else
            dotPageViewHashMap[pageList[index]]?.startDrawLine4Server()
    }

    fun changeClickItem(seq: Seq) {
        dotPageViewHashMap.forEach {
            it.value.changeClickItem(seq)
        }
    }

    private fun scrollChangeVisibility() {
        dotPageViewHashMap.forEach { it.value.scrollChangeVisibility() }
    }

    private var pageHeightMap = HashMap<String, Int>()
    private var currentPage = ""
    private var currentPageY = 0
    fun tryScrollPage(resourcePage: String) {
        // Repeat calls for the same page do nothing until the scroll listener clears currentPage.
        if (currentPage != resourcePage) {
            currentPage = resourcePage
            // A resourcePage never laid out by resetCheckBefore is ignored; the stored offset
            // includes the header height above the pages.
            currentPageY = (pageHeightMap[resourcePage] ?: return) + (dotHeader?.height ?: 0)
            scrollTo(currentPageY)
            // Waits for the scroll to settle, then flags every page except the target.
            postDelayed({
                scrollChangeVisibility(resourcePage)
            }, 100)
        }
    }

    private fun scrollChangeVisibility(tag: String = "") {
        dotPageViewHashMap.forEach {
            // An empty tag passes false to every page.
            it.value.scrollChangeVisibility(!TextUtils.isEmpty(tag) && it.key != tag)
        }
    }

    fun tryScrollToSeqPosition(seq: Seq) {
        // Only at zoom 1, since the stored offsets assume an unscaled layout.
        if (getCurrentZoom() != 1F) return
        changeClickItem(seq)
        scrollTo(0, getSeqY(seq))
        postDelayed({
            scrollChangeVisibility()
        }, 100)
    }

    // Scroll offset that centres the seq in the view, capped at the bottom of the content
    private fun getSeqY(seq: Seq): Int {
        var y = dotHeader?.height ?: 0
        var isAnswerFrame = false
        // Uses the answer frame when the seq's own yPos or height is missing.
        if (seq.yPos.isNullOrEmpty() || seq.height.isNullOrEmpty()) isAnswerFrame = true
        // Seq centre in pixels, e.g. yPos 100, height 40, scale 2 gives 200+40 = 240, plus the
        // header height.
        y += ((if (isAnswerFrame) seq.answerFrameYPos else seq.yPos).toFloatOrZero() * mScale + (if (isAnswerFrame) seq.answerFrameHeight else seq.height).toFloatOrZero() * mScale * 0.5).toInt()
        // Throws for a seq whose page was never laid out.
        y += pageHeightMap[seq.getSeqResourcePageOrPdfPage()]!!
        y -= height / 2
        // The highest scroll offset uses page heights without margins, so the centred y is capped
        // at content height minus view height.
        val max = pageList.size * HEIGHT_PAGE + (dotHeader?.height ?: 0)
        val cha = max - height
        if (y > cha) return cha
        return y
    }
}
