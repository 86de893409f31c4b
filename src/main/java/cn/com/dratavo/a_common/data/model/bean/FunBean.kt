/*
 * Pairs a code with its codeName; unlike the feedback beans, it is not Serializable.
 */
package cn.com.dratavo.a_common.data.model.bean

data class FunBean(
    val code: String,
    val codeName: String,
)
