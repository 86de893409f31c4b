/*
 * Static helpers that read the screen size in pixels from the system Resources, which needs no
 * Context.
 */
package cn.com.melvonex.b_module_class.clazz.view.slidedrawer;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具类
 */
public class MeasureUtils {

    /**
     * @return 获取显示尺寸
     */
    public static DisplayMetrics getDisplayMetrics() {

        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * @return 当前屏幕宽度
     */
    public static int getCurScreenWidth() {

        return getDisplayMetrics().widthPixels;

    }

    /**
     * @return 当前屏幕高度
     */
    public static int getCurScreenHeight() {

        return getDisplayMetrics().heightPixels;
    }

}
