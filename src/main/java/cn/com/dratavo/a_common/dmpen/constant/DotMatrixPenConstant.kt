/*
 * Global page sizes and stroke constants for the dot pen. setPageSize overwrites the shared print
 * and PDF sizes, so every later reader sees the last page set.
 */
package cn.com.dratavo.a_common.dmpen.constant

import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.PageBean

/**
 * 点阵笔页面与笔迹常量
 * 打印尺寸(PAGE_PRINT_*)为笔的点阵坐标单位，PDF尺寸(PAGE_PDF_*)为PDF点单位；
 * 服务端轨迹文件中的坐标乘以 X_POINT_SERVER 得到点阵坐标
 */
object DotMatrixPenConstant {

    /**
     * 飞点阈值(服务端坐标单位)，大于0时超过阈值的相邻点视为新的一笔；登录后由用户信息下发
     */
    var DOT_FLY_FIX_VALUE: Int = 0

    /**
     * 服务端轨迹坐标与点阵坐标的倍数
     */
    const val X_POINT_SERVER: Int = 1

    /** 当前页面打印尺寸(A4)，由 setPageSize 按作业页面更新 */
    var PAGE_PRINT_WIDTH: Float = 5600f
    var PAGE_PRINT_HEIGHT: Float = 7920f

    /** A5 打印尺寸 */
    const val PAGE_PRINT_WIDTH_A5: Float = 3960f
    const val PAGE_PRINT_HEIGHT_A5: Float = 5600f

    /** 当前页面 PDF 尺寸，由 setPageSize 按作业页面更新 */
    var PAGE_PDF_WIDTH: Float = 595f
    /**
     * The PDF sizes share the print sizes' aspect: 595/841.5 and 5600/7920 both come to about
     * 0.707.
     */
    var PAGE_PDF_HEIGHT: Float = 841.5f

    /** 笔迹类型：学生作业笔迹、学生提交版本笔迹、老师批改笔迹 */
    const val TYPE_STUDENT = 0
    const val TYPE_STUDENT2 = 1
    const val TYPE_TEACHER = 2

    /**
     * 按页面信息设置打印尺寸和 PDF 尺寸，无法解析的值保留原值
     */
    fun setPageSize(pageBean: PageBean) {
        // Each size is parsed on its own: a printWidth of "abc" keeps the current width while a
        // valid printHeight still replaces the height.
        PAGE_PRINT_WIDTH = pageBean.printWidth.toFloatOrNull() ?: PAGE_PRINT_WIDTH
        PAGE_PRINT_HEIGHT = pageBean.printHeight.toFloatOrNull() ?: PAGE_PRINT_HEIGHT
        PAGE_PDF_WIDTH = pageBean.pdfWidth.toFloatOrNull() ?: PAGE_PDF_WIDTH
        PAGE_PDF_HEIGHT = pageBean.pdfHeight.toFloatOrNull() ?: PAGE_PDF_HEIGHT
    }
}
