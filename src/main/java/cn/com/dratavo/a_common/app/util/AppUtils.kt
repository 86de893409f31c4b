package cn.com.dratavo.a_common.app.util

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import kotlin.system.exitProcess

/**
 * App process helpers: relaunch after a crash, end the process, read the version code.
 */
object AppUtils {

    /**
     * Schedules [cls] to start after [delayMs] ms through the AlarmManager, so it comes up after
     * this process has ended.
     */
    fun reStartSystem(app: Application, cls: Class<*>, delayMs: Long) {
        val intent = Intent(app, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        var flags = PendingIntent.FLAG_ONE_SHOT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags = flags or PendingIntent.FLAG_IMMUTABLE
        val pendingIntent = PendingIntent.getActivity(app, 0, intent, flags)
        val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delayMs, pendingIntent)
    }

    fun exitSystem() {
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    @Suppress("DEPRECATION")
    fun getAppVersionCode(context: Context): Int {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }
}
