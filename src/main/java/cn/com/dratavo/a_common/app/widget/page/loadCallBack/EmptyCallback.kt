package cn.com.dratavo.a_common.app.widget.page.loadCallBack

import cn.com.dratavo.a_common.R

/**
 * LoadSir empty page: icon and tips (default "暂无数据").
 */
class EmptyCallback(tips: String = "暂无数据") :
    BaseCallback(R.mipmap.loading_empty_error, tips, false, false)
