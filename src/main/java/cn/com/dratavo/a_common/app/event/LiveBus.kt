package cn.com.dratavo.a_common.app.event

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * App-wide event bus keyed by string: each key owns one MutableLiveData, and posting works from
 * any thread. An observer receives only what is posted after it subscribes (close, token-out and
 * result events must not replay to a screen opened later); `value` still reads the last one.
 */
class LiveBus private constructor() {

    private val bus = HashMap<String, BusLiveData<Any?>>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> subscribe(key: String): MutableLiveData<T> {
        return bus.getOrPut(key) { BusLiveData() } as MutableLiveData<T>
    }

    fun <T> subscribe(key: String, clazz: Class<T>): MutableLiveData<T> {
        return subscribe(key)
    }

    fun postEvent(key: String, value: Any?) {
        // every post reaches the main thread in order (postValue keeps only the last of quick posts)
        Handler(Looper.getMainLooper()).post { subscribe<Any?>(key).value = value }
    }

    /** Counts the values set, and hands an observer only those set after it subscribed. */
    private class BusLiveData<T> : MutableLiveData<T>() {
        private var version = 0
        private val wrappers = HashMap<Observer<in T>, Observer<T>>()

        override fun setValue(value: T) {
            version++
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) = super.observe(owner, wrap(observer))

        override fun observeForever(observer: Observer<in T>) = super.observeForever(wrap(observer))

        override fun removeObserver(observer: Observer<in T>) {
            val wrapper: Observer<in T> = wrappers.remove(observer) ?: observer
            wrappers.values.removeAll { it === observer }
            super.removeObserver(wrapper)
        }

        private fun wrap(observer: Observer<in T>): Observer<T> {
            val since = version
            return wrappers.getOrPut(observer) { Observer<T> { if (version > since) observer.onChanged(it) } }
        }
    }

    companion object {
        private val INSTANCE: LiveBus by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LiveBus() }

        @JvmStatic
        fun get(): LiveBus = INSTANCE
    }
}
