/*
 * Lets the user view, replace or save their avatar. The menu icon opens a bottom dialog with three
 * actions: pick an image through Matisse, take a photo through MediaStoreCompat, or download the
 * cached avatar URL through the view model. Picked and captured images both return to
 * onActivityResult and go through checkFileAndCrop. That step starts a square UCrop into the cache
 * directory, and the crop result is uploaded through the view model. When the upload succeeds, the
 * observer reloads the image, stores the new URL in the cached user and broadcasts a refresh
 * event.
 */
package cn.com.dratavo.b_module_mine.ui

import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.loadUrl
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.view.BottomDialog
import cn.com.dratavo.b_module_mine.viewmodel.VMUploadPhoto
import cn.com.dratavo.permission_proxy_lib.callback.IPermissionCallBack
import cn.com.dratavo.permission_proxy_lib.proxy.PermissionProxyIml
import com.blankj.utilcode.util.AppUtils
import com.github.chrisbanes.photoview.PhotoView
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.internal.entity.SelectionSpec
import com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter
import com.zhihu.matisse.internal.utils.MediaStoreCompat
import com.zhihu.matisse.internal.utils.SingleMediaScanner
import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat
import java.io.File

/**
 * capture() is the OnPhotoCapture callback, and it is also called directly once camera permission
 * is granted.
 */
class AvatarActivity : BaseActivity<VMUploadPhoto>(), AlbumMediaAdapter.OnPhotoCapture {
    //照片选择的requestCode
    private val requestCodeChoose = 100
    //相机的requestCode
    private val requestCodeCapture=24
    //头像选择对话框
    private lateinit var bottomDialog :BottomDialog
    //照片选择
    private lateinit var mSpec: SelectionSpec
    //照片拍摄
    private lateinit var mMediaStoreCompat: MediaStoreCompat


    override fun layoutId() = R.layout.fragment_avatar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initStatusBar(true)
    }

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar(getString(R.string.title_head_photo), true)
        // The menu icon is made visible here, and each click builds and shows a new dialog.
        findViewById<ImageView>(R.id.iv_menu).apply { setImageResource(R.mipmap.mine_avatar_more_button); visibility = View.VISIBLE }.setOnClickListenerNoRepeat {
            initDialog()
        }
        // When no user or no photo URL is cached, nothing is loaded into the image view here.
        CacheUtil.getUser()?.apply {
            photo?.let {
                findViewById<PhotoView>(R.id.img_photo).loadUrl(
                    it, R.mipmap.mine_edit_avatar
                )
            }
        }
        // Must run during initView, because capture() and the capture result branch both use the
        // lateinit mMediaStoreCompat.
        initMediaStoreCompat()
    }


    private fun initMediaStoreCompat() {
        mSpec = SelectionSpec.getInstance()      //获取配置实例
        mSpec.capture = true               //是否允许拍照
        // The FileProvider authority is the app package name plus ".android7.FileProvider", and
        // "headPhoto" is the directory argument.
        mSpec.captureStrategy =CaptureStrategy(true, AppUtils.getAppPackageName()+".android7.FileProvider", "headPhoto")
        if(mSpec.capture){
            // mMediaStoreCompat is only initialised inside this branch, which runs because capture
            // was set to true just above.
            mMediaStoreCompat = MediaStoreCompat(mActivity)
            if (mSpec.captureStrategy == null)
                throw RuntimeException("Don't forget to set CaptureStrategy.")
            mMediaStoreCompat.setCaptureStrategy(mSpec.captureStrategy)
        }

    }

    private fun initDialog() {
        bottomDialog =
            BottomDialog(mActivity, object : BottomDialog.BottomListener {
                override fun selectFromAlbum() {
                    selectPhotoFromAlbum()
                }

                override fun savePhoto() {
                    savePhotoToAlbum()
                }

                override fun takePhoto() {
                    takePhotoFromCamera()
                }

            })
        bottomDialog.show()
    }

    /**
     * 从相册选择照片
     */
    private fun selectPhotoFromAlbum() {
        // If storage permission is granted, the dialog is dismissed and the picker opens; if it is
        // denied, only a toast appears and the dialog stays open.
        PermissionProxyIml.getInstance()
            .requestStorage(mActivity, object : IPermissionCallBack {
                override fun onGranted(info: List<String>) {
                    bottomDialog.dismiss()
                    navigateToAlbum()
                }

                override fun onDenied(info: List<String>) {
                    ToastUtil.showShort(getString(R.string.tip_permission_album))
                }

            })
    }

    /**
     * 启动照片库
     */
    fun navigateToAlbum() {
        // Allows one image only, in portrait, with no preview; the selection returns to
        // onActivityResult under requestCodeChoose.
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .countable(true)
            .maxSelectable(1)
            .restrictOrientation(SCREEN_ORIENTATION_PORTRAIT)
            .thumbnailScale(0.85f)
            .imageEngine(GlideEngine())
            .showPreview(false)
            .forResult(requestCodeChoose)
    }

    /**
     * 现场拍摄照片
     */
    private fun takePhotoFromCamera() {
        PermissionProxyIml.getInstance()
            .requestCamera(mActivity, object : IPermissionCallBack {
                override fun onGranted(info: List<String>) {
                    bottomDialog.dismiss()
                    capture()
                }

                override fun onDenied(info: List<String>) {
                    ToastUtil.showShort(getString(R.string.tip_permission_camera))
                }

            })
    }

    /**
     * 保存头像到相册
     * 即：从远程服务器下载头像到本地相册
     */
    private fun savePhotoToAlbum() {
        PermissionProxyIml.getInstance()
            .requestStorage(mActivity, object : IPermissionCallBack {
                override fun onGranted(info: List<String>) {
                    bottomDialog.dismiss()
                    CacheUtil.getUser()?.apply {
                        photo?.let {
                            // Uses the cached avatar URL; if no user or photo is cached, the
                            // dialog closes and nothing is downloaded.
                            mViewModel.downloadPicture(mActivity, it)
                        }
                    }
                }

                override fun onDenied(info: List<String>) {
                    ToastUtil.showShort(getString(R.string.tip_permission_album))
                }

            })
    }

    override fun createObserver() {
        // Each emitted value is the new avatar URL, which is used to reload the view and to update
        // the cached user.
        mViewModel.uploadPhotoData.observe(mActivity) {
            showToast(R.string.tip_upload_success)
            findViewById<PhotoView>(R.id.img_photo).loadUrl(
                it,
                R.mipmap.mine_edit_avatar
            )

            //更新User中的photo字段
            CacheUtil.getUser()?.apply {
                // The updated user is written back and "mine_refer_user_info" is posted, but only
                // when a user is cached.
                photo = it
                CacheUtil.setUser(this)
                LiveBus.get().postEvent("mine_refer_user_info",true)
            }

        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches are checked from top to bottom; the RESULT_ERROR branch matches any request
        // code.
        when {
            resultCode == RESULT_OK && requestCode == requestCodeChoose -> {
                val uriList = Matisse.obtainResult(data)
                val pathList = Matisse.obtainPathResult(data)
                // Proceeds only when exactly one path came back, and pairs it with the first uri.
                // For example, one chosen image gives pathList size 1, which leads to a crop.
                if(pathList != null && pathList.size == 1){
                    uriList?.get(0)?.apply {
                        checkFileAndCrop(File(pathList[0]),this)
                    }
                }
            }
            //拍摄照片的回调
            resultCode == RESULT_OK && requestCode == requestCodeCapture -> {
                // The uri and path are the ones MediaStoreCompat recorded when
                // dispatchCaptureIntent created the capture file.
                val uri = mMediaStoreCompat.currentPhotoUri
                val path = mMediaStoreCompat.currentPhotoPath
                val file = File(path)
                checkFileAndCrop(file,uri)
                // Below API 21, the read and write grants given for the capture uri are revoked
                // explicitly.
                if (Build.VERSION.SDK_INT < 21){
                    mActivity.revokeUriPermission(uri,  Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // Scans the new photo into the media store; the callback only logs.
                SingleMediaScanner(mActivity, path) {
                    Log.i("SingleMediaScanner", "scan finish!")
                }
            }
            //裁剪照片的回调
            resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP -> {
                // If UCrop returns no output uri, nothing is uploaded.
                val resultUri = data?.let { UCrop.getOutput(it) }
                resultUri?.apply {
                    uploadPhoto(resultUri)
                }

            }
            //裁剪失败的回调
            resultCode == UCrop.RESULT_ERROR -> {
                // The message may be null when data or the error is missing.
                val cropError = data?.let { UCrop.getError(it) }
                ToastUtil.showShort(cropError?.message)
            }
        }
    }

    override fun capture() {
        mMediaStoreCompat.dispatchCaptureIntent(mActivity, requestCodeCapture)
    }

    /**
     * 检查头像文件，并进行裁剪
     */
    private fun checkFileAndCrop(file: File, uri: Uri) {
        // Crops only when the source exists and is a regular file; otherwise nothing happens and
        // no message is shown.
        if(file.exists() && file.isFile){
            // The millisecond timestamp gives each crop its own file name in the cache directory.
            cropPicture(uri, "${System.currentTimeMillis()}.png")
        }
    }

    /**
     * 裁剪图片大小
     */
    private fun cropPicture(sourceUri: Uri, destinationFileName: String) {
        //高级设置
        val options = UCrop.Options()
        // With the grid, bottom controls and frame hidden and a circular dimmed layer, the crop
        // area is shown as a circle over the square crop.
        options.setShowCropGrid(false)
        options.setHideBottomControls(true)
        options.setCircleDimmedLayer(true)
        options.setShowCropFrame(false)

        mActivity?.let {
            // A 1:1 ratio capped at 640x640 means a 3000x2000 source ends up as a square of at
            // most 640 pixels per side; the result comes back under UCrop.REQUEST_CROP.
            UCrop.of(sourceUri, Uri.fromFile(File(it.cacheDir, destinationFileName)))
                .withAspectRatio(1f, 1f)
                .withMaxResultSize(640, 640)
                .withOptions(options)
                .start(it)
        }
    }

    /**
     * 更新头像
     */
    private fun uploadPhoto(resultUri: Uri?) {
        // resultUri is the file uri built in cropPicture, so its path is the cached file's path; a
        // null uri or path throws here.
        val file = File(resultUri!!.path!!)
        if(file.exists() && file.isFile){
            // The upload runs in the view model, and success reaches the uploadPhotoData observer
            // set up in createObserver.
            mViewModel.uploadPhoto(file)
        }else ToastUtil.showShort(R.string.tip_upload_error)


    }
    
}
