/*
 * Builds a five-tab bottom bar from the tab_main layout. Each tab is a ConstraintLayout whose
 * child 0 is a Lottie animation and whose child 1 is a label. init must run first: it inflates the
 * layout, fills lottieList in a fixed order (class, home, statistics, wrong question, mine) so
 * that a list index equals a tab index, and wires each tab's click to clickRootView and then the
 * caller's callback. clickRootView keeps currentIndex and the highlight in step. mockClick sends a
 * tab click through that same click path.
 */
package cn.com.dratavo.b_module_main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import cn.com.dratavo.b_module_main.R
import com.airbnb.lottie.LottieAnimationView

class BottomTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int? = 0
) : ConstraintLayout(context, attrs, defStyleAttr!!) {
    /**
     * Assigned only in init, so calling clickRootView or mockClick before init throws because the
     * property is lateinit.
     */
    private lateinit var lottieList: ArrayList<ConstraintLayout>

    var currentIndex = 0

    fun init(showClassTab: Boolean, defaultIndex: Int = 1, callback: (Int) -> Unit) {
        LayoutInflater.from(context).inflate(R.layout.tab_main, this, true)
        lottieList = arrayListOf()
        val classId = findViewById<ConstraintLayout>(R.id.root_class)
        val homeId = findViewById<ConstraintLayout>(R.id.root_home)
        val statisticsId = findViewById<ConstraintLayout>(R.id.root_statistics)
        val wrongQuestionId = findViewById<ConstraintLayout>(R.id.root_wrongquestion)
        val mineId = findViewById<ConstraintLayout>(R.id.root_mine)
        lottieList.add(classId)
        lottieList.add(homeId)
        lottieList.add(statisticsId)
        lottieList.add(wrongQuestionId)
        lottieList.add(mineId)

        // Each listener captures its list position, so the callback gets 0 for the class tab
        // through 4 for the mine tab.
        for ((i, item) in lottieList.withIndex()) {
            item.setOnClickListener {
                clickRootView(i)

                callback.invoke(i)
            }
        }

        // Hiding the class tab does not shift the other indices; home stays 1 and mine stays 4.
        classId.visibility =if (showClassTab) VISIBLE else GONE//班级页签可隐藏

        clickRootView(defaultIndex)//默认点击  index=1

        //默认点击的也要加回调
        callback.invoke(defaultIndex)
    }

    private fun clickRootView(clickIndex: Int) {
        currentIndex = clickIndex

        for ((i, item) in lottieList.withIndex()) {
            // These casts depend on the child order in each tab layout; a different order throws
            // ClassCastException.
            val lottieAnimationView = item.getChildAt(0) as LottieAnimationView
            val textView = item.getChildAt(1) as TextView
            if (i != clickIndex) {
                // Unselected tabs are paused and rewound to frame 0, so only the chosen tab ever
                // shows a moving icon.
                if (lottieAnimationView.isAnimating) lottieAnimationView.pauseAnimation()
                lottieAnimationView.progress = 0f
                textView.setTextColor(ContextCompat.getColor(context, R.color.color_666))
            } else {
                lottieAnimationView.playAnimation()
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            }
        }
    }

    //暴露给外面提供辅助点击
    fun mockClick(clickIndex: Int) {
        //隐藏的页签不可点击
        if(lottieList[clickIndex].visibility == VISIBLE){
            lottieList[clickIndex].performClick()
        }
    }
}
