/*
 * Fetches one page of class records, 20 per page, and posts it to classRecordListData. On success
 * it posts UpdateUiState with true and the result; on failure it posts false with only the error
 * message.
 */
package cn.com.melvonex.b_module_class.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.data.model.bean.ClassRecordResultBean
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class VmClassRecordList :BaseViewModel(){

    var classRecordListData: MutableLiveData<UpdateUiState<ClassRecordResultBean>> =
        MutableLiveData()

    fun getClassRecordList(pageIndex:Int) {
        request(
            {HttpRequestManger.apiService.getClassRecordList(pageIndex,20)},
            {
                // Each call overwrites the held value rather than appending, so the observer must
                // join pages when paging.
                classRecordListData.postValue(UpdateUiState(true, it))
            },
            {
                classRecordListData.postValue(UpdateUiState(false,errorMsg = it.errorMsg))
            }
        )
    }
}
