package cn.com.dratavo.a_common.app.event

import androidx.lifecycle.MutableLiveData

/**
 * App-wide event bus keyed by string: each key owns one MutableLiveData, so a subscriber that
 * comes after a post still receives the last value, and posting works from any thread.
 */
class LiveBus private constructor() {

    private val bus = HashMap<String, MutableLiveData<Any?>>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> subscribe(key: String): MutableLiveData<T> {
        return bus.getOrPut(key) { MutableLiveData() } as MutableLiveData<T>
    }

    fun <T> subscribe(key: String, clazz: Class<T>): MutableLiveData<T> {
        return subscribe(key)
    }

    fun postEvent(key: String, value: Any?) {
        subscribe<Any?>(key).postValue(value)
    }

    companion object {
        private val INSTANCE: LiveBus by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LiveBus() }

        @JvmStatic
        fun get(): LiveBus = INSTANCE
    }
}
