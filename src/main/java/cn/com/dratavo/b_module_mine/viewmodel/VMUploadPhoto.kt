/*
 * Uploads a local image file as the user's avatar and exposes the returned string through
 * uploadPhotoData. It also downloads an image from a URL into the avatar folder and asks the media
 * scanner to index it. Both failures and an empty upload reply only show a toast; they are never
 * posted to LiveData.
 */
package cn.com.dratavo.b_module_mine.viewmodel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.config.FilePathUtils
import cn.com.dratavo.a_common.app.ext.SimpleFileDownloadListener
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import cn.com.dratavo.b_module_mine.R
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * 功能：上传头像数据源
 */
class VMUploadPhoto : BaseViewModel() {

    var uploadPhotoData = MutableLiveData<String>()

    fun uploadPhoto(file: File) {
        val requestFile = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
        // The part is sent under the form field name "avatar" with the file's own name, so the
        // server sees the local filename.
        val body = MultipartBody.Part.createFormData("avatar", file.name, requestFile)
        request({ HttpRequestManger.apiService.saveAvatar(body) },
            {
                // An empty reply counts as a failure, so uploadPhotoData only ever receives
                // non-empty strings.
                if (!TextUtils.isEmpty(it)) {
                    uploadPhotoData.postValue(it)
                } else {
                    ToastUtil.showShort(R.string.tip_upload_fail)
                }
            },
            {
                ToastUtil.showShort(R.string.tip_upload_fail)
            })
    }

    /**
     * 保存图片到本地
     */
    fun downloadPicture(mActivity: Activity, url: String) {
        // For user 42 at millisecond 1700000000000 this gives
        // "<avatarDir>/avatar_42_1700000000000.png". If no user is cached, the template writes
        // "null" for the id. The timestamp keeps repeated saves from sharing a name unless they
        // fall in the same millisecond.
        val path = FilePathUtils.getAvatarPath(mActivity) + File.separator + "avatar_" +
                "${CacheUtil.getUser()?.userId}_${System.currentTimeMillis()}.png"
        // Initialises the downloader with the activity before getImpl creates the task.
        FileDownloader.setup(mActivity)
        FileDownloader.getImpl().create(url).setPath(path)
            .setListener(object : SimpleFileDownloadListener() {
                override fun completed(task: BaseDownloadTask?) {
                    ToastUtil.showShort(R.string.tip_save_success)
                    // 发送广播通知媒体更新扫描（系统相册）
                    val uri = Uri.fromFile(File(path))
                    mActivity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
                }

                // A failed download only shows a toast, and no scan broadcast is sent.
                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    ToastUtil.showShort(R.string.tip_save_fail)
                }
            }).start()
    }

}
