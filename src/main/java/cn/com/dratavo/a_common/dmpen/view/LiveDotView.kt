/*
 * Draws pen handwriting on a View over an optional background image. Page coordinates are scaled
 * by the view's width over the printed page width. Points arrive in two ways. setLine4Service
 * takes a whole batch, including a trajectory file loaded by resetSizeAndTrajectoryFile, and
 * builds finished strokes straight into mPath4LineList. addPointList takes live points into
 * tempPointList and tempPath, and moves that stroke into mPath4LineList once the next stroke
 * begins. isFirstPoint splits strokes, each route tracking its own last point, and drawLine turns
 * each stroke into a polyline or a cubic B-spline.
 */
package cn.com.dratavo.a_common.dmpen.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View

import cn.com.melvonex.dmpenserversdk.info.PointInfo
import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.app.util.FileOperationUtils
import cn.com.dratavo.a_common.dmpen.constant.DotMatrixPenConstant
import cn.com.dratavo.a_common.dmpen.data.PointBean

import com.bumptech.glide.Glide

import java.io.File

import kotlin.math.abs
import kotlin.math.pow

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LiveDotView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int? = 0
) : View(context, attributeSet, defStyleAttr!!) {
    private var mPaint: Paint
    private var mPaintBitmap: Paint
    private var mWidth = 0
    private var mHeight = 0
    /**
     * Page-to-view factor; 0 means not computed yet, which handlerPointScale checks. Both x and y
     * use this one width-based factor, so a view 1000 px wide on a page 500 units wide gives 2.
     */
    private var mScale: Float = 0f
    /**
     * Finished strokes accumulate here and are cleared only by resetSizeAndTrajectoryFile.
     */
    private val mPath4LineList = Path()
    /**
     * Holds only the live stroke and is rebuilt from tempPointList on every added point.
     */
    private val tempPath = Path()
    private var tempPointList = ArrayList<PointBean>()
    var lastPoint: PointInfo? = null//最后一个点，用来计算下一个点是否是跳起后的点
    /**
     * Last live point, kept apart from lastPoint so live strokes and batch strokes are split
     * independently.
     */
    var lastPoint4DotPre: PointInfo? = null

    var toDoDrawLine: ArrayList<PointBean>//画点时需要的数据容器

    private var printWidth: Float = DotMatrixPenConstant.PAGE_PRINT_WIDTH_A5
    private var printHeight: Float = DotMatrixPenConstant.PAGE_PRINT_HEIGHT_A5
    val dotFlyFix = DotMatrixPenConstant.DOT_FLY_FIX_VALUE
    /**
     * Jump threshold for live points: the base value times X_POINT_SERVER.
     */
    val dotFlyFix4DotPre = dotFlyFix * DotMatrixPenConstant.X_POINT_SERVER

    private fun getFlyFixValue(dotPre: Boolean = false): Int {
        return if (dotPre) dotFlyFix4DotPre else dotFlyFix
    }


    init {
        mPaint = Paint().apply {
            isAntiAlias = true
            color = resources.getColor(R.color.color_333)
            isAntiAlias = true
            isDither = true
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            strokeWidth = 2f
        }

        mPaintBitmap = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }

        toDoDrawLine = ArrayList()


    }


    /**
     * Scratch state of parseTrajectory; after a parse it holds the last token's fields.
     */
    var params: List<String>? = null

    var item: PointInfo? = null
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        mHeight = MeasureSpec.getSize(heightMeasureSpec)
        // Integer width divided by a Float gives a Float ratio; the height plays no part in the
        // scale.
        mScale = mWidth / printWidth
    }

    private var bitmap: Bitmap? = null
    private var loadJob: Job? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bitmap?.let {
            // x and y are stretched separately so the bitmap fills the view without keeping its
            // aspect ratio.
            val scaleW = width.toFloat() / bitmap!!.width
            val scaleH = height.toFloat() / bitmap!!.height
            val matrix = Matrix()
            matrix.postScale(scaleW, scaleH)
            canvas.drawBitmap(bitmap!!, matrix, mPaintBitmap)

        }
        // Finished strokes are drawn before the live stroke, so the live stroke lies on top.
        canvas.drawPath(mPath4LineList, mPaint)
        canvas.drawPath(tempPath, mPaint)


    }

    private fun drawLine(pointList: ArrayList<PointBean>, path: Path) {

        if (pointList.size == 0) {
            return
        }

        var pointIndex = 0

        // Under four points there is no full B-spline window, so the points are joined by straight
        // lines; the first lineTo goes to the start point itself.
        if (pointList.size < 4) {
            path.moveTo(pointList[0].x, pointList[0].y)
            while (pointIndex <= pointList.size - 1) {
                path.lineTo(pointList[pointIndex].x, pointList[pointIndex].y)
                pointIndex++
            }

        } else {


            path.moveTo(pointList[0].x, pointList[0].y)

            //三次B样条插值，每段取10个点
            var a = 0
            // The B-spline loop covers every window of four consecutive points: with 6 points a
            // runs 0 to 2, and the straight lineTo after the loop ends on the last point.
            while (a < pointList.size - 3) {
                var i = 0
                while (i <= 9) {
                    // m runs from 0.0 to 0.9 in steps of 0.1. m = 1 is left out because it gives
                    // (P1 + 4P2 + P3)/6, the same point as m = 0 of the next window.
                    val m = 0.1 * i

                    // The four weights always sum to 6, hence the division by 6. At m = 0 they are
                    // 1, 4, 1, 0, so the curve starts at (P0 + 4P1 + P2)/6 rather than at P0; the
                    // lineTo from the moveTo point bridges that gap.
                    val ar = (1 - m).pow(3.0)
                    val br =
                        3.0 * m.toDouble().pow(3.0) - 6.0 * m.toDouble().pow(2.0) + 4
                    val cr =
                        -3 * m.toDouble().pow(3.0) + 3 * m.toDouble().pow(2.0) + 3 * m + 1
                    val dr = m.toDouble().pow(3.0)
                    val xrt = ar / 6 * pointList[a].x + br / 6 * pointList[a + 1].x +
                            cr / 6 * pointList[a + 2].x + dr / 6 * pointList[a + 3].x

                    val yrt = ar / 6 * pointList[a].y + br / 6 * pointList[a + 1].y +
                            cr / 6 * pointList[a + 2].y + dr / 6 * pointList[a + 3].y
                    path.lineTo(xrt.toFloat(), yrt.toFloat())
                    i++
                }
                a++
            }
            path.lineTo(pointList[pointList.size - 1].x, pointList[pointList.size - 1].y)
        }
    }

    fun setLine4Service(pointList: ArrayList<PointInfo>) {
        // Ensures mScale is set when points arrive before onMeasure or right after a reset.
        handlerPointScale()

        for (item in pointList) {
            if (isFirstPoint(item)) {//新的一笔了
                //draw old line
                drawLine(toDoDrawLine, mPath4LineList)
                toDoDrawLine = ArrayList()
            }
            toDoDrawLine.add(PointBean(item.x * mScale, item.y * mScale, item.cmd))
            lastPoint = item
        }
        // Flushes the last stroke, which no later first point would trigger.
        drawLine(toDoDrawLine, mPath4LineList)
        invalidate()

    }

    fun getLastPoint(dotPre: Boolean = false): PointInfo? {
        return if (dotPre) lastPoint4DotPre else lastPoint
    }

    /**
     * 判断是否是新的一跳线
     * @param point PointInfo
     * @return Boolean
     */
    fun isFirstPoint(point: PointInfo, dotPre: Boolean = false): Boolean {
        // The code treats cmd 2 as the start of a stroke, and a previous point with cmd 3 as the
        // end of one.
        if (point.cmd == 2) {
            return true
        }
        if (getLastPoint(dotPre) == null || getLastPoint(dotPre)?.cmd == 3) {
            return true
        }

        // Jump check: a point with cmd 1 or 3 that moves more than the threshold on either axis
        // from the last point starts a new stroke. With a threshold of 10, moving from x 100 to x
        // 115 splits the stroke.
        if (DotMatrixPenConstant.DOT_FLY_FIX_VALUE > 0) {
            if (point.cmd == 1 || point.cmd == 3) {
                if (getLastPoint(dotPre) != null) {
                    if (abs(point.x - getLastPoint(dotPre)!!.x) > getFlyFixValue(dotPre)
                        || abs(point.y - getLastPoint(dotPre)!!.y) > getFlyFixValue(dotPre)
                    ) {
                        return true
                    }
                }

            }
        }



        return false
    }


    fun addPointList(points: ArrayList<PointInfo>) {
        handlerPointScale()
        for (item in points) {
            // Commits the previous live stroke before this point begins the next one.
            if (isFirstPoint(item, true)) {//新的一笔了
                acceptTempList()
            }
            addTempPoint(item)
            lastPoint4DotPre = item
        }

    }

    private fun addTempPoint(pointInfo: PointInfo) {
        val pointBean = PointBean(pointInfo.x * mScale, pointInfo.y * mScale, pointInfo.cmd, 0)
        tempPointList.add(pointBean)
        // The whole stroke is rebuilt on each point, so it switches from straight lines to the
        // spline once it reaches four points.
        tempPath.reset()
        drawLine(tempPointList, tempPath)
        invalidate()
    }

    private fun acceptTempList() {
        // An empty list means there is nothing to commit, as on the first live point after a
        // reset.
        if (tempPointList.size > 0) {
            // addPath copies tempPath's current contents, so resetting tempPath next leaves the
            // committed stroke in place.
            mPath4LineList.addPath(tempPath)
            tempPointList = ArrayList()
            tempPath.reset()
            invalidate()
        }
    }

    /**
     * 设置新的尺寸和轨迹文件
     * @param file File
     */
    fun resetSizeAndTrajectoryFile(
        printWidth: Float,
        printHeight: Float,
        backgroundUrl: String,
        file: File?
    ) {

        this.printWidth = printWidth
        this.printHeight = printHeight
        // Zero forces handlerPointScale below to recompute the factor for the new page width from
        // the current view width.
        mScale = 0f

        mPath4LineList.reset()
        tempPath.reset()
        toDoDrawLine = ArrayList()
        tempPointList = ArrayList()
        invalidate()

        handlerPointScale()

        val mainScope = MainScope()
        // Cancelling the previous load stops an older background or trajectory from landing after
        // this reset.
        loadJob?.cancel()
        loadJob = mainScope.launch {
            withContext(Dispatchers.IO) {
                val bitmap = try {
                    // submit().get() blocks until Glide finishes, which is why it runs on the IO
                    // dispatcher. On failure bitmap becomes null, which clears the old background.
                    Glide.with(context).asBitmap().load(backgroundUrl).submit().get()
                } catch (e: Exception) {
                    Log.e("TempLog", "background load failed", e)
                    null
                }
                // The background is shown before the trajectory file is read.
                withContext(Dispatchers.Main) {
                    this@LiveDotView.bitmap = bitmap
                    invalidate()
                }
                file?.let {
                    if (it.exists()) {
                        val string = FileOperationUtils.readFile(it.absolutePath)
                        Log.e("TempLog","1111111${string?.length}")
                        if (!TextUtils.isEmpty(string)) {
                            withContext(Dispatchers.Main) {
                                // parseTrajectory runs on the main thread here, because it is the
                                // argument of a call inside the Main block.
                                setLine4Service(parseTrajectory(string!!))
                            }
                        }
                    }else{
                        Log.e("TempLog","3333333${it.absolutePath}")
                    }
                }

            }
        }


    }

    private fun handlerPointScale() {
        if (mScale == 0f) {//第一次尺寸为零
            mWidth = width
            mHeight = height
            mScale = mWidth / printWidth
        }

    }

    private fun parseTrajectory(res: String): ArrayList<PointInfo> {


        val list = ArrayList<PointInfo>()

        // Input such as {10,20,2}_{11,21,1}_ splits on _ into two point tokens and a trailing
        // empty one, which is skipped.
        val pointTokens = res.split("_")
        pointTokens.forEach {
            if (it.length > 0) {
                params = it.replace("{", "").replace("}", "").split(",")


                item = PointInfo()
                // toInt throws on a non-integer field, and a token with fewer than three fields
                // throws on indexing; nothing in this method catches either.
                item!!.x = params!![0].toInt()
                item!!.y = params!![1].toInt()
                item!!.cmd = params!![2].toInt()
                list.add(item!!)
            }
        }
        return list
    }


}
