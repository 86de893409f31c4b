package cn.com.dratavo.a_common.data.model.bean

import com.google.gson.annotations.SerializedName
import me.hgj.jetpackmvvm.network.BaseResponse

/**
 * Envelope of every server answer: status 0 means success (2 means the token expired), msg the
 * message, result the payload. ResponseBodyInterceptor rewrites the support server's code/msg/data
 * answers into this shape.
 */
data class ApiResponse<T>(
    val status: Int = -1,
    @SerializedName("msg", alternate = ["message"])
    val msg: String? = null,
    val result: T? = null
) : BaseResponse<T>() {

    /**
     * status defaults to -1, so a body without status counts as a failure.
     */
    override fun isSucces() = status == 0

    override fun getResponseCode() = status

    @Suppress("UNCHECKED_CAST")
    override fun getResponseData() = result as T

    /**
     * A missing msg becomes "".
     */
    override fun getResponseMsg() = msg.orEmpty()
}
