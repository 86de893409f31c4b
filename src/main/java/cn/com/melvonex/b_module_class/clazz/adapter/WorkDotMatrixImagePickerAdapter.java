/*
 * Shows a work card's dot-matrix recordings as grid cells, with the same three states as the image
 * card: an uncommitted placeholder, an undone placeholder, or the recording itself. A non-empty
 * list marks the card done; an empty or null one leaves a single blank bean, so one placeholder
 * cell appears. Done cells hand each bean's trajectory URL, background URL and orientation to
 * DotMatrixLayout. A tap opens the playback screen over the whole list at that position.
 */
package cn.com.melvonex.b_module_class.clazz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.melvonex.b_module_class.R;
import cn.com.melvonex.b_module_class.clazz.ui.dot.DotPlayActivity;
import cn.com.melvonex.b_module_class.clazz.view.DotMatrixLayout;
import cn.com.dratavo.a_common.data.clazz.DotMatrixPlayerItemBean;

import java.util.ArrayList;
import java.util.List;

public class WorkDotMatrixImagePickerAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<DotMatrixPlayerItemBean> mData = new ArrayList<>();
    private boolean isSubmit;//是否已提交
    private boolean isDone;

    public WorkDotMatrixImagePickerAdapter(Context context, List<DotMatrixPlayerItemBean> dotMatrixPlayerItemBeans, boolean isSubmit) {
        mContext = context;
        this.isSubmit = isSubmit;
        if (dotMatrixPlayerItemBeans != null && dotMatrixPlayerItemBeans.size() > 0) {
            isDone = true;
            // The list must really be an ArrayList, since it is cast rather than copied; the
            // caller's list is then shared with this adapter.
            mData = (ArrayList<DotMatrixPlayerItemBean>) dotMatrixPlayerItemBeans;//已完成
        } else {
            isDone = false;
            DotMatrixPlayerItemBean item = new DotMatrixPlayerItemBean();
            mData.add(item);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bank_card_dotmatrix_list_item, null);
            viewHolder.iv_frame = (ImageView) convertView.findViewById(R.id.iv_frame);
            viewHolder.dl_show = (DotMatrixLayout) convertView.findViewById(R.id.dl_show);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SelectPicViewHolder) convertView.getTag();
        }
        // isSubmit is checked first, so an unsubmitted card always shows the uncommitted
        // placeholder and hides the frame, even with recordings present.
        if (!isSubmit) {
            viewHolder.dl_show.setBackgroundResource(R.mipmap.bank_pic_uncommitted);
            viewHolder.iv_frame.setVisibility(View.GONE);
        } else if (!isDone) {
            viewHolder.dl_show.setBackgroundResource(R.mipmap.bank_pic_undone);
            viewHolder.iv_frame.setVisibility(View.GONE);
        } else if (mData != null && mData.size() > 0) {
            DotMatrixPlayerItemBean itemBean = mData.get(position);
            viewHolder.dl_show.setDotMatrixInfo(itemBean.getTrajectoryUrl(), itemBean.getBackgroundUrl(), itemBean.isLandscape());
            // The listener is attached only to done cells; placeholder cells get no click handling
            // from this adapter.
            viewHolder.dl_show.setOnClickListener(v -> {
                playDotMatrix(position);
            });
        }

        return convertView;
    }

    class SelectPicViewHolder {
        private DotMatrixLayout dl_show;
        private ImageView iv_frame;
    }

    /**
     * 打开点阵轨迹播放页
     *
     * @param position item position
     */
    private void playDotMatrix(int position) {
        // Passes the full list together with the tapped index rather than a single bean.
        DotPlayActivity.Companion.launch(mContext, mData, position);
    }
}
