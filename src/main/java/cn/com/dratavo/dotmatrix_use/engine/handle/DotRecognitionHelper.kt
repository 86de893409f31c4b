/*
 * Groups pen points by question id and hands a question's collected points to a callback once
 * writing on it pauses. A cmd 3 point restarts a 500 ms countdown, and when the countdown finishes
 * the current question's list is delivered. A cmd 2 point under another question id while the
 * countdown runs delivers the previous question at once. The map, timer and currentQuestionId
 * persist across setDotList calls until reset.
 */
package cn.com.dratavo.dotmatrix_use.engine.handle

import android.os.CountDownTimer
import android.util.Log
import cn.com.melvonex.dotmatrixpensdk.info.PointInfo
import com.blankj.utilcode.util.LogUtils

/**
 * With the interval equal to the total time, the timer acts as a single 500 ms delay, and onTick
 * does nothing.
 */
private const val COUNT_TIME: Long = 500
private const val INTERVAL: Long = 500

class DotRecognitionHelper {
    private var countDownTimer: CountDownTimer? = null
    private var currentQuestionId: String? = null;
    private var isTiming=false;
    private var TAG = "HttpLog"

    /**
     * Each list only grows until reset clears the map, and the callback receives the map's own
     * lists.
     */
    private val map = HashMap<String, ArrayList<PointInfo>>()

    /**
     * 获取由同一个小题的点组成的集合
     */
    private fun getDotList(questionId: String): ArrayList<PointInfo>? {
        return map[questionId]
    }


    /**
     * 设置当前页码如果发现后面的questionId 小题号的码点改变。就使用reCognition
     * 回调把集合返回去
     * isWriting ,用于过滤是否是开始写点
     */
    fun setDotList(
        isWriting: Boolean,
        questionId: String,
        pointInfo: PointInfo,
        reCognition: (String, ArrayList<PointInfo>?) -> Unit
    ) {
        if (questionId.isEmpty()||!isWriting){
            return
        }
        // The timer is built once, so its onFinish keeps the reCognition passed in this first
        // call, and callbacks from later calls are not used until reset clears the timer.
        if (countDownTimer==null){
            countDownTimer = object :CountDownTimer(COUNT_TIME,INTERVAL){
                override fun onTick(millisUntilFinished: Long) {
                }
                override fun onFinish() {
                    isTiming=false
                    Log.d(TAG, "单题识别--currentQuestionId--${currentQuestionId}")
                    LogUtils.file(TAG, "单题识别--currentQuestionId--${currentQuestionId}")
                    currentQuestionId?.let {
                        countDownTimer?.cancel()
                        reCognition.invoke(it, getDotList(it))
                    }
                }
            }
        }
        when(pointInfo.cmd){
            2->{
                // Example: a point for Q2 with cmd 2 that arrives while Q1 is timing cancels the
                // countdown and delivers Q1's points now instead of after 500 ms.
                if (currentQuestionId != null && currentQuestionId != questionId) {
                    if (isTiming){
                        countDownTimer?.cancel()
                        Log.d(
                            TAG,
                            "单题识别--更改了-小题--currentQuestionId--${currentQuestionId}--新id---${questionId}"
                        )
                        LogUtils.file(
                            TAG,
                            "单题识别--更改了-小题--currentQuestionId--${currentQuestionId}--新id---${questionId}"
                        )
                        reCognition.invoke(currentQuestionId!!, getDotList(currentQuestionId!!))
                    }
                }
            }
            3->{
                countDownTimer?.apply {
                    cancel()
                    start()
                    isTiming=true;
                    Log.d(TAG, "重新计时--${questionId}")
                    LogUtils.file(TAG, "重新计时--${questionId}")

                }
            }
            else->{}
        }
        // This is recorded after the cmd checks so that the comparison above still sees the
        // previous question's id.
        currentQuestionId = questionId;
        saveDot(questionId, pointInfo)

    }

    /**
     * 保存坐标点
     */
    private fun saveDot(questionId: String, pointInfo: PointInfo) {
        getDotList(questionId).let {
            // A missing or empty entry is replaced by a new list that holds just this point.
            if (it.isNullOrEmpty()) {
                map[questionId] = ArrayList<PointInfo>().apply {
                    add(pointInfo)
                };
            } else {
                it.add(pointInfo)
            };
        };
    }

    fun reset() {
        countDownTimer ?.cancel()
        countDownTimer = null;
        map.clear();
    }

    companion object {
        val INSTANCE: DotRecognitionHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DotRecognitionHelper()
        }
    }
}
