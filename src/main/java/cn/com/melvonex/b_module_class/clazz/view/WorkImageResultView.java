/*
 * Fills a grid with the images of an answer, choosing the adapter in initData. Local ImageItems
 * win when they are non-empty and the server string is not a remote image list. Otherwise the
 * server string is parsed: the whole list goes to a dot-matrix adapter when the first image has a
 * trajectory URL, or else thumbnail and full-size lists are built for WorkCardImageShowAdapter.
 * getDataSize reads the adapter's count, so initData must run first.
 */
package cn.com.melvonex.b_module_class.clazz.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.melvonex.b_module_class.clazz.adapter.WorkCardImageShowAdapter;
import cn.com.melvonex.b_module_class.clazz.adapter.WorkDotMatrixImagePickerAdapter;
import cn.com.melvonex.b_module_class.clazz.util.ImageParseUtil;
import cn.com.dratavo.a_common.app.util.StringUtils;
import cn.com.dratavo.a_common.app.widget.CustomGridView;
import cn.com.dratavo.a_common.data.clazz.BankQuestionBean;
import cn.com.dratavo.a_common.data.clazz.ImageBean;
import cn.com.dratavo.a_common.data.clazz.DotMatrixPlayerItemBean;
import cn.com.dratavo.a_common.data.clazz.ImageItem;

import java.util.ArrayList;

public class WorkImageResultView extends CustomGridView {
    private WorkCardImageShowAdapter imagePickerAdapter;

    public WorkImageResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkImageResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }


    public void initData(BankQuestionBean questionBean, String imagesFromServe, ArrayList<ImageItem> images) {

        if (ImageParseUtil.isRemoteImageList(imagesFromServe)==false && images != null && images.size() > 0) {
            //本地数据  优先显示图片数组
            imagePickerAdapter = new WorkCardImageShowAdapter(getContext(), images, images, questionBean.isSubmited());
            setAdapter(imagePickerAdapter);
        } else {
            //网络数据
            ArrayList<ImageBean> imageBeans = ImageParseUtil.parse(imagesFromServe);
            // Only the first parsed image decides whether the whole list is treated as trajectory
            // data.
            if (imageBeans.size() > 0 && StringUtils.isNotEmpty(imageBeans.get(0).getTrajectoryUrl())) {
                setAdapter(new WorkDotMatrixImagePickerAdapter(getContext(),
                        new ArrayList<DotMatrixPlayerItemBean>(imageBeans),
                        true
                ));
            } else {
                ArrayList<ImageItem> s_thumbs = new ArrayList<>();
                ArrayList<ImageItem> s_origins = new ArrayList<>();
                for (int index = 0; index < imageBeans.size(); index++) {

                    ImageBean imageBean = imageBeans.get(index);

                    // Comment images are preferred when present; an image with an empty comment
                    // URL falls back to its own thumbnail or file URL.
                    String thumbUrl = StringUtils.isNotEmpty(imageBean.getCommentThumbUrl()) ? imageBean.getCommentThumbUrl() : imageBean.getThumbUrl();
                    String originUrl = StringUtils.isNotEmpty(imageBean.getCommentUrl()) ? imageBean.getCommentUrl() : imageBean.getFileUrl();
                    ImageItem thumbImg = new ImageItem(1, thumbUrl);
                    ImageItem originImg = new ImageItem(1, originUrl);
                    thumbImg.setFileStatus(imageBean.getFileStatus());
                    originImg.setFileStatus(imageBean.getFileStatus());

                    //网络地址
                    s_thumbs.add(thumbImg);
                    s_origins.add(originImg);
                }
                // imagePickerAdapter is assigned only on the two WorkCardImageShowAdapter paths,
                // not on the dot-matrix path.
                imagePickerAdapter = new WorkCardImageShowAdapter(getContext(), s_thumbs, s_origins, questionBean.isSubmited());
                setAdapter(imagePickerAdapter);
            }
        }
    }

    /**
     * This needs an adapter, which exists only after initData has called setAdapter.
     */
    public int getDataSize() {
        return getAdapter().getCount();
    }

}
