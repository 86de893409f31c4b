/*
 * Renders a handwritten stroke sequence as one black Path: drawPoints stores the scale, then
 * rebuilds the path from the point list and requests a redraw, and onDraw strokes whatever path is
 * current. clear empties the path first, so each drawPoints call replaces the previous drawing
 * rather than adding to it.
 */
package cn.com.dratavo.b_module_mine.utils.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import cn.com.melvonex.dmpenserversdk.info.PointInfo

class SignDrawingBoardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val TAG = "DrawingBoardView"
    /**
     * Must be set before setPoints runs, since each coordinate is multiplied by it through !!;
     * drawPoints assigns it first.
     */
    private var mScale: Float? = null//缩放比例
    private var mCurrentPointList: ArrayList<PointInfo>? = null
    private val mPaint: Paint = Paint()
    private val mPath: Path = Path()

    init {
        mPaint.strokeWidth = 1.5f
        mPaint.color = Color.BLACK
        mPaint.style = Paint.Style.STROKE
        mPaint.isAntiAlias = true
    }

    private fun setPoints(pointInfoArrayList: ArrayList<PointInfo>) {
        clear()
        mCurrentPointList = pointInfoArrayList
        var i = 0
        val j: Int = mCurrentPointList!!.size - 1
        while (i <= j) {
            val pointInfo: PointInfo = mCurrentPointList!![i]
            val startX: Float = pointInfo.x * mScale!!
            val startY: Float = pointInfo.y * mScale!!
            // cmd 1 连线到该点，cmd 2 从该点起笔
            if ((pointInfo).cmd == 1) {
                mPath.lineTo(startX, startY)
            } else if ((pointInfo).cmd == 2) {
                mPath.moveTo(startX, startY)
            }
            i++
        }
        invalidate()
    }

    fun drawPoints(scale: Float, pointInfoArrayList: ArrayList<PointInfo>) {
        mScale = scale;
        setPoints(pointInfoArrayList)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawPath(mPath, mPaint)
    }

    fun clear() {
        mPath.reset()
        invalidate()
    }

}
