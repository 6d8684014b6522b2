/*
 * Tab menu item that reuses the dialog menu layout and marks focus by showing and stretching the
 * focus image and turning the label black. Instead of animations, it sets scaleX and scaleY on the
 * focus image directly; when focus leaves, it resets them to 1 and hides the image. Without focus,
 * the label color follows the TextView's selected state: black when selected, white otherwise. A
 * selected tab therefore stays marked after focus moves on.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivel.sports.R;

public class TabMenuView extends RelativeLayout
{
    private final String TAG = "ATV_TabMenuView";
    private ImageView focusView;
    private TextView menuTextView;
    private String menuText;

    public TabMenuView(Context context)
    {
        super(context);
        initView(context);
    }

    public TabMenuView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.menuBackground);
        // The attribute lookup and the fallback to dialog_menu_confirm match DialogMenuView.
        int resId = a.getResourceId(0, R.string.dialog_menu_confirm);
        a.recycle();
        menuText = context.getString(resId);
        initView(context);
    }

    public TabMenuView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.menuBackground);
        int resId = a.getResourceId(0, R.string.dialog_menu_confirm);
        a.recycle();
        menuText = context.getString(resId); // 获取到属性值
        initView(context);

    }

    private void initView(Context context)
    {

        LayoutInflater inflater = LayoutInflater.from(context);
        View viewRoot = inflater.inflate(R.layout.dialog_menu_view_layout, null);
        menuTextView = (TextView) viewRoot.findViewById(R.id.menu_content);
        menuTextView.setText(menuText);
        focusView = (ImageView) viewRoot.findViewById(R.id.menu_focus_image);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.setClipChildren(false);
        this.setClipToPadding(false);
        this.setFocusable(true);
        this.addView(viewRoot, lp);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus)
        {
            // Black text on gain, whatever the selected state.
            menuTextView.setTextColor(Color.BLACK);

            this.bringToFront();
            this.getRootView().requestLayout();
            this.getRootView().invalidate();
            zoomOut();
        }
        else
        {

            // The selected flag read here belongs to menuTextView, not to this layout.
            if (menuTextView.isSelected())
            {
                menuTextView.setTextColor(Color.BLACK);
            }
            else
            {
                menuTextView.setTextColor(Color.WHITE);
            }

            // The scale is reset before hiding, so if the next zoomOut returns early for an
            // unmeasured view, the image shows at normal size.
            focusView.setScaleX(1f);
            focusView.setScaleY(1f);
            focusView.setVisibility(View.GONE);
            this.getRootView().requestLayout();
            this.getRootView().invalidate();
        }
    }

    private void zoomOut()
    {
        focusView.setVisibility(View.VISIBLE);
        // An unmeasured view has no size to scale from: the focus image keeps its own size.
        if (this.getMeasuredWidth() == 0 || this.getMeasuredHeight() == 0)
        {
            return;
        }
        // Adds 60 to each side measure, unlike 20 in DialogMenuView. Example: 300 wide becomes
        // 360/300 = 1.2.
        float enlargedHeight = this.getMeasuredHeight() * 1.0f + 60;
        float enlargedWidth = this.getMeasuredWidth() * 1.0f + 60;
        // The scale is set at once with no animation, so the stretch appears on the next draw.
        focusView.setScaleX(enlargedWidth / this.getMeasuredWidth());
        focusView.setScaleY(enlargedHeight / this.getMeasuredHeight());
    }

    public void setMenuText(String menuText)
    {
        this.menuText = menuText;
        menuTextView.setText(menuText);
    }
}
