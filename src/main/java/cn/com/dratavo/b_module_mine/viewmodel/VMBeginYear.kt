/*
 * Exposes two LiveData fields for observers: one holds the year list, the other the outcome of
 * saving a start year. Each method passes an apiService call to the request helper, then posts a
 * success or failure state object to its field.
 */
package cn.com.dratavo.b_module_mine.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.network.stateCallback.ListDataUiState
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.data.model.bean.StudyYearBean
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class VMBeginYear : BaseViewModel() {
    /**
     * Observers tell success from failure by isSuccess, since both paths post to this same field.
     */
    var yearListData = MutableLiveData<ListDataUiState<StudyYearBean>>()
    var saveYearData = MutableLiveData<UpdateUiState<String>>()

    /**
     * 获取学年列表
     */
    fun beginYearList() {
        request({
            HttpRequestManger.apiService.beginYearList()
        }, {
            val listDataUiState = ListDataUiState<StudyYearBean>(
                isSuccess = true,
                errMessage = "",
                result = it
            )

            // postValue works from any thread, but if several posts land before the main thread
            // runs, observers see only the last.
            yearListData.postValue(listDataUiState)
        }, {
            val listDataUiState = ListDataUiState<StudyYearBean>(
                isSuccess = false,
                errMessage = it.errorMsg
            )

            yearListData.postValue(listDataUiState)
        })
    }

    /**
     * 保存起始学年
     */
    fun beginYearSave(beginYear: String) {
        request(
            {
                HttpRequestManger.apiService.beginYearSave(beginYear)
            },
            {
                val updateUiState = UpdateUiState<String>(
                    isSuccess = true,
                    data = it,
                    errorMsg = ""
                )

                saveYearData.postValue(updateUiState)
            },
            {
                // Data is left at its default here, so readers should check isSuccess before using
                // it.
                val updateUiState = UpdateUiState<String>(
                    isSuccess = false,
                    errorMsg = it.errorMsg
                )

                saveYearData.postValue(updateUiState)
            }
        )

    }

}
