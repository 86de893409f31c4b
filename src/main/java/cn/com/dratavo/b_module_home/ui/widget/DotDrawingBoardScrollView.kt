package cn.com.dratavo.b_module_home.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import cn.com.melvonex.dotmatrixpensdk.info.PointInfo
import cn.com.dratavo.b_module_home.R

/**
 * Old dot preview container (layout fragment_dotpreview, scroll_view_container): a vertical stack
 * of one drawing board per page, or the check-answer web page once the homework is checked.
 */
class DotDrawingBoardScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    /**
     * A ScrollView holds a single child, so every board and the web view go into this vertical
     * container.
     */
    private val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun deleteAllViews() {
        container.removeAllViews()
        // Scrolling back to the top means a newly filled set of pages starts from its first page.
        scrollTo(0, 0)
    }

    fun proxyAddWebView(webview: CheckAnswerWebview) {
        container.removeAllViews()
        // The web view takes this view's current height, which is 0 before this view has been laid
        // out.
        container.addView(webview, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
    }

    /**
     * Adds the board of one page at [index]; in class mode the view follows the pen down the page.
     * [callback] receives the question id and the strokes recognised for it.
     */
    fun proxyAddContentView(
        ctx: Context,
        resourcePage: String,
        index: Int,
        isClassing: Boolean,
        url: String,
        callback: (String, ArrayList<PointInfo>?) -> Unit
    ): DotDrawingBoardContainerView {
        // lateinit lets the scroll callback read the board's own top once the board exists.
        lateinit var board: DotDrawingBoardContainerView
        // This centres the pen's y: board top 1200, offset 300 and a view height of 800 scroll to
        // 1100; a negative result is clamped to 0.
        board = DotDrawingBoardContainerView(
            ctx,
            resourcePage = resourcePage,
            url = url,
            callback = { offsetPdfY, _ ->
                if (isClassing) smoothScrollTo(0, (board.top + offsetPdfY - height / 2).toInt().coerceAtLeast(0))
            },
            recognition = callback
        )
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.topMargin = resources.getDimension(R.dimen.dp_10).toInt()
        // An index past the current count appends the board at the end instead of throwing.
        container.addView(board, index.coerceAtMost(container.childCount), params)
        return board
    }
}
