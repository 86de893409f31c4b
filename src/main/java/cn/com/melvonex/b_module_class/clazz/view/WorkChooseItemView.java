/*
 * A button for one answer option whose text, text colour, background level and enabled state all
 * come from the status passed to initData. Statuses below 10 (selectable, plus the private hover
 * state for a selected option) keep it clickable. Result statuses 10 to 13 and 20 disable it. A
 * click forwards the option's value to the listener set through setOnItemClickListener, if one is
 * set.
 */
package cn.com.melvonex.b_module_class.clazz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import cn.com.melvonex.b_module_class.R;
import cn.com.melvonex.b_module_class.clazz.util.TypeFaceUtil;
import cn.com.melvonex.b_module_class.clazz.util.WorkStringUtils;
import cn.com.dratavo.a_common.data.clazz.BankChooseBean;

public class WorkChooseItemView extends AppCompatButton {

    private static final int STATUS_HOVER = 1;
    public static final int STATUS_SELECTOR = 0;
    public static final int STATUS_NOT_SELECT = STATUS_HOVER + 9;
    public static final int STATUS_RIGHT = STATUS_NOT_SELECT + 1;
    public static final int STATUS_WRONG = STATUS_RIGHT + 1;
    public static final int STATUS_RIGHT_HALF = STATUS_WRONG + 1;
    public static final int STATUS_NO_CHECK = STATUS_NOT_SELECT + 10;

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public WorkChooseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkChooseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }

    public void initData(int type, final BankChooseBean bean, int status) {
        // Only a selectable option that is already selected switches to hover (level 1), which
        // gets white text and stays enabled.
        if (STATUS_SELECTOR == status && bean.isSelect()) {
            status = STATUS_HOVER;
        }
        String content = "";
        // Judgement questions show an icon-font string at a larger size: value 1 gets the right
        // mark and any other value gets the error mark.
        if (type == 3) {
            content = getResources().getString(bean.getValue() == 1 ? R.string.answer_judge_right : R.string.answer_judge_error);
            setTypeface(TypeFaceUtil.getIconFontTypeface(getContext()));
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);//判断的字试图放大一点
        } else {
            content = bean.getValue() + "";
            // Other types show the option value after it passes through
            // WorkStringUtils.convertAnswers.
            content = WorkStringUtils.convertAnswers(content, false);
        }
        setText(content);
        // Only plain selectable status 0 uses the colour state list. Not selected gets grey text,
        // and hover and the other result states get white.
        if (status == STATUS_SELECTOR) {
            setTextColor(ContextCompat.getColorStateList(getContext(), R.color.item_text_color_selector));
        } else {
            if (status == STATUS_NOT_SELECT) {
                setTextColor(getResources().getColor(R.color.color_666));
            } else {
                setTextColor(getResources().getColor(R.color.white));
            }
        }
        setBackgroundResource(type == 2 ? R.drawable.bg_item_mc : R.drawable.bg_item_sc);
        // The status number is set directly as the level of the multiple- or single-choice
        // background.
        getBackground().setLevel(status);
        // Enabled exactly when status is below 10, so result states ignore taps.
        setEnabled(status < 10);
        setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(bean.getValue());
            }
        });
    }

    public interface OnItemClickListener {
        void onClick(int value);
    }


}
