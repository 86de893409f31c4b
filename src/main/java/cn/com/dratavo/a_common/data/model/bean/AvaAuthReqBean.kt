package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

/**
 * 第三方授权页回调中取得的票据：Ava 为 ticket/appId/fromUrl，Qxl 为 access_token/thirdSchoolId
 */
data class AvaAuthReqBean(
    var ticket: String = "",
    var appId: String = "",
    var fromUrl: String = ""
) : Serializable
