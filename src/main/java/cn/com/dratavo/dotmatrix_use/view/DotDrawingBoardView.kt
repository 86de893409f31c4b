/*
 * Draws live dot-matrix pen strokes on a view as wide as the screen, with a height that keeps the
 * page's proportions. setPoint drops points from other resource pages and maps page coordinates to
 * view pixels. It turns the pen-down, move and pen-up commands into moveTo and lineTo calls on one
 * Path, which onDraw paints. Call setResourcePage and addDrawScrollCallback first: points from a
 * different page are discarded, and every pen-down calls the scroll callback.
 */
package cn.com.dratavo.dotmatrix_use.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.Log
import android.view.View
import cn.com.melvonex.dotmatrixpensdk.constant.DotMatrixPenConstant
import cn.com.melvonex.dotmatrixpensdk.info.PointInfo
import cn.com.dratavo.dotmatrix_use.R
import com.blankj.utilcode.util.LogUtils

class DotDrawingBoardView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int? = 0
) : View(context, attributeSet, defStyleAttr!!) {
    private val TAG = "DotPreViewFragment"
    private var canvas: Canvas? = null

    //状态标记，用来记录当前是否接收到了第一个按下点。
    private var isDownPointGet = false

    //状态标记，用来记录上一个点是否为抬笔。
    private var isPreDotUp = false
    private var student = false
    private var mCurrentPage: String? = null

    private lateinit var drawScrollCallback: (Float, Int) -> Unit

    //页面宽度与屏幕宽度的比例
    private var mScale: Float? = null
    private var mWidth: Int? = null
    private var mHeight: Int? = null

    //坐标转换乘积因子
    private val xMultiple = 4.125f
    private val yMultiple = 4.121f
    private var mPaintStudent: Paint? = null
    private var mPathStudent: Path? = null

    init {
        mPaintStudent = Paint()
        mPaintStudent?.apply {
            setStrokeWidth(resources.getDimension(R.dimen.dp_0_6))
            color = Color.BLACK
            style = Paint.Style.STROKE
        }
        mPathStudent = Path()
        mWidth = context.resources.displayMetrics.widthPixels
        // This is page units per screen pixel: for a page twice as wide as the screen it is 2, and
        // the height below becomes the page height divided by 2.
        mScale = DotMatrixPenConstant.PAGE_WIDTH.div(mWidth!!)

        mHeight = (DotMatrixPenConstant.PAGE_HEIGHT.div(mScale!!)).toInt()
        LogUtils.d("PAGE_HEIGHT${DotMatrixPenConstant.PAGE_HEIGHT}")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the parent's measure specs and always takes the size fixed in init.
        setMeasuredDimension(mWidth!!, mHeight!!)
    }

    fun setPoint(
        pointInfo: PointInfo?,
        isStudent: Boolean,
        isFromServer: Boolean
    ) {
        // Until setResourcePage is called, mCurrentPage is null, so only points whose resourcePage
        // is also null get through.
        if (pointInfo == null || pointInfo.resourcePage != mCurrentPage) return

        //用来辅助矫正，首次流传输的时候上一个命令为抬笔，服务器可能会先发移动笔迹命令。我在这里强制设置成落笔命令了。
        if (isFromServer && isPreDotUp) {
            pointInfo.cmd = 2
        }
        student = isStudent

        // With mScale 2, a server point at x 100 becomes 50, and then 206.25 after the server
        // correction factor.
        var x = pointInfo.x / mScale!!
        var y = pointInfo.y / mScale!!

        //来自服务器的话需要进行矫正
        if (isFromServer) {
            x *= xMultiple
            //后期的坐标转换
            y *= yMultiple
        }
        //一次异常的测试
        if (x == 0f || y == 0f) {
            Log.e("异常点", "{${pointInfo.x}, ${pointInfo.y}}")
        }
        when (pointInfo.cmd) {
            //落笔命令
            2 -> {
                //用来辅助矫正，处理这里的时候更新显示区间
                drawScrollCallback(y, mHeight!!)
                isPreDotUp = false
                isDownPointGet = true
                // The pen-state flags change for every point, but only points marked as the
                // student's touch the path.
                if (student) {
                    mPathStudent?.moveTo(x, y)
                }
            }
            //移动命令
            1 -> {
                isPreDotUp = false
                // Moves before any pen-down are skipped, so the path never draws a line from its
                // origin.
                if (isDownPointGet && student) mPathStudent?.lineTo(x, y)
            }
            //抬笔命令
            3 -> {
                if (isDownPointGet && student) mPathStudent?.lineTo(x, y)
                isDownPointGet = false
                isPreDotUp = true
            }
        }

        // Each accepted point triggers a redraw of the whole accumulated path.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        this@DotDrawingBoardView.canvas = canvas
        super.onDraw(canvas)
        canvas?.drawPath(mPathStudent!!, mPaintStudent!!)
    }

    fun clear() {
        // Only the path is reset; isDownPointGet and isPreDotUp keep their values.
        mPathStudent?.reset()
        invalidate()
    }

    fun setResourcePage(resourcePage: String) {
        mCurrentPage = resourcePage
    }

    fun addDrawScrollCallback(scrollCallback: (Float, Int) -> Unit) {
        drawScrollCallback = scrollCallback
    }
}
