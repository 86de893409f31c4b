package cn.com.dratavo.a_common.app.util

/**
 * Device system details for the action log.
 */
object SystemUtils {

    /**
     * " HarmonyOS <version>" on a HarmonyOS device, "" elsewhere, so it can follow the Android
     * version in the log.
     */
    fun getHarmonyVersionShowName(): String {
        return try {
            val buildEx = Class.forName("com.huawei.system.BuildEx")
            val brand = buildEx.getMethod("getOsBrand").invoke(null)?.toString()
            if ("harmony".equals(brand, ignoreCase = true)) {
                val properties = Class.forName("android.os.SystemProperties")
                val version = properties.getMethod("get", String::class.java)
                    .invoke(null, "hw_sc.build.platform.version")?.toString().orEmpty()
                " HarmonyOS $version".trimEnd()
            } else {
                ""
            }
        } catch (e: Throwable) {
            ""
        }
    }
}
