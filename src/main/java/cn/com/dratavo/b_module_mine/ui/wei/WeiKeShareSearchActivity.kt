/*
 * Turns on search mode for the micro-lecture share list, so loading waits for a typed key.
 */
package cn.com.dratavo.b_module_mine.ui.wei

import cn.com.dratavo.b_module_mine.viewmodel.VMWeiKeShare

class WeiKeShareSearchActivity : WeiKeShareActivity<VMWeiKeShare>() {

    override fun searchModel(): Boolean {
        return true
    }

}
