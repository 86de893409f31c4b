/*
 * Loads paged export records from the API, and downloads and opens the exported PDF files.
 * exportRecord posts each page to exportRecordListData, and download reports its progress through
 * downloadLiveData from viewModelScope. openFile checks the SDK level. Below Android 10 it opens
 * the file path through FileProviderUtils. On Android 10 and later it looks up the file name in
 * the MediaStore Downloads collection, then either reuses the match or inserts a new entry and
 * copies the file into it, and finally opens the content Uri through openPdfUri.
 */
package cn.com.dratavo.b_module_wrongquestion.viewmodel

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
import cn.com.dratavo.a_common.app.network.stateCallback.PageListData
import cn.com.dratavo.a_common.app.network.stateCallback.PageListDataUiState
import cn.com.dratavo.a_common.app.util.File12Utils
import cn.com.dratavo.a_common.app.util.FileProviderUtils
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.data.model.bean.ExportWrongNoteListData
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import com.blankj.utilcode.util.FileUtils
import java.io.File
import kotlinx.coroutines.launch
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.download.DownLoadManager
import me.hgj.jetpackmvvm.ext.download.DownloadResultState
import me.hgj.jetpackmvvm.ext.download.downLoadExt
import me.hgj.jetpackmvvm.ext.request

class VmExportRecord : BaseViewModel() {

   /**
    * Holds one page of export records per request, and the failure branch posts to it too.
    */
   var exportRecordListData = MutableLiveData<PageListData<ExportWrongNoteListData>>()
   // 下载状态
   var downloadLiveData = MutableLiveData<DownloadResultState>()

   /**
    * pageIndex and pageSize go to exportWrongRecord unchanged, and each call posts exactly one
    * value, on either success or failure.
    */
   fun exportRecord(pageIndex: Int, pageSize: Int) {
      request({ HttpRequestManger.apiService.exportWrongRecord(pageIndex, pageSize) },
              {
                 PageListDataUiState(
                         isSuccess = true,
                         errMessage = "",
                         result = it
                 )
                 exportRecordListData.postValue(it)
              },
              {
                 val listDataUiState = PageListDataUiState<ExportWrongNoteListData>(
                         isSuccess = false,
                         errMessage = it.errorMsg,
                 )
                 exportRecordListData.postValue(listDataUiState.result)
              })
   }


   /**
    * 开始下载
    * @param tag String 下载标签
    * @param url String 下载链接
    * @param path String 下载路径
    * @param name String 文件名
    */
   fun download(tag: String, url: String, path: String, name: String) {
      viewModelScope.launch {
         // The call runs inside viewModelScope, so it is cancelled when this ViewModel is cleared,
         // and downLoadExt routes its states to downloadLiveData for observers keyed by tag.
         DownLoadManager.downLoad(tag, url, path, name, false, downLoadExt(downloadLiveData))
      }
   }


   // 调起手机内的应用打开PDF文件
   fun openFile(context: Context, filePath: String) {
      // Android10以下可以直接访问外部存储空间上的文件
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
         val intent = Intent(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            // NEW_TASK lets a non-Activity Context, such as the application context, start the
            // viewer.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val file = File(filePath)
            FileProviderUtils.setIntentDataAndType(context, this, "application/pdf", file, false)
         }
         context.startActivity(intent)
      } else {
         // Android10及以上只能访问自己的沙盒目录的文件(或者使用SAF框架)
         val isFileExisted = isExist4Download(context, FileUtils.getFileName(filePath))
         if (!TextUtils.isEmpty(isFileExisted.toString())) {
            openPdfUri(context, isFileExisted)
         } else {
            // 打开的时候向公共目录复制一份  在外部存储空间公共目录Download下生成对应的文件 filePath
            val contentValues = ContentValues().apply {
               // 设置文件名
               put(MediaStore.Downloads.DISPLAY_NAME, FileUtils.getFileName(filePath))
               // 设置文件路径
               put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            }
            // EXTERNAL_CONTENT_URI --> 查询和操作外部存储设备中的文件
            val contentUri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            // The copy result is a Boolean, and on failure no viewer is started and only a toast
            // is shown.
            val copySandFileToExternalUri = File12Utils.copySandFileToExternalUri(context, filePath, contentUri)
            if (copySandFileToExternalUri) {    // 已经完成了复制工作
               openPdfUri(context, contentUri)
            } else {
               ToastUtil.showShort("无法复制文件到共根目录")
            }
         }
      }
   }

   /**
    * The Uri comes either from the MediaStore query or from insert, and the read and write grants
    * let the external viewer open it without storage permissions of its own.
    */
   private fun openPdfUri(context: Context, externalUri: Uri?) {
      val intent = Intent(Intent.ACTION_VIEW).apply {
         addCategory(Intent.CATEGORY_DEFAULT)
         addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
         addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
         addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
         setDataAndType(externalUri, "application/pdf") // 注意: 需要添加FLAG_GRANT_XXX_URI_PERMISSION
      }
      context.startActivity(intent)
   }

   // 按文件名查询公共Download目录下是否已存在该文件, 不存在时返回Uri.EMPTY
   private fun isExist4Download(context: Context, displayName: String): Uri {
      // 查询到什么列
      val projection = arrayOf(MediaStore.Downloads._ID)
      // 查询的条件
      val selection = "${MediaStore.Downloads.DISPLAY_NAME}=?"
      // 查询的条件的扩展参数
      val selectionArgs = arrayOf(displayName)
      // 去查询
      val cursor: Cursor? = context.contentResolver.query(
              MediaStore.Downloads.EXTERNAL_CONTENT_URI,
              projection,
              selection,
              selectionArgs,
              null)

      // A null cursor means the query could not run, and the method reports this the same way as
      // no match.
      if (cursor == null) {
         return Uri.EMPTY
      }
      // moveToFirst is false when no row matches, and when several rows share the name only the
      // first is used.
      if (!cursor.moveToFirst()) {
         cursor.close()
         return Uri.EMPTY
      }
      val uriIdColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID)
      val uriId = cursor.getString(uriIdColumnIndex)
      val contentUri = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, uriId)
      cursor.close()
      return contentUri
   }
}
