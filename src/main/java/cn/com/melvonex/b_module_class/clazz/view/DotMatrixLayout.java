/*
 * Inflates its own layout and shows a background image on its cover view when dot-matrix info is
 * set. setDotMatrixInfo returns early when the dot-matrix URL equals the one already stored, so
 * the image only reloads when that URL changes. An empty background URL hides the cover view
 * instead of loading anything.
 */
package cn.com.melvonex.b_module_class.clazz.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.melvonex.b_module_class.R;
import cn.com.dratavo.a_common.app.util.GlideUtil;

public class DotMatrixLayout extends RelativeLayout {
    private ImageView coverView;

    private String dotMatrixUrl;
    private String bgUrl;

    public DotMatrixLayout(Context context) {
        super(context);
        initViewAndData();
    }

    public DotMatrixLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewAndData();
    }

    public DotMatrixLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewAndData();
    }

    private void initViewAndData() {
        // Passing this as the root attaches the inflated children to this layout, so the
        // findViewById call below can find coverView.
        LayoutInflater.from(getContext()).inflate(R.layout.bank_view_dotmatrix_layout, this);

        coverView = findViewById(R.id.coverView);
    }

    public void setDotMatrixInfo(String dotMatrixUrl, String bgUrl, boolean isPaper) {
        // TextUtils.equals counts two nulls as equal, so a first call with a null URL returns here
        // without storing bgUrl or touching the cover view's visibility.
        if (TextUtils.equals(dotMatrixUrl, this.dotMatrixUrl)) return;
        this.dotMatrixUrl = dotMatrixUrl;
        this.bgUrl = bgUrl;

        // 加载背景图，无背景时隐藏
        if (!TextUtils.isEmpty(this.bgUrl)) {
            // The default picture is passed to GlideUtil along with the URL.
            GlideUtil.INSTANCE.loadUrl(coverView, bgUrl, R.mipmap.bank_pic_default);
            coverView.setVisibility(VISIBLE);
        } else {
            coverView.setVisibility(GONE);
        }
    }
}
