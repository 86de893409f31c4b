/*
 * Runs a school search by name and key through the shared API service and publishes the outcome on
 * searchSchoolData as a ListDataUiState, which observers read. The success path may first drop
 * some entries from the returned list in place, then posts a success state carrying the list; the
 * error path posts a failure state carrying only the error message.
 */
package cn.com.dratavo.b_module_login.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.network.stateCallback.ListDataUiState
import cn.com.dratavo.a_common.data.model.bean.SchoolListBean
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class VMLoginSearchSchool : BaseViewModel() {

    /**
     * Holds the latest result; postValue lets the request callbacks publish it from any thread.
     */
    var searchSchoolData: MutableLiveData<ListDataUiState<SchoolListBean>> = MutableLiveData()

    fun searchSchool(searchSchoolName: String, schoolKey: String) {
        request(
            {
                HttpRequestManger.apiService.searchSchool(searchSchoolName, schoolKey)
            }, {
                // Any failure while filtering is swallowed, so the success state is still posted
                // with the list as it stands at that moment.
                try {
                    // Entries are removed only when the channel type equals 2; the explicit
                    // iterator removes them from the returned list while walking it.
                    if (ENV.PROJECT_CHANNEL_TYPE == 2) {
                        val iterator = it.iterator()
                        while (iterator.hasNext()){
                            val next = iterator.next()
                            if (next.schoolName.contains("测试")){
                                iterator.remove()
                            }
                        }
                    }
                } catch (e: Throwable) {

                }
                val state = ListDataUiState<SchoolListBean>(
                    isSuccess = true,
                    errMessage = "",
                    result = it
                )
                searchSchoolData.postValue(state)
            }, {
                // A failure state has no result list, only the error message taken from the
                // request's error.
                val state = ListDataUiState<SchoolListBean>(
                    isSuccess = false,
                    errMessage = it.errorMsg
                )
                searchSchoolData.postValue(state)
            }
        )
    }

}
