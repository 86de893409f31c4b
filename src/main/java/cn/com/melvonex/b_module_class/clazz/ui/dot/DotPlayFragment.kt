/*
 * Shows one dot-matrix page. The fragment takes its item from the arguments set by DotPlayActivity
 * and sizes dotView to fit the screen while keeping the page's aspect ratio. It then hands dotView
 * the page size and background image and asks the view model to download the trajectory. When
 * pointListLiveData delivers points, they are drawn on dotView.
 */
package cn.com.melvonex.b_module_class.clazz.ui.dot

import android.os.Bundle

import androidx.lifecycle.Observer

import cn.com.melvonex.b_module_class.R
import cn.com.melvonex.b_module_class.clazz.viewmodel.VmClassTrackDetail
import cn.com.melvonex.dmpenserversdk.info.PointInfo
import cn.com.dratavo.a_common.data.clazz.DotMatrixPlayerItemBean
import cn.com.dratavo.a_common.ui.base.BaseFragment

import com.blankj.utilcode.util.SizeUtils

import kotlinx.android.synthetic.main.activity_dot_play_item.*

class DotPlayFragment : BaseFragment<VmClassTrackDetail>() {


    override fun layoutId(): Int {
        return R.layout.activity_dot_play_item
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A missing argument makes this cast throw, so the fragment must be created with its item,
        // as DotPlayActivity does.
        matrixPlayerItemBean = arguments?.getSerializable("DotMatrixPlayerItemBean") as DotMatrixPlayerItemBean

        initDotView()

        // The result comes back through pointListLiveData, which createObserver watches.
        mViewModel.downloadTrajectory4ClazzBank(matrixPlayerItemBean)
    }

    private fun initDotView() {
        val mapWidth = matrixPlayerItemBean.widthInt.toFloat()
        val mapHeight = matrixPlayerItemBean.heightInt.toFloat()
        // Compares the width-to-height ratios of the page and the available area, and the wider
        // one decides which side is fitted. For example, a 2000x1000 page on 1080 by 1900 px gives
        // 2.0 against about 0.57, so the scale is 1080/2000 = 0.54 and the view becomes 1080x540.
        val mapjb = mapWidth / mapHeight
        val width = resources.displayMetrics.widthPixels
        // The available height is the screen height minus a 48dp bar, with the status bar height
        // added.
        val height = (resources.displayMetrics.heightPixels-SizeUtils.dp2px(48f)+getStatusHeight())
        val screenjb = width / height.toFloat()
        val jb = if (mapjb > screenjb) width / matrixPlayerItemBean.widthInt.toFloat() else height / matrixPlayerItemBean.heightInt.toFloat()

        val layoutParam = dotView.layoutParams
        // Both sides use the same factor so the page keeps its proportions; toInt truncates
        // fractional pixels.
        layoutParam.width = (matrixPlayerItemBean.widthInt * jb).toInt()
        layoutParam.height = (matrixPlayerItemBean.heightInt * jb).toInt()
        dotView.layoutParams = layoutParam
        dotView.resetSizeAndTrajectoryFile(matrixPlayerItemBean.widthInt.toFloat(),
            matrixPlayerItemBean.heightInt.toFloat(),matrixPlayerItemBean.backgroundUrl,null)
    }

    private fun getStatusHeight(): Int {
        // Looks up the platform's status bar height; if the lookup throws, 24dp is used instead.
        return try {
            val resourceId = mActivity.resources.getIdentifier("status_bar_height", "dimen", "android")
            mActivity.resources.getDimensionPixelSize(resourceId)
        } catch (e: Exception) {
            SizeUtils.dp2px(24f)
        }
    }


    override fun createObserver() {
        mViewModel.pointListLiveData.observe(this, Observer{
            // Null values are ignored, so dotView keeps whatever it already shows.
            if(it!=null){
                dotView.setLine4Service(it)
            }
        })
    }

    var item: PointInfo? = null
    var params: List<String>? = null

    private fun parseTrajectory(res: String): ArrayList<PointInfo>{
        val pointList = arrayListOf<PointInfo>()
        val points = res.split("_")
        for (data in points) {
            if (data.isNotEmpty()) {
                params = data.replace("{", "").replace("}", "").split(",")
                item = PointInfo()
                item!!.x = ((params!![0].toInt() - matrixPlayerItemBean.getxOffset()) / matrixPlayerItemBean.getxMultiple()).toInt()
                item!!.y = ((params!![1].toInt() - matrixPlayerItemBean.getyOffset()) / matrixPlayerItemBean.getyMultiple()).toInt()
                item!!.cmd = params!![3].toInt()
                pointList.add(item!!)
            }
        }
        return pointList
    }

    // Set in initView before any other use; reading it earlier throws.
    lateinit var matrixPlayerItemBean: DotMatrixPlayerItemBean
}
