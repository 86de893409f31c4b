/*
 * Shows one or more image URLs as swipeable pages in a ViewPager2, each page loading its URL into
 * a zoomable PhotoView. The two launch overloads choose the mode. Gallery mode takes a list and a
 * start index, uses a black background and keeps a "position/total" counter in the title bar.
 * Single mode takes one URL with a fixed title and a light background. onCreate reads the extras,
 * binds the adapter and page callback, then shows the start page.
 */
package cn.com.dratavo.a_common.ui.base

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.app.ext.loadUrl
import cn.com.dratavo.a_common.app.widget.TitleBar

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.chrisbanes.photoview.PhotoView

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

class ImagePreViewActivity : BaseActivity<BaseViewModel>() {

    /**
     * Set to true only by the title/url launch overload; when true, updateTitle does nothing and
     * the light background is used.
     */
    private var singleMode = false
    private var title: String = ""
    /**
     * Zero-based page to open first; defaults to 0 when the extra is absent.
     */
    private var index = 0
    private var imagePaths = arrayListOf<String>()

    private lateinit var adapter: BaseQuickAdapter<String, BaseViewHolder>

    companion object {

        // Gallery mode: index should lie in 0 until imagePaths.size for the counter and the start
        // page to line up.
        fun launch(context: Context, imagePaths: ArrayList<String>, index: Int) {
            val intent = Intent(context, ImagePreViewActivity::class.java)
            intent.putExtra("index", index)
            intent.putExtra("imagePaths", imagePaths)
            context.startActivity(intent)
        }

        fun launch(context: Context, title: String, url: String) {
            // Wraps the single URL in a one-element list so single mode goes through the same
            // pager path as gallery mode.
            val imagePaths: ArrayList<String> = arrayListOf(url)
            val intent = Intent(context, ImagePreViewActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("imagePaths", imagePaths)
            intent.putExtra("singleMode", true)
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_image_preview
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        singleMode = intent.getBooleanExtra("singleMode", false)
        title = intent.getStringExtra("title") ?: ""

        index = intent.getIntExtra("index", 0)
        // Both launch overloads always put this extra, so the unchecked cast expects an ArrayList
        // of strings.
        imagePaths = intent.getSerializableExtra("imagePaths") as ArrayList<String>
        initStatusBar(!singleMode)
        initTitleBar(title, !singleMode)
        findViewById<ConstraintLayout>(R.id.root_avatar_detail).background =
            ContextCompat.getDrawable(mActivity, if (singleMode) R.color.color_FFF5F5F5 else R.color.black)

        adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.activity_image_preview_item, imagePaths) {
            override fun convert(holder: BaseViewHolder, item: String) {
                val photoView = holder.getView<PhotoView>(R.id.imageView)
                photoView.loadUrl(item)
            }
        }
        findViewById<ViewPager2>(R.id.viewPager2).adapter = adapter
        findViewById<ViewPager2>(R.id.viewPager2).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // Keeps the counter in step with swipes.
            override fun onPageSelected(position: Int) {
                updateTitle(position)
            }

        })

        adapter.notifyDataSetChanged()
        // Sets the counter explicitly before the jump; for example, index 2 with five paths shows
        // "3/5".
        updateTitle(index)
        // Passing false jumps straight to the start page without a scroll animation.
        findViewById<ViewPager2>(R.id.viewPager2).setCurrentItem(index, false)
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    fun updateTitle(index: Int) {
        if (singleMode) return
        // Converts the zero-based position to a one-based label, so position 0 of 4 images reads
        // "1/4".
        findViewById<TitleBar>(R.id.include_top).setTitle((index + 1).toString() + "/" + (imagePaths.size))
    }
}
