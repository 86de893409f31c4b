/*
 * Shows a dot-matrix pen drawing board over a background page image and lays question item views
 * on top of it, placed by PDF coordinates scaled to the screen width. Each pen point goes through
 * setPoint. It is matched against the item views' answer frames, converted to dot units, to find a
 * question id. The point and id are handed with the recognition callback to DotRecognitionHelper,
 * and the point is then drawn on the board. Items must be added with addItemView before points can
 * match. With no matching item, the id passed on is an empty string.
 */
package cn.com.dratavo.b_module_home.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.melvonex.dotmatrixpensdk.constant.DotMatrixPenConstant
import cn.com.melvonex.dotmatrixpensdk.info.PointInfo
import cn.com.dratavo.a_common.app.ext.view.loadUrl
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.Seq
import cn.com.dratavo.b_module_home.R
import cn.com.dratavo.dotmatrix_use.engine.handle.DotRecognitionHelper
import cn.com.dratavo.dotmatrix_use.view.DotDrawingBoardView
import com.blankj.utilcode.util.LogUtils
import kotlinx.android.synthetic.main.view_dot_preview.view.*
import net.lucode.hackware.magicindicator.buildins.UIUtil

/**
 * defStyleAttr is force-unwrapped, so passing null throws. resourcePage, url and callback are used
 * only during init, while recognition is kept because setPoint passes it along with every point.
 */
class DotDrawingBoardContainerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int? = 0,
    resourcePage: String,
    url: String,
    callback: (Float, Int) -> Unit,
    private val recognition: (String, ArrayList<PointInfo>?) -> Unit
) : ConstraintLayout(context, attributeSet, defStyleAttr!!) {

    /**
     * Stays null until the first addItemView. Its order is insertion order, which decides which
     * item wins when several match a point.
     */
    var itemList: ArrayList<DotDrawingBoardItemView>? = null

    /**
     * PDF units per screen pixel, set once in init. Dividing a PDF coordinate by it gives screen
     * pixels: a PDF width of 2160 on a 1080-pixel screen gives 2, so PDF y 400 becomes 200 px.
     */
    private val mScalePdfAndScreen: Float?

    //点阵像素与PDF像素的比例
    private val mScaleDotAndPdf: Float?

    private val TAG = "DotRecognitionHelper"

    /**
     * Inflation must come first, because the synthetic drawboard_view and img_drawboard_bg
     * references resolve to views from this layout. The ratios depend only on constants and the
     * screen width.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.view_dot_preview, this, true)
        // Scroll offsets from the board are forwarded unchanged to the constructor callback.
        drawboard_view.addDrawScrollCallback { offsetPdfY, scrollY -> callback(offsetPdfY, scrollY) }
        drawboard_view.setResourcePage(resourcePage)
        img_drawboard_bg.loadUrl(url)
        //PDF像素与屏幕像素的比例
        mScalePdfAndScreen = DotMatrixPenConstant.PAGE_PDF_WIDTH / UIUtil.getScreenWidth(context)
        //点阵纸宽与PDF宽的比例
        mScaleDotAndPdf = DotMatrixPenConstant.PAGE_WIDTH / DotMatrixPenConstant.PAGE_PDF_WIDTH
        LogUtils.d("PAGE_PDF_WIDTH:" + DotMatrixPenConstant.PAGE_PDF_WIDTH)
    }



    /**
     * Creates the list lazily and tracks each item so that clearItemView and question matching can
     * reach it.
     */
    fun addItemView(seq: Seq, position: Int) {
        if (itemList == null) {
            itemList = arrayListOf()
        }
        val itemView = DotDrawingBoardItemView(context, data = seq, position = position)
        addView(itemView, handleLayoutParams(seq))
        itemList?.add(itemView)
    }

    /**
     * Uses the question's own position when xPos is present and falls back to the answer frame
     * position otherwise. yPos is expected to parse whenever xPos is set. Both branches add a
     * dp_10 gap to the top margin.
     */
    private fun handleLayoutParams(data: Seq): LayoutParams {
        //PDF像素 转 屏幕像素
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        if (data.xPos.isNullOrEmpty()) {
            params.topMargin =
                (data.answerFrameYPos.toFloat() / mScalePdfAndScreen!!).toInt() + context.resources.getDimension(
                    R.dimen.dp_10
                ).toInt()
            params.marginStart =
                (data.answerFrameXPos.toFloat() / mScalePdfAndScreen!!).toInt()

        } else {
            params.topMargin =
                (data.yPos.toFloat() / mScalePdfAndScreen!!).toInt() + context.resources.getDimension(
                    R.dimen.dp_10
                ).toInt()
            params.marginStart =
                (data.xPos.toFloat() / mScalePdfAndScreen!!).toInt()
        }
        // Anchoring to the parent's top and start makes the margins act as absolute offsets from
        // the container's corner.
        params.startToStart = LayoutParams.PARENT_ID
        params.topToTop = LayoutParams.PARENT_ID
        return params
    }

    /**
     * Removes only the tracked item views, leaving the board and background in place. The list is
     * emptied but kept for reuse.
     */
    fun clearItemView() {
        itemList?.forEach {
            removeView(it)
        }
        itemList?.clear()
    }

    /**
     * 处理笔尖坐标：识别关联题目并绘制
     */
    fun setPoint(isWriting: Boolean, dot: PointInfo, isStudent: Boolean, isFromServer: Boolean) {
        // 调起识别算法
        DotRecognitionHelper.INSTANCE.setDotList(isWriting, getQuestionId(dot), dot, recognition )
        // 绘制点阵
        drawboard_view.setPoint(dot, isStudent, isFromServer)
    }

    /**
     * Returns the questionId of the first item, in insertion order, whose answer frame passes
     * planD.
     */
    private fun getQuestionId(dot: PointInfo): String {
        itemList?.forEach {
            val data = it.data
            //根据需求确定关联信息的方案
            if (data != null && planD(data, dot)) {
                return data.questionId
            }
        }
        return ""
    }

    /**
     *  用于识别关联题目方案A：根据接口返回的答题框坐标和宽、高圈定范围，笔尖落在范围内即关联
     *  @param data 题目
     *  @param dot 笔尖坐标（点阵像素）
     */
    private fun planA(data: Seq, dot: PointInfo): Boolean {
        // All four frame fields must be present, otherwise there is no match. The frame is scaled
        // from PDF to dot units, and its edges count as inside.
        return if (data.answerFrameXPos.isNullOrEmpty()
            || data.answerFrameWidth.isNullOrEmpty()
            || data.answerFrameYPos.isNullOrEmpty()
            || data.answerFrameHeight.isNullOrEmpty()
        )
            false
        else {
            dot.x >= data.answerFrameXPos.toFloat() * mScaleDotAndPdf!!
                    && dot.x <= (data.answerFrameXPos.toFloat() + data.answerFrameWidth.toFloat()) * mScaleDotAndPdf!!
                    && dot.y >= data.answerFrameYPos.toFloat() * mScaleDotAndPdf!!
                    && dot.y <= (data.answerFrameYPos.toFloat() + data.answerFrameHeight.toFloat()) * mScaleDotAndPdf!!
        }
    }

    /**
     * 用于识别关联题目方案B：根据接口返回的题目坐标和宽、高圈定范围，笔尖落在范围内即关联
     * @param data 题目
     * @param dot 笔尖坐标（点阵像素）
     */
    private fun planB(data: Seq, dot: PointInfo): Boolean {
        // Same test as planA, but on the question box (xPos, yPos, width, height) instead of the
        // answer frame.
        return if (data.xPos.isNullOrEmpty()
            || data.width.isNullOrEmpty()
            || data.yPos.isNullOrEmpty()
            || data.height.isNullOrEmpty()
        )
            false
        else {
            dot.x >= data.xPos.toFloat() * mScaleDotAndPdf!!
                    && dot.x <= (data.xPos.toFloat() + data.width.toFloat()) * mScaleDotAndPdf!!
                    && dot.y >= data.yPos.toFloat() * mScaleDotAndPdf!!
                    && dot.y <= (data.yPos.toFloat() + data.height.toFloat()) * mScaleDotAndPdf!!
        }
    }

    /**
     *  用于识别关联题目方案C：根据答题框坐标和宽、高，在本地向上下左右各延长半个框的识别方案
     *  @param data 题目
     *  @param dot 笔尖坐标（点阵像素）
     */
    private fun planC(data: Seq, dot: PointInfo): Boolean {
        return if (data.answerFrameXPos.isNullOrEmpty()
            || data.answerFrameWidth.isNullOrEmpty()
            || data.answerFrameYPos.isNullOrEmpty()
            || data.answerFrameHeight.isNullOrEmpty()
        )
            false
        else {
            // Widens the frame by half its size on every side. For x = 100 and width 40, the match
            // range is 80..160 in PDF units before scaling.
            dot.x >= (data.answerFrameXPos.toFloat() - data.answerFrameWidth.toFloat() / 2) * mScaleDotAndPdf!!
                    && dot.x <= (data.answerFrameXPos.toFloat() + data.answerFrameWidth.toFloat() * 3 / 2) * mScaleDotAndPdf!!
                    && dot.y >= (data.answerFrameYPos.toFloat() - data.answerFrameHeight.toFloat() / 2) * mScaleDotAndPdf!!
                    && dot.y <= (data.answerFrameYPos.toFloat() + data.answerFrameHeight.toFloat() * 3 / 2) * mScaleDotAndPdf!!
        }
    }
    /**
     *  用于识别关联题目方案D：根据答题框坐标和宽、高，在本地向上下各延长半个框的识别方案
     *  @param data 题目
     *  @param dot 笔尖坐标（点阵像素）
     */
    private fun planD(data: Seq, dot: PointInfo): Boolean {
        return if (data.answerFrameXPos.isNullOrEmpty()
            || data.answerFrameWidth.isNullOrEmpty()
            || data.answerFrameYPos.isNullOrEmpty()
            || data.answerFrameHeight.isNullOrEmpty()
        )
            false
        else {
            // x must fall exactly within the frame, while y is widened by half the height above
            // and below. For y = 200 and height 60, the match range is 170..290 in PDF units.
            dot.x >= data.answerFrameXPos.toFloat() * mScaleDotAndPdf!!
                    && dot.x <= (data.answerFrameXPos.toFloat() + data.answerFrameWidth.toFloat()) * mScaleDotAndPdf!!
                    && dot.y >= (data.answerFrameYPos.toFloat() - data.answerFrameHeight.toFloat() / 2)  * mScaleDotAndPdf!!
                    && dot.y <= (data.answerFrameYPos.toFloat() + data.answerFrameHeight.toFloat() * 3 / 2) * mScaleDotAndPdf!!
        }
    }
}
