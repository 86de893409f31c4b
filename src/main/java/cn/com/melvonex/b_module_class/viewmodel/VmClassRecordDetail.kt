/*
 * Loads a class record's track list and its live review through the API service, and publishes
 * each on its own LiveData. Each result is wrapped in UpdateUiState: true with the data on
 * success, or false with only the error message on failure. The two loads are independent and can
 * be called in any order. postValue lets the callbacks run off the main thread.
 */
package cn.com.melvonex.b_module_class.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.data.model.bean.ClassRecordLiveReview
import cn.com.dratavo.a_common.data.model.bean.ClassRecordTrackResultBean
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import cn.com.dratavo.a_common.ui.file.VMFileReader
import me.hgj.jetpackmvvm.ext.request

class VmClassRecordDetail :VMFileReader(){

    var classRecordTrackLiveData: MutableLiveData<UpdateUiState<ClassRecordTrackResultBean>> =
        MutableLiveData()
    var liveReviewLiveData:MutableLiveData<UpdateUiState<ClassRecordLiveReview>> =
        MutableLiveData()

    fun getClassRecordTrackList(courseRecordId: String, pageIndex:Int) {
        // Page size is fixed at 50, so callers choose only pageIndex.
        request(
            {HttpRequestManger.apiService.getClassRecordTrackList(courseRecordId,pageIndex,50) },
            {
                // Each page replaces the value the LiveData holds, so an observer that shows
                // several pages must merge them itself.
                classRecordTrackLiveData.postValue(UpdateUiState(true, it))
            },
            {
                classRecordTrackLiveData.postValue(UpdateUiState(false,errorMsg=it.errorMsg))
            }
        )
    }

    fun getClassRecordLiveReview(courseRecordId:String) {
        request(
            {HttpRequestManger.apiService.getClassRecordLiveReview(courseRecordId) },
            {
                liveReviewLiveData.postValue(UpdateUiState(true, it))
            },
            {
                liveReviewLiveData.postValue(UpdateUiState(false,errorMsg=it.errorMsg))
            }
        )
    }
}
