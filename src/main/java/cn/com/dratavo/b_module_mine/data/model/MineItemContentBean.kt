/*
 * Holds one content row's display data, with the description empty and the badges at zero or off
 * by default.
 */
package cn.com.dratavo.b_module_mine.data.model

/**
 * itemId is also passed up to the MineItem constructor.
 */
data class MineItemContentBean(
    override var itemId: Int,
    var iconHead: Int,
    var name: String,
    var des: String = "",//描述内容
    var isShowDivider: Boolean = true,//是否显示分割线
    var unread: Int = 0,//未读消息数
    var redTips: Boolean = false, //是否显示小红点
) : MineItem(itemId)
