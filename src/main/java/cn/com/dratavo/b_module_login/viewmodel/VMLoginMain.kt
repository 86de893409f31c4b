/*
 * Holds two observable UserInfo holders, empty until set, one per login path; it makes no requests
 * itself.
 */
package cn.com.dratavo.b_module_login.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.data.model.bean.UserInfo
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

class VMLoginMain: BaseViewModel() {
    /**
     * 记录用户信息
     */
    val loginInfoPsw = MutableLiveData<UserInfo>()
    val loginInfoIdentify = MutableLiveData<UserInfo>()
}
