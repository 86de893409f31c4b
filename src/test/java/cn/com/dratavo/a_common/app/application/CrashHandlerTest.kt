/*
 * Checks that the default uncaught-exception handler is a CrashHandler and that handing it an
 * exception schedules an alarm whose pending intent targets LaunchActivity, and records a crash
 * time within the last 10 s. A temporary SecurityManager turns the handler's exit into a
 * SecurityException, so the test JVM survives. The finally block removes that manager before the
 * AlarmManager shadow and CacheUtil are inspected.
 */
package cn.com.dratavo.a_common.app.application

import android.app.AlarmManager
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import cn.com.dratavo.smarthomeworkforstudent.ui.LaunchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.security.Permission

/** X1: an uncaught exception is logged and the app restarts at LaunchActivity. */
class CrashHandlerTest : AppTest() {

    @Test
    fun crashRestartsTheApp() {
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(handler is CrashHandler)
        // the handler ends the process after scheduling the restart: keep this JVM alive
        System.setSecurityManager(object : SecurityManager() {
            // Throwing here makes any System.exit unwind into the empty catch below instead of
            // stopping the JVM, and the empty checkPermission lets every other permission check
            // pass.
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
            override fun checkPermission(perm: Permission) {}
        })
        try {
            handler!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        } catch (exit: SecurityException) {
        } finally {
            System.setSecurityManager(null)
        }
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(LaunchActivity::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        assertTrue(System.currentTimeMillis() - CacheUtil.getLastCrashTime() < 10_000)
    }
}
