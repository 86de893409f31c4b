/*
 * A MutableLiveData for one-off events: a value passes to observers from its first dispatch until
 * a delayed clear, which a daemon Timer shared by all instances runs. The hasHandled, isDelaying
 * and isCleaning flags are set in setValue, clear and the observer wrapper, and they decide each
 * delivery.
 */
package me.hgj.jetpackmvvm.callback.livedata.event

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.Timer
import java.util.TimerTask

open class EventLiveData<T> : MutableLiveData<T>() {

    //是否允许发送空值,默认不允许
    protected var isAllowNullValue = false

    // Cleaning状态，在cleaning状态下，数据总是empty
    private var isCleaning = false

    // 是否在延迟，延迟表示是看作分发的间隙，在这时间内，已事件分发完成的观察者是不能再消费数据的，而没有完成的是可以继续消费数据的
    private var isDelaying = false

    // 将要清除事件的task延迟对象
    private var mTask: TimerTask? = null

    // 事件是否被处理过
    private var hasHandled = true // Only dispatch the latest event


    // 延迟清除事件的时间
    protected var DELAY_TO_CLEAR_EVENT = 1000

    // 计时器
    private val mTimer: Timer = sharedTimer

    // 是否允许清除事件
    protected var isAllowToClear = true

    /**
     * The first dispatch after a set delivers the value and opens the delay window, so other
     * observers still receive it until the clear. Dispatching the cleared null only resets the
     * flags.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { t ->
            if (isCleaning) {
                hasHandled = true
                isDelaying = false
                isCleaning = false
            } else if (!hasHandled) {
                hasHandled = true
                isDelaying = true
                observer.onChanged(t)
            } else if (isDelaying) {
                // 延迟期间依然可以继续消费数据
                observer.onChanged(t)
            }
        }
    }

    //如果不允许发送空值，那么在数据为空的时候就拦截
    override fun setValue(value: T?) {
        // Null is dropped unless nulls are allowed or it is the cleaning null. Each new value
        // cancels the pending clear, which restarts the DELAY_TO_CLEAR_EVENT countdown (1000 ms).
        if (isCleaning || isAllowNullValue || value != null) {
            hasHandled = false
            isDelaying = false
            super.setValue(value)
            if (mTask != null) {
                mTask!!.cancel()
                mTimer.purge()
            }
            if (value != null) {
                mTask = object : TimerTask() {
                    override fun run() {
                        clear()
                    }
                }
                //延迟后清除事件
                mTimer.schedule(mTask, DELAY_TO_CLEAR_EVENT.toLong())
            }
        }
    }

    /**
     * Runs on the Timer thread, hence postValue. The null re-enters setValue with isCleaning set
     * and schedules no new clear. When clearing is disallowed, the value stays but no observer
     * receives it again.
     */
    private fun clear() {
        if (isAllowToClear) {
            isCleaning = true
            super.postValue(null)
        } else {
            hasHandled = true
            isDelaying = false
        }
    }

    private companion object {
        // 所有实例共用一个后台计时线程
        val sharedTimer = Timer(true)
    }

}
