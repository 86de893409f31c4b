package cn.com.dratavo.smarthomeworkforstudent

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.network.standin.ApiStandInServer
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import cn.com.dratavo.a_common.socket.SendPackageHelper
import cn.com.dratavo.a_common.socket.SocketHelper
import cn.com.dratavo.b_module_main.ui.activity.MainActivity
import com.dratavo.socketmodule.standin.StandInSocketServer
import com.liulishuo.filedownloader.services.FileDownloadService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * Base of the job tests: the stand-in API and socket servers on 127.0.0.1, the app (AppApplication)
 * started by Robolectric against them, and the steps a person takes on the screens.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        const val SCHOOL = "qh01"
        const val ACCOUNT = "20230101"
        const val PASSWORD = "Qh123456"

        /**
         * Kept for the whole run because FileDownloader keeps its first connection; later tests
         * bind this same binder again.
         */
        private var downloadBinder: android.os.IBinder? = null

        // once for the whole run: the app's singletons (Retrofit, socket client) keep the addresses they got
        val socket: StandInSocketServer by lazy { StandInSocketServer(0).start() }
        /**
         * Port 0 lets the system pick a free port. The socket server is started first so the API
         * server can hand its port to the app.
         */
        val api: ApiStandInServer by lazy {
            ApiStandInServer(0, socket.port).start().also {
                // AppApplication reads it where it sets ApiService.SERVER_URL_CLOUD
                System.setProperty("server.url", it.baseUrl)
            }
        }

        @JvmStatic
        @BeforeClass
        fun startServers() {
            // Touching api starts both servers and sets server.url before any test boots the
            // Application that reads it.
            api
        }
    }

    val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * ARouter is initialised once per process and keeps that first Application; each test boots a
     * new one, so routes opened without a context (navigation()) are pointed at this test's app.
     */
    @Before
    fun routerOnThisApp() {
        // Reaches a private static field by name, so this throws at once if ARouter's internals
        // change.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, app)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /** Idles the main looper until [get] gives a value (background work and servers run meanwhile). */
    fun <T : Any> waitFor(ms: Long = 10_000, get: () -> T?): T {
        // Wall-clock time, not looper time: the servers and the pen run on real threads.
        val end = System.currentTimeMillis() + ms
        while (true) {
            // Runs the posted work first, so a value set by a callback is seen in the same round.
            idle()
            get()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("nothing came within $ms ms")
            // Gives background threads time between polls; the deadline is checked only after a
            // failed poll.
            Thread.sleep(20)
        }
    }

    /**
     * Returns true or throws; it never returns false.
     */
    fun waitUntil(ms: Long = 10_000, cond: () -> Boolean) = waitFor(ms) { if (cond()) true else null }

    /** The next activity the app starts. */
    fun nextStarted(): Intent = waitFor { shadowOf(app).nextStartedActivity }

    /** Opens the activity an intent names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <A : Activity> open(intent: Intent): A =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<A>, intent).setup().get()
            .also { idle() }

    fun <A : Activity> open(cls: Class<A>, intent: Intent = Intent(app, cls)): A =
        Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

    /** The screens show opened, in order; a test may take one out to end it itself. */
    val opened = ArrayList<ActivityController<out Activity>>()

    /** Opens the activity an intent names, as the system would, and closes it after the test. */
    @Suppress("UNCHECKED_CAST")
    fun <A : Activity> show(intent: Intent): A =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<A>, intent).setup()
            .also { opened.add(it); idle() }.get()

    /** The row at [pos], laid out first if the list has not been. */
    fun row(rv: RecyclerView, pos: Int): View {
        // A list that Robolectric has never laid out has no view holders, even after scrolling.
        rv.scrollToPosition(pos)
        idle()
        rv.findViewHolderForAdapterPosition(pos)?.let { return it.itemView }
        // A fixed 1080x1920 layout; a position beyond what fits there still finds no holder, and
        // the !! below throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** The H5 page [path] with the common params of the logged-in user, then [params]. */
    fun h5(path: String, params: String) = api.hostUrl + "/html/homework_student/dist/index.html#" + path + "?host=" +
        URLEncoder.encode(api.hostUrl, "UTF-8") + "&token=" + CacheUtil.getUser()!!.jsessionid + "&beginYear=2023&schoolKey=qh01&dotFlyFix=0&" + params

    /** The texts a person sees under a view. */
    fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        // Depth-first in view-tree order, so the list reads in layout order; hidden and empty
        // texts are skipped.
        if (v is TextView && v.isShown && v.text.isNotEmpty()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    fun texts(a: Activity) = texts(a.window.decorView)

    /** Logs the student in through the app's own ApiService and keeps the user as the login screen does. */
    fun loggedIn() {
        CacheUtil.setFirst(false)
        CacheUtil.setFirstGuide(false)
        // The login id is the account and the school joined by '@', as the login screen sends it.
        val user = runBlocking { HttpRequestManger.apiService.loginForPwd("$ACCOUNT@$SCHOOL", PASSWORD) }.result
        CacheUtil.setUser(user)
    }

    private var main: ActivityController<MainActivity>? = null

    /**
     * Opens MainActivity as the app does after login. The app's singletons outlive a test, so the
     * socket client starts closed and the socket server's log empty, as after a process start.
     */
    fun openMain(): MainActivity {
        SocketHelper.INSTANCE.disConnect()
        SocketHelper.INSTANCE.lastTryTime = 0
        socket.clearReceived()
        ENV.FLOAT_UPLOADING = false // set while strokes upload; what clears it died with the last test's looper
        // On a device the first frame's deferred work (initSomething: pen callback, network
        // watcher) is done long before a pen or server answers what onResume starts; the stand-ins
        // answer at once, so that work runs first here.
        main = Robolectric.buildActivity(MainActivity::class.java).create().start().postCreate(null).visible()
        idle()
        // Resumed only after idle(), so the first frame's deferred work has already run.
        main!!.resume()
        idle()
        return main!!.get()
    }

    /**
     * Ends the screens show opened (so none still listens to the bus), then the MainActivity
     * openMain opened, as the system would (its onDestroy drops pen and socket), once no stroke
     * package is in flight; then runs what is left in the main looper.
     * The looper's queue is dropped after a test, and with it a pending LiveData.postValue, which
     * blocks every later post of that LiveData (LiveBus keys live for the whole run), or the step
     * that frees the stroke upload.
     */
    @After
    fun closeScreens() {
        // Newest first, so a screen ends before the one it was opened over.
        opened.reversed().forEach { it.pause().stop().destroy() }
        opened.clear()
        main?.let {
            // Destroying while a stroke package is being sent would drop it along with the socket.
            waitUntil(8_000) { SendPackageHelper.INSTANCE.sendingPackage == null }
            it.pause().stop().destroy()
        }
        main = null
        // Leftover work may throw once its screens are gone; that must not replace the test's own
        // result.
        runCatching { idle() }
    }

    /**
     * Robolectric binds a service with a null binder; FileDownloader (trajectory, page and file
     * downloads) needs its own service's binder, so the service is created here and bound as the
     * system would.
     */
    fun downloadServiceBound() {
        // The binding is registered in every test, because each test boots a new Application.
        val intent = Intent(app, FileDownloadService.SeparateProcessService::class.java)
        // One service for the run: FileDownloader keeps its first connection. The service shares
        // this process, so its messages go straight to the app's side (the one receiver a process
        // has), as they would through the binder from its own process.
        val binder = downloadBinder ?: Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java, intent)
            .create().get().onBind(intent).also {
                downloadBinder = it
                com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl().setReceiver(com.liulishuo.filedownloader.MessageSnapshotGate())
            }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, binder)
    }
}
