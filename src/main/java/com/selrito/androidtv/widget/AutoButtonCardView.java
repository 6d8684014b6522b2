/*
 * Card tile that shows a card image loaded from a URL, with a status line under it, and scales its
 * image container up when it is focused. bindData picks one of three states: used (gray image,
 * used text), expired (gray image, red expired text) or valid (finish time shown). reBindView
 * later switches another tile to the used look. zoomOut and zoomIn override CommonCustomView
 * methods: zoomOut starts a 10 percent scale-up of the container and shows the focus frame, and
 * zoomIn clears the scale and hides the frame.
 */
package com.selrito.androidtv.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.entity.CardInfo;
import com.selrito.androidtv.util.ViewIdGenerator;
import com.syvivel.sports.R;

/**
 * 自动缩放button view
 * 
 */
public class AutoButtonCardView extends CommonCustomView {

    private ImageView mContentImageView;

    private RelativeLayout contentContainer;
    private ImageView mFocusImage;
    private TextView validTime;
    public AutoButtonCardView(Context context) {
        super(context);
        initView(context);
    }

    public AutoButtonCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AutoButtonCardView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    /**
     * Used is checked before expired, so a card that is both shows only the used state. Nothing
     * here resets the color filter or text color; the valid branch only changes the text.
     */
    public AutoButtonCardView bindData(CardInfo itemData,int index) {
        ImageLoader.getInstance().displayImage(itemData.getImage(),mContentImageView,AppContext.roundedLoadingOption);
        if(itemData.isUsed()){
        	validTime.setText(getResources().getString(R.string.person_card_detail_used));
        	ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(Constant.IMG_FILTER_GRAY);
        	mContentImageView.setColorFilter(grayColorFilter);
        }else if(itemData.isOverTime()){//增加已过期的处理
        	validTime.setTextColor(Color.RED);
        	validTime.setText(getResources().getString(R.string.person_card_detail_over_time));
        	ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(Constant.IMG_FILTER_GRAY);
        	mContentImageView.setColorFilter(grayColorFilter);
        }else{
        	validTime.setText(itemData.getTimeFinish());	
        }
        
        // The tag holds the caller's index. The id comes from ViewIdGenerator, so each bind gives
        // the view a new id.
        setTag(index);
        setId(ViewIdGenerator.generateViewId());
        return this;
    }
    
    /**
     * Acts on the given view through its getters, not on this one. It applies the gray image, red
     * text and used label to a tile that is already bound.
     */
    public void reBindView(AutoButtonCardView cardDetailFocusView){
    	 ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(Constant.IMG_FILTER_GRAY);
    	cardDetailFocusView.getmContentImageView().setColorFilter(grayColorFilter);
    	cardDetailFocusView.getValidTime().setTextColor(Color.RED);
    	cardDetailFocusView.getValidTime().setText(getResources().getString(R.string.person_card_detail_used));
    }
    

    @SuppressLint("InflateParams")
	@Override
	public void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View viewRoot = inflater.inflate(R.layout.my_card_detail, null);
        // The inflated layout is added with wrapped width and full parent height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentContainer = (RelativeLayout) viewRoot.findViewById(R.id.card_image_container);
        mFocusImage = (ImageView) viewRoot.findViewById(R.id.image_view_focus);
        mContentImageView = (ImageView) viewRoot.findViewById(R.id.card_item_image_view);
        validTime = (TextView)viewRoot.findViewById(R.id.valid_time);
        this.setFocusable(true);
        addView(viewRoot, lp);
        // Clipping is off so the scaled container can draw past this view's bounds.
        this.setClipChildren(false);
        this.setClipToPadding(false);
    }

    @Override
    public void zoomIn() {
        mFocusImage.setVisibility(View.GONE);
        contentContainer.clearAnimation();
    }
    @Override
    public void zoomOut() {
        mFocusImage.setVisibility(View.VISIBLE);
        // Built on first focus and reused after that: it scales from 1.0 to 1.1 about the center
        // over 100 ms and holds the end state. Example: a 200-wide container draws 220 wide.
        if(scaleBigAnimation1 == null){
        	scaleBigAnimation1 =new ScaleAnimation(1.0f, 1.1f, 1.0f ,1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        	scaleBigAnimation1.setDuration(100);
        	scaleBigAnimation1.setFillAfter(true);
        	scaleBigAnimation1.setRepeatCount(0);
        }
        
        contentContainer.startAnimation(scaleBigAnimation1);
    }

    /**
     * @return the mContentImageView
     */
    public ImageView getmContentImageView() {
        return mContentImageView;
    }

	public TextView getValidTime() {
		return validTime;
	}

	public RelativeLayout getContentContainer() {
		return contentContainer;
	}
    
    
}
