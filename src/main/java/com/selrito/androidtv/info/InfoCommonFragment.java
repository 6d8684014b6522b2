/*
 * Base for the information pages: it wires the left menu, the order and home buttons, and handles
 * the server replies that HttpUtility posts back through mHandler, keyed by msg.what. Most menu
 * clicks and the order button check and clear HttpUtility's shared clickable flag before starting
 * a switch or request, and every reply case here except the account-score and QR-list ones sets it
 * back. An order runs as a chain: the package-price reply opens the order confirmation, and the
 * QR-list reply fetches the user info whose reply opens the pay dialog with the user's points.
 * Four reply cases refill the same inherited mQrcImageList before filling the pay dialog's price
 * texts and images.
 */
package com.selrito.androidtv.info;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.selrito.androidtv.CommonFragment;
import com.selrito.androidtv.HotFragment;
import com.selrito.androidtv.TabManager;
import com.selrito.androidtv.data.ProductItemList;
import com.selrito.androidtv.utility.HttpUtility;
import com.selrito.androidtv.utility.ImageUtility;
import com.selrito.androidtv.utility.ImageUtility.OnLoadImageListener;
import com.selrito.androidtv.utility.JsonData;
import com.selrito.androidtv.utility.JsonResponseHandler;
import com.syvivel.sports.R;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InfoCommonFragment extends CommonFragment implements OnFocusChangeListener {

	/**
	 * The six left menu entries, filled in onCreateView; subclasses use them to set further focus
	 * targets.
	 */
	protected TextView mMenuSchool = null;
	protected TextView mMenuCategory = null;
	protected TextView mMenuNew = null;
	protected TextView mMenuExperience = null;
	protected TextView mMenuMember = null;
	protected TextView mMenuAbout = null;
	
	protected String mPackagePrice = null;
	/**
	 * Rebuilt from each package-price reply: cleared, refilled, and passed to showOrderSure only
	 * when non-empty.
	 */
	private ProductItemList mProductList = new ProductItemList();
	
	protected Button mOrderBtn = null;
	protected Button mHomeBtn = null;
	
	/**
	 * Read from last_order_type in the package-price reply and passed on to showPayDialog; a reply
	 * without that field leaves the previous value.
	 */
	protected int orderType = 0;

	private static final int ACTION_GET_INFO_VIDEO = 9013;
	/**
	 * Set by playInfoVideo and read by the video reply; a second call before the first reply
	 * arrives makes both replies play into the latest view.
	 */
	private VideoView mInfoVideoView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutId) {
		// The base call runs first; the lookups below go through mView, so the layout must contain
		// every menu and button id used here or the listener calls fail on null.
		View view = super.onCreateView(inflater, container, savedInstanceState, layoutId);
		TabManager.updateTabSelected(getActivity(), "information");
		
		//Set tab's next focus down.
		if (mTabHot != null)
			mTabHot.setNextFocusDownId(R.id.info_menu_textView_new);
		if(mTabCat != null)
			mTabCat.setNextFocusDownId(R.id.info_menu_textView_new);
		if(mTabPer != null)
			mTabPer.setNextFocusDownId(R.id.info_menu_textView_new);
		if(mTabInf != null)
			mTabInf.setNextFocusDownId(R.id.info_menu_textView_new);
		
		
		
		mMenuNew = (TextView)(mView.findViewById(R.id.info_menu_textView_new));
		mMenuNew.setOnFocusChangeListener(this);
		mMenuNew.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clicking the entry of the page already shown does nothing and leaves the shared
				// clickable flag untouched.
				if (!(InfoCommonFragment.this instanceof NewFragment)) {
					if(!HttpUtility.isClickable()){
						return;
					}
					// The flag is cleared before the switch so repeated presses are ignored until
					// a reply handler sets it back; nothing in this listener restores it.
					HttpUtility.setClickable(false);
					switchFragment(new NewFragment(), false);
				}
			}
			
		});
		// Up from New returns to the information tab, pairing with the tabs' down wiring above.
		mMenuNew.setNextFocusUpId(R.id.tab_information);
		
		mMenuExperience = (TextView)(mView.findViewById(R.id.info_menu_textView_experience));
		mMenuExperience.setOnFocusChangeListener(this);
		mMenuExperience.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (!(InfoCommonFragment.this instanceof ExperienceFragment)) {
					if(!HttpUtility.isClickable()){
						return;
					}
					HttpUtility.setClickable(false);
					switchFragment(new ExperienceFragment(), false);
				}
			}
			
		});		
		
		mMenuMember = (TextView)(mView.findViewById(R.id.info_menu_member_benefit));
		mMenuMember.setOnFocusChangeListener(this);
		mMenuMember.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Unlike New, Experience, School and Category, this entry and About switch without
				// checking or clearing the clickable flag.
				if (!(InfoCommonFragment.this instanceof MemberRightFragment)) {
					switchFragment(new MemberRightFragment(), false);
				}
			}
			
		});
		
		mMenuSchool = (TextView)(mView.findViewById(R.id.info_menu_textView_school));
		mMenuSchool.setOnFocusChangeListener(this);
		mMenuSchool.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (!(InfoCommonFragment.this instanceof SchoolFragment)) {
					if(!HttpUtility.isClickable()){
						return;
					}
					HttpUtility.setClickable(false);
					switchFragment(new SchoolFragment(), false);
				}
			}
			
		});
		
		mMenuCategory = (TextView)(mView.findViewById(R.id.info_menu_textView_category));
		mMenuCategory.setOnFocusChangeListener(this);
		mMenuCategory.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (!(InfoCommonFragment.this instanceof CategoryFragment)) {
					if(!HttpUtility.isClickable()){
						return;
					}
					HttpUtility.setClickable(false);
					switchFragment(new CategoryFragment(), false);
				}
			}
			
		});

		mMenuAbout = (TextView)(mView.findViewById(R.id.info_menu_textView_about));
		mMenuAbout.setOnFocusChangeListener(this);
		mMenuAbout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (!(InfoCommonFragment.this instanceof AboutFragment)) {
					switchFragment(new AboutFragment(), false);
				}
			}
			
		});
		
		mOrderBtn = (Button)(mView.findViewById(R.id.info_menu_order_button));
		mOrderBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				//Reset the ali pay and wechat data null.
				setAccountDataNull();
				
				// Without a token the register reminder shows and no request is made; the flag is
				// checked only after this test, so the reminder appears even while another request
				// is pending.
				if(HttpUtility.getToken() == null){
					//NOT LOGIN
					showRegisterRemindDialogFromInfo();
				} else {
					if(!HttpUtility.isClickable()){
						return;
					}					
					showProgess();
					
					HttpUtility.setClickable(false);
					// These inherited order fields are reset before the package products request,
					// whose reply arrives as ACTION_GET_PACKAGE_PRICE and sets the flag back.
					orderProgramID = "0";
					isOrderInRecent = false;
					new HttpUtility().getFamilyPackageProducts(mHandler, ACTION_GET_PACKAGE_PRICE);
				}
				
			}
			
		});
		
		mHomeBtn = (Button)(mView.findViewById(R.id.info_menu_home_button));
		mHomeBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				// Home honours and clears the flag before changing to the hot tab; restoring it is
				// left to code outside this listener.
				if(!HttpUtility.isClickable()){
					return;
				}
				HttpUtility.setClickable(false);
				
				//Reset the ali pay and wechat pay data.
				setAccountDataNull();
				TabManager.changeTab(getActivity(), "hot", new HotFragment());
				
			}
			
		});
		
		return view;

	}

	/** Asks the server for the page's clip; its reply plays it in the given VideoView. */
	protected void playInfoVideo(VideoView videoView, String page) {
		mInfoVideoView = videoView;
		new HttpUtility().getInfoVideo(mHandler, ACTION_GET_INFO_VIDEO, page);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only TextView sources are styled; focus gets the focus text size and a gray background,
		// and losing focus reapplies menu_style, which also resets the size, and a transparent
		// background.
		if (v instanceof TextView) {
			if (hasFocus) {
				((TextView)(v)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_person_info_left_focus));
				((TextView)(v)).setBackgroundColor(getActivity().getResources().getColor(R.color.gray20));
			}else{
				((TextView)(v)).setTextAppearance(getActivity(), R.style.menu_style);
				((TextView)(v)).setBackgroundColor(getActivity().getResources().getColor(R.color.transparency));
			}
		}
		
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		
		// The page's clip; the menu click that opened the page cleared the clickable flag.
		case ACTION_GET_INFO_VIDEO:{
			// The flag is restored before the error check, so both outcomes release it.
			HttpUtility.setClickable(true);
			JsonResponseHandler videoResponseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			if(videoResponseHandler.getErrorCode() != 0){
				showErrorDialog(videoResponseHandler.getMessage());
			} else {
				// The url field is parsed and played at once in the view stored by playInfoVideo.
				mInfoVideoView.setVideoURI(Uri.parse(JsonData.getString(videoResponseHandler.getJsonObject(), "url", "")));
				mInfoVideoView.start();
			}
			break;
		}
		
		case ACTION_GET_ACCOUNT_SCORE:{
			JsonResponseHandler jsonResponseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			
			if(jsonResponseHandler.getErrorCode() !=	0){
				
				dismissProgess();
				showErrorDialog(jsonResponseHandler.getMessage());
				return;
				
			} else {
				JSONObject userInfo = jsonResponseHandler.getJsonObject();
				// If user_info or available_points is missing, the score stays 0 and the pay
				// dialog still opens with 0 points.
				int userScore = 0;
				try {
					userScore = userInfo.getJSONObject("user_info").getInt("available_points");
				} catch (JSONException e) {
					dismissProgess();
					e.printStackTrace();
				}
				dismissProgess();
				// Uses the inherited selectProductName and the orderType read from the
				// package-price reply.
				showPayDialog(selectProductName, userScore, orderType);
			}	
			
			break;
		}
		
		// After the QR list loads, the user info is fetched next, so the pay dialog opens only
		// once the points are known.
		case REQUEST_QRCODE_IMAGE_PACKAGE:{
			JsonResponseHandler codeResponseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));

			if(codeResponseHandler.getErrorCode() == 0){
				
				// Cleared before refilling so entries from an earlier reply don't remain; the
				// Alipay, WeChat and points cases below reuse this same list.
				mQrcImageList.getList().clear();
				
				mQrcImageList.addListByJsonObject(codeResponseHandler.getJsonObject(), "ali_image_list");
				new HttpUtility().getUserInfoServlet(mHandler, ACTION_GET_ACCOUNT_SCORE);
			}
			
			break;
		}
		
		case PAY_BY_SCORE:{
			JsonResponseHandler payByScoreHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
				
			// Progress is dismissed and the flag restored for both outcomes; only failure shows a
			// dialog here.
			dismissProgess();

			if(payByScoreHandler.getErrorCode() != 0){
				showPayByScoreDialog(false);
			}
			
			HttpUtility.setClickable(true);
			
			break;
		}
		
		case REQUEST_ALIPAY_QRCODE_IMAGE_PACKAGE:{
			JsonResponseHandler alipayImageResponseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));

			if(alipayImageResponseHandler.getErrorCode() == 0){
				
				dismissProgess();
				mQrcImageList.getList().clear();
				
				mQrcImageList.addListByJsonObject(alipayImageResponseHandler.getJsonObject(), "ali_image_list");
				qrcCodeImageItemList = mQrcImageList.getList();
				// Example: two entries show prices of entries 0 and 1; three entries show entries
				// 0 and 2 and skip entry 1. Any other size leaves the price texts and containers
				// as they were.
				if(qrcCodeImageItemList.size() == 2){
	
					seconImageContainerDivider.setVisibility(View.GONE);
					thirdImageContainer.setVisibility(View.GONE);
					seconScoreContainerDivider.setVisibility(View.GONE);
					thirdScorePaymentMenu.setVisibility(View.GONE);

					firstPrice.setText("\uffe5" + qrcCodeImageItemList.get(0).getmPrice()+"元/" + qrcCodeImageItemList.get(0).getmTime() +"天");
					secondPrice.setText("\uffe5" + qrcCodeImageItemList.get(1).getmPrice()+"元/" + qrcCodeImageItemList.get(1).getmTime() +"天");
					
				}else if(qrcCodeImageItemList.size() == 3){
					
					seconImageContainerDivider.setVisibility(View.GONE);
					thirdImageContainer.setVisibility(View.GONE);
					seconScoreContainerDivider.setVisibility(View.GONE);
					thirdScorePaymentMenu.setVisibility(View.GONE);
					
					firstPrice.setText("\uffe5" + qrcCodeImageItemList.get(0).getmPrice()+"元/" + qrcCodeImageItemList.get(0).getmTime() +"天");
					secondPrice.setText("\uffe5" + qrcCodeImageItemList.get(2).getmPrice()+"元/" + qrcCodeImageItemList.get(2).getmTime() +"天");
				}
				// The first image loads from index 0 and the second from the entry whose price is
				// shown; a shorter list loads only the images it holds.
				if(!qrcCodeImageItemList.isEmpty()) try {
					// Each URL is built just before its load, so a malformed first URL skips both
					// loads, while a malformed second one still leaves the first load started; a
					// null bitmap keeps the previous image.
					ImageUtility.onLoadImage(new URL(qrcCodeImageItemList.get(0).getmImageUrl()), new OnLoadImageListener() {
						
						@Override
						public void OnLoadImage(Bitmap bitmap, String bitmapPath) {
							if(bitmap != null)
								aliFirstImage.setImageBitmap(bitmap);
						}
					});
					if(qrcCodeImageItemList.size() == 2){
						ImageUtility.onLoadImage(new URL(qrcCodeImageItemList.get(1).getmImageUrl()), new OnLoadImageListener() {
							
							@Override
							public void OnLoadImage(Bitmap bitmap, String bitmapPath) {
								if(bitmap != null)
									aliSecondImage.setImageBitmap(bitmap);
							}
						});
					} else if(qrcCodeImageItemList.size() > 2) {
						ImageUtility.onLoadImage(new URL(qrcCodeImageItemList.get(2).getmImageUrl()), new OnLoadImageListener() {
							
							@Override
							public void OnLoadImage(Bitmap bitmap, String bitmapPath) {
								if(bitmap != null)
									aliSecondImage.setImageBitmap(bitmap);
							}
						});
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}else{
				dismissProgess();
				showPayImageFailedDialog(alipayImageResponseHandler.getMessage());
			}
			
			// Restored on both branches once the image loads have been requested.
			HttpUtility.setClickable(true);
			break;
		}
		
		// Mirrors the Alipay case, reading wx_image_list and filling the WeChat image views.
		case REQUEST_WECHAT_QRCODE_IMAGE_PACKAGE:{
			JsonResponseHandler wechatImageResponseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));

			if(wechatImageResponseHandler.getErrorCode() == 0){
				
				dismissProgess();
				mQrcImageList.getList().clear();
				
				mQrcImageList.addListByJsonObject(wechatImageResponseHandler.getJsonObject(), "wx_image_list");
				qrcCodeImageItemList = mQrcImageList.getList();
				if(qrcCodeImageItemList.size() == 2){
					
					seconImageContainerDivider.setVisibility(View.GONE);
					thirdImageContainer.setVisibility(View.GONE);
					seconScoreContainerDivider.setVisibility(View.GONE);
					thirdScorePaymentMenu.setVisibility(View.GONE);

					firstPrice.setText("\uffe5" + qrcCodeImageItemList.get(0).getmPrice()+"元/" + qrcCodeImageItemList.get(0).getmTime() +"天");
					secondPrice.setText("\uffe5" + qrcCodeImageItemList.get(1).getmPrice()+"元/" + qrcCodeImageItemList.get(1).getmTime() +"天");
				}else if(qrcCodeImageItemList.size() == 3){
					
					seconImageContainerDivider.setVisibility(View.GONE);
					thirdImageContainer.setVisibility(View.GONE);
					seconScoreContainerDivider.setVisibility(View.GONE);
					thirdScorePaymentMenu.setVisibility(View.GONE);
					
					firstPrice.setText("\uffe5" + qrcCodeImageItemList.get(0).getmPrice()+"元/" + qrcCodeImageItemList.get(0).getmTime() +"天");
					secondPrice.setText("\uffe5" + qrcCodeImageItemList.get(2).getmPrice()+"元/" + qrcCodeImageItemList.get(2).getmTime() +"天");
				}
				if(!qrcCodeImageItemList.isEmpty()) try {
					ImageUtility.onLoadImage(new URL(qrcCodeImageItemList.get(0).getmImageUrl()), new OnLoadImageListener() {
						
						@Override
						public void OnLoadImage(Bitmap bitmap, String bitmapPath) {
							if(bitmap != null)
								wechatFirstImage.setImageBitmap(bitmap);
						}
					});
					if(qrcCodeImageItemList.size() == 2){
						ImageUtility.onLoadImage(new URL(qrcCodeImageItemList.get(1).getmImageUrl()), new OnLoadImageListener() {
							
							@Override
							public void OnLoadImage(Bitmap bitmap, String bitmapPath) {
								if(bitmap != null)
									wechatSecondImage.setImageBitmap(bitmap);
							}
						});
					} else if(qrcCodeImageItemList.size() > 2) {
						ImageUtility.onLoadImage(new URL(qrcCodeImageItemList.get(2).getmImageUrl()), new OnLoadImageListener() {
							
							@Override
							public void OnLoadImage(Bitmap bitmap, String bitmapPath) {
								if(bitmap != null)
									wechatSecondImage.setImageBitmap(bitmap);
							}
						});
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}else{
				dismissProgess();
				showPayImageFailedDialog(wechatImageResponseHandler.getMessage());
			}
			
			HttpUtility.setClickable(true);
			break;
		}
		
		case REQUEST_PRICE_BY_SCORE_PACKAGE:{
			JsonResponseHandler priceByScoreResponseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));

			if(priceByScoreResponseHandler.getErrorCode() == 0){
				
				mQrcImageList.getList().clear();
				
				mQrcImageList.addListByJsonObject(priceByScoreResponseHandler.getJsonObject(), "jf_image_list");
				qrcCodeImageItemList = mQrcImageList.getList();
				// Any size other than 2 shows index 0 and index 2, each when the list holds it.
				if(qrcCodeImageItemList.size() == 2){

					// Both branches hide the same third points row and divider, so at most two
					// point prices show.
					seconScoreContainerDivider.setVisibility(View.GONE);
					thirdScorePaymentMenu.setVisibility(View.GONE);
					
					firstScorePaymentContext.setText(qrcCodeImageItemList.get(0).getmPrice() + "学分/" + qrcCodeImageItemList.get(0).getmTime() +"天");
					secondScorePaymentContext.setText(qrcCodeImageItemList.get(1).getmPrice() + "学分/" + qrcCodeImageItemList.get(1).getmTime() +"天");
					
				}else{
					
					seconScoreContainerDivider.setVisibility(View.GONE);
					thirdScorePaymentMenu.setVisibility(View.GONE);
					
					if(qrcCodeImageItemList.size() > 0)
						firstScorePaymentContext.setText(qrcCodeImageItemList.get(0).getmPrice() + "学分/" + qrcCodeImageItemList.get(0).getmTime() +"天");
					if(qrcCodeImageItemList.size() > 2)
						secondScorePaymentContext.setText(qrcCodeImageItemList.get(2).getmPrice() + "学分/" + qrcCodeImageItemList.get(2).getmTime() +"天");
					
				} 
				dismissProgess();
			}else{
				dismissProgess();
				showPayImageFailedDialog(priceByScoreResponseHandler.getMessage());
			}
			
			HttpUtility.setClickable(true);
			break;
		}		
		
		case ACTION_GET_PACKAGE_PRICE: {
			
			JsonResponseHandler jsonResponseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			
			// A non-zero code ends the flow here: one specific code shows the ordered dialog, and
			// any other shows the reply's message.
			if(jsonResponseHandler.getErrorCode() != 0){
				
				dismissProgess();
				if(jsonResponseHandler.getErrorCode() == 41054){
					showOrderedDialog();
				} else {
					showErrorDialog(jsonResponseHandler.getMessage());
				}
				
			} else {
				JSONObject packagePrice = jsonResponseHandler.getJsonObject();
				try {
					// A missing last_order_type keeps the previous orderType, and the product list
					// is still built.
					orderType = packagePrice.getInt("last_order_type");
				} catch (JSONException e) {
					dismissProgess();
					e.printStackTrace();
				}
				if(mProductList.getList() != null)
					mProductList.getList().clear();
				// The whole reply is handed to addListByJsonObject; the confirmation opens only if
				// it yields at least one product, otherwise the progress just closes.
				mProductList.addListByJsonObject(packagePrice, 5);
				if(mProductList.getList() != null && mProductList.getList().size() > 0)
					showOrderSure(mProductList.getList());
				dismissProgess();
			}
			
			// Restored for both success and error replies.
			HttpUtility.setClickable(true);
			break;
		
		}
		
		default:
			break;
		}
		
	}
	


}
