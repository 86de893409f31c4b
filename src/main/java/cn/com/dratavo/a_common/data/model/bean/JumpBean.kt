package cn.com.dratavo.a_common.data.model.bean

/**
 * @param resourcePage 需要跳转到哪一页
 * @param needJump 是否需要立即更新以及跳转到指定的页数
 */

data class JumpBean (var resourcePage: String,var needJump:Boolean = false)
