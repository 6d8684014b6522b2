/*
 * Focusable menu button with a text label; it shows a focus image only while it has focus. It does
 * no scaling, and the label is set through setMenuText after construction.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivel.sports.R;

public class DialogMenuBtnView extends RelativeLayout {

    private ImageView focusView;
    private TextView menuTextView;

    public DialogMenuBtnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public DialogMenuBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DialogMenuBtnView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View viewRoot = inflater.inflate(R.layout.dialog_menu_btn_view_layout, null);
        menuTextView = (TextView) viewRoot.findViewById(R.id.menu_content);
        focusView = (ImageView) viewRoot.findViewById(R.id.menu_focus_image);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Clipping is off and the view is made focusable so onFocusChanged fires when the user
        // moves focus onto it.
        this.setClipChildren(false);
        this.setClipToPadding(false);
        this.setFocusable(true);
        this.addView(viewRoot, lp);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The focus image is hidden with GONE, so it takes no layout space while the button is not
        // focused.
        if (gainFocus) {
            focusView.setVisibility(View.VISIBLE);
        }
        else {
            focusView.setVisibility(View.GONE);
        }
    }

    /**
     * Works on menuTextView, which every constructor sets through initView before returning.
     */
    public void setMenuText(String menuText) {
        menuTextView.setText(menuText);
    }
}
