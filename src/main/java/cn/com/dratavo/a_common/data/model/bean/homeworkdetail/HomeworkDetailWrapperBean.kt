/*
 * Holds before- and after-correction homework details and returns the one chosen by status,
 * flagging it through isAfter.
 */
package cn.com.dratavo.a_common.data.model.bean.homeworkdetail

import java.io.Serializable

/**
 * 纠后作业详情包装类
 * 纠正前后需要显示不同的数据
 */
data class HomeworkDetailWrapperBean(private var checkAfter:HomeworkDetailBean,private var checkBefore:HomeworkDetailBean,private var status:String):
    Serializable {

    /**
     * 获取作业详情
     */
    fun getHomeworkDetailBean():HomeworkDetailBean{
        // Only "0" picks checkBefore; every other status returns checkAfter.
        return if("0"==status){
            checkBefore.isAfter=false
            checkBefore
        }else{
            checkAfter.isAfter=true
            checkAfter
        }
    }
}
