/*
 * Generic BaseAdapter base that separates list handling from row binding. getView obtains a
 * ViewHolder for the fixed layoutId through ViewHolder.get, passing the recycled view, and
 * subclasses fill it in convert. The add, set, remove, replace and clear helpers each change
 * mDatas and then call notifyDataSetChanged, so the list redraws after every single change.
 * notifyDataSetChanged(AbsListView, int) instead rebinds one visible row without a full refresh.
 */
package cn.com.melvonex.b_module_class.clazz.adapter.multibaseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    private int layoutId;

    /**
     * 可用于实例化一个空集合之后添加数据，清空集合添加数据
     */
    public CommonAdapter(Context context,int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // mDatas has no initializer and is still null here, so this always starts from a new empty
        // list.
        mDatas = mDatas == null ? new ArrayList<T>() : new ArrayList<T>(mDatas);
        this.layoutId = layoutId;
    }

    public CommonAdapter(Context context, List<T> datas,int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The caller's list is used directly, so changes made through this adapter show up in it,
        // and the caller's own changes show up here.
        mDatas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, layoutId, position);
        T t = getItem(position);
        convert(viewHolder, t,position);
        return viewHolder.getConvertView();

    }

    public abstract void convert(ViewHolder holder, T item,int position);

    public void add(T item) {
        mDatas.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void set(T oldItem,T item)
    {
        set(mDatas.indexOf(oldItem),item);
    }
    public void set(int index, T item)
    {
        mDatas.set(index,item);
        notifyDataSetChanged();
    }
    public void remove(T item){
        mDatas.remove(item);
        notifyDataSetChanged();
    }

    public void remove(int index){
        mDatas.remove(index);
        notifyDataSetChanged();
    }

    //替换所有数据
    public void replaceAll(List<T> t){
        // A null argument is ignored. The contents are copied into the existing list, so any
        // outside reference to mDatas sees the new items.
        if (t==null) return;
        if (mDatas!=null)
        {
            mDatas.clear();
            mDatas.addAll(t);
            notifyDataSetChanged();
        }
    }
    public void replaceAllDate(List<T> t){
        if (t==null) return;
        if (mDatas!=null)
        {

            // Unlike replaceAll, this adopts the given list object itself, so later helpers modify
            // the caller's list.
            mDatas = t;
            notifyDataSetChanged();
        }
    }
    public boolean contains(T item){
        return mDatas.contains(item);
    }

    public void clear(){
        if (mDatas!=null)
        {
            mDatas.clear();
            notifyDataSetChanged();
        }
    }
    /**
     * 获取数据
     */
    public List<T> getData(){
        return mDatas;
    }

    public void notifyDataSetChanged(AbsListView parent, int position)
    {
        final int first = parent.getFirstVisiblePosition();
        final int last = parent.getLastVisiblePosition();
        // Only rows currently on screen are rebound. With first visible 10 and position 12, child
        // 2 is passed as convertView and refilled in place.
        if (position >= first && position <= last)
        {
            // 得到要更新的item的view
            View view = parent.getChildAt(position - first);
            // 调用adapter更新界面
            getView(position, view, parent);
        }
    }
}
