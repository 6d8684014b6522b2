/*
 * Focusable image tile with a background image behind its content image; the tile grows on focus
 * and shrinks back when focus leaves. On focus it moves itself to the front, runs a scale-up
 * loaded from an XML animation on the whole view, and runs a computed scale-up on the background.
 * Losing focus runs the matching shrinks. All four animations are built lazily and cached.
 * loadImageResource loads the content image and replays the grow step if the view already has
 * focus.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvivel.sports.R;

public class CornerZoomImageView extends RelativeLayout
{
    private static final String TAG = "ATV_CornerZoomImageView";
    /**
     * imageView shows the loaded content; bgImage sits behind it and gets its own computed scale.
     */
    ImageView imageView, bgImage;
    private Context mContext;

    public CornerZoomImageView(Context context)
    {
        super(context);
        mContext = context;
        init();
    }

    public CornerZoomImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public CornerZoomImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        init();
    }

    protected void init()
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View viewRoot = inflater.inflate(R.layout.corner_zoom_image_layout, null);
        // The inflated root wraps its content and is centered horizontally.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        bgImage = (ImageView) viewRoot.findViewById(R.id.image_view_bg);
        imageView = (ImageView) viewRoot.findViewById(R.id.image_view_content);
        this.setFocusable(true);
        // Clipping is off so the grown view and background can draw past the bounds.
        this.setClipChildren(false);
        this.setClipToPadding(false);
        this.addView(viewRoot, lp);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus){
            // bringToFront changes the draw order among siblings. The root relayout and redraw
            // make the new order and the larger size visible.
            this.bringToFront();
            this.getRootView().requestLayout();
            this.getRootView().invalidate();
            zoomOut();
        }
        else{
            zoomIn();
        }
    }

    private Animation scaleSmallAnimation;
    private Animation scaleBigAnimation;
    private Animation scaleSmallerAnimation;// 缩小动画
    private Animation scaleBiggerAnimation;// 放大动画

    /**
     * 缩小
     */
    private void zoomIn()
    {
        if (scaleSmallAnimation == null)
        {
            scaleSmallAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale_small);
        }

        // The background grows by the dimen value, in pixels, on each axis. Example: a 200 by 100
        // view with a value of 20 gives ratios of 220/200 = 1.1 wide and 120/100 = 1.2 high.
        float enlargedHeight = this.getMeasuredHeight() + mContext.getResources().getDimension(R.dimen.dip_720_mdpi_20);
        float enlargedWidth = this.getMeasuredWidth() + mContext.getResources().getDimension(R.dimen.dip_720_mdpi_20);
        // The ratios are fixed on first use. A later change in measured size does not alter the
        // cached animation.
        if (scaleSmallerAnimation == null)
        {
            scaleSmallerAnimation =new ScaleAnimation(enlargedWidth / this.getMeasuredWidth(), 1.0f, enlargedHeight / this.getMeasuredHeight(), 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleSmallerAnimation.setDuration(100);
            scaleSmallerAnimation.setFillAfter(true);
            scaleSmallerAnimation.setRepeatCount(0);
        }
        if (bgImage != null)
        {
            bgImage.startAnimation(scaleSmallerAnimation);
        }
        // The whole view runs the XML shrink while the background also runs its own computed
        // shrink inside it.
        this.startAnimation(scaleSmallAnimation);

    }

    /**
     * 放大
     */
    private void zoomOut()
    {
        if (scaleBigAnimation == null)
        {
            scaleBigAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale_big);
        }
        float enlargedHeight = this.getMeasuredHeight() + mContext.getResources().getDimension(R.dimen.dip_720_mdpi_20);
        float enlargedWidth = this.getMeasuredWidth() + mContext.getResources().getDimension(R.dimen.dip_720_mdpi_20);
        if (scaleBiggerAnimation == null)
        {
            scaleBiggerAnimation = new ScaleAnimation(1.0f, enlargedWidth / this.getMeasuredWidth(), 1.0f, enlargedHeight / this.getMeasuredHeight(),
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleBiggerAnimation.setDuration(100);
            scaleBiggerAnimation.setFillAfter(true);
            scaleBiggerAnimation.setRepeatCount(0);
        }
        this.startAnimation(scaleBigAnimation);

        // Looked up by the same id that init used to find bgImage.
        ImageView bg = (ImageView) this.findViewById(R.id.image_view_bg);
        if (bg != null)
        {
            bg.startAnimation(scaleBiggerAnimation);
        }
    }

    public void loadImageResource(String imageUri, DisplayImageOptions options)
    {
        ImageLoader.getInstance().displayImage(imageUri, imageView, options);
        // Replays the grow step so a focused tile keeps its enlarged look after its image changes.
        if (this.hasFocus())
        {
            zoomOut();
        }
    }
}
