/*
 * Carries one homework page's analysis and images as an entry in a sectioned list.
 */
package cn.com.dratavo.a_common.data.model.bean.homeworkdetail

import com.chad.library.adapter.base.entity.SectionEntity

/**
 * 作业页简要信息
 */
data class HomeworkItemBean(var analyze: HomeworkAnalyzeBean?=null, var pageImage:String = "", var resourcePage:String ="", var header:Boolean = false): SectionEntity {

    /**
     * Read on each access, so reassigning header changes it.
     */
    override val isHeader: Boolean
        get() = header

}
