/*
 * Declares no members of its own; callers reach the shared object through the companion's instance
 * property.
 */
package cn.com.dratavo.a_common.data.repository.local

class LocalDataManger {
    companion object{
        //全局单例，首次访问时线程安全地创建
         val instance : LocalDataManger by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
             LocalDataManger()
        }
    }

}
