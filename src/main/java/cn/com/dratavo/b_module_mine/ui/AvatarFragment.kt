/*
 * Shows the current user's avatar and lets them replace it with a gallery pick or a new camera
 * photo, or save the current avatar to the album. A toolbar button opens a bottom dialog. Each
 * choice first asks for a permission, then starts the Matisse picker, the camera through
 * MediaStoreCompat, or a download in the view model. onActivityResult checks the returned file and
 * passes the image to a square UCrop crop, and the crop output is uploaded through the view model.
 * createObserver applies a successful upload to the cached user, the shown image and a shared
 * event.
 */
package cn.com.dratavo.b_module_mine.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import cn.com.dratavo.a_common.app.ext.navUp
import cn.com.dratavo.a_common.app.ext.showToast
import cn.com.dratavo.a_common.app.ext.view.loadUrl
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.view.BottomDialog
import cn.com.dratavo.b_module_mine.viewmodel.VMUploadPhoto
import cn.com.dratavo.permission_proxy_lib.callback.IPermissionCallBack
import cn.com.dratavo.permission_proxy_lib.proxy.PermissionProxyIml
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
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
import java.io.File
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

/**
 * Implementing OnPhotoCapture supplies capture(), which the camera permission callback also calls
 * directly.
 */
class AvatarFragment : BaseFragment<VMUploadPhoto>(), AlbumMediaAdapter.OnPhotoCapture {

    //请求加载系统相册内容的请求码
    private val requestCodeChoose = 100

    //请求打开系统相机进行拍照的请求码
    private val requestCodeCapture = 24

    //更新头像的底部弹窗
    private lateinit var bottomDialog: BottomDialog

    //图像捕捉管理器
    private lateinit var mMediaStoreCompat: MediaStoreCompat

    //图像选择器配置类
    private lateinit var mSpec: SelectionSpec

    override fun layoutId(): Int = R.layout.fragment_avatar

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_title).apply {
            text = getString(R.string.title_head_photo)
        }
        // The layout resource has to be set before inflate() on the next statement, and a ViewStub
        // can only be inflated once.
        requireView().findViewById<ViewStub>(R.id.viewstub_right)
            .setLayoutResource(R.layout.view_toolbar_simple_right_img)

        val viewRight = (requireView().findViewById<ViewStub>(R.id.viewstub_right).inflate() as ImageView).apply {
            this.setImageResource(R.mipmap.mine_avatar_more_button)
        }
        // 设置展示图片
        CacheUtil.getUser()?.photo?.let {
            // Only runs when a cached user with a non-null photo exists; otherwise the layout's
            // own content stays.
            requireView().findViewById<PhotoView>(R.id.img_photo).loadUrl(it, R.mipmap.mine_edit_avatar)
        }
        // Must run before any capture or capture result, because mMediaStoreCompat is lateinit and
        // is only assigned there.
        initMediaStoreCompat()
        // The single click handler tells its two views apart by comparing the clicked view with
        // each candidate.
        setOnclickNoRepeat(viewRight, requireView().findViewById(R.id.app_common_back)) {
            when (it) {
                //打开底部弹窗
                viewRight-> initDialog()
                // Looks the back view up again so it can be matched against the clicked view.
                requireView().findViewById<FrameLayout>(R.id.app_common_back)-> navUp()
            }
        }

    }

    /** 初始化图片管理器 */
    private fun initMediaStoreCompat() {
        // mSpec comes from getInstance() instead of a new object, so these settings land on the
        // instance the call returns.
        mSpec = SelectionSpec.getInstance()
        mSpec.capture = true
        /** 根据Android版本处理URI */
        mSpec.captureStrategy = CaptureStrategy(true, "${AppUtils.getAppPackageName()}.android7.FileProvider", "headPhoto")

        // capture was set to true just above, so this branch always runs and the null check below
        // never fails.
        if (mSpec.capture) {
            mMediaStoreCompat = MediaStoreCompat(mActivity, this)
            mSpec.captureStrategy ?: throw RuntimeException("Don't forget to set CaptureStrategy.")
            mMediaStoreCompat.apply {
                setCaptureStrategy(mSpec.captureStrategy)
            }
        }
    }

    /**
     * 打开底部dialog
     */
    private fun initDialog() {
        // Each tap builds a new dialog and overwrites bottomDialog, so the permission callbacks
        // dismiss the most recent one.
        bottomDialog = BottomDialog(requireActivity(), object : BottomDialog.BottomListener {
            //相册选取
            override fun selectFromAlbum() {
                selectPhotoFromAlbum()
            }

            //保存到相册
            override fun savePhoto() {
                savePhotoToAlbum()
            }

            //现场拍照
            override fun takePhoto() {
                takePhotoFromCamera()
            }
        }).also {
            it.show()
        }
    }

    /**
     * 从相册中选择图片
     */
    private fun selectPhotoFromAlbum() {
        // On grant the dialog closes before the picker opens; on denial the dialog stays open and
        // a toast explains why.
        PermissionProxyIml.getInstance().requestStorage(mActivity, object : IPermissionCallBack {
            override fun onGranted(info: List<String>) {
                bottomDialog.dismiss()
                navigateToAlbum()
            }

            override fun onDenied(info: List<String>) {
                ToastUtils.showLong(getString(R.string.tip_permission_album))
            }
        })
    }

    /**
     * 导航到相册页面
     */
    fun navigateToAlbum() {
        // Allows one image only, and the result comes back to onActivityResult with
        // requestCodeChoose.
        Matisse.from(this).choose(MimeType.ofImage())
            .countable(true)
            .maxSelectable(1)
            .restrictOrientation(1)
            .thumbnailScale(0.85f)
            .imageEngine(GlideEngine())
            .showPreview(false)
            .forResult(requestCodeChoose)
    }

    /**
     * 现场拍照
     */
    private fun takePhotoFromCamera() {
        PermissionProxyIml.getInstance().requestCamera(mActivity, object : IPermissionCallBack {
            override fun onGranted(info: List<String>) {
                bottomDialog.dismiss()
                capture()
            }

            override fun onDenied(info: List<String>) {
                ToastUtils.showLong(getString(R.string.tip_permission_camera))
            }
        })
    }

    /**
     * 保存到相册
     */
    private fun savePhotoToAlbum() {
        // Uses the storage permission, the same one the album pick uses.
        PermissionProxyIml.getInstance().requestStorage(mActivity, object : IPermissionCallBack {
            override fun onGranted(info: List<String>) {
                bottomDialog.dismiss()
                // If the cached user has no photo, the dialog closes and nothing is downloaded.
                CacheUtil.getUser()?.photo?.let {
                    mViewModel.downloadPicture(mActivity, it)
                }
            }

            override fun onDenied(info: List<String>) {
                ToastUtils.showShort(getString(R.string.tip_permission_album))
            }
        })
    }

    /**
     * Each success branch checks both RESULT_OK and its own request code. The crop error branch
     * checks only UCrop.RESULT_ERROR.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //打开相册选择图片
        if (resultCode == Activity.RESULT_OK && requestCode == requestCodeChoose) {
            //获取图片对应的uri集合
            val selectedUris = Matisse.obtainResult(data)
            //获取图片路径的集合
            val cacheFile = Matisse.obtainPathResult(data)
            // Goes on only with exactly one path; it pairs the first URI with that path.
            if (cacheFile != null && cacheFile.size == 1 && selectedUris != null) {
                selectedUris[0]?.let { checkFileAndCrop(File(cacheFile[0]), it) }
            }
        } //相机拍摄图片
        else if (resultCode == Activity.RESULT_OK && requestCode == requestCodeCapture) {
            //获得图片uri对象
            val contentUri = mMediaStoreCompat.getCurrentPhotoUri()!!
            //获取该图片本地存储位置
            val cacheDir = mMediaStoreCompat.getCurrentPhotoPath()
            // The file at the capture path is checked before cropping, so if no photo was written
            // the crop is skipped.
            val emptyFile = File(cacheDir)
            checkFileAndCrop(emptyFile, contentUri)
            // Revoking the URI grants happens only on API levels below 21.
            if (Build.VERSION.SDK_INT < 21) {
                mActivity.revokeUriPermission(contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // Scans the new photo's path; the listener only logs when the scan finishes.
            SingleMediaScanner(mActivity, cacheDir, object : SingleMediaScanner.ScanListener{
                override fun onScanFinish() {
                    Log.i("SingleMediaScanner", "scan finish!")
                }
            })
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            //裁切后获得的uri
            val resultUri = data?.let { UCrop.getOutput(it) }
            // A null crop output means no upload starts.
            if (resultUri != null) {
                uploadPhoto(resultUri)
            }
        }
        else if (resultCode == UCrop.RESULT_ERROR) {
            // data or the error can be null, so the toast may get a null message.
            val cropError = data?.let { UCrop.getError(it) }
            ToastUtils.showShort(cropError?.message)
        }
    }

    override fun capture() {
        // Starts the camera with requestCodeCapture; its result returns to onActivityResult.
        mMediaStoreCompat.dispatchCaptureIntent(context, requestCodeCapture)
    }

    /**
     * 检查文件的正确性
     */
    private fun checkFileAndCrop(cacheFile: File, cacheUri: Uri) {
        // Crops only when the path is an existing regular file. The output name comes from the
        // current milliseconds, so a value of 123456 gives "123456.png" in the activity cache
        // directory.
        if (cacheFile.exists() && cacheFile.isFile) {
            cropPicture(cacheUri, System.currentTimeMillis().toString() + ".png")
        }
    }

    /**
     * 裁切图片
     */
    private fun cropPicture(cacheUri: Uri, fileName: String) {

        //设置裁切时参数
        val options = UCrop.Options()
        // No grid, no frame, a hidden bottom bar and a circular dimmed layer, applied to a 1:1
        // crop capped at 640x640.
        options.setShowCropGrid(false)
        options.setHideBottomControls(true)
        options.setCircleDimmedLayer(true)
        options.setShowCropFrame(false)

        //裁切图片
        context?.let { ctx ->
            UCrop.of(
                cacheUri,
                Uri.fromFile(File(mActivity.cacheDir, fileName))
            )
                .withAspectRatio(1f, 1f)
                .withMaxResultSize(640, 640)
                .withOptions(options)
                .start(ctx, this)
        }
    }

    override fun createObserver() {
        // Bound to viewLifecycleOwner, so results arrive only while the view exists.
        mViewModel.uploadPhotoData.observe(viewLifecycleOwner, Observer {
            showToast(R.string.tip_upload_success)
            // The success toast shows even when there is no cached user; in that case nothing else
            // changes.
            CacheUtil.getUser()?.let { user ->
                user.photo = it
                // 设置展示图片
                requireView().findViewById<PhotoView>(R.id.img_photo).loadUrl(it, R.mipmap.mine_edit_avatar)
                // The user object is stored again after its photo has changed, and other observers
                // are then told about the new avatar.
                CacheUtil.setUser(user)
                eventViewModel.updateAvatar.value = user.photo
            }
        })
    }

    /**
     * 上传裁切后的图片
     */
    private fun uploadPhoto(resultUri: Uri?) {
        // The crop output is a file URI in the cache directory (see cropPicture), so its path
        // names a local file.
        val file = File(resultUri?.path)
        if (file.exists() && file.isFile) {
            mViewModel.uploadPhoto(file)
        } else {
            ToastUtils.showShort(R.string.tip_upload_error)
        }
    }
}
