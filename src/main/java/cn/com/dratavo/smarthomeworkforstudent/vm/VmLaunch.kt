package cn.com.dratavo.smarthomeworkforstudent.vm

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * @Description 闪屏页VUE
 */
class VmLaunch:BaseViewModel() {
}
