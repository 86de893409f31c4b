/*
 * Backs a grid of images picked for an unfinished work card, letting the user delete entries and
 * remembering the last tapped cell. setImages keeps the caller's list by reference, so deletions
 * made here change that list too. Each cell shows its frame and mask layer. Picture type 4 adds an
 * edit button and type 7 a sketchpad button, both with a full-cover mask; other types show
 * neither. A tap on a cell stores its position, which callers read back through getClickPosition.
 */
package cn.com.melvonex.b_module_class.clazz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.melvonex.b_module_class.R;
import cn.com.dratavo.a_common.data.clazz.ImageItem;

import java.util.ArrayList;

public class WorkCardUndoImagePickerAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ImageItem> mData; //所有的图片
    private int maxImgCount = 6; //允许选择图片最大数
    private WorkCardAdapter.OnAddPhotoClickListener onAddPhotoClickListener;
    private int current_position = -1;
    /**
     * Position of the last tapped cell; it starts at 0, so it reads as the first cell before any
     * tap.
     */
    private int clickPosition = 0;


    public WorkCardUndoImagePickerAdapter(Context context, ArrayList<ImageItem> data, int position) {
        this.mContext = context;
        current_position = position;
        setImages(data);
    }

    public void setOnAddPhotoClickListener(WorkCardAdapter.OnAddPhotoClickListener onAddPhotoClickListener) {
        this.onAddPhotoClickListener = onAddPhotoClickListener;
    }

    /**
     * The list must not be null, since getCount reads its size as soon as the grid lays out.
     */
    void setImages(ArrayList<ImageItem> images) {
        this.mData = images;
        notifyDataSetChanged();
    }

    ArrayList<ImageItem> getImages() {
        return mData;
    }

    public int getClickPosition() {
        return clickPosition;
    }

    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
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
            viewHolder.mask_rl = (RelativeLayout) convertView.findViewById(R.id.mask_rl);
            viewHolder.del_btn = (Button) convertView.findViewById(R.id.del_btn);
            viewHolder.btn_edit = (ImageView) convertView.findViewById(R.id.btn_edit);
            viewHolder.btn_sketchpad = (ImageView) convertView.findViewById(R.id.btn_sketchpad);
            viewHolder.mask_view_all = convertView.findViewById(R.id.mask_view_all);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SelectPicViewHolder) convertView.getTag();
        }

        ImageItem item = mData.get(position);

        // All three branches set every toggled view, so a recycled cell never keeps the buttons of
        // the item it showed before.
        if (item.getPicType() == 4) {
            viewHolder.btn_edit.setVisibility(View.VISIBLE);
            viewHolder.btn_sketchpad.setVisibility(View.GONE);
            viewHolder.mask_view_all.setVisibility(View.VISIBLE);
        } else if (item.getPicType() == 7) {
            viewHolder.btn_edit.setVisibility(View.GONE);
            viewHolder.btn_sketchpad.setVisibility(View.VISIBLE);
            viewHolder.mask_view_all.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btn_edit.setVisibility(View.GONE);
            viewHolder.btn_sketchpad.setVisibility(View.GONE);
            viewHolder.mask_view_all.setVisibility(View.GONE);
        }

        // The mask layer and frame are shown for every item type.
        viewHolder.mask_rl.setVisibility(View.VISIBLE);

        viewHolder.iv_frame.setVisibility(View.VISIBLE);
        // Removes by equality, so only the first matching entry goes. The captured item is used
        // rather than the position, so the right entry is removed even if the list shifted since
        // binding.
        viewHolder.del_btn.setOnClickListener(v -> {
            mData.remove(item);
            notifyDataSetChanged();
        });

        // Reset on each bind, so the stored position always matches the item this recycled view
        // now shows.
        convertView.setOnClickListener(v -> clickPosition = position);

        return convertView;
    }

    class SelectPicViewHolder {
        private ImageView iv_img;
        private ImageView iv_frame;
        private RelativeLayout mask_rl;
        private Button del_btn;
        private ImageView btn_edit;
        private ImageView btn_sketchpad;
        private View mask_view_all;

    }
}
