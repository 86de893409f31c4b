/*
 * Answer option with a numeric value and a selected flag; value has no setter, so only the flag
 * changes here.
 */
package cn.com.dratavo.a_common.data.clazz;

import java.io.Serializable;

/**
 * 选择题的一个选项：value 为选项值(选择题 1 对应 A，判断题 1 为对)，select 为是否被选中
 */
public class BankChooseBean implements Serializable {

    private int value;
    private boolean select;

    public int getValue() {
        return value;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
