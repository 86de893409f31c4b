/*
 * Builds a scrollable header for a homework preview from a HomeworkDetailBean. It shows a grade
 * card with a background, icon and colours chosen by grade, plus grade, accuracy and time values.
 * It also shows a comment area and a six-column grid of sequence items that posts a LiveBus event
 * when tapped. The constructor stores the bean, inflates the layout and then runs the report,
 * comment and sequence updates in that order. Each update reads the shared homeworkDetailBean, so
 * after replacing it the caller can call the updates again. The comment image arrives separately
 * through updateTopCommentBitmap.
 */
package cn.com.dratavo.b_module_home.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Outline
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.HomeworkDetailBean
import cn.com.dratavo.b_module_home.R
import cn.com.dratavo.b_module_home.adapter.DotPreVieHeaderAdapter
import me.hgj.jetpackmvvm.ext.util.isNotEmptyOrSpecial

class DotHeaderView : ScrollView {
    /**
     * Set only when updateTopSeqList reaches its grid branch, and replaced on each such call; it
     * stays null while the sequence grid is hidden.
     */
    private var seqAdapter: DotPreVieHeaderAdapter? = null

    constructor(context: Context, set: AttributeSet?, homeworkDetailBean: HomeworkDetailBean) : this(
        context,
        set,
        0,
        homeworkDetailBean
    )

    constructor(context: Context, homeworkDetailBean: HomeworkDetailBean) : this(
        context,
        null,
        0,
        homeworkDetailBean
    )

    /**
     * Read by every update method and by the grid click listener at the moment of the click, so
     * replacing it changes what later calls and clicks use.
     */
    var homeworkDetailBean: HomeworkDetailBean

    constructor(
        context: Context,
        set: AttributeSet?,
        defStyleAttr: Int?,
        homeworkDetailBean: HomeworkDetailBean
    ) : super(
        context, set, defStyleAttr!!
    ) {
        // Must be set before the updates below, which read it.
        this.homeworkDetailBean = homeworkDetailBean
        LayoutInflater.from(context).inflate(R.layout.view_dot_preivew_head, this, true)
        // The inflate above has to come first, because each update finds its views by id inside
        // the inflated layout.
        updateTopReport()
        updateTopComment()
        updateTopSeqList()
    }

    fun updateTopReport() {
        // Fallback background/icon pair, used for any grade that has no entry in sortMap.
        val noGradeList = Pair(
            R.mipmap.bg_homework_report_0,
            R.mipmap.bg_homework_report_icon0
        )

        val a = Pair(
            R.mipmap.bg_homework_report_1,
            R.mipmap.bg_homework_report_icon1
        )
        val b = Pair(
            R.mipmap.bg_homework_report_2,
            R.mipmap.bg_homework_report_icon2
        )
        val c = Pair(
            R.mipmap.bg_homework_report_3,
            R.mipmap.bg_homework_report_icon3
        )
        val d = Pair(
            R.mipmap.bg_homework_report_4,
            R.mipmap.bg_homework_report_icon4
        )
        // "A", "A+" and "A-" all share the A artwork; any other grade string, such as "-1" or "E",
        // falls through to noGradeList.
        val sortMap = mapOf(
            "A" to a,
            "A+" to a,
            "A-" to a,
            "B" to b,
            "C" to c,
            "D" to d,
        )
        val (bgRes: Int, bgIcon: Int) = sortMap[homeworkDetailBean.grade] ?: noGradeList
        // The fallback case is detected by comparing background resource ids. The no-grade card
        // gets white labels and values; graded cards get grey labels (color_666) and darker values
        // (color_333). For example, grade "B" gives the report_2 background and the grey text
        // colours.
        val (textTitle: Int, textColor: Int) = if (bgRes == noGradeList.first) {
            Pair(R.color.white, R.color.white)
        } else {
            Pair(R.color.color_666, R.color.color_333)
        }
        //内容设置
        findViewById<ConstraintLayout>(R.id.ll_card).background =
            ContextCompat.getDrawable(context, bgRes)
        // Clipping together with the outline provider below rounds the card background to a dp_8
        // radius. The outline is built from the view's current width and height each time it is
        // requested.
        findViewById<ConstraintLayout>(R.id.ll_card).clipToOutline = true
        findViewById<ConstraintLayout>(R.id.ll_card).outlineProvider =
            object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(
                        0,
                        0,
                        view.width,
                        view.height,
                        resources.getDimension(R.dimen.dp_8)
                    )
                }
            }
        findViewById<ImageView>(R.id.ic_card).setImageResource(bgIcon)
        findViewById<TextView>(R.id.label_expresion).setTextColor(
            ContextCompat.getColor(
                context,
                textTitle
            )
        )
        findViewById<TextView>(R.id.label_right_rate).setTextColor(
            ContextCompat.getColor(
                context,
                textTitle
            )
        )
        findViewById<TextView>(R.id.label_total_time).setTextColor(
            ContextCompat.getColor(
                context,
                textTitle
            )
        )

        findViewById<TextView>(R.id.tv_expresion).setTextColor(ContextCompat.getColor(context,textColor))
        findViewById<TextView>(R.id.tv_right_rate).setTextColor(ContextCompat.getColor(context,textColor))
        findViewById<TextView>(R.id.tv_total_time).setTextColor(ContextCompat.getColor(context,textColor))

        // The grade text is shown only when isNotEmptyOrSpecial("-1") passes; otherwise "--" is
        // shown.
        if (homeworkDetailBean.grade.isNotEmptyOrSpecial("-1")) {
            findViewById<TextView>(R.id.tv_expresion).text = homeworkDetailBean.grade
        } else {
            findViewById<TextView>(R.id.tv_expresion).text = "--"
        }

        // Accuracy is always "--" when homeworkType is "1", whatever its value; for example,
        // accuracy "85" with type "2" shows "85%".
        if (homeworkDetailBean.accuracy.isNotEmptyOrSpecial("-1") && homeworkDetailBean.homeworkType != "1") {
            findViewById<TextView>(R.id.tv_right_rate).text = "${homeworkDetailBean.accuracy}%"
        } else {
            findViewById<TextView>(R.id.tv_right_rate).text = "--"
        }

        // The value is shown in minutes, for example "12" becomes "12min".
        if (homeworkDetailBean.studentUseTime.isNotEmptyOrSpecial("-1")) {
            findViewById<TextView>(R.id.tv_total_time).text =
                "${homeworkDetailBean.studentUseTime}min"
        } else {
            findViewById<TextView>(R.id.tv_total_time).text = "--"
        }
    }

    fun updateTopComment() {

        val hasComment = !TextUtils.isEmpty(homeworkDetailBean.comments)
        // hasSeq is false when getCommentSeq() returns null.
        val hasSeq = homeworkDetailBean.getCommentSeq()?.hasTeacherFrame() ?: false

        // The whole comment block shows if either part exists, while the image and the text are
        // toggled independently inside it.
        findViewById<ConstraintLayout>(R.id.ll_comment).visibility =
            if (hasSeq || hasComment) VISIBLE else GONE
        findViewById<ImageView>(R.id.iv_comment).visibility = if (hasSeq) VISIBLE else GONE
        findViewById<TextView>(R.id.tv_comment_content).visibility = if (hasComment) {
            VISIBLE
        } else {
            GONE
        }

        // The text is assigned even when the view is hidden, so a later visibility change shows
        // the current comment.
        findViewById<TextView>(R.id.tv_comment_content).text = homeworkDetailBean.comments


    }

    /**
     * A null bitmap leaves the current image untouched; whether iv_comment is visible is still
     * decided by updateTopComment.
     */
    fun updateTopCommentBitmap(bitmap: Bitmap? = null) {
        bitmap?.let {
            findViewById<ImageView>(R.id.iv_comment).setImageBitmap(bitmap)
        }
    }

    fun updateTopSeqList() {
        // For homeworkType "1", or with no sequence items, the title and grid are hidden and
        // seqAdapter is not touched.
        if (homeworkDetailBean.homeworkType == "1" || homeworkDetailBean.seqList.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_result).visibility = GONE
            findViewById<RecyclerView>(R.id.recycler_view).visibility = GONE
            return
        }
        findViewById<TextView>(R.id.tv_result).visibility = VISIBLE
        findViewById<RecyclerView>(R.id.recycler_view).visibility = VISIBLE
        //每行6个
        val params = findViewById<RecyclerView>(R.id.recycler_view).layoutParams
        // Height is (size / 6 + 1) rows of dp_70 using integer division: 5 items give 1 row, 6
        // give 2 and 12 give 3.
        params.height =
            (homeworkDetailBean.seqList.size / 6 + 1) * context.resources.getDimension(R.dimen.dp_70)
                .toInt()
        findViewById<RecyclerView>(R.id.recycler_view).layoutParams = params
        // A fresh adapter is built on every call, replacing any earlier one along with its
        // listener.
        seqAdapter = DotPreVieHeaderAdapter(homeworkDetailBean.seqList)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            GridLayoutManager(context, 6, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = seqAdapter
        // Position indexes into the bean's seqList at click time, and that item is posted under
        // "homework_detail_click_header_seq" for whatever observes that key.
        seqAdapter!!.setOnItemClickListener { _, _, position ->
            LiveBus.get()
                .postEvent("homework_detail_click_header_seq", homeworkDetailBean.seqList[position])
        }
    }
}
