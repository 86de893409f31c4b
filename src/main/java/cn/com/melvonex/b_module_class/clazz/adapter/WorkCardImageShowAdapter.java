/*
 * Shows a work card's images as read-only grid cells, choosing a placeholder or the real picture
 * from two flags. The constructor fixes the state: a non-empty list marks the card done and is
 * shown as is. An empty or null list leaves one blank item, so the grid still shows a single
 * placeholder cell. For a done, submitted card each cell loads its image path, and tapping it
 * opens the preview screen over the paths of formerData, starting at the tapped position.
 */
package cn.com.melvonex.b_module_class.clazz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.melvonex.b_module_class.R;
import cn.com.dratavo.a_common.app.util.GlideUtil;
import cn.com.dratavo.a_common.data.clazz.ImageItem;
import cn.com.dratavo.a_common.ui.base.ImagePreViewActivity;

import java.util.ArrayList;

public class WorkCardImageShowAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ImageItem> mData = new ArrayList<>();
    private ArrayList<ImageItem> formerData = new ArrayList<>();
    private boolean isDone;
    private boolean isSubmit;//是否已提交

    public WorkCardImageShowAdapter(Context mContext, ArrayList<ImageItem> imageItemList, ArrayList<ImageItem> formersData, boolean isSubmit) {
        this.mContext = mContext;
        this.isSubmit = isSubmit;
        // Both lists are kept by reference, not copied; formersData is only read when a cell is
        // tapped.
        if (imageItemList != null && imageItemList.size() > 0) {
            isDone = true;
            mData = imageItemList;//已完成
            formerData = formersData;
        } else {
            isDone = false;
            mData.add(new ImageItem());
            formerData.add(new ImageItem());
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SelectPicViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new SelectPicViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bank_card_image_list_item, null);
            viewHolder.iv_frame = (ImageView) convertView.findViewById(R.id.iv_frame);
            viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SelectPicViewHolder) convertView.getTag();
        }
        // The checks run in this order, so an unsubmitted card shows the uncommitted placeholder
        // even if it has images, and the undone placeholder appears only once the card is
        // submitted.
        if (!isSubmit) {
            viewHolder.iv_img.setBackgroundResource(R.mipmap.bank_pic_uncommitted);
        } else if (!isDone) {
            viewHolder.iv_img.setBackgroundResource(R.mipmap.bank_pic_undone);
        } else if (mData != null && mData.size() > 0) {
            ImageItem item = mData.get(position);
            // A cell whose item has no path, such as the blank placeholder item, is returned
            // without an image, frame or click listener.
            if (item == null || TextUtils.isEmpty(item.getPath())) {
                return convertView;
            }

            if (item.isMissing()) {
                viewHolder.iv_img.setBackgroundResource(R.mipmap.bank_pic_lost);
            } else {
                GlideUtil.INSTANCE.loadUrl(viewHolder.iv_img, item.getPath(), R.mipmap.bank_pic_default);
            }
            viewHolder.iv_frame.setVisibility(View.VISIBLE);
            // position is passed unchanged, so it indexes formerData the same way it indexes
            // mData.
            viewHolder.iv_img.setOnClickListener(v -> {
                ArrayList<String> urls = new ArrayList<>();
                for (ImageItem one : formerData) {
                    urls.add(one.getPath());
                }
                ImagePreViewActivity.Companion.launch(mContext, urls, position);
            });
        }


        return convertView;
    }

    class SelectPicViewHolder {
        private ImageView iv_img;
        private ImageView iv_frame;
    }
}
