package cn.com.dratavo.a_common.app.widget.recyclerview

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports which adapter positions come into view and which leave it as a list scrolls or lays
 * out (a RecyclerView reports a layout that changes the visible items as a scroll of 0). A position
 * whose item the adapter changed or inserted counts as unseen again, so its new item is reported.
 */
class RecycleViewItemVisibleHelper {

    interface OnScrollStatusListener {
        fun onSelectEnterPosition(vararg postions: Int)
        fun onSelectExitPosition(vararg postions: Int)
    }

    /**
     * These are the positions seen at the last onScrolled. Entered and exited positions are worked
     * out against this set.
     */
    private var visiblePositions = emptySet<Int>()

    fun setOnScrollStatusListener(recyclerView: RecyclerView, listener: OnScrollStatusListener) {
        // The observer goes on the adapter set at call time. With no adapter yet, data changes are
        // not tracked.
        recyclerView.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // After a full change every visible item is reported as entered on the next
                // scroll, with no exits.
                visiblePositions = emptySet()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // Positions from positionStart on now hold other items, so they are dropped
                // without an exit report.
                visiblePositions = visiblePositions.filter { it < positionStart }.toSet()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                // For example, start 3 and count 2 drop only 3 and 4.
                visiblePositions = visiblePositions.filter { it < positionStart || it >= positionStart + itemCount }.toSet()
            }
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Any other layout manager reports nothing.
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val first = layoutManager.findFirstVisibleItemPosition()
                val last = layoutManager.findLastVisibleItemPosition()
                // An empty list gives NO_POSITION, so every position that was visible exits.
                val now = if (first == RecyclerView.NO_POSITION) emptySet() else (first..last).toSet()
                val entered = now - visiblePositions
                val exited = visiblePositions - now
                visiblePositions = now
                // Entered positions are reported before exited ones, each sorted ascending.
                if (entered.isNotEmpty()) listener.onSelectEnterPosition(*entered.sorted().toIntArray())
                if (exited.isNotEmpty()) listener.onSelectExitPosition(*exited.sorted().toIntArray())
            }
        })
    }
}
