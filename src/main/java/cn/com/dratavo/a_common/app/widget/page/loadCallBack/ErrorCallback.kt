package cn.com.dratavo.a_common.app.widget.page.loadCallBack

import cn.com.dratavo.a_common.R

/**
 * LoadSir error page: icon and tips (default "请求失败"); showError/showNetError change both.
 */
class ErrorCallback(tips: String = "请求失败") :
    BaseCallback(R.mipmap.loading_empty_error, tips, false, false)
