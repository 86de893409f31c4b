package cn.com.dratavo.a_common.app.application

import cn.com.dratavo.a_common.app.config.FilePathUtils
import com.eachann.launch.starter.task.Task

/**
 * Background start-up step: removes crash, log and trajectory files older than 7 days.
 */
class AppLaunchInit7Task : Task() {

    override fun run() {
        FilePathUtils.clearFileDir()
    }
}
