// Stand-in for JetpackMvvm's GetViewModelExt (me.hgj.jetpackmvvm): app-scoped view models and the view-model class of a base screen.
package me.hgj.jetpackmvvm.ext

import androidx.fragment.app.Fragment
import me.hgj.jetpackmvvm.base.BaseApp
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import java.lang.reflect.ParameterizedType

/** The BaseViewModel subclass given as type argument somewhere up the class chain of [obj]. */
fun getVmClazz(obj: Any): Class<*> {
    var type: java.lang.reflect.Type? = obj.javaClass.genericSuperclass
    var cls: Class<*>? = obj.javaClass.superclass
    while (type != null) {
        if (type is ParameterizedType) {
            for (arg in type.actualTypeArguments) {
                if (arg is Class<*> && BaseViewModel::class.java.isAssignableFrom(arg)) return arg
            }
        }
        type = cls?.genericSuperclass
        cls = cls?.superclass
    }
    return BaseViewModel::class.java
}

inline fun <reified VM : BaseViewModel> Fragment.getAppViewModel(): VM {
    val app = requireActivity().application as? BaseApp
        ?: throw NullPointerException("你的Application没有继承框架自带的BaseApp类，暂时无法使用getAppViewModel该方法")
    return app.getAppViewModelProvider().get(VM::class.java)
}
