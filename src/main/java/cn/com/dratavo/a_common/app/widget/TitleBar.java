/*
 * A reusable title bar view. It inflates a fixed layout into itself, keeps its child views in
 * public fields, and starts in the light color scheme. setTitle shows the title text, and
 * setColorMode switches all four themed parts together.
 */
package cn.com.dratavo.a_common.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.com.dratavo.a_common.R;

public class TitleBar extends ConstraintLayout {

    public View rootView;
    public TextView ivTitle;
    public ImageView ivReturn;
    public ImageView tvMenu;
    public View bottomLine;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        // Passing true attaches the layout's children to this view. The findViewById calls below
        // depend on that.
        LayoutInflater.from(context).inflate(R.layout.view_toolbar_simple,this,true);
        rootView = findViewById(R.id.ll_root);
        ivTitle = findViewById(R.id.tv_title);
        ivReturn = findViewById(R.id.iv_return);
        tvMenu = findViewById(R.id.iv_menu);
        bottomLine = findViewById(R.id.line);
        // Both constructors end here, so a new bar always starts in light mode.
        setColorMode(false);
    }

    public TextView setTitle(String title){
        ivTitle.setText(title);
        ivTitle.setVisibility(View.VISIBLE);
        // The TextView is returned so the caller can style it further.
        return ivTitle;
    }

    public void setColorMode(boolean isDark){
        // Each branch sets the background, divider visibility, return icon and title color.
        // Switching modes back and forth therefore leaves no part of the old scheme behind.
        if(isDark){
            rootView.setBackgroundColor(getResources().getColor(R.color.black));
            bottomLine.setVisibility(View.GONE);
            ivReturn.setImageResource(R.mipmap.nav_button_return_dark);
            ivTitle.setTextColor(getResources().getColor(R.color.white));
        }else {
            rootView.setBackgroundColor(getResources().getColor(R.color.white));
            bottomLine.setVisibility(View.VISIBLE);
            ivReturn.setImageResource(R.mipmap.nav_button_return);
            ivTitle.setTextColor(getResources().getColor(R.color.color_333));
        }
    }

}
