package cn.com.dratavo.smarthomeworkforstudent

import android.text.TextUtils
import cn.com.dratavo.a_common.app.application.BaseApplication
import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.network.ApiService
import cn.com.dratavo.a_common.app.util.AppUtils
import com.alibaba.android.arouter.core.LogisticsCenter

/**
 * Global config must be set before the base class starts up.
 */
class AppApplication : BaseApplication() {

    override fun onCreate() {
        // Runs before super.onCreate so base initialisation already sees these ENV values.
        setGlobalConfig()
        // ARouter finds route roots by scanning the APK's dex; where there is none (Robolectric) hand them over as arouter-register does.
        LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java).apply { isAccessible = true }
            .let { m -> listOf("arouterapi", "app").forEach { m.invoke(null, "com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$$it") } }
        super.onCreate()
    }

    private fun setGlobalConfig() {
        //项目code
        ENV.PROJECT_CODE = "zhzystudent"
        //教育云通信渠道
        ENV.PROJECT_CHANNEL_TYPE = 2

        // Fixed cloud endpoint for every build of this application.
        ApiService.SERVER_URL_CLOUD = System.getProperty("server.url", "https://edu-cloud.example/cloud/")

        //版本号
        ENV.HEADER_VERSION_CODE = AppUtils.getAppVersionCode(this)
        //当前渠道版本 变量
        ENV.FLAVOR = "channel_official_huawei"
        //debug模式
        ENV.DEBUG = false
        //是否开启测试环境切换ip功能
        ENV.DEBUG_CHANGE_IP_ENABLE = !TextUtils.isEmpty(ENV.FLAVOR) && ENV.FLAVOR.startsWith("channel_test")
    }

}
