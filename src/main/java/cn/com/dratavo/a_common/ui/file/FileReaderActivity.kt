/*
 * Shows a file's name in the title bar and offers one action that asks VMFileReader to open the
 * file's path with the system. The name and path come from the extras that launch sets. Both are
 * read in initView before the title bar or click handler uses them.
 */
package cn.com.dratavo.a_common.ui.file

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.ui.base.BaseActivity

import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

class FileReaderActivity : BaseActivity<VMFileReader>() {


    companion object {
        fun launch(context: Context, fileName: String, filePath: String) {
            val intent = Intent(context, FileReaderActivity::class.java)
            intent.putExtra("fileName", fileName)
            intent.putExtra("filePath", filePath)
            context.startActivity(intent)
        }
    }

    private lateinit var fileName: String
    private lateinit var filePath: String


    override fun layoutId() = R.layout.activity_file_reader

    override fun initView(savedInstanceState: Bundle?) {
        if (intent != null) {
            // Missing extras become empty strings, so the title and the path passed on click are
            // never null.
            fileName = intent.getStringExtra("fileName") ?: ""
            filePath = intent.getStringExtra("filePath") ?: ""
        }
        initTitleBar(fileName)

        findViewById<ImageView>(R.id.iv_system).setOnClickListenerNoRepeat {
            // The view model gets the activity and the stored path, which may be empty if the
            // extra was absent.
            mViewModel.openFileBySystem(mActivity, filePath)
        }

    }
}
