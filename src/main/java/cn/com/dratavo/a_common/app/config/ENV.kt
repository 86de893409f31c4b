/*
 * Holds process-wide settings in one singleton: mutable runtime flags and values that other code
 * assigns, plus fixed key names and constants. Readers see whatever value was last assigned.
 */
package cn.com.dratavo.a_common.app.config

import android.text.TextUtils
import cn.com.dratavo.a_common.data.model.bean.ClassRecordBean

object ENV {

    var DEBUG = false

    //测试环境是否可换地址 请求接口地址
    var DEBUG_CHANGE_IP_ENABLE = false

    var DEBUG_CHANGE_IP_VALUE = ""

    const val PEN_PRE = "BZY-PEN"


    const val QUESTIONID = "questionID"
    const val HOMEWORKID = "homeworkId"
    const val LESSONID = "lessonId"
    const val TOPICSID = "topicsId"
    const val MASTERSTATUS = "masterStatus"
    var baiduStatService: Boolean = false

    var PROJECT_CODE = "zhzystudent_zhzydev"
    var PROJECT_CHANNEL_TYPE = 1
    var FLAVOR = ""

    var classRecord: ClassRecordBean? = null
    var HEADER_VERSION_CODE = 0

    const val LOG_SAVE_DAYS: Int = 5

    //socket binding env
    var classLiveSocketGroupId = ""
    var FLOAT_UPLOADING = false

    /**
     * Live-room mode depends only on the socket group id. The initial empty id gives false, and
     * any non-empty id, even whitespace, gives true.
     */
    fun isClassLiveRoom(): Boolean {
        return !TextUtils.isEmpty(classLiveSocketGroupId)
    }

}
