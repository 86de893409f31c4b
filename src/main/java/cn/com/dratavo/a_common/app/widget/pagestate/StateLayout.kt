/*
 * Frame that covers its content children with a loading page or an empty page. Both pages are
 * built in init but are added as full-size children only on the first show call. Each show call
 * then walks all children: it shows the requested page, hides the other, and makes the content
 * invisible while a page is up or visible when none is. The pages are clickable and have a white
 * background, so they cover the content and take its touches.
 */
package cn.com.dratavo.a_common.app.widget.pagestate

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.dratavo.a_common.R

/**
 * Frame that shows either its own children (content), a progress page with a message, or an
 * empty page.
 */
class StateLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val progressTips: TextView
    private val progressView: LinearLayout
    private val emptyView: LinearLayout
    private val stateViews: List<View>

    init {
        progressTips = stateText()
        progressView = statePage().apply {
            addView(ProgressBar(context))
            addView(progressTips)
        }
        emptyView = statePage().apply {
            addView(ImageView(context).apply { setImageResource(R.mipmap.loading_empty_error) })
            addView(stateText().apply { text = "暂无数据" })
        }
        stateViews = listOf(progressView, emptyView)
    }

    private fun statePage() = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        visibility = View.GONE
        isClickable = true
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
    }

    private fun stateText() = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.color_9499))
    }

    private fun show(stateView: View?) {
        stateViews.forEach {
            // The pages are added here, after children from XML exist, so they draw above them;
            // the parent check adds each page only once.
            if (it.parent == null) addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Content becomes INVISIBLE, not GONE, so it keeps its size under a page.
            child.visibility = when {
                child in stateViews -> if (child == stateView) View.VISIBLE else View.GONE
                else -> if (stateView == null) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    fun showProgressView(text: String?) {
        progressTips.text = text
        show(progressView)
    }

    fun showEmptyView() {
        show(emptyView)
    }

    fun showContentView() {
        show(null)
    }
}
