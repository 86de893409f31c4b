// Stand-in for Toast framework's IToastStyle (com.hjq.toast): builds the view a toast shows.
package com.hjq.toast;

import android.content.Context;
import android.view.View;

public interface IToastStyle<V extends View> {
    V createView(Context context);
}
