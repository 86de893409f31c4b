/*
 * Downloads an APK in a started background service, shows progress in a notification and opens the
 * package installer when the download finishes. The companion start checks the network and the
 * URL, takes the file name from the URL's last path segment and passes the name and URL as intent
 * extras. onStartCommand reads those extras, resolves the target file and hands its path to
 * downloadApk. The download listener drives notifyUser, which rebuilds a single notification with
 * id 0 on every call. On completion, notifyUser(100) reaches getContentIntent, which opens the
 * installer.
 */
package cn.com.dratavo.a_common.app.util

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.widget.Toast

import androidx.core.app.NotificationCompat

import cn.com.melvonex.dmpenengine.AvaBleManager
import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.app.application.BaseApplication
import cn.com.dratavo.a_common.app.config.FilePathUtils
import cn.com.dratavo.a_common.app.ext.SimpleFileDownloadListener

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import com.dratavo.socketmodule.util.SocketLogUtils

import java.io.File

import me.hgj.jetpackmvvm.network.NetworkUtil

class AppUpdateService : Service() {
    private val TAG = "AppUpdateService"
    private var apkName: String? = null
    private var mDownloadUrl: String? = null
    private var mNotificationManager: NotificationManager? = null
    private var mNotification: Notification? = null
    /**
     * Last progress percentage shown in the notification, used by the progress callback to
     * throttle updates.
     */
    private var mOldProgress = 0
    /**
     * True from the listener's started callback until completed or error runs.
     */
    private var isDown = false

    interface AppUpdateStartLister {
        /**
         * 检查更新时 app 服务器返回异常，对接失败
         */
        fun onFail()

        /**
         * 启动更新
         */
        fun onStart()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // Both extras are written by the private companion start, and apkName is the URL's last
        // path segment.
        apkName = intent.getStringExtra("apk_name")
        mDownloadUrl = intent.getStringExtra("download_url")
        mNotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        var file = File(
            FilePathUtils.getApkPath(BaseApplication.app),
            apkName
        )
        // Rejects a name that resolves outside the APK directory. For apkName "../a.apk" the
        // canonical file's parent is the directory above, so the two parents differ and the
        // service stops without downloading.
        if (file.canonicalFile.parentFile != file.parentFile?.canonicalFile) {
            stopSelf()
            return START_NOT_STICKY
        }
        // Removes an earlier file with the same name so the download writes a fresh copy.
        if (file.exists()) {
            file.delete()
        }
        var mApkFileSavePath = file.absolutePath
        downloadApk(mApkFileSavePath)
        return START_NOT_STICKY
    }

    /**
     * 使用第三方库下载 APK 文件
     */
    private fun downloadApk(path: String) {
        // Initializes the downloader with this context before getImpl is used.
        FileDownloader.setup(baseContext)
        FileDownloader.getImpl().create(mDownloadUrl)
            .setPath(path)
            .setListener(object : SimpleFileDownloadListener() {
                override fun started(task: BaseDownloadTask) {
                    super.started(task)
                    notifyUser(0)
                    isDown = true
                }

                override fun completed(task: BaseDownloadTask) {
                    super.completed(task)
                    ToastUtil.showShort("下载成功")
                    isDown = false
                    notifyUser(100)
                    // By this point notifyUser(100) has already opened the installer through
                    // getContentIntent. The service then stops and cancel clears all of its
                    // notifications.
                    stopSelf()
                    cancel()
                }

                override fun error(task: BaseDownloadTask, e: Throwable) {
                    super.error(task, e)
                    ToastUtil.showShort("下载失败")
                    isDown = false
                    cancel()
                }

                override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    super.progress(task, soFarBytes, totalBytes)
                    // Multiplies in Long because soFarBytes * 100 would exceed the Int range once
                    // more than about 21 MB have arrived. For example, 1,500,000 of 3,000,000
                    // bytes gives 150,000,000 / 3,000,000 = 50.
                    val progress = (soFarBytes.toLong() * 100 / totalBytes).toInt()
                    // The 100 step is left to completed, which posts the final notification.
                    if (progress == 100) {
                        return
                    }
                    // Posts while nothing has been shown yet, and after that only when progress
                    // rises by more than 2 points. After 10, a value of 12 is skipped and 13 is
                    // shown.
                    if (mOldProgress == 0 || mOldProgress > 0 && progress - mOldProgress > 2 || progress == 100) {
                        mOldProgress = progress
                        notifyUser(progress)
                    }
                }
            }).start()
    }


    /**
     * Builds and posts the notification for one percentage, and id 0 makes each call replace the
     * previous one.
     */
    private fun notifyUser(progress: Int) {
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(this@AppUpdateService)
        builder.setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(
                BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
            )
            .setContentTitle(getString(R.string.app_name_homework))
        // Values from 1 to 100 show a determinate bar, while 0 passes a max of 0, which shows no
        // bar.
        if (progress in 1..100) {
            builder.setProgress(100, progress, false)
        } else {
            builder.setProgress(0, 0, false)
        }
        builder.setAutoCancel(true)
        builder.setWhen(System.currentTimeMillis())
        // From Android O a channel is required, and the package name serves as both the channel id
        // and the builder's channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(applicationContext.packageName)
            mNotificationManager?.createNotificationChannel(
                NotificationChannel(
                    applicationContext.packageName,
                    "会话类型", NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
        // Only the final call gets the install intent, and getContentIntent also starts the
        // installer immediately as a side effect. Earlier calls get a PendingIntent over an empty
        // Intent.
        if (progress >= 100)
            builder.setContentIntent(getContentIntent())
        else builder.setContentIntent(
            PendingIntent.getActivity(
                this@AppUpdateService,
                0,
                Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )

        val notification: Notification = builder.build()
        mNotification = notification
        mNotificationManager?.notify(0, notification)
    }

    private fun cancel() {
        mNotificationManager?.cancelAll()
    }

    /**
     * Rebuilds the same path as onStartCommand from apkName and marks it as an APK for a VIEW
     * intent. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
     * context.
     */
    private fun getContentIntent(): PendingIntent {
        var file = File(
            FilePathUtils.getApkPath(BaseApplication.app),
            apkName
        )
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val type = "application/vnd.android.package-archive"
        FileProviderUtils.setIntentDataAndType(this, intent, type, file, true)
        val contentIntent =
            PendingIntent.getActivity(this@AppUpdateService, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // Opens the installer right away, besides returning the PendingIntent for a notification
        // tap.
        startActivity(intent)
        return contentIntent
    }


    /**
     * This is a started-only service, so binding returns no binder.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    companion object {
        fun start(
            activity: Activity,
            downloadUrl: String?,
            appUpdateStartLister: AppUpdateStartLister?
        ) {
            // Each failed check shows a toast and returns without starting the service.
            if (!NetworkUtil.isNetworkAvailable(activity)) {
                Toast.makeText(activity, "网络不可用", Toast.LENGTH_SHORT).show()
                return
            }
            if (TextUtils.isEmpty(downloadUrl)) {
                Toast.makeText(activity, activity.getString(R.string.server_error), Toast.LENGTH_SHORT)
                    .show()
                return
            }
            Toast.makeText(activity, "开始下载新版本", Toast.LENGTH_SHORT).show()
            // For a URL ending in "/files/app.apk" the file name is "app.apk". With no slash,
            // lastIndexOf gives -1 and the whole URL is used.
            start(
                activity,
                downloadUrl?.substring(downloadUrl.lastIndexOf("/") + 1),
                downloadUrl
            )
            // Once the download service has been started, the Bluetooth pen connection is dropped.
            // A failure there is only printed and does not stop the update.
            try {
                SocketLogUtils.log("toConnectPen()--->版本升级先断开连接")
                AvaBleManager.disConnect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun start(context: Context, apkName: String?, downloadUrl: String?) {
            val intent = Intent(context, AppUpdateService::class.java)
            intent.putExtra("apk_name", apkName)
            intent.putExtra("download_url", downloadUrl)
            context.startService(intent)
        }
    }
}
