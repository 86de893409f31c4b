/*
 * Holds the state of the homework publishing screen. Each public method makes one backend call
 * through request and posts the outcome to its own LiveData field for the UI to observe. The
 * methods share no state besides these fields and can be called in any order. A repeated call
 * overwrites the field with the newer outcome.
 */
package cn.com.dratavo.b_module_home.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.network.stateCallback.ListDataUiState
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.data.model.bean.DefaultHomeworkBean
import cn.com.dratavo.a_common.data.model.bean.SubjectListBean
import cn.com.dratavo.a_common.data.model.bean.homeworknode.FirstNode
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class VM_publish_homework : BaseViewModel() {
    //作业目录列表
    var homeWorkListData = MutableLiveData<ListDataUiState<FirstNode>>()

    //推荐默认作业
    var defaultHomeworkData = MutableLiveData<DefaultHomeworkBean>()

    //发布作业
    var publishHomeworkData = MutableLiveData<UpdateUiState<String>>()

    //作业已布置班级科目列表
    var publishHomeworkSubjectList = MutableLiveData<ListDataUiState<SubjectListBean>>()

    //获取作业已布置班级科目列表
    fun publishHomeworkClassList(lessonId: String, beginYear: String) {
        // The first block makes the call. On success the second block receives the class-subject
        // list as it. On failure the third block gets an error, and its errorMsg is passed on.
        request(
            { HttpRequestManger.apiService.publishHomeworkClassList(lessonId, beginYear) },
            {
                publishHomeworkSubjectList.postValue(
                    ListDataUiState(
                        isSuccess = true,
                        errMessage = "",
                        result = it
                    )
                )
            },
            {
                publishHomeworkSubjectList.postValue(
                    ListDataUiState(
                        isSuccess = false,
                        errMessage = it.errorMsg
                    )
                )
            }
        )
    }

    //获取某本作业的目录
    fun getCatalogByBookId(
        homeworkBookId: String
    ) {
        request(
            { HttpRequestManger.apiService.getCatalogByBookId(homeworkBookId) },
            {
                // postValue may be called off the main thread, and if several posts land before
                // the main thread runs, observers see only the last.
                homeWorkListData.postValue(
                    ListDataUiState(
                        isSuccess = true,
                        errMessage = "",
                        result = it
                    )
                )
            },
            {
                homeWorkListData.postValue(
                    ListDataUiState(
                        isSuccess = false,
                        errMessage = it.errorMsg
                    )
                )
            }
        )
    }

    //获取默认作业
    fun getDefaultHomework(lessonId: String) {
        request(
            { HttpRequestManger.apiService.getDefaultHomework(lessonId) },
            {
                // Only the state's result is posted, so observers get the bean itself without the
                // success flag or message.
                defaultHomeworkData.postValue(UpdateUiState(true, result = it, errorMsg = "").result)
            },
            {
                // This failure state is built without a result, so what gets posted is that
                // state's default result. The error text is discarded.
                defaultHomeworkData.postValue(UpdateUiState<DefaultHomeworkBean>(false, errorMsg = it.errorMsg).result)
            }
        )
    }

    /**
     * 发布作业
     */
    fun publishHomework(
        catalogIds: ArrayList<String>,
        classIds: ArrayList<String>
    ) {
        request(
            { HttpRequestManger.apiService.publishHomework(catalogIds, classIds) },
            {
                // Here the whole state is posted, so the observer keeps both the success flag and
                // the error message.
                publishHomeworkData.postValue(UpdateUiState(true, result = it, errorMsg = ""))
            },
            {
                publishHomeworkData.postValue(UpdateUiState(false, errorMsg = it.errorMsg))
            }
        )
    }
}
