/*
 * One user's entry under a wall question, with evaluation and snapshot URL.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

data class HomeWorkWallSeqUserBean(
        var userId: String,
        var userName: String,
        var evaluation: String,
        var snapshotUrl: String
) : Serializable
