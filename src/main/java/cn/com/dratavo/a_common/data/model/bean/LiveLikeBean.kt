package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

/**
 *@ Describe: live 点赞实体类
 */
data class LiveLikeBean(var title: String =""): Serializable
