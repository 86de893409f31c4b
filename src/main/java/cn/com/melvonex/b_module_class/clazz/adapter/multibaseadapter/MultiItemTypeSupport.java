/*
 * Tells MultiItemCommonAdapter which layout, view type and number of view types to use per item.
 */
package cn.com.melvonex.b_module_class.clazz.adapter.multibaseadapter;

public interface MultiItemTypeSupport<T> {
    int getLayoutId(int currentPosition, T item);

    int getViewTypeCount();

    int getItemViewType(int currentPosition, T item);
}
