package cn.com.dratavo.b_module_mine.data.model

/**
 * One row of the Mine list; MineAdapter picks the row type from itemId (0 header, 100 footer).
 */
open class MineItem(open var itemId: Int)
