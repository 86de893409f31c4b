package cn.com.dratavo.b_module_mine.data.model

//用户信息
data class MineItemHeaderBean(
    override var itemId: Int,
    var avatarUrl: String, //头像地址
    var userName: String, //用户名
    var schoolName: String?, //学校名称
    var className: String?, //班级名称
    var shortUserId: String, //短ID
    var battery: Int = 0,  //笔电池电量
    var isPenConnected: Boolean = false, //是否连接了笔
) : MineItem(itemId)
