/*
 * Draws dot-matrix pen strokes in a View that sizes itself from the screen width and the printed
 * page's aspect ratio. parseTrajectory turns a text trajectory into PointInfo objects.
 * pointListToPath scales them to pixels, uses isFirstPoint to split them into strokes and passes
 * each stroke to singleLineToPath, which smooths it with a cubic B-spline. The lastPoint field
 * carries state between these calls. Three Paint and Path pairs are chosen by stroke type, the
 * bitmap helpers block on Glide and scale an image to the view, and updateUI redraws from any
 * thread.
 */
package cn.com.dratavo.a_common.dmpen.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.os.Looper
import android.util.AttributeSet
import android.view.View

import cn.com.melvonex.dmpenserversdk.info.PointInfo
import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.app.util.TempLogUtil
import cn.com.dratavo.a_common.dmpen.constant.DotMatrixPenConstant
import cn.com.dratavo.a_common.dmpen.data.PointBean

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import kotlin.math.pow

open class BaseDotView : View {
    /**
     * defStyleAttr is unwrapped with !!, so it must not be null when passed in.
     */
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int? = 0, index:Int) : super(context, attrs, defStyleAttr!!) {
        this.index = index
    }
    constructor(context: Context, attrs: AttributeSet?, index:Int) : this(context,attrs,0,index)
    constructor(context: Context,index:Int) : this(context,null,0,index)
    var item: PointInfo? = null
    /**
     * Set by pointListToPath for each point it reads and compared by isFirstPoint. It is not reset
     * between calls, so the first point of a new list is checked against the last point of the
     * previous one.
     */
    var lastPoint: PointInfo? = null
    var lastPoint4DotPre: PointInfo? = null
    var params: List<String>? = null
    open var index = 0
    var bitmapPaint = Paint()
    var penBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_pen_play)

    // 三种点的颜色值，调整笔划的画笔
    private val mPaintStudent = Paint()
    private val mPaintStudent2 = Paint()
    private val mPaintTeacher = Paint()

    // 调整笔划的路径
    private val mPathStudent = Path()
    private val mPathStudent2 = Path()
    private val mPathTeacher = Path()

    // 缩放比例
    var mScale = 0f
    /**
     * Set in init to mScale times X_POINT_SERVER, so a raw server coordinate multiplied by it
     * gives a view pixel.
     */
    var mScale4Service = 1f
    val dotFlyFix = DotMatrixPenConstant.DOT_FLY_FIX_VALUE
    val dotFlyFix4DotPre = dotFlyFix * DotMatrixPenConstant.X_POINT_SERVER

    // 根据设备的宽度，再根据页面的长宽比，得到当前页面绘制需要的长宽
    var mWidth = 0

    // 根据设备的宽度，再根据页面的长宽比，得到当前页面绘制需要的长宽
    var mHeight = 0

    // 记录一笔字的点
    var singleLine = ArrayList<PointBean>()

    /**
     * mScale maps page units to screen pixels across the full screen width, and mHeight applies
     * the same scale to the page height, which keeps the page's aspect ratio.
     */
    init {
        val metrics = context!!.resources.displayMetrics
        mWidth = metrics.widthPixels
        mScale = mWidth / DotMatrixPenConstant.PAGE_PRINT_WIDTH
        mHeight = (DotMatrixPenConstant.PAGE_PRINT_HEIGHT * mScale).toInt()
        mScale4Service = mScale * DotMatrixPenConstant.X_POINT_SERVER
        bitmapPaint.isAntiAlias = true//防止边缘的锯齿
        bitmapPaint.isFilterBitmap = true//对位图进行滤波处理

        /*三个画笔*/initPaint(DotMatrixPenConstant.TYPE_STUDENT)
        initPaint(DotMatrixPenConstant.TYPE_STUDENT2)
        initPaint(DotMatrixPenConstant.TYPE_TEACHER)
        singleLine = ArrayList()
    }

    /**
     * 仅仅绘制图片到canvas 图片自动缩放
     * @param bitmap 要绘制的bitmap
     * @param canvas 画布
     */
    fun drawBitmapToCanvas(bitmap: Bitmap?, canvas: Canvas?) {
        if (bitmap == null || canvas == null) {
            return
        }

        // The two axes are scaled on their own, so the aspect ratio is not kept: a 200x100 bitmap
        // in a 400x400 view gets sx 2 and sy 4.
        val sx = width.toFloat() / bitmap!!.width
        val sy = height.toFloat() / bitmap!!.height
        val matrix = Matrix()
        matrix.postScale(sx, sy)

        canvas!!.drawBitmap(bitmap, matrix, bitmapPaint)
    }

    /**
     * 下载bitmap
     * @param skipCache 是否跳过缓存
     * @param downloadListener 下载结果回调，失败时回调 null
     */
    fun downloadBitmap(url: String, skipCache: Boolean = false, downloadListener: (Bitmap?) -> Unit) {
        val options =
            RequestOptions()
        if (skipCache) {
            options.skipMemoryCache(true)
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        try {
            // get() blocks the calling thread until Glide finishes. Any exception, whether a load
            // failure or an interrupt, is passed on as a null result.
            val futureBitmap = Glide.with(context).asBitmap().apply(options).load(url).submit()
            downloadListener(futureBitmap.get())
        } catch (e: Exception) {
            downloadListener(null)
        }
    }

    /**
     * 下载bitmap 规定w h
     * @param skipCache 是否跳过缓存
     * @param downloadListener 下载结果回调，失败时回调 null
     */
    fun downloadBitmap(url: String, width: Int, height: Int, skipCache: Boolean = false, downloadListener: (Bitmap?) -> Unit) {
        val options =
            RequestOptions()
        if (skipCache) {
            options.skipMemoryCache(true)
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        try {
            // submit(width, height) asks Glide for a bitmap decoded to the given size instead of
            // the original size.
            val futureBitmap =
                Glide.with(context).asBitmap().apply(options).load(url).submit(width, height)
            val bitmap = futureBitmap.get()
            if (bitmap != null){
                TempLogUtil.debug("downloadBitmap" +bitmap)
            }
            downloadListener(bitmap)
        } catch (e: Exception) {
            downloadListener(null)
        }
    }

    private fun initPaint(type: Int) {
        val color: Int
        // TYPE_STUDENT2 gets blue, TYPE_TEACHER gets red, and every other type gets dark grey.
        // This matches the fallback in getPaint.
        color = if (type == DotMatrixPenConstant.TYPE_STUDENT2) Color.parseColor("#4D8EEE") else if (type == DotMatrixPenConstant.TYPE_TEACHER) Color.RED else Color.parseColor(
            "#333333"
        )
        val paint = getPaint(type)
        paint.color = color
        paint.isAntiAlias = true                 // 设置画笔抗锯齿
        paint.isDither = true                    // 修正抖动
        paint.style = Paint.Style.STROKE         // 设置画笔模式为描边
        paint.strokeCap = Paint.Cap.ROUND        // 设置线冒样式  圆形笔帽
        paint.strokeJoin = Paint.Join.ROUND      // 设置绘图样式 圆形拐角
        paint.strokeWidth = 2f//设置画笔宽度
    }

    /**
     * 获得相应的画笔
     *
     * @param type 对应的类型, 分别为 学生和老师的笔划，不同的类型对应的画笔不同
     * @return 返回相应的画笔
     */
    fun getPaint(type: Int): Paint {
        // Any type that is not STUDENT2 or TEACHER falls back to the student paint, and getPath
        // falls back in the same way.
        return if (type == DotMatrixPenConstant.TYPE_STUDENT2) mPaintStudent2 else if (type == DotMatrixPenConstant.TYPE_TEACHER) mPaintTeacher else mPaintStudent
    }

    /**
     * 获得相应的路径
     *
     * @param type 对应的类型, 分别为 学生和老师的笔划，不同的类型对应的路径不同
     * @return 返回相应路径
     */
    fun getPath(type: Int): Path {
        return if (type == DotMatrixPenConstant.TYPE_STUDENT2) mPathStudent2 else if (type == DotMatrixPenConstant.TYPE_TEACHER) mPathTeacher else mPathStudent
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both measure specs are ignored; the view always asks for the size computed in init.
        setMeasuredDimension(mWidth, mHeight)
    }

    /**
     * @param pointList 点阵笔信息
     * @param path 需要添加笔划的路径
     */
    fun pointListToPath(pointList: ArrayList<PointInfo>, path: Path) {
        // The first point always counts as a stroke start while lastPoint is null, so the first
        // flush gets an empty list and draws nothing.
        singleLine = ArrayList()
        for (item in pointList) {
            if (isFirstPoint(item)) {
                singleLineToPath(singleLine, path)
                singleLine = ArrayList()
            }
            singleLine.add(
                    PointBean(
                            item.x.toFloat() * mScale4Service,
                            item.y.toFloat() * mScale4Service,
                            item.cmd
                    )
            )
            lastPoint = item
        }
        // Flushes the last stroke, because no later point arrives to trigger it inside the loop.
        singleLineToPath(singleLine, path)
    }

    fun singleLineToPath(pointList: ArrayList<PointBean>, path: Path) {
        if (pointList.size == 0) return
        // Fewer than four points cannot form a cubic B-spline window, so they are joined with
        // straight lines. lineTo is repeated on point 0, so a single point still adds a segment.
        if (pointList.size < 4) {
            path.moveTo(pointList[0]!!.x, pointList[0]!!.y)
            for (i in pointList.indices) {
                path.lineTo(pointList[i]!!.x, pointList[i]!!.y)
            }
            return
        }
        path.moveTo(pointList[0]!!.x, pointList[0]!!.y)
        // B-样条的步数
        val stepCount = 10
        /*@formatter:off*/
        // 以下创建三次b样条曲线，至少需要四个点
        // 由四个有序顶点 P0 P1 P2 P3 按以下公式生成曲线
        //P0(1-t)3/6 + P1(4+3t3-6t2)/6 + P2(1+3t+3t2-3t3)/6 + P3t3/6
        var terminalPoint = 0
        // The four indices slide forward together, one point per window.
        var centerPoint = 1
        var leftPoint = 2
        var rightPoint = 3
        var i = 0
        // Each window of four consecutive points adds ten samples at t = 0.0, 0.1 … 0.9; with 6
        // points n is 3, so windows 0..3, 1..4 and 2..5 are used and the final point is reached by the
        // closing lineTo.
        val n = pointList.size - 3
        while (i < n) {
            var j = 0
            while (j < stepCount) {
                // t runs from 0.0 to 0.9. t = 1 is skipped because it gives the same point as t =
                // 0 in the next window. At t = 0 the weights are 1/6, 4/6, 1/6 and 0, so each
                // window starts at (P0 + 4·P1 + P2) / 6, not at P0.
                val linkStep = j * 0.1 // 分解成n步来完成这条曲线
                val p0 = (1 - linkStep).pow(3.0) / 6.0 // 这里的公式是b样条公式的关键
                val p1 = (4.0 + 3 * linkStep.pow(3.0) - 6 * linkStep.pow(2.0)) / 6.0
                val p2 = (1.0 + 3 * linkStep + 3 * linkStep.pow(2.0) - 3 * linkStep.pow(3.0)) / 6.0
                val p3 = linkStep.pow(3.0) / 6.0
                val bx =
                    p0 * pointList[terminalPoint]!!.x + p1 * pointList[centerPoint]!!.x + p2 * pointList[leftPoint]!!.x + p3 * pointList[rightPoint]!!.x
                val by =
                    p0 * pointList[terminalPoint]!!.y + p1 * pointList[centerPoint]!!.y + p2 * pointList[leftPoint]!!.y + p3 * pointList[rightPoint]!!.y
                path.lineTo(bx.toFloat(), by.toFloat())
                j++
            }
            terminalPoint++
            centerPoint++
            leftPoint++
            rightPoint++
            i++
        }
        // The spline stops short of the last point, so this line reaches it. In the same way, the
        // earlier moveTo plus the first lineTo join the real first point to the curve.
        path.lineTo(pointList[pointList.size - 1]!!.x, pointList[pointList.size - 1]!!.y)
        /*@formatter:on*/
    }

    private fun getFlyFixValue(dotPre: Boolean = false) = if (dotPre) dotFlyFix4DotPre else dotFlyFix

    private fun getLastPoint(dotPre: Boolean =false) = if (dotPre) lastPoint4DotPre else lastPoint

    /**
     * A point starts a new stroke in these cases: its cmd is 2; there is no last point; the last
     * point's cmd is 3; or it is a cmd 1 or 3 point that jumped farther than the threshold on
     * either axis. With a threshold of 5, going from x 100 to x 107 starts a new stroke.
     */
    fun isFirstPoint(point: PointInfo, dotPre: Boolean = false): Boolean {
        // 为落点   或上一个点是抬笔   则本点为新笔划首笔
        if (point.cmd == 2 || getLastPoint(dotPre) == null || getLastPoint(dotPre)?.cmd == 3) {
            return true
        }
        // This check depends on DOT_FLY_FIX_VALUE even when dotPre picks the larger
        // dotFlyFix4DotPre threshold.
        if (DotMatrixPenConstant.DOT_FLY_FIX_VALUE > 0 && (point.cmd == 1 || point.cmd == 3) && getLastPoint(
                dotPre
            ) != null
        ) {
            // 若超出阈值 则为新的一笔
            if (Math.abs(point.x - getLastPoint(
                    dotPre
                )!!.x) > getFlyFixValue(dotPre) || Math.abs(point.y - getLastPoint(dotPre)!!.y) > getFlyFixValue(
                    dotPre
                )
            ) {
                return true
            }
        }
        // 其余情况不是新笔划的首点
        return false
    }

    /**
     * 解析轨迹字符串
     */
    fun parseTrajectory(res: String): ArrayList<PointInfo> {
        // Expects items like "{10,20,2}" joined by "_": "{10,20,2}_{11,21,1}" gives two points (x,
        // y, cmd). Empty pieces, for example after a trailing "_", are skipped. A piece with fewer
        // than three fields or text that is not an integer, including one with spaces, throws. The
        // item and params fields are overwritten on each piece.
        val pointResponseList = ArrayList<PointInfo>()
        var json = ""
        for (str in res.split("_")) {
            json = str
            if (json.isNotEmpty()) {
                params =
                    json.replace("{", "").replace("}", "").split(",")
                item = PointInfo()
                item!!.x = params!![0].toInt()
                item!!.y = params!![1].toInt()
                item!!.cmd = params!![2].toInt()
                pointResponseList.add(item!!)
            }
        }
        return pointResponseList
    }

    fun updateUI(log:String? = ""){
        log?.also { TempLogUtil.debug("【$index】$it") }
        // invalidate is only allowed on the main thread, so other threads use postInvalidate. A
        // null log skips logging, while the default "" logs only the index prefix.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.invalidate()
        } else {
            super.postInvalidate()
        }
    }
}
