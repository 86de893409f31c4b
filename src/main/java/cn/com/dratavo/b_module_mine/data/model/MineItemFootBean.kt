/*
 * Marks a footer row that carries only its itemId, which is passed to MineItem.
 */
package cn.com.dratavo.b_module_mine.data.model

data class MineItemFootBean(
    override var itemId: Int,
):MineItem(itemId)
