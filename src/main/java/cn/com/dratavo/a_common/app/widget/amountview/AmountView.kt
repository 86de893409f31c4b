/*
 * A quantity stepper with a minus button, an editable number and a plus button, inflated from
 * view_amount and sized from AmountView attributes. amount lives in one field shared by the click
 * handler and the text watcher: clicks step it and write it to the field, and afterTextChanged
 * parses the field back into amount. Because setText on the EditText triggers afterTextChanged,
 * every programmatic write passes through the same clamping and notification. Clicks keep amount
 * within 1 to goods_storage; typed values above goods_storage or equal to 0 are rewritten.
 */
package cn.com.dratavo.a_common.app.widget.amountview

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import cn.com.dratavo.a_common.R

class AmountView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), View.OnClickListener, TextWatcher {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_amount, this)
    }

    /**
     * Must follow the inflating init block, since Kotlin runs property initializers and init
     * blocks in order.
     */
    private val etAmount: LastInputEditText = findViewById(R.id.etAmount)
    private val btnDecrease: ImageView = findViewById(R.id.btnDecrease)
    private val btnIncrease: ImageView = findViewById(R.id.btnIncrease)
    private var mListener: OnAmountChangeListener? = null
    //默认购买数量
    private var amount = 1
    //商品库存默认1
    private var goods_storage = 1

    init {
        btnDecrease.setOnClickListener(this)
        btnIncrease.setOnClickListener(this)
        etAmount.addTextChangedListener(this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AmountView)
        // When btnWidth is unset the WRAP_CONTENT default passes through as the button width;
        // tvWidth defaults to 80 pixels.
        val btnWidth = typedArray.getDimensionPixelSize(R.styleable.AmountView_btnWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        val tvWidth = typedArray.getDimensionPixelSize(R.styleable.AmountView_tvWidth, 80)
        // A value of 0 for size or color means unset and keeps the layout's own styling, so a
        // fully transparent color attribute is also ignored.
        val tv_text_size = typedArray.getDimensionPixelSize(R.styleable.AmountView_tvTextSize, 0)
        val btn_text_color = typedArray.getColor(R.styleable.AmountView_btnTextColor, 0)
        typedArray.recycle()

        // Both buttons share one LayoutParams instance.
        val btnLayoutParams = LinearLayout.LayoutParams(btnWidth, LayoutParams.MATCH_PARENT)
        btnDecrease.layoutParams = btnLayoutParams
        btnIncrease.layoutParams = btnLayoutParams
        etAmount.layoutParams = LinearLayout.LayoutParams(tvWidth, LayoutParams.MATCH_PARENT)

        if (tv_text_size != 0) {
            // The attribute gives pixels, so the size is set in pixels.
            etAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_text_size.toFloat())
        }

        if (btn_text_color != 0) {
            etAmount.setTextColor(btn_text_color)
        }
    }

    fun setOnAmountChangeListener(onAmountChangeListener: OnAmountChangeListener?) {
        mListener = onAmountChangeListener
    }

    /**
     * Only bounds later clicks and typing; the current amount is not re-clamped here.
     */
    fun setGoods_storage(goods_storage: Int) {
        this.goods_storage = goods_storage
    }

    fun setAmount(num: Int) {
        // The text write re-enters afterTextChanged, which clamps and notifies; with storage 3,
        // setAmount(5) rewrites the field to 3 and the listener receives 3.
        this.amount = num
        etAmount.setText("" + this.amount)
    }

    fun setDecreaseEnable(enable: Boolean) {
        if (enable) {
            btnDecrease.setImageResource(R.mipmap.wrong_download_ic_down)
        } else {
            btnDecrease.setImageResource(R.mipmap.wrong_download_ic_down_dis)
        }
    }

    fun setIncreaseEnable(enable: Boolean) {
        if (enable) {
            btnIncrease.setImageResource(R.mipmap.wrong_download_ic_up)
        } else {
            btnIncrease.setImageResource(R.mipmap.wrong_download_ic_up_dis)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // A successful step notifies once through afterTextChanged and again below, so the
            // same value is reported twice; a blocked step reports the unchanged amount once.
            R.id.btnDecrease -> if (amount > 1) {
                amount--
                etAmount.setText("" + amount)
            }
            R.id.btnIncrease -> if (amount < goods_storage) {
                amount++
                etAmount.setText("" + amount)
            }
            else -> {
            }
        }
        etAmount.clearFocus()
        mListener?.onAmountChange(this, amount)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {
        // An empty field leaves amount unchanged and notifies nothing.
        if (s.toString().isEmpty()) return
        amount = s.toString().toInt()
        //--库存判断
        if (amount > goods_storage) {
            // Rewriting the field re-enters this method with goods_storage, which then notifies;
            // returning avoids reporting the over-limit value. With storage 5, typing 9 turns the
            // field into 5 and the listener receives 5.
            etAmount.setText("" + goods_storage)
            return
        }
        if (amount == 0) {
            // The nested call sets the shared amount to 1 and notifies, so the notify below also
            // reports 1, not 0.
            etAmount.setText("1")
        }
        mListener?.onAmountChange(this, amount)
    }

    /**
     * As a fun interface it can be passed as a lambda.
     */
    fun interface OnAmountChangeListener {
        fun onAmountChange(view: View, amount: Int)
    }

    companion object {
        private const val TAG = "AmountView"
    }
}
