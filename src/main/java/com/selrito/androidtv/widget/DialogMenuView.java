/*
 * Focusable dialog menu item whose label comes from a string-resource attribute and whose focus
 * image appears and grows on focus. On focus it moves to the front and runs a cached scale-up of
 * the focus image. When focus leaves, it hides the image and runs the cached scale-down. Each
 * animation takes its ratios from this view's measured size the first time it is built.
 * setMenuText replaces the label later.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivel.sports.R;

public class DialogMenuView extends RelativeLayout
{
    private final String TAG = "ATV_DialogMenuView";
    private ImageView focusView;
    private TextView menuTextView;
    private String menuText;

    public DialogMenuView(Context context)
    {
        super(context);
        initView(context);
    }

    public DialogMenuView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.menuBackground);
        // Index 0 of the menuBackground styleable holds a string resource id. Without it, the
        // label falls back to dialog_menu_confirm.
        int resId = a.getResourceId(0, R.string.dialog_menu_confirm);
        a.recycle();
        // menuText must be set before initView, which copies it into the TextView. The
        // one-argument constructor skips this step, so its TextView gets null text until
        // setMenuText is called.
        menuText = context.getString(resId);
        initView(context);
    }

    public DialogMenuView(Context context, AttributeSet attrs, int defStyle)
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
            // Moving to the front lets the enlarged focus image draw over neighboring items; the
            // root relayout and redraw apply the new order.
            this.bringToFront();
            this.getRootView().requestLayout();
            this.getRootView().invalidate();
            zoomOut();
        }
        else
        {
            zoomIn();
            // Removes the animation that zoomIn just started, leaving the hidden focus image with
            // no scale applied.
            focusView.clearAnimation();
        }
    }

    private Animation scaleSmallAnimation;// 缩小动画
    private Animation scaleBigAnimation;// 放大动画

    private void zoomIn()
    {

        // Hiding comes first, so it still happens when the size check below returns early.
        focusView.setVisibility(View.GONE);
        // An unmeasured view has no size to scale from: no animation is built for it yet.
        if (this.getMeasuredWidth() == 0 || this.getMeasuredHeight() == 0)
        {
            return;
        }
        // Scale factor is (size + 20) / size. Example: a 100-unit height gives 120/100 = 1.2.
        float enlargedHeight = this.getMeasuredHeight() * 1.0f + 20;
        float enlargedWidth = this.getMeasuredWidth() * 1.0f + 20;
        if (scaleSmallAnimation == null)
        {

            // Built when the view first loses focus after its measure.
            scaleSmallAnimation = new ScaleAnimation(enlargedWidth / this.getMeasuredWidth(), 1.0f, enlargedHeight / this.getMeasuredHeight(), 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleSmallAnimation.setDuration(100);
            scaleSmallAnimation.setFillAfter(true);
            scaleSmallAnimation.setRepeatCount(0);
        }
        // Requests a layout and redraw of this view before the shrink is started on the focus
        // image.
        this.requestLayout();
        this.invalidate();
        focusView.startAnimation(scaleSmallAnimation);
    }

    private void zoomOut()
    {
        // The image is shown before the size check, so an unmeasured item still shows its focus
        // image, unscaled.
        focusView.setVisibility(View.VISIBLE);
        // An unmeasured view has no size to scale from: no animation is built for it yet.
        if (this.getMeasuredWidth() == 0 || this.getMeasuredHeight() == 0)
        {
            return;
        }
        float enlargedHeight = this.getMeasuredHeight() * 1.0f + 20;
        float enlargedWidth = this.getMeasuredWidth() * 1.0f + 20;

        if (scaleBigAnimation == null)
        {
            scaleBigAnimation = new ScaleAnimation(1.0f, enlargedWidth / this.getMeasuredWidth(), 1.0f, enlargedHeight / this.getMeasuredHeight(),
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleBigAnimation.setDuration(100);
            scaleBigAnimation.setFillAfter(true);
            scaleBigAnimation.setRepeatCount(0);
        }
        // Only a layout is requested here; onFocusChanged has already asked the root to relayout
        // and redraw.
        this.requestLayout();
        focusView.startAnimation(scaleBigAnimation);
    }

    /**
     * Updates both the stored text and the visible label.
     */
    public void setMenuText(String menuText)
    {
        this.menuText = menuText;
        menuTextView.setText(menuText);
    }
}
