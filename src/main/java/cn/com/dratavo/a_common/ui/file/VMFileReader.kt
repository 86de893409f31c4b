/*
 * Opens or downloads attachments that are identified by URL. The code picks a path by file type:
 * images and videos stream from the URL, and everything else is downloaded into a per-URL cache
 * folder and then shown in FileReaderActivity. Download progress is published through
 * downloadLiveData, and downloadKey holds the one active transfer. A second path hands a local
 * file to an outside app. Below API 29 it shares the file directly; from API 29 it first copies
 * the file into the public Downloads collection through MediaStore.
 */
package cn.com.dratavo.a_common.ui.file

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import cn.com.dratavo.a_common.app.config.FilePathUtils
import cn.com.dratavo.a_common.app.util.File12Utils
import cn.com.dratavo.a_common.app.util.FileProviderUtils
import cn.com.dratavo.a_common.app.util.FileTypeUtil
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.ui.base.ImagePreViewActivity

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils

import java.io.File

import kotlinx.coroutines.launch

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.download.DownLoadManager
import me.hgj.jetpackmvvm.ext.download.DownloadResultState
import me.hgj.jetpackmvvm.ext.download.OnDownLoadListener

/**
 * Open so that screens can subclass it. The state kept here lives as long as the ViewModel, so a
 * download keeps running across configuration changes until onCleared.
 */
open class VMFileReader : BaseViewModel() {
    /**
     * The listener fills this from a background thread through postValue. Observers therefore see
     * pending, progress, success, pause or error states in order, but intermediate progress values
     * may be merged.
     */
    var downloadLiveData = MutableLiveData<DownloadResultState>()
    /**
     * An empty value means no download is in flight; any other value is the key that the download
     * manager reported.
     */
    var downloadKey = ""
    /**
     * The type checks look at fileUrl, not fileName. A URL with an image or video extension is
     * never cached, whatever its display name.
     */
    fun openFile(
        mActivity: Context,
        fileName: String,
        fileUrl: String,
        tryOpenByX5Reader: Boolean = false
    ) {
        when {
            //图片，直接预览，不下载
            FileTypeUtil.isImage(fileUrl) -> ImagePreViewActivity.launch(
                mActivity,
                fileName,
                fileUrl
            )
            //视频，跳转播放页，不下载
            FileTypeUtil.isVideo(fileUrl) -> ARouter.getInstance()
                .build("/mine/WeiPlayActivity")
                .withString("title", fileName)
                .withString("url", fileUrl)
                .navigation()
            //其他文件下载后打开
            else -> downloadFile(mActivity, fileName, fileUrl, true, tryOpenByX5Reader)
        }
    }

    //下载文件
    fun downloadFile(
        context: Context,
        fileName: String,
        url: String,
        openFile: Boolean = false,
        tryOpenByX5Reader: Boolean = false
    ) {
        // The MD5 of the URL is the subfolder name. Two URLs that share a file name therefore
        // never overwrite each other, and the same URL always maps to the same cached file.
        val folder = FilePathUtils.getResourceFilePath(context) + "/" + EncryptUtils.encryptMD5ToString(url)
        val file = File(folder, fileName)

        // A file counts as already cached only if it is longer than 10 bytes. An empty or
        // truncated stub of 0 to 10 bytes falls through and is downloaded again.
        if (file.exists() && file.length() > 10) {
            if (openFile) openLocalFile(context, fileName, file.absolutePath, tryOpenByX5Reader)
        } else {
            // Only one download runs at a time. Any further request is refused with a toast until
            // success or error clears the key.
            if (!TextUtils.isEmpty(downloadKey)) {
                ToastUtil.showShort("正在下载其他文件，请稍后重试")
                return
            }

            // The download runs in viewModelScope, so it is tied to this ViewModel's lifetime.
            viewModelScope.launch {
                DownLoadManager.downLoad(
                    url,
                    url,
                    folder,
                    fileName,
                    false,
                    object : OnDownLoadListener {
                        override fun onDownLoadPrepare(key: String) {
                            downloadLiveData.postValue(DownloadResultState.onPending())
                            // The key is stored only once the manager reports preparation. Between
                            // launch and this callback, downloadKey is still empty.
                            downloadKey = key
                            if (openFile) loadingChange.showDialog.postValue("加载文件···")
                        }

                        override fun onUpdate(
                            key: String,
                            progress: Int,
                            read: Long,
                            count: Long,
                            done: Boolean
                        ) {
                            downloadLiveData.postValue(
                                DownloadResultState.onProgress(
                                    read,
                                    count,
                                    progress
                                )
                            )
                        }

                        // path comes from the manager and should match file.absolutePath from the
                        // cache check, because folder and fileName were passed in.
                        override fun onDownLoadSuccess(
                            key: String,
                            path: String,
                            size: Long
                        ) {
                            // The key is cleared before the file is opened, so a new download is
                            // allowed as soon as this one finishes.
                            downloadKey = ""
                            downloadLiveData.postValue(DownloadResultState.onSuccess(path, size))
                            if (openFile) {
                                loadingChange.dismissDialog.postValue(true)
                                openLocalFile(context, fileName, path, tryOpenByX5Reader)
                            }
                        }

                        // A pause leaves downloadKey set. New downloads stay blocked until this
                        // one resumes and then succeeds or fails.
                        override fun onDownLoadPause(key: String) {
                            downloadLiveData.postValue(DownloadResultState.onPause())
                        }

                        // A failure also frees the slot. The loading dialog shown at preparation
                        // is dismissed only when this call opened the file.
                        override fun onDownLoadError(key: String, throwable: Throwable) {
                            downloadKey = ""
                            downloadLiveData.postValue(
                                DownloadResultState.onError(
                                    throwable.message ?: "下载错误"
                                )
                            )
                            if (openFile) {
                                loadingChange.dismissDialog.postValue(true)
                                ToastUtil.showShort("文件下载异常")
                            }
                        }

                    })
            }
        }
    }

    /**
     * Uses the same folder scheme and the same 10-byte threshold as downloadFile, and returns an
     * empty string when nothing usable is cached. Keep both in step if either changes.
     */
    fun getFilePath4ExistedFile(context: Context, fileName: String, url: String): String {
        return (FilePathUtils.getResourceFilePath(context) + "/" + EncryptUtils.encryptMD5ToString(
            url
        )).let { path ->
            val folder = path
            val file = File(folder, fileName)

            if (file.exists() && file.length() > 10) {
                file.absolutePath
            } else {
                ""
            }
        }

    }

    /**
     * Every local open goes through the in-app reader. The X5 flag is accepted but does not change
     * where the file goes.
     */
    private fun openLocalFile(
        context: Context,
        fileName: String,
        filePath: String,
        tryOpenByX5Reader: Boolean = false
    ) {
        FileReaderActivity.launch(context, fileName, filePath)

    }

    fun openFileBySystem(context: Context, filePath: String) {
        val fileMimeType = FileTypeUtil.getMIMEType(filePath)
        // RELATIVE_PATH and MediaStore.Downloads need API 29. Older devices share the private file
        // directly through the helper instead of copying it.
        if (Build.VERSION.SDK_INT < 29) {
            val intentOpenImage = Intent(Intent.ACTION_VIEW)
            intentOpenImage.addCategory(Intent.CATEGORY_DEFAULT)
            // NEW_TASK is required because the context may not be an Activity.
            intentOpenImage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val file = File(filePath)
            FileProviderUtils.setIntentDataAndType(
                context,
                intentOpenImage,
                fileMimeType,
                file,
                false
            )
            context.startActivity(intentOpenImage)
        } else {
            val fileName = FileUtils.getFileName(filePath)
            // Uri.EMPTY comes back when nothing in this file's Downloads subfolder has this display
            // name; its string form is empty, which the next check relies on.
            val relativePath = Environment.DIRECTORY_DOWNLOADS + "/Homework/" + EncryptUtils.encryptMD5ToString(filePath)
            // The folder under Downloads is keyed by the MD5 of the local path. Opening the same
            // cached file twice reuses one public copy instead of inserting duplicates.
            val externalUri = isExist4Download(context, fileName, relativePath)
            if (TextUtils.isEmpty(externalUri.toString())) {
                val values = ContentValues()
                values.put(
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    fileName
                )
                values.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    relativePath
                )
                // This creates an empty Downloads entry that the copy below fills. insert can
                // return null, and that null is passed to the copy unchanged.
                val newExternalUri: Uri? = context.contentResolver.insert(
                    MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL),
                    values
                )


                if (File12Utils.copySandFileToExternalUri(
                        context,
                        filePath,
                        newExternalUri
                    )
                ) {
                    // The new content URI is opened only after the copy reports success.
                    openFileUriBySystem(context, newExternalUri, fileMimeType)

                } else {
                    ToastUtil.showShort("无法复制文件到共根目录")
                }
            } else {
                openFileUriBySystem(context, externalUri, fileMimeType)
            }
        }
    }

    private fun openFileUriBySystem(
        context: Context,
        externalUri: Uri?,
        fileMimeType: String
    ) {
        val intentOpenImage = Intent(Intent.ACTION_VIEW)
        intentOpenImage.addCategory(Intent.CATEGORY_DEFAULT)
        intentOpenImage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // The read and write grants let the receiving app open the MediaStore URI without holding
        // storage permission of its own.
        intentOpenImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intentOpenImage.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intentOpenImage.setDataAndType(externalUri, fileMimeType)
        context.startActivity(intentOpenImage)
    }

    /**
     * The lookup matches on display name within relativePath, so only this file's own earlier copy
     * in Downloads is reused.
     */
    private fun isExist4Download(context: Context, displayName: String, relativePath: String): Uri {
        val columns = arrayOf(MediaStore.MediaColumns._ID)
        val selection = MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " +
                MediaStore.MediaColumns.RELATIVE_PATH + "=?"
        // MediaStore stores RELATIVE_PATH with a trailing slash, so the slash is added here for
        // the exact-match selection. For example, "Download/Homework/<hash>" is queried as
        // "Download/Homework/<hash>/".
        val selectionArgs = arrayOf(
            displayName, "$relativePath/"
        )
        val queryUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        val cursor: Cursor? =
            context.contentResolver.query(queryUri, columns, selection, selectionArgs, null)
       return cursor?.let {
            return if (it.moveToFirst()) {
                // Only the row ID is read, and the content URI is rebuilt by appending that ID to
                // the Downloads collection URI.
                val result = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                val uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                val pathUri = Uri.withAppendedPath(uri, result)
                cursor.close()
                pathUri
            } else {
                Uri.EMPTY
            }
        }?:Uri.EMPTY
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels only a transfer that is still registered. This stops the manager from calling
        // back into a ViewModel that has been cleared.
        if (!TextUtils.isEmpty(downloadKey)) DownLoadManager.cancel(downloadKey)
    }

}
