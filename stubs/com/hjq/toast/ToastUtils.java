// Stand-in for Toast framework's ToastUtils (com.hjq.toast): shows android Toasts in the style given to init, from any thread.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {

    private static Application sApplication;
    private static IToastStyle<?> sStyle;
    private static Toast sToast;

    private ToastUtils() {
    }

    public static void init(Application application, IToastStyle<?> style) {
        sApplication = application;
        sStyle = style;
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showShort(int id) {
        checkInit();
        show(sApplication.getResources().getText(id), Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void checkInit() {
        if (sApplication == null) {
            throw new IllegalStateException("ToastUtils has not been initialized");
        }
    }

    @SuppressWarnings("deprecation")
    private static void show(final CharSequence text, final int duration) {
        checkInit();
        if (text == null || text.length() == 0) return;
        Runnable show = () -> {
            if (sToast != null) sToast.cancel();
            Toast toast = Toast.makeText(sApplication, text, duration);
            if (sStyle != null) {
                View view = sStyle.createView(sApplication);
                if (view instanceof TextView) ((TextView) view).setText(text);
                toast.setView(view);
            }
            sToast = toast;
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else new Handler(Looper.getMainLooper()).post(show);
    }
}
