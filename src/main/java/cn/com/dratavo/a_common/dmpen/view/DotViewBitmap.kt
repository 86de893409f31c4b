/*
 * Renders one page of pen handwriting as a view, combining a page image, recorded strokes and live
 * pen input. startDrawHistory fills a backing bitmap off the main thread with the page image,
 * saved trajectories and, in some modes, a comment image. addPointList collects live points into
 * tempLine and, when a new stroke starts, draws the previous stroke into the same bitmap. onDraw
 * paints the bitmap, then the unfinished stroke, then a pen icon. Changes to tempLine and path
 * building share one lock.
 */
package cn.com.dratavo.a_common.dmpen.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet

import cn.com.melvonex.dmpenserversdk.info.PointInfo
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.FileOperationUtils
import cn.com.dratavo.a_common.app.util.TempLogUtil
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.PageBean
import cn.com.dratavo.a_common.dmpen.constant.DotMatrixPenConstant
import cn.com.dratavo.a_common.dmpen.data.PointBean

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DotViewBitmap @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int? = 0,
    var pageBean: PageBean,
    override var index: Int,
    var isDotPreModel: Boolean,
    var isAfter: Boolean
) : BaseDotView(context, attributeSet, defStyleAttr!!, index) {

    /**
     * Stays null until startDrawHistory's download callback runs; after that, every finished
     * stroke and history layer is drawn into it.
     */
    var backgroundBitmap: Bitmap? = null
    private var backgroundCanvas: Canvas? = null
    private var backgroundRect: Rect? = null

    var showPen = false

    private val lock = Any()

    /**
     * Holds the stroke in progress, already multiplied by mScale, until the next stroke start
     * moves it into the backing bitmap.
     */
    private var tempLine = ArrayList<PointBean>()

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // The same rect is used as source and destination, so the bitmap is drawn 1:1 from the
        // top-left corner.
        if (backgroundCanvas != null && canvas != null)canvas.drawBitmap(backgroundBitmap!!,backgroundRect!!,backgroundRect!!,bitmapPaint)
        if (tempLine.isNotEmpty()) {
            synchronized(lock){
                val path = Path()
                singleLineToPath(tempLine,path)
                // isAfter picks the second student paint, matching the colour that addPointList
                // uses when it saves the stroke.
                canvas?.drawPath(path,getPaint(if (isAfter) DotMatrixPenConstant.TYPE_STUDENT2 else DotMatrixPenConstant.TYPE_STUDENT))
            }
        }
        if(showPen){
            // The icon's height is subtracted from y, so the icon's bottom-left corner sits on the
            // last point, e.g. point y 100 at scale 2 with a 40 px icon gives top 160.
            if(lastPoint4DotPre != null && canvas != null) canvas.drawBitmap(penBitmap,lastPoint4DotPre!!.x * mScale,lastPoint4DotPre!!.y * mScale - penBitmap.height,bitmapPaint)
        }

        TempLogUtil.debug("【$index】---onDraw")
    }

    /*
    * 实时书写：新笔画开始时，先把上一笔画到背景图上，再记录当前点
    * */
    fun addPointList(points: ArrayList<PointInfo>) {
        this.showPen = true

        points.forEach {
            // When isFirstPoint reports a stroke start, the earlier stroke is drawn into the
            // bitmap and cleared, so only one live stroke is ever kept.
            if (isFirstPoint(it, true)){
                synchronized(lock){
                    val path = Path()
                    singleLineToPath(tempLine,path)
                    backgroundCanvas?.drawPath(path,getPaint(if (isAfter) DotMatrixPenConstant.TYPE_STUDENT2 else DotMatrixPenConstant.TYPE_STUDENT))
                    tempLine.clear()
                }
            }
            lastPoint4DotPre = it
            tempLine.add(
                PointBean(
                    it.x * mScale,
                    it.y * mScale,
                    it.cmd,
                    0
                )
            )
            // A redraw is requested once for every point, not once per batch.
            updateUI("实时书写")
        }
    }

    fun hidePenIcon() {
        this.showPen = false
        // A redraw is needed only if an icon could have been drawn, meaning a point was seen
        // earlier.
        if (lastPoint4DotPre != null) updateUI("隐藏Pen")
    }

    fun startDrawHistory(){
        //绘制底图+历史笔迹+批注图
        val mainScope = MainScope()
        mainScope.launch {
            withContext(Dispatchers.IO){
                downloadBitmap(pageBean.url,mWidth,mHeight,true){
                    // If the download yields null, a blank ARGB_8888 bitmap of the view's size is
                    // used instead, so later layers still have a canvas to draw on.
                    backgroundBitmap = it ?: Bitmap.createBitmap(mWidth,mHeight,Bitmap.Config.ARGB_8888)
                    backgroundBitmap?.let { bt ->
                        // The rect is set before the canvas, because onDraw checks only the canvas.
                        backgroundRect = Rect(0,0,mWidth,mHeight)
                        backgroundCanvas = Canvas(bt)
                    }
                }
                // Layers are drawn in call order, so teacher marks and the comment image end up on
                // top of student strokes.
                drawTrajectoryToTempCanvas(pageBean.studentPageTrajectoryFilePath,DotMatrixPenConstant.TYPE_STUDENT)
                if (isAfter){
                    //追加学生提交笔迹、老师批改笔迹、批注图
                    drawTrajectoryToTempCanvas(pageBean.studentSubmittedPageTrajectoryFilePath,DotMatrixPenConstant.TYPE_STUDENT2)
                    drawTrajectoryToTempCanvas(pageBean.teacherPageTrajectoryFilePath,DotMatrixPenConstant.TYPE_TEACHER)
                    if (!isDotPreModel){
                        //非点阵预览时，下载批注图片并画到backgroundCanvas上
                        downloadBitmap(pageBean.commentPageUrl,false){bt ->
                            bt?.let {
                                if (backgroundCanvas != null)
                                    drawBitmapToCanvas(bt,backgroundCanvas!!)
                            }
                        }
                    }

                }
                updateUI("初始化：背景图+历史笔迹+批注图")
                // The event carries a 1-based page number taken from index.
                LiveBus.get().postEvent("homework_detail_loading_page_item",index+1)

            }
        }
    }

    /**
    画记录的轨迹
     */
    private fun drawTrajectoryToTempCanvas(trajectoryFilePath: String?, type: Int): Boolean {
        // Returns false and draws nothing when the path or the file content is empty.
        if (TextUtils.isEmpty(trajectoryFilePath)) return false
        val localData = FileOperationUtils.readFile(trajectoryFilePath!!)
        if (TextUtils.isEmpty(localData)) return false
        //用path来画，最后再绘制到背景图上
        val pathLine = Path()
        synchronized(lock){
            pointListToPath(parseTrajectory(localData!!), pathLine)
        }
        // If the backing canvas does not exist yet, the parsed path is silently not drawn.
        backgroundCanvas?.drawPath(pathLine, getPaint(type))
        return true
    }

}
