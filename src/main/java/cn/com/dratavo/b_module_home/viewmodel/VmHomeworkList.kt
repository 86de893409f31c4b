/*
 * Loads the subject list and a page of homework for the current user's begin year, which it takes
 * from CacheUtil's cached user. Each result is wrapped in a UI state object and posted to a
 * LiveData field, where observers read either the result or the error message. A subject result is
 * checked against the last accepted list, so an unchanged response posts nothing, while every
 * homework page is posted.
 */
package cn.com.dratavo.b_module_home.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.event.PenConnectViewModel
import cn.com.dratavo.a_common.app.network.stateCallback.ListDataUiState
import cn.com.dratavo.a_common.app.network.stateCallback.PageListDataUiState
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.data.model.bean.HomeWorkListBean
import cn.com.dratavo.a_common.data.model.bean.SubjectListBean
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.ext.request

class VmHomeworkList: PenConnectViewModel() {
    //作业列表数据
    var homeWorkListData: MutableLiveData<PageListDataUiState<HomeWorkListBean>> = MutableLiveData()

    //学科列表
    var subjectList = arrayListOf<SubjectListBean>()
    /**
     * Begin year that produced the current subjectList; it starts empty and is compared on each
     * success, so a change of year forces a repost.
     */
    private var subjectYear = ""
    var subjectListResultLiveData : MutableLiveData<ListDataUiState<SubjectListBean>> = MutableLiveData()

    fun getSubjectList_2() {
        // With no cached user an empty beginYear is sent.
        val schoolingLength =  CacheUtil.getUser()?.beginYear.orEmpty()
        request({ HttpRequestManger.apiService.selectHomeworkSucjectList(schoolingLength) }, {
            //请求成功，学科列表有变化时才更新
            if ((subjectList.isNullOrEmpty() || subjectList.toString() != it.toString() || subjectYear != schoolingLength)) {
                // Year and list are stored before posting so that the next call compares against
                // this response.
                subjectYear = schoolingLength
                subjectList = it
                subjectListResultLiveData.postValue(ListDataUiState(isSuccess = true,errMessage = "",result = it))
            }
        }, {
            // A failure posts every time, even while an earlier list is still held in subjectList.
            subjectListResultLiveData.postValue(ListDataUiState(isSuccess = false,errMessage = it.errorMsg))
        })

    }

    /**
     * 首页批改卷列表
     * */
    fun homeworkList(
        keyword: String = "", lessonId: String?,  pageIndex: Int
    ) {
        // With no cached user an empty beginYear is sent.
        val beginYear =  CacheUtil.getUser()?.beginYearNotNull.orEmpty()
        // A null lessonId is sent as an empty string, the third argument (the noteId slot in
        // WmHomeworkSearch) is always empty, and the page size is fixed at 20.
        request({ HttpRequestManger.apiService.homeworkList(keyword, lessonId.orEmpty(),"",beginYear,pageIndex,20) }, {
            //请求成功
            val tempData =  PageListDataUiState(
                isSuccess = true,
                errMessage = "",
                result = it,
            )
            homeWorkListData.postValue(tempData)
        }, {
            //请求失败
            val tempData =  PageListDataUiState<HomeWorkListBean>(
                isSuccess = false,
                errMessage = it.errorMsg
            )
            homeWorkListData.postValue(tempData)
        })
    }

}
