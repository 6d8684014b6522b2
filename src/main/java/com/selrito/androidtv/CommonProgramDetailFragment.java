/*
 * Shared base for a program detail screen. It fills its views from a program item, taken from the
 * setter or parsed from the "prg_detail_json" argument, and shows the detail image from a local
 * file or a background download. Button clicks swap in sibling detail fragments, toggle the
 * favorite, or go back. Each server reply reaches handleMessage under the action code its request
 * was sent with, and drives the next step: favorite toggle, play-or-order after the video URL
 * check, the related list, the payment QR lists, the score and the package prices. Most request
 * paths clear HttpUtility's clickable flag before sending and set it again when the reply has been
 * handled.
 */
package com.selrito.androidtv;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrito.androidtv.data.AccountData;
import com.selrito.androidtv.data.BasicItem;
import com.selrito.androidtv.data.ProductItem;
import com.selrito.androidtv.data.ProductItemList;
import com.selrito.androidtv.data.ProgramItem;
import com.selrito.androidtv.data.VideoServletItem;
import com.selrito.androidtv.utility.CommonUtility;
import com.selrito.androidtv.utility.ConfigUtility;
import com.selrito.androidtv.utility.HttpUtility;
import com.selrito.androidtv.utility.ImageUtility;
import com.selrito.androidtv.utility.JsonData;
import com.selrito.androidtv.utility.JsonResponseHandler;
import com.syvivel.sports.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommonProgramDetailFragment extends CommonFragment implements View.OnClickListener{

	private static final String TAG = "ATV_CommonProgramDetailFragment";
	
	/**
	 * Action codes sent with each HttpUtility request and matched again in handleMessage. They
	 * share one switch with the inherited codes, so every value there must differ from the others,
	 * or the switch will not compile.
	 */
	protected static final int ACTION_UPDATE_FAVORITE = 1001;
	protected static final int ACTION_GET_PRG_DETAIL = 1002;
	protected static final int ACTION_GET_CURRENT_VIDEO_URL = 2011;
	protected static final int ACTION_GET_RELATED_PROGRAMS = 2012;

	/**
	 * Request code for the VideoActivity launch in the ACTION_GET_CURRENT_VIDEO_URL branch.
	 */
	protected static final int REQUEST_CODE_PLAY = 2000;

	//navigation bar
	protected TextView mRecycle = null;
	protected TextView mRelated = null;
	protected TextView mBack = null;
	//====================program_detail_layout.xml=========================================
	protected ImageView mIcon = null;
	/**
	 * Static, so one measurement serves every later instance. Zero means the icon container has
	 * not been measured yet. While it is zero, onCreateView skips the cached file and starts a
	 * download instead.
	 */
	private static int sIconContainerWidth = 0;
	private static int sIconContainerHeight = 0;

	protected String mPackagePrice = null;
	protected TextView mFavoriteTextView = null;
	/**
	 * Starts at 1 and is replaced by "last_order_type" from the package price reply. showPayDialog
	 * receives it once the user score arrives.
	 */
	protected int orderType = 1;
	protected ProgramItem mPrgItem = null;
	protected LinearLayout mIconContainer = null;
	
	protected RelativeLayout mRatingBarContainer = null;
	protected RatingBar mRatingBar = null;
	protected ImageView mLinkQrcImage = null;
	protected ProgressBar mProgressBar = null;

	/**
	 * Parsed from the package price reply. After that reply mItemList refers to this object's
	 * list, so showOrderOptionDialog reads the same entries.
	 */
	private ProductItemList mProductList = new ProductItemList();
	private ArrayList<ProductItem> mItemList = new ArrayList<ProductItem>();
	private AccountData mAccountData = null;
	/**
	 * Sent to VideoActivity as "index". A value of 0 skips the permission check in the video URL
	 * branch.
	 */
	protected int selectedPosition = 0;
	/**
	 * Downloads the detail image off the UI thread, then sizes mIcon to the container width. It
	 * also reveals the rating bar and hides the progress spinner.
	 */
	protected class GetDetailImageTask extends AsyncTask<Integer, Integer, Long> {
		private Bitmap mBitmap = null;
		private String mPrefixFileName = null;
		private String mUrl = null;
		/**
		 * The constructor always overwrites this value with the program's star rating.
		 */
		private float mStar = 3.5F;
		
		public GetDetailImageTask(String url, String prefixFileName, float star){
			mUrl = url;
			mPrefixFileName = prefixFileName;
			mStar = star;
		}
		
		@Override
		protected Long doInBackground(Integer... params) {
			try{
				// The file prefix matches the one onCreateView uses to look for a cached copy. The
				// bitmap stays null if the download yields nothing.
				mBitmap = ImageUtility.getBitmapFromRemote(getActivity(), mUrl, mPrefixFileName);
			}catch(NullPointerException npe){
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			
			// The fragment may have been detached while the download ran, so views are touched
			// only while it is still added.
			if(CommonProgramDetailFragment.this.isAdded()){
				if(mBitmap != null && mIcon != null){
					
					mIcon.setImageBitmap(mBitmap);
					// Keeps the image's aspect ratio at the full container width. Example: width
					// 600 and a 800x450 bitmap give 600*450/800 = 337 after integer division.
					int iconVisibleHeight = sIconContainerWidth*mBitmap.getHeight()/mBitmap.getWidth();
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iconVisibleHeight);
					mIcon.setLayoutParams(lp);
					mIcon.setAdjustViewBounds(true);
					mIcon.setScaleType(ImageView.ScaleType.FIT_XY);
					
					// The rating bar appears only together with the image, and the spinner is
					// hidden at the same moment.
					mRatingBarContainer.setVisibility(View.VISIBLE);
					mRatingBar.setRating(mStar);
					mProgressBar.setVisibility(View.GONE);
				}
			}
		}
	}

	public CommonProgramDetailFragment(){

	}
	
	/**
	 * Built from the video URL reply. It is serialised into the play intent once permission allows
	 * playback.
	 */
	protected VideoServletItem mCurrentItem = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutId) {
		//inflate fragment-specific views
		View view = super.onCreateView(inflater, container, savedInstanceState, layoutId);

		//set current tab selected in main layout
		TabManager.updateTabSelected(this.getActivity(), "category");


		// Every navigation view here is both a click target for onClick and a focus stop in
		// setNavigationScheme.
		mRecycle = (TextView)view.findViewById(R.id.program_recycle_container);
		mRecycle.setOnClickListener(this);

		mRelated = (TextView)view.findViewById(R.id.program_related_container);
		mRelated.setOnClickListener(this);
		mBack = (TextView)view.findViewById(R.id.program_back_container);
		mBack.setOnClickListener(this);
		mLinkQrcImage = (ImageView) view.findViewById(R.id.link_qrc_image);
		mFavoriteTextView = (TextView)view.findViewById(R.id.program_favorite_textview);
		mFavoriteTextView.setOnClickListener(this);
		mIcon = (ImageView)view.findViewById(R.id.prg_list_icon_imageview);
		mIconContainer = (LinearLayout)view.findViewById(R.id.program_list_icon_container);
		// Only the first instance to run before measurement registers the listener. Later
		// instances read the static size directly.
		if(sIconContainerWidth == 0){
			mIconContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				
				@Override
				public boolean onPreDraw() {
					// Pre-draw can run before layout gives a width. The listener stays registered
					// until a non-zero width is seen, then removes itself so the size is recorded
					// once.
					if(mIconContainer.getMeasuredWidth() != 0){
						mIconContainer.getViewTreeObserver().removeOnPreDrawListener(this);
						sIconContainerHeight = mIconContainer.getMeasuredHeight();
						sIconContainerWidth = mIconContainer.getMeasuredWidth();
					}
					
					// Returning true lets the current frame draw.
					return true;
				}
			});
		}
		
		
		//init rating bar container
		mRatingBarContainer = (RelativeLayout)view.findViewById(R.id.prg_detail_ratingBar_contianer);
		mRatingBar = (RatingBar)view.findViewById(R.id.prg_detail_ratingBar);
		mProgressBar = (ProgressBar)view.findViewById(R.id.prg_detail_progressBar);
		
		
		// The same argument bundle is reused later when a sibling fragment is built in onClick and
		// handleMessage.
		Bundle bundle = getArguments();
		try{
			//check to see whether program item is passed in argument
			if(mPrgItem == null){
				JSONObject jsonObject = new JSONObject(bundle.getString("prg_detail_json", null));
				mPrgItem = new ProgramItem(jsonObject);
			}
			
			TextView catTitle = (TextView)mView.findViewById(R.id.prg_detail_title);
			catTitle.setText(mPrgItem.getColumnName());

			TextView title = (TextView)mView.findViewById(R.id.prg_list_title);
			title.setText(mPrgItem.getName());

			TextView description = (TextView)mView.findViewById(R.id.prg_list_description);
			description.setText(mPrgItem.getDescription());

			// Applies the stored favorite flag so the text, icon and selected state match the item
			// from the start.
			updateFavoriteState(mPrgItem.isFavorite());
			
			//display detail icon
			String localDetailIconFileName = ImageUtility.remoteUrlToLocalFileName(mPrgItem.getDetailImage(), "prg_detail_icon_");
			// Cached detail images are stored as plain files in the app's files directory, named
			// from the remote URL plus the "prg_detail_icon_" prefix.
			String localFilePath = getActivity().getFilesDir() + "/" + localDetailIconFileName;
			// The cached file is used only when the container width is already known. Without it
			// the height cannot be derived, so the download path runs even if the file exists.
			if(new File(localFilePath).exists() && sIconContainerWidth != 0){
				
				Bitmap bitmap = BitmapFactory.decodeFile(localFilePath);
				mIcon.setImageBitmap(bitmap);
				// Same aspect-preserving height as in GetDetailImageTask.onPostExecute.
				int iconVisibleHeight = sIconContainerWidth*bitmap.getHeight()/bitmap.getWidth();
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iconVisibleHeight);
				mIcon.setLayoutParams(lp);
				mIcon.setAdjustViewBounds(true);
				mIcon.setScaleType(ImageView.ScaleType.FIT_XY);
				//display rating bar
				mRatingBarContainer.setVisibility(View.VISIBLE);
				mRatingBar.setRating(mPrgItem.getStar());
				mProgressBar.setVisibility(View.GONE);
				
			}else{
				GetDetailImageTask detailImagetask = new GetDetailImageTask(mPrgItem.getDetailImage(), "prg_detail_icon_", mPrgItem.getStar());
				// Before Honeycomb execute is used. From Honeycomb on, the task runs on the shared
				// thread pool instead of waiting behind other tasks on the default serial
				// executor.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					detailImagetask.execute(0);
				}else {
					detailImagetask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
				}
			}
			
			//显示详情左下角小图
			ImageUtility.onLoadImage(new URL(mPrgItem.getmQrcImageUrl()),new ImageUtility.OnLoadImageListener() {

				@Override
				public void OnLoadImage(Bitmap bitmap, String bitmapPath) {
					if(bitmap != null){
						mLinkQrcImage.setImageBitmap(bitmap);
					}
				}
			});

		}catch(JSONException e){
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// Runs even when parsing failed, so focus wiring is always set up.
		setNavigationScheme(bundle);

		return view;
	}

	@Override
	public void onClick(View view) {

		// Dispatches clicks from the four navigation views registered in onCreateView.
		switch(view.getId()){
		case R.id.program_recycle_container:
			// Leaving the favorite button through another navigation click clears its selected
			// highlight.
			mFavoriteTextView.setSelected(false);
			// A selected button already shows its own screen, so clicking it again does nothing.
			if(!mRecycle.isSelected()){
				ProgramDetailPlayFragment fragment = new ProgramDetailPlayFragment();
				Bundle bundle = getArguments();
				if(bundle != null){
					// The current program, with its favorite flag and related list, is written
					// back as JSON so the next fragment rebuilds the same state from its
					// arguments.
					bundle.putString("prg_detail_json", mPrgItem.toJsonObject().toString());
					fragment.setArguments(bundle);
				}
				switchFragment(fragment, false);
			}
			break;

		case R.id.program_related_container:
			mFavoriteTextView.setSelected(false);
			if(!mRelated.isSelected()){
				// With no related entries cached, they are fetched first. The reply branch then
				// opens the related fragment. With entries already present it opens at once.
				if(mPrgItem.getRelatedList().size() <= 0){
					showProgess();
					// The clickable flag lets only one request run at a time. The
					// ACTION_GET_RELATED_PROGRAMS reply sets it back to true.
					if(HttpUtility.isClickable()){
						HttpUtility.setClickable(false);
						new HttpUtility().getRelatedPrograms(mHandler, ACTION_GET_RELATED_PROGRAMS, mPrgItem.getId(), mPrgItem.getColumnId());
					}
				}else{
					ProgramDetailRelatedFragment fragment = new ProgramDetailRelatedFragment();
					Bundle bundle = getArguments();
					if(bundle != null){
						bundle.putString("prg_detail_json", mPrgItem.toJsonObject().toString());
						fragment.setArguments(bundle);
					}
					switchFragment(fragment, false);
				}
			}
			break;

		case R.id.program_favorite_textview:
			// Without a token the user is sent to registration. "cat_program_detail" is saved as
			// the come-from value in the stored account first.
			if(HttpUtility.getToken() == null){
				AccountData mAccountData = ConfigUtility.readCurrentUserAccount(getActivity());
				mAccountData.setComeFrom("cat_program_detail");
				ConfigUtility.saveCurrentUserAccount(getActivity(), mAccountData);
				showRegisterRemindDialog();
			}else{
				if(HttpUtility.isClickable()){
					HttpUtility.setClickable(false);
					showProgess();
					// Sends "1" when the item is currently a favorite and "0" when it is not. The
					// local flag flips only after a successful reply.
					new HttpUtility().setFavoriteStatus(mHandler, ACTION_UPDATE_FAVORITE, mPrgItem.getId(), mPrgItem.isFavorite()?"1":"0");
				}
			}
			break;
			
		case R.id.program_back_container:
			// Pops the back stack, then also removes this fragment directly through
			// removeCurrentFragment.
			getActivity().getSupportFragmentManager().popBackStack();
			removeCurrentFragment();
			break;

		default:
			break;
		}
	}

	@Override
	public void handleMessage(Message msg) {

		// Replies are told apart by msg.what. The JSON body comes from the "response" string in
		// the message data.
		switch(msg.what){
		case ACTION_UPDATE_FAVORITE:
			dismissProgess();
			JsonResponseHandler rspFav = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			if(rspFav.getErrorCode() != 0){
				showErrorDialog(rspFav.getMessage());
			}else{
				// The flag still holds the state from before the toggle, so true means the item
				// was just removed and the removal text is shown.
				if(mPrgItem.isFavorite()){
					showCommonReminderDialog(getString(R.string.dlg_response_title), getString(R.string.dlg_favorite_remove_content), getString(R.string.dlg_thanks), DLG_FLAG_FAVORITE, true, false, false);
				}else{
					showCommonReminderDialog(getString(R.string.dlg_response_title), getString(R.string.dlg_favorite_content), getString(R.string.dlg_thanks), DLG_FLAG_FAVORITE, true, false, false);
				}
				//update favorite item
				updateFavoriteState(!mPrgItem.isFavorite());
			}
			// Set again whether the reply succeeded or failed, so the favorite button can send
			// again.
			HttpUtility.setClickable(true);

			break;
		case ACTION_GET_CURRENT_VIDEO_URL:
			JsonResponseHandler responseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			// Error code 41002 clears the stored token and falls through to the normal path. Any
			// other non-zero code shows the error and stops here.
			if(responseHandler.getErrorCode() == 41002){
				HttpUtility.setToken(null);
			}else if(responseHandler.getErrorCode() != 0){
				showErrorDialog(responseHandler.getMessage());
				HttpUtility.setClickable(true);
				dismissProgess();
				break;
			}
			mCurrentItem = new VideoServletItem(responseHandler.getJsonObject());

			// Position 0 always plays. Any other position without permission leads to registration
			// when there is no token, or to a product request tagged 9003 for this program.
			// Example: selectedPosition 3 with hasPermission false and a token present goes to the
			// product request.
			if(selectedPosition != 0 && !mCurrentItem.hasPermission()){
				//检测用户登录账户
				if(HttpUtility.getToken() == null){
					AccountData mAccountData = ConfigUtility.readCurrentUserAccount(getActivity());
					mAccountData.setComeFrom("cat_program_detail");
					ConfigUtility.saveCurrentUserAccount(getActivity(), mAccountData);
					showRegisterRemindDialog();
					HttpUtility.setClickable(true);
					dismissProgess();
					// Returns instead of breaking. The clickable flag and spinner were already
					// reset just above.
					return;
				}
				AccountData mAccountData = ConfigUtility.readCurrentUserAccount(getActivity());
				mAccountData.setComeFrom("cat_program_detail");
				ConfigUtility.saveCurrentUserAccount(getActivity(), mAccountData);
				orderProgramID = mPrgItem.getId();
				// On this path the clickable flag and the spinner are left as they are.
				new HttpUtility().getProducts(mHandler, 9003, mPrgItem.getId());
				return;
			}
			dismissProgess();
			Intent intent = new Intent(getActivity(), VideoActivity.class);
			intent.putExtra("index", selectedPosition);
			intent.putExtra("current_video", mCurrentItem.toJsonObject().toString());
			intent.putExtra("prg_detail_json", mPrgItem.toJsonObject().toString());
			// Marked before leaving for the player so that returning from VideoActivity is not
			// treated as an app exit.
			CommonUtility.setExitApp(false);
			startActivityForResult(intent, REQUEST_CODE_PLAY);
			break;
		case ACTION_GET_RELATED_PROGRAMS:
			JsonResponseHandler relatedHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			if(relatedHandler.getErrorCode() != 0){
				showErrorDialog(relatedHandler.getMessage());
			}else{
				//handle related program list
				JSONObject relatedObjects = relatedHandler.getJsonObject();
				JSONArray relatedArrayObject = JsonData.getJSONArray(relatedObjects, "related_list");
				// Old entries are dropped first, so a repeated fetch does not append duplicates.
				mPrgItem.getRelatedList().clear();
				if(relatedArrayObject != null){
					for(int i=0; i<relatedArrayObject.length(); ++i){
						try{
							JSONObject relatedObject = relatedArrayObject.getJSONObject(i);
							// The 2 is passed as given to the BasicItem constructor.
							mPrgItem.getRelatedList().add(new BasicItem(relatedObject, 2));
						}catch(JSONException e){
							// A bad entry is logged with its index and skipped. The rest of the
							// list still loads.
							Log.e(TAG, e.toString() + ", index = " + i + ", " + "related_list");
						}
					}
				}

				//switch to related fragment
				ProgramDetailRelatedFragment fragment = new ProgramDetailRelatedFragment();
				Bundle bundle = getArguments();
				if(bundle != null){
					bundle.putString("prg_detail_json", mPrgItem.toJsonObject().toString());
					fragment.setArguments(bundle);
				}
				switchFragment(fragment, false);
			}
			HttpUtility.setClickable(true);
			dismissProgess();
			break;
		// Fills the payment QR views from the "ali_image_list" key of the reply.
		case REQUEST_ALIPAY_QRCODE_IMAGE_PACKAGE:

			JsonResponseHandler aliImageResponseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			if(aliImageResponseHandler.getErrorCode() == 0) {
				dismissProgess();
				mQrcImageList.getList().clear();
				mQrcImageList.addListByJsonObject(aliImageResponseHandler.getJsonObject(),"ali_image_list");
				qrcCodeImageItemList = mQrcImageList.getList();
				// The payment QR list is expected to hold 2 or 3 entries. With 3, the entries at
				// index 0 and 2 are shown and index 1 is skipped. A shorter list loads only the
				// images it holds.
				if(qrcCodeImageItemList.size()==2){
					seconImageContainerDivider.setVisibility(View.GONE);
					thirdImageContainer.setVisibility(View.GONE);
					seconScoreContainerDivider.setVisibility(View.GONE);
					thirdScorePaymentMenu.setVisibility(View.GONE);
					// Each price label reads "￥<price>元/<time>天". For example, price 30 and time
					// 90 give "￥30元/90天".
					firstPrice.setText("￥"+qrcCodeImageItemList.get(0).getmPrice()+"元"+"/"+qrcCodeImageItemList.get(0).getmTime()+"天");
					secondPrice.setText("￥"+qrcCodeImageItemList.get(1).getmPrice()+"元"+"/"+qrcCodeImageItemList.get(1).getmTime()+"天");
				}else if(qrcCodeImageItemList.size()==3){
					seconImageContainerDivider.setVisibility(View.GONE);
					thirdImageContainer.setVisibility(View.GONE);
					seconScoreContainerDivider.setVisibility(View.GONE);
					thirdScorePaymentMenu.setVisibility(View.GONE);
					firstPrice.setText("￥"+qrcCodeImageItemList.get(0).getmPrice()+"元"+"/"+qrcCodeImageItemList.get(0).getmTime()+"天");
					secondPrice.setText("￥"+qrcCodeImageItemList.get(2).getmPrice()+"元"+"/"+qrcCodeImageItemList.get(2).getmTime()+"天");
				}

				// Any non-empty list loads its first image, even when its size matched neither
				// layout case above.
				if(!qrcCodeImageItemList.isEmpty()) try {
					ImageUtility.onLoadImage(new URL(qrcCodeImageItemList.get(0).getmImageUrl()),new ImageUtility.OnLoadImageListener(){
						@Override
						public void OnLoadImage(Bitmap bitmap, String imageFilePath) {
							if(bitmap != null){
								aliFirstImage.setImageBitmap(bitmap);
							}
						}
					});
					// More than 2 entries load the second image from index 2, matching the
					// three-entry layout above.
					if(qrcCodeImageItemList.size()==2){
						ImageUtility.onLoadImage(new URL(qrcCodeImageItemList.get(1).getmImageUrl()),new ImageUtility.OnLoadImageListener(){
							@Override
							public void OnLoadImage(Bitmap bitmap, String imageFilePath) {
								if(bitmap != null){
									aliSecondImage.setImageBitmap(bitmap);
								}
							}
						});
					}else if(qrcCodeImageItemList.size()>2){
						ImageUtility.onLoadImage(new URL(qrcCodeImageItemList.get(2).getmImageUrl()),new ImageUtility.OnLoadImageListener(){
							@Override
							public void OnLoadImage(Bitmap bitmap, String imageFilePath) {
								if(bitmap != null){
									aliSecondImage.setImageBitmap(bitmap);
								}
							}
						});
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

			}else {
				dismissProgess();
				// On failure the shared QR list and labels keep their earlier contents.
				showPayImageFailedDialog(aliImageResponseHandler.getMessage());
			}
			HttpUtility.setClickable(true);

			break;

		case REQUEST_WECHAT_QRCODE_IMAGE_PACKAGE:

			// This mirrors the Alipay branch, but with the "wx_image_list" key and the wechat image
			// views.
			JsonResponseHandler wechatImageResponseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			if(wechatImageResponseHandler.getErrorCode() == 0) {
				dismissProgess();
				mQrcImageList.getList().clear();
				mQrcImageList.addListByJsonObject(wechatImageResponseHandler.getJsonObject(),"wx_image_list");
				qrcCodeImageItemList = mQrcImageList.getList();
				if(qrcCodeImageItemList.size()==2){
					seconImageContainerDivider.setVisibility(View.GONE);
					thirdImageContainer.setVisibility(View.GONE);
					seconScoreContainerDivider.setVisibility(View.GONE);
					thirdScorePaymentMenu.setVisibility(View.GONE);
					firstPrice.setText("￥"+qrcCodeImageItemList.get(0).getmPrice()+"元"+"/"+qrcCodeImageItemList.get(0).getmTime()+"天");
					secondPrice.setText("￥"+qrcCodeImageItemList.get(1).getmPrice()+"元"+"/"+qrcCodeImageItemList.get(1).getmTime()+"天");
				}else if(qrcCodeImageItemList.size()==3){
					seconImageContainerDivider.setVisibility(View.GONE);
					thirdImageContainer.setVisibility(View.GONE);
					seconScoreContainerDivider.setVisibility(View.GONE);
					thirdScorePaymentMenu.setVisibility(View.GONE);
					firstPrice.setText("￥"+qrcCodeImageItemList.get(0).getmPrice()+"元"+"/"+qrcCodeImageItemList.get(0).getmTime()+"天");
					secondPrice.setText("￥"+qrcCodeImageItemList.get(2).getmPrice()+"元"+"/"+qrcCodeImageItemList.get(2).getmTime()+"天");
				}

				if(!qrcCodeImageItemList.isEmpty()) try {
					ImageUtility.onLoadImage(new URL(qrcCodeImageItemList.get(0).getmImageUrl()),new ImageUtility.OnLoadImageListener(){
						@Override
						public void OnLoadImage(Bitmap bitmap, String imageFilePath) {
							if(bitmap != null){
								wechatFirstImage.setImageBitmap(bitmap);
							}
						}
					});
					if(qrcCodeImageItemList.size()==2){
						ImageUtility.onLoadImage(new URL(qrcCodeImageItemList.get(1).getmImageUrl()),new ImageUtility.OnLoadImageListener(){
							@Override
							public void OnLoadImage(Bitmap bitmap, String imageFilePath) {
								if(bitmap != null){
									wechatSecondImage.setImageBitmap(bitmap);
								}
							}
						});
					}else if(qrcCodeImageItemList.size()>2){
						ImageUtility.onLoadImage(new URL(qrcCodeImageItemList.get(2).getmImageUrl()),new ImageUtility.OnLoadImageListener(){
							@Override
							public void OnLoadImage(Bitmap bitmap, String imageFilePath) {
								if(bitmap != null){
									wechatSecondImage.setImageBitmap(bitmap);
								}
							}
						});
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

			}else {
				dismissProgess();
				showPayImageFailedDialog(wechatImageResponseHandler.getMessage());
			}
			HttpUtility.setClickable(true);

			break;

		// Reply to getUserInfoServlet, sent after a product is picked in the order dialog.
		case ACTION_GET_ACCOUNT_SCORE:

			JsonResponseHandler userScoreHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			if(userScoreHandler.getErrorCode() != 0){
				showErrorDialog(userScoreHandler.getMessage());
				dismissProgess();
			}else{
				JSONObject userInfo = userScoreHandler.getJsonObject();
				int userScore = 0;
				try {
					// Reads user_info.available_points. If the JSON lacks it, the score stays 0
					// and the pay dialog still opens.
					userScore = (userInfo.getJSONObject("user_info")).getInt("available_points");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismissProgess();
				// Passes the name stored by the order dialog click and the orderType from the last
				// package price reply.
				showPayDialog(selectProductName,userScore,orderType);
			}

			break;

		// Package price reply. It rebuilds the product list and opens the order dialog when at
		// least one product came back.
		case ACTION_GET_PACKAGE_PRICE:

			JsonResponseHandler packagePriceHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			if(packagePriceHandler.getErrorCode() != 0){
				showErrorDialog(packagePriceHandler.getMessage());
				HttpUtility.setClickable(true);
			}else{
				isOrderInRecent = false;
				JSONObject packagePrice = packagePriceHandler.getJsonObject();
				try {
					// If "last_order_type" is missing, orderType keeps its earlier value, which
					// starts at 1.
					orderType = packagePrice.getInt("last_order_type");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(mProductList.getList() != null ){
					mProductList.getList().clear();
				}
				mItemList.clear();
				// The 5 is passed as given to addListByJsonObject.
				mProductList.addListByJsonObject(packagePrice,5);
				// After this line both fields refer to the same parsed list.
				mItemList = mProductList.getList();
				if(mProductList.getList() != null && mProductList.getList().size() > 0){
					showOrderOptionDialog();
				}
				HttpUtility.setClickable(true);
			}
			dismissProgess();
			break;

		// Only a failed score payment is reported here, through showPayByScoreDialog(false).
		// Success shows nothing in this branch.
		case PAY_BY_SCORE:

			JsonResponseHandler payByScoreHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			dismissProgess();
			if(payByScoreHandler.getErrorCode() != 0){
				showPayByScoreDialog(false);
			}
			HttpUtility.setClickable(true);
			break;

		// Score-priced packages from "jf_image_list". Labels read "<price>学分/<time>天", and no
		// images are loaded in this branch.
		case REQUEST_PRICE_BY_SCORE_PACKAGE:

			JsonResponseHandler priceByScoreResponseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			if(priceByScoreResponseHandler.getErrorCode() == 0) {
				mQrcImageList.getList().clear();
				mQrcImageList.addListByJsonObject(priceByScoreResponseHandler.getJsonObject(),"jf_image_list");
				qrcCodeImageItemList = mQrcImageList.getList();
				//判断返回值
				if(qrcCodeImageItemList.size()==2){
					//图片被弄成不可见
					seconScoreContainerDivider.setVisibility(View.GONE);
					thirdScorePaymentMenu.setVisibility(View.GONE);

					firstScorePaymentContext.setText(qrcCodeImageItemList.get(0).getmPrice()+"学分"+"/"+qrcCodeImageItemList.get(0).getmTime()+"天");
					secondScorePaymentContext.setText(qrcCodeImageItemList.get(1).getmPrice()+"学分"+"/"+qrcCodeImageItemList.get(1).getmTime()+"天");
				}else{
					seconScoreContainerDivider.setVisibility(View.GONE);
					thirdScorePaymentMenu.setVisibility(View.GONE);

					// Index 0 and index 2 are shown, each when the list holds it.
					if(qrcCodeImageItemList.size()>0)
						firstScorePaymentContext.setText(qrcCodeImageItemList.get(0).getmPrice()+"学分"+"/"+qrcCodeImageItemList.get(0).getmTime()+"天");
					if(qrcCodeImageItemList.size()>2)
						secondScorePaymentContext.setText(qrcCodeImageItemList.get(2).getmPrice()+"学分"+"/"+qrcCodeImageItemList.get(2).getmTime()+"天");
				}
				dismissProgess();
			}else {
				dismissProgess();
				showPayImageFailedDialog(priceByScoreResponseHandler.getMessage());
			}
			// Set on both success and failure.
			HttpUtility.setClickable(true);
			break;

		default:
			break;

		}

	}

	/**
	 * Builds the order dialog from mItemList. It shows two products side by side, each sized to a
	 * third of the screen width.
	 */
	private void showOrderOptionDialog(){
		if(mItemList != null && mItemList.size() > 0){
			final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
			dialog.setContentView(R.layout.dialog_order_option_layout);
			LinearLayout firstProductContainer = (LinearLayout)dialog.findViewById(R.id.dlg_order_first_product_container);
			firstProductContainer.requestFocus();
			LinearLayout secondProductContainer =(LinearLayout) dialog.findViewById(R.id.dlg_order_second_product_container);
			TextView firstProductTitle = (TextView) dialog.findViewById(R.id.dlg_order_first_product_title_textview);
			TextView firstProductContent = (TextView) dialog.findViewById(R.id.dlg_order_first_product_content_textview);
			TextView firstProductNewPrice= (TextView) dialog.findViewById(R.id.first_new_package_price);
			TextView firstProductOldPrice = (TextView) dialog.findViewById(R.id.dlg_order_first_old_price);
			TextView secondProductTitle = (TextView) dialog.findViewById(R.id.dlg_order_second_product_title_textview);
			TextView secondProductContent = (TextView) dialog.findViewById(R.id.dlg_order_second_product_content_textview);
			TextView secondProductNewPrice = (TextView) dialog.findViewById(R.id.second_new_package_price);
			TextView secondProductOldPrice = (TextView) dialog.findViewById(R.id.dlg_order_second_old_price);


			// Product text is filled only when there are at least two entries. With one entry the
			// layout's own text stays.
			if(mItemList.size() >= 2){
				firstProductTitle.setText(mItemList.get(0).getmName());
				firstProductContent.setText(mItemList.get(0).getmDescription());
				firstProductOldPrice.setText("￥ " + mItemList.get(0).getmOldPrices() + "元" + "/" + mItemList.get(0).getmTime() + "天" );
				// When the new price differs from the old, both are shown and the old one is
				// struck through. Example: old "30" and new "25" show both. "30" against "30.0"
				// parse equal, so only the old price shows.
				if(Float.parseFloat(mItemList.get(0).getmNewPrices()) != Float.parseFloat(mItemList.get(0).getmOldPrices())){
					firstProductNewPrice.setText("￥ " + mItemList.get(0).getmNewPrices() + "元" + "/" + mItemList.get(0).getmTime() + "天" );
					firstProductOldPrice.getPaint().setFlags(firstProductOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}

				secondProductTitle.setText(mItemList.get(1).getmName());
				secondProductContent.setText(mItemList.get(1).getmDescription());
				secondProductOldPrice.setText("￥ " + mItemList.get(1).getmOldPrices() + "元" + "/" + mItemList.get(1).getmTime() + "天" );
				if(Float.parseFloat(mItemList.get(1).getmNewPrices()) != Float.parseFloat(mItemList.get(1).getmOldPrices())) {
					secondProductNewPrice.setText("￥ " + mItemList.get(1).getmNewPrices() + "元" + "/" + mItemList.get(1).getmTime() + "天");
					secondProductOldPrice.getPaint().setFlags(secondProductOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}
			}

			TextView back = (TextView)dialog.findViewById(R.id.dlg_order_option_back);

			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int widthPixels = displayMetrics.widthPixels;
			// Each container is square. On a 1920-pixel-wide display both get 640x640.
			int heightPixels = widthPixels/3;
			float marginBaseResolution = 5;
			int marginPixels = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginBaseResolution, getResources().getDisplayMetrics()));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPixels/3, heightPixels);
			firstProductContainer.setLayoutParams(params);
			firstProductContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The product name and ID are saved before the user info request. The
					// ACTION_GET_ACCOUNT_SCORE branch reads the name to open the pay dialog.
					showProgess();
					dialog.dismiss();
					//显示 用户学分
					selectProductName = mItemList.get(0).getmName();
					selectProductID = mItemList.get(0).getmId();
					new HttpUtility().getUserInfoServlet(mHandler,ACTION_GET_ACCOUNT_SCORE);
				}
			});

			secondProductContainer.setLayoutParams(params);
			secondProductContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgess();
					dialog.dismiss();
					selectProductName = mItemList.get(1).getmName();
					selectProductID = mItemList.get(1).getmId();
					new HttpUtility().getUserInfoServlet(mHandler,ACTION_GET_ACCOUNT_SCORE);
				}
			});

			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * D-pad focus wiring. Up from any navigation button goes to the category tab. Down from any
	 * tab lands on this screen's own button: recycle on the play fragment, related everywhere
	 * else.
	 */
	private void setNavigationScheme(Bundle bundle){
		mRecycle.setNextFocusUpId(R.id.tab_category);
		mRelated.setNextFocusUpId(R.id.tab_category);
		mFavoriteTextView.setNextFocusUpId(R.id.tab_category);
		mBack.setNextFocusUpId(R.id.tab_category);
		if(this instanceof ProgramDetailPlayFragment){
			mTabCat.setNextFocusDownId(R.id.program_recycle_container);
			mTabHot.setNextFocusDownId(R.id.program_recycle_container);
			mTabInf.setNextFocusDownId(R.id.program_recycle_container);
			mTabPer.setNextFocusDownId(R.id.program_recycle_container);
		}else{
			mTabCat.setNextFocusDownId(R.id.program_related_container);
			mTabHot.setNextFocusDownId(R.id.program_related_container);
			mTabInf.setNextFocusDownId(R.id.program_related_container);
			mTabPer.setNextFocusDownId(R.id.program_related_container);
		}

		// Pointing left from the first button and right from the last button back at themselves
		// keeps focus inside the row at its ends.
		mRecycle.setNextFocusLeftId(R.id.program_recycle_container);
		mBack.setNextFocusRightId(R.id.program_back_container);

	}

	@Override
	public void onBackPressed() {
		// Back key handling removes only this fragment. The back stack is not popped here, unlike
		// the on-screen back button.
		removeCurrentFragment();
	}

	/**
	 * Does nothing once the fragment has no activity. Otherwise it clears the account data,
	 * removes this fragment and runs the transaction at once.
	 */
	private void removeCurrentFragment(){
		FragmentActivity activity = this.getActivity();
		if(activity != null){
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			setAccountDataNull();
			ft.remove(this);
			ft.commit();
			// Runs the removal now rather than at the next main-thread pass, so the fragment is
			// already gone when this returns.
			fm.executePendingTransactions();
		}
	}

	/**
	 * Keeps the model flag and the button in step: icon, text and selected state all follow
	 * newState. Does nothing when no program is loaded.
	 */
	private void updateFavoriteState(boolean newState){

		if(mPrgItem != null){
			//set favorite checked state
			mPrgItem.setFavorite(newState);
			Drawable drawFavorited = getResources().getDrawable(R.drawable.prog_icon_favorited_selector);                                               
			Drawable drawBeforeFavorite = getResources().getDrawable(R.drawable.prog_icon_favorite_selector);                                               

			if (newState) {                                                                               
				// setCompoundDrawables draws with each drawable's own bounds, so they are set to
				// the intrinsic minimum size first.
				drawFavorited.setBounds(0, 0, drawFavorited.getMinimumWidth(), drawFavorited.getMinimumHeight());             
				mFavoriteTextView.setCompoundDrawables(drawFavorited, null, null, null);                                          
			} else {
				drawBeforeFavorite.setBounds(0, 0, drawBeforeFavorite.getMinimumWidth(), drawBeforeFavorite.getMinimumHeight());             
				mFavoriteTextView.setCompoundDrawables(drawBeforeFavorite, null, null, null);                                          
			}
			mFavoriteTextView.setText(newState?getString(R.string.program_favorite_added):getString(R.string.program_favorite));
			mFavoriteTextView.setSelected(newState);
		}
	}

	@Override
	public ProgramItem getmPrgItem() {
		return mPrgItem;
	}

	@Override
	public void setmPrgItem(ProgramItem mPrgItem) {
		// Setting the item before onCreateView skips parsing "prg_detail_json" from the arguments.
		this.mPrgItem = mPrgItem;
	}
}
