package cn.com.dratavo.a_common.app.widget.page.loadCallBack

/**
 * LoadSir loading page: progress indicator and tips (default "加载中···").
 */
class LoadingCallback(tips: String = "加载中···") :
    BaseCallback(null, tips, true, false)
