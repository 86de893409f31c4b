package cn.com.melvonex.b_module_class.clazz.adapter.multibaseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row holder for CommonAdapter / MultiItemCommonAdapter: inflates layoutId once per row view and
 * keeps itself as the view's tag, so a recycled view of the same layout is reused.
 */
public class ViewHolder {
    private final View mConvertView;
    private final int mLayoutId;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mLayoutId = layoutId;
        // The parent is passed only for layout params; the view is not attached, because the
        // adapter returns it to the list.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // The tag check skips recycled views that were not created by this holder.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // A recycled row of another layout (multi-type lists) is not reused.
            if (holder.mLayoutId == layoutId) {
                return holder;
            }
        }
        return new ViewHolder(context, parent, layoutId);
    }

    public View getConvertView() {
        return mConvertView;
    }
}
