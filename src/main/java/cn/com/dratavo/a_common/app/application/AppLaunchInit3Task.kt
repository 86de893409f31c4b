package cn.com.dratavo.a_common.app.application

import cn.com.dratavo.a_common.app.util.ToastUtil
import com.eachann.launch.starter.task.MainTask

/**
 * Start-up step that needs the application: the toast library (until it is initialised every
 * ToastUtil.show* call throws inside it and falls back to the second library).
 */
class AppLaunchInit3Task(private val baseApp: BaseApplication) : MainTask() {

    override fun run() {
        ToastUtil.init(baseApp)
    }
}
