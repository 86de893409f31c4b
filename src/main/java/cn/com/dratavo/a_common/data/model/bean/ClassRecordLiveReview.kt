/*
 * Serializable holder of a live record's state and video list.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

/**
 * videoList has no default, so every construction must supply it.
 */
data class ClassRecordLiveReview(
    val courseRecordId: String = "",

    val liveLogId: String = "",

    val state: Int = 0,

    val videoList: ArrayList<LiveReviewBean>
) : Serializable
