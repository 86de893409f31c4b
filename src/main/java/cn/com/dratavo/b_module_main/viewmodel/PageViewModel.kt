/*
 * Maps a section index to a greeting string. text emits nothing until setIndex is first called;
 * after setIndex(2), it reads "Hello world from section: 2".
 */
package cn.com.dratavo.b_module_main.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel

class PageViewModel : ViewModel() {

    private val _index = MutableLiveData<Int>()
    val text = _index.map {
        "Hello world from section: $it"
    }

    fun setIndex(index: Int) {
        _index.value = index
    }
}
