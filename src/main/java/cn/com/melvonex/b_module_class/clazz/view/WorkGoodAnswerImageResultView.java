/*
 * A grid that shows one good answer's images. When the background type is null or "0", it builds
 * display items from the uploaded images and shows them through WorkCardImageShowAdapter. Any
 * other type shows the question's whole-page dot-matrix URLs through
 * WorkDotMatrixImagePickerAdapter.
 */
package cn.com.melvonex.b_module_class.clazz.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.melvonex.b_module_class.clazz.adapter.WorkCardImageShowAdapter;
import cn.com.melvonex.b_module_class.clazz.adapter.WorkDotMatrixImagePickerAdapter;
import cn.com.dratavo.a_common.app.util.StringUtils;
import cn.com.dratavo.a_common.app.widget.CustomGridView;
import cn.com.dratavo.a_common.data.clazz.BankQuestionGoodAnswerBean;
import cn.com.dratavo.a_common.data.clazz.ImageBean;
import cn.com.dratavo.a_common.data.clazz.ImageItem;

import java.util.ArrayList;

/**
 * 优秀答案题型图片选择显示
 */
public class WorkGoodAnswerImageResultView extends CustomGridView {

    public WorkGoodAnswerImageResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkGoodAnswerImageResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initData(BankQuestionGoodAnswerBean questionBean) {
        // The null check runs first, so a missing type takes the image branch without calling
        // equals on null.
        if (null == questionBean.getBackgroupType() || questionBean.getBackgroupType().equals("0")) {
            ArrayList<ImageItem> showList = new ArrayList<>();
            ArrayList<ImageItem> urlList = new ArrayList<>();
            // The null test sits in the loop condition, so a null image list builds empty lists
            // instead of throwing.
            for (int i = 0; questionBean.getApplyAnswer() != null && i < questionBean.getApplyAnswer().size(); i++) {
                ImageBean item = questionBean.getApplyAnswer().get(i);
                // Annotated versions are preferred when present. The comment thumbnail is used for
                // display and the comment URL for the full image, with the plain thumbnail and
                // file URL as fallbacks.
                String showUrl = StringUtils.isNotEmpty(item.getCommentThumbUrl()) ? item.getCommentThumbUrl() : item.getThumbUrl();
                String originUrl = StringUtils.isNotEmpty(item.getCommentUrl()) ? item.getCommentUrl() : item.getFileUrl();
                ImageItem showItem = new ImageItem(1, showUrl);
                ImageItem imgItem = new ImageItem(1, originUrl);
                // Both items carry the source image's file status.
                showItem.setFileStatus(item.getFileStatus());
                imgItem.setFileStatus(item.getFileStatus());
                showList.add(showItem);
                urlList.add(imgItem);
            }
            setAdapter(new WorkCardImageShowAdapter(getContext(), urlList, urlList, true));
        } else {
            setAdapter(new WorkDotMatrixImagePickerAdapter(getContext(), questionBean.getDotmatrixUrlWholePages(), true));
        }
    }
}
