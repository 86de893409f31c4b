/*
 * Shows an ImageCombineWrapperBean as pages: each inner list of imagesList becomes one ViewPager2
 * page with its images stacked vertically at full width, and the title bar shows the matching
 * entry of titleList. launch puts the bean into the intent under "wrapperBean" and initView reads
 * it back under the same key, so the bean must stay Serializable. The bean's index picks the
 * starting page.
 */
package cn.com.dratavo.a_common.ui.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.app.ext.loadUrl
import cn.com.dratavo.a_common.app.widget.TitleBar
import cn.com.dratavo.a_common.data.model.bean.ImageCombineWrapperBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * 组合图片浏览：每页一个标题，页内自上而下拼接该页的多张图片
 */
class ImageCombineActivity : BaseActivity<BaseViewModel>() {

    private lateinit var wrapperBean: ImageCombineWrapperBean

    companion object {
        fun launch(context: Context, wrapperBean: ImageCombineWrapperBean) {
            val intent = Intent(context, ImageCombineActivity::class.java)
            intent.putExtra("wrapperBean", wrapperBean)
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int = R.layout.activity_image_combine

    override fun initView(savedInstanceState: Bundle?) {
        // The non-null cast throws if the extra is missing, so the activity has to be started
        // through launch or with the same key.
        wrapperBean = intent.getSerializableExtra("wrapperBean") as ImageCombineWrapperBean
        initStatusBar(true)
        initTitleBar("", true)
        val adapter = object : BaseQuickAdapter<ArrayList<String>, BaseViewHolder>(
            R.layout.activity_image_combine_item, wrapperBean.imagesList
        ) {
            override fun convert(holder: BaseViewHolder, item: ArrayList<String>) {
                val container = holder.getView<LinearLayout>(R.id.ll_images)
                // The adapter recycles rows, so old image views are removed first. Without this, a
                // reused page would also keep the previous page's images.
                container.removeAllViews()
                item.forEach { url ->
                    val imageView = ImageView(context).apply { adjustViewBounds = true }
                    container.addView(imageView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                    imageView.loadUrl(url)
                }
            }
        }
        val viewPager2 = findViewById<ViewPager2>(R.id.viewPager2)
        viewPager2.adapter = adapter
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateTitle(position)
            }
        })
        // The title is set directly because jumping to page 0, which is already the current page,
        // fires no onPageSelected.
        updateTitle(wrapperBean.index)
        // Passing false jumps to the page without a scroll animation.
        viewPager2.setCurrentItem(wrapperBean.index, false)
    }

    private fun updateTitle(position: Int) {
        // A position past the end of titleList keeps the previous title. For example, with 3 pages
        // and 2 titles, the third page still shows the second title.
        val title = wrapperBean.titleList.getOrNull(position) ?: return
        findViewById<TitleBar>(R.id.include_top).setTitle(title)
    }
}
