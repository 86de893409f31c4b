package cn.com.melvonex.b_module_class.clazz.util;

import android.content.Context;
import android.graphics.Typeface;

import cn.com.dratavo.a_common.app.util.QuestionUtils;

/**
 * Icon-font typeface (assets/iconfont/iconfont.ttf) for the judge glyphs; loaded and cached by
 * QuestionUtils.
 */
public class TypeFaceUtil {

    public static Typeface getIconFontTypeface(Context context) {
        // Java reaches the Kotlin object through INSTANCE, so it gets the same typeface as Kotlin
        // callers.
        return QuestionUtils.INSTANCE.getIconFontTypeface(context);
    }
}
