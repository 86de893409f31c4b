/*
 * Shows a pen's battery state as an icon next to a styled text, inflated from a toolbar battery
 * layout into this ConstraintLayout. initStyle and updatePenInfo choose an icon, a level, a label
 * and a color for each state, and updateBatteryUI draws them. The isClass flag swaps in the live
 * icon and a second set of colors for the disconnected and unknown states and the text colors for
 * known levels.
 */
package cn.com.dratavo.a_common.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.dmpen.data.PenInfo
import com.blankj.utilcode.util.SpanUtils
import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

class BatteryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_toolbar_battery, this, true)
    }

    /**
     * These lookups must come after the inflating init block, because Kotlin runs initializers in
     * declaration order and the views exist only once the layout is inflated.
     */
    private val iv_pen_battery: ImageView = findViewById(R.id.iv_pen_battery)
    private val tv_pen_battery: TextView = findViewById(R.id.tv_pen_battery)

    init {
        setOnClickListenerNoRepeat {
        }
    }

    /**
     * Draws the disconnected look; passing -1 as the level suppresses the number so only the label
     * shows.
     */
    fun initStyle(isClass: Boolean = false) {
        updateBatteryUI(
            if (isClass) R.mipmap.ic_bettery_home_00_live else R.mipmap.ic_bettery_home_00,
            -1,
            "未连接",
            if (isClass) R.color.color_FFFFBB6C else R.color.color_ccc
        )
    }

    /**
     * 更新笔的电池状态UI
     */
    fun updatePenInfo(info: PenInfo?, isClass: Boolean = false) {
        // A null or disconnected pen gets the same look as initStyle.
        if (info == null || !info.isConnected()) {
            updateBatteryUI(
                if (isClass) R.mipmap.ic_bettery_home_00_live else R.mipmap.ic_bettery_home_00,
                -1,
                "未连接",
                if (isClass) R.color.color_FFFFBB6C else R.color.color_ccc
            )
            return
        }

        // Any negative level means unknown and shows "--" with no number.
        if (info.battery <= -1) {
            updateBatteryUI(
                if (isClass) R.mipmap.ic_bettery_home_00_live else R.mipmap.ic_bettery_home_00,
                -1,
                "--",
                if (isClass) R.color.color_FFFFBB6C else R.color.color_ccc
            )
        } else if (info.battery <= 20) {
            // Levels 0 to 20 use the low icon, so 15 renders as "15%"; outside class mode the text
            // takes color_fff47474.
            updateBatteryUI(
                R.mipmap.ic_bettery_home_20,
                info.battery,
                "%",
                if (isClass) R.color.white_50 else R.color.color_fff47474
            )
        } else {
            // Above 20, for example 85, the full icon is shown with "85%".
            updateBatteryUI(
                R.mipmap.ic_bettery_home_100,
                info.battery,
                "%",
                if (isClass) R.color.white_50 else R.color.color_333
            )
        }
    }

    /**
     * Builds the text with SpanUtils: the level at dp_18 in bold, then the label at dp_12, both in
     * textColorRes; create() applies the result to tv_pen_battery.
     */
    private fun updateBatteryUI(imageRes: Int, battery: Int, label: String, textColorRes: Int) {
        iv_pen_battery.setImageResource(imageRes)
        val builder = SpanUtils.with(tv_pen_battery)
        // Negative levels skip the number, leaving only the label.
        if (battery >= 0) {
            builder.append(battery.toString()).setFontSize(resources.getDimension(R.dimen.dp_18).toInt()).setBold()
                .setForegroundColor(ContextCompat.getColor(context, textColorRes))
        }
        builder.append(label).setFontSize(resources.getDimension(R.dimen.dp_12).toInt())
            .setForegroundColor(ContextCompat.getColor(context, textColorRes))
        builder.create()
    }
}
