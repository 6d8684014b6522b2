/*
 * Gives every tab screen a shared base: it builds the screen's view, keeps a message handler for
 * request replies, and shows the app's dialogs. A subclass calls the four-argument onCreateView
 * with its layout id. That call inflates the layout, creates mHandler, finds the host's four tab
 * views and registers the fragment with TabManager and, when the host is MainActivity, as its Mina
 * listener. onDestroyView undoes this, and the dialog methods may only run between the two,
 * because every auto-closing notice and every request posts to mHandler. Ordering follows one
 * chain: showOrderSure records the chosen product and asks for the account score, then
 * showPayDialog requests QR codes or score prices tagged with the request codes below, the score
 * rows send payByScore, and doServerCallBack closes the pay dialog.
 */
package com.selrito.androidtv;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrito.androidtv.data.AccountData;
import com.selrito.androidtv.data.FavoriteItem;
import com.selrito.androidtv.data.ProductItem;
import com.selrito.androidtv.data.ProgramItem;
import com.selrito.androidtv.data.QrcCodeImageItem;
import com.selrito.androidtv.data.QrcCodeImageItemList;
import com.selrito.androidtv.person.LoginFragment;
import com.selrito.androidtv.person.RegisterFragment;
import com.selrito.androidtv.utility.ConfigUtility;
import com.selrito.androidtv.utility.HttpUtility;
import com.syvivel.sports.R;

import java.util.ArrayList;

/***
 * 
 * 此类为所有fragment的基类，负责绑定各tab和create，destroy生命周期
 */
public abstract class CommonFragment extends Fragment implements MinaListener{

	/**
	 * Looked up in the activity's layout, not in mView, so they belong to the host; onDestroyView
	 * clears their key listeners and needs all four to have been found.
	 */
	protected TextView mTabHot = null;
	protected TextView mTabCat = null;
	protected TextView mTabPer = null;
	protected TextView mTabInf = null;
	
	/**
	 * Values for showCommonReminderDialog's flag argument; only 1, 2 and 4 have a branch there, so
	 * 3 leaves both the login/register row and the back button showing.
	 */
	protected static final int DLG_FLAG_COMMON = 1;
	protected static final int DLG_FLAG_LOGIN_REG = 2;
	protected static final int DLG_FLAG_LOGIN_REG_BACK = 3;
	protected static final int DLG_FLAG_FAVORITE = 4;
	/**
	 * fragmentHandler
	 */
	protected CommonFragmentHandler mHandler = null;
	/**
	 * 子类中被显示的view
	 */
	protected View mView = null;
	/**
	 * 网络请求等待时显示的view
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * 当前用户账号信息
	 */
	private AccountData mAccountData = null;
	
	/**
	 * Request codes passed to HttpUtility along with mHandler so each reply can be told apart from
	 * the others; the twelve values run from 9000 to 9011 with no gaps or repeats.
	 */
	protected static final int ACTION_GET_IMAGE = 9000;
	protected static final int ACTION_GET_ACCOUNT_SCORE = 9001;
	protected static final int REQUEST_QRCODE_IMAGE_PROGRAME = 9002;
	protected static final int ACTION_GET_PACKAGE_PRICE = 9003;
	protected static final int REQUEST_QRCODE_IMAGE_CATEGORY = 9004;
	protected static final int REQUEST_QRCODE_IMAGE_PACKAGE = 9005;
	protected static final int ACTION_GET_PACKAGE_PRICE_PERSON = 9006;
	protected static final int PAY_BY_SCORE = 9007;
	protected static final int REQUEST_ALIPAY_QRCODE_IMAGE_PACKAGE = 9008;
	protected static final int REQUEST_WECHAT_QRCODE_IMAGE_PACKAGE = 9009;
	protected static final int REQUEST_PRICE_BY_SCORE_PACKAGE = 9010;
	protected static final int ACTION_GET_PACKAGE_PRICE_RECENT = 9011;
	/**
	 * Payment entries read by index by the score rows; showPayDialog empties it before building
	 * the dialog, and this class itself never adds to it, so the rows see entries only after
	 * something else fills it.
	 */
	protected ArrayList<QrcCodeImageItem> qrcCodeImageItemList;
	protected QrcCodeImageItemList mQrcImageList = new QrcCodeImageItemList();
	/**
	 * Score passed to the last showPayDialog call; each score row compares it with its entry's
	 * price to choose between paying and the shortage notice.
	 */
	private int mUserScore = 0;
	/**
	 * Set from the first product in showOrderSure (the name is later replaced by the clicked
	 * title); selectProductID is the product id sent by every QR-code, score-price and
	 * pay-by-score request in showPayDialog.
	 */
	protected String selectProductName=null;
	protected String selectProductID=null;

	/**
	 * Views of the current pay dialog, held in fields instead of locals so they stay reachable
	 * after showPayDialog returns; each showPayDialog call points them at the new dialog's views.
	 */
	protected TextView firstPrice=null;
	protected TextView secondPrice=null;
	protected TextView thirdPrice=null;
	protected TextView firstScorePaymentContext=null;
	protected TextView secondScorePaymentContext=null;
	protected TextView thirdScorePaymentContext=null;
	protected ImageView aliFirstImage=null;
	protected ImageView aliSecondImage=null;
	protected ImageView aliThirdImage=null;
	protected ImageView wechatFirstImage=null;
	protected ImageView wechatSecondImage=null;
	protected ImageView wechatThirdImage=null;
	protected LinearLayout seconImageContainerDivider=null;
	protected LinearLayout thirdImageContainer=null;
	protected LinearLayout seconScoreContainerDivider=null;
	protected LinearLayout thirdScorePaymentMenu=null;
	
	
	/**
	 * The open pay dialog. showPayDialog replaces it on each call and doServerCallBack dismisses
	 * it; the other dialog methods declare locals of the same name that hide this field.
	 */
	private Dialog dialog;

	/**
	 * Program whose product list the pay dialog's return button requests again; isOrderInRecent
	 * chooses the reply code for that request and is reset to false whenever the view is created.
	 */
	protected String orderProgramID=null;//订购节目ID
	protected boolean isOrderInRecent=false;
	
	/**
	 * 每个tab的创建都要调用此函数
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @param layoutId
	 * @return
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, int layoutId) {
		// The parent's result is discarded; the view returned is the one inflated from layoutId.
		// With its extra parameter this is an overload, not an override, so the framework never
		// calls it and subclasses must.
		super.onCreateView(inflater, container, savedInstanceState);
		/**
		 * 初始化handler
		 */
		isOrderInRecent=false;
		// Created first so that dialogs and requests started during the rest of view creation can
		// post to it; it lives until onDestroyView.
		mHandler = new CommonFragmentHandler(this);
		/*
		 * 载入和fragment绑定的layout布局
		 */
		mView = inflater.inflate(layoutId, container, false);
		
		// Looked up in the activity, so the fragment must be attached and the host layout must
		// contain all four tab ids; a missing id leaves the field null and onDestroyView then
		// throws.
		mTabHot = (TextView) getActivity().findViewById(R.id.tab_hot);
		
		mTabCat = (TextView) getActivity().findViewById(R.id.tab_category);
		
		mTabPer = (TextView) getActivity()
				.findViewById(R.id.tab_person);
		
		mTabInf = (TextView) getActivity()
				.findViewById(R.id.tab_information);
		

		/**
		 * 记录当前tab对应的fragment
		 */
		TabManager.setLastTabFragment(this);
		
		/**
		 * 将当前Fragment设为MainActivity的Mina监听器
		 */
		FragmentActivity activity = getActivity();
		// Only a MainActivity host receives this fragment as its listener; other hosts get no
		// registration.
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setMinaLicenser(this);
		}
		return mView;
	}
	
	/***
	 * 释放tab的OnKeyListener监听器
	 */
	@Override
	public void onDestroyView() {
		// Clearing the listeners keeps the host's tab views from calling into this fragment once
		// its view is gone.
		mTabHot.setOnKeyListener(null);
		mTabCat.setOnKeyListener(null);
		mTabPer.setOnKeyListener(null);
		mTabInf.setOnKeyListener(null);
		
		mTabHot = null;
		mTabCat = null;
		mTabPer = null;
		mTabInf = null;
		super.onDestroyView();
		// Removing every pending callback also cancels the 3-second auto-close runnables, so a
		// notice still open now stays open. mHandler is null afterwards, so the dialog methods
		// below must not be called until the view is created again.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	
	/**
	 * 
	 * @param message
	 */
	protected void showErrorDialog(String message) {
		// Resource title, no end text, no login/register row, closes itself after 3 seconds, no
		// tab change, and the back button only closes it.
		showCommonReminderDialog(getString(R.string.dlg_response_title), message, null, DLG_FLAG_COMMON, true, false,false);
	}

	/**
	 * 对于请求结果为空，弹出提示。
	 * 
	 * @param message
	 */
	protected void showNotFoundDialog(String message) {
		// Reuses the pay-result layout with the title and end line hidden, leaving only the
		// message.
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_pay_result_notify_layout);
		LinearLayout mContenContainer = (LinearLayout) dialog.findViewById(R.id.dlg_content_container);
		TextView titleView = (TextView) dialog.findViewById(R.id.dlg_title_textview);
		TextView contentView = (TextView) dialog.findViewById(R.id.dlg_pay_result_content_textview);
		TextView endView = (TextView) dialog.findViewById(R.id.dlg_common_end);
		endView.setVisibility(View.GONE);
		titleView.setVisibility(View.GONE);
		contentView.setText(message);
		
		// 设置构成这个dialog的view
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Sized from the display: a 1920x1080 screen gives a box 1280 wide and 540 high, with
		// integer division dropping any remainder.
		int width = metrics.widthPixels * 2 / 3;
		int height = metrics.heightPixels / 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		mContenContainer.setLayoutParams(params);
		
		// 自动消失
		mHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 3000);
		
		dialog.show();
	}

	
	/**
	 * 显示输入错误提示，3秒后自动消失
	 * 
	 * @param message
	 */
	protected void showNoInputErrorDialog(String message) {
		// Same 3-second auto-close as showNotFoundDialog, but the layout keeps its own size and
		// only the message text is set.
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_no_input_layout);
		TextView errorMessage = (TextView) dialog
				.findViewById(R.id.error_message_display_view);
		errorMessage.setText(message);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 3000);
		dialog.show();
	}

	/**
	 * Both password notices show a fixed layout with no text set here and close after 3 seconds.
	 */
	protected void showPwdResetSuccessDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_pwd_reset_success_layout);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 3000);
		dialog.show();
	}

	protected void showPasswordErrorDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_password_error_layout);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 3000);
		dialog.show();
	}

	/**
	 * 显示progress动画
	 */
	protected void showProgess() {
		// The guard keeps one spinner at a time: a call while one is showing does nothing, so a
		// single dismissProgess hides it however many requests asked for it.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			// Shown with no title or message, and the loading layout replaces its content after
			// show. It cannot be cancelled, so only dismissProgess removes it.
			mProgressDialog = ProgressDialog.show(getActivity(), null, null);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setContentView(R.layout.loading);
			
			
		}
	}

	/**
	 * 隐藏progess动画
	 */
	protected void dismissProgess() {
		// The field is nulled only when dismiss succeeds. If dismiss throws, the exception is
		// swallowed and the old instance is kept, and showProgess replaces it only once it no
		// longer reports showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * fragement之间切换，不指定回滚栈名
	 * 
	 * @param newFragment
	 * @param isBackStack
	 */
	protected void switchFragment(Fragment newFragment, boolean isBackStack) {
		// With isBackStack true, the entry is added to the back stack without a name.
		switchFragment(newFragment, isBackStack, null);
	}

	/**
	 * fragement之间切换，isBackStack为true时加入回滚栈
	 * 
	 * @param newFragment
	 * @param isBackStack
	 * @param stackName
	 */
	protected void switchFragment(Fragment newFragment, boolean isBackStack,
			String stackName) {
		// Runs before the transaction. replace removes whatever fragment sits in main_content and
		// adds newFragment; commit only schedules this, so the new view exists after the fragment
		// manager runs it, not when this method returns.
		TabManager.setVideoViewBackgroudBlack();
		FragmentTransaction ft = getActivity()
				.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_content, newFragment);
		if (isBackStack) {
			ft.addToBackStack(stackName);
		}
		ft.commit();
	}

	/**
	 * 显示通用的提示对话框
	 * 
	 * @param titleString
	 * @param contentString
	 * @param endString
	 * @param flag
	 *            对话框类型，决定登录注册区和返回按钮是否显示
	 * @param isAutoClose
	 *            是否3秒后自动关闭
	 * @param isBackToCat
	 *            关闭后是否切换到分类tab
	 * @param isDulpLogin
	 *            返回按钮是否跳转到登录界面
	 */
	public void showCommonReminderDialog(String titleString,
				String contentString, String endString, int flag, boolean isAutoClose, boolean isBackToCat, boolean isDulpLogin) {
			final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
			dialog.setContentView(R.layout.dialog_common_reminder_layout);
			LinearLayout mContenContainer = (LinearLayout) dialog.findViewById(R.id.dlg_content_container);
			TextView title = (TextView) dialog.findViewById(R.id.dlg_common_title_textview);
			title.setText(titleString);
			// 设置构成这个dialog的view
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels * 2 / 3;
			int height = metrics.heightPixels / 2;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			mContenContainer.setLayoutParams(params);
			
			TextView content = (TextView) dialog.findViewById(R.id.dlg_common_content_textview);
			content.setText(contentString);

			TextView end = (TextView) dialog.findViewById(R.id.dlg_common_end);
			// A null end string shows empty text instead of the layout's own text.
			if (endString == null) {
				end.setText("");
			} else {
				end.setText(endString);
			}
			
			LinearLayout mLoginRegContainer = (LinearLayout) dialog.findViewById(R.id.dlg_common_login_reg_container);
			
			TextView register = (TextView) dialog.findViewById(R.id.dlg_common_register);
			// Register and login each change tab first and then close the dialog; with isBackToCat
			// true the dismiss listener then also switches to the category tab.
			register.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TabManager.changeTab(getActivity(), "person_reg", new RegisterFragment());
					dialog.dismiss();
				}
			});
			
			TextView login = (TextView) dialog.findViewById(R.id.dlg_common_login);
			login.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TabManager.changeTab(getActivity(), "person", new LoginFragment());
					dialog.dismiss();
				}
			});
			
			TextView back = (TextView) dialog.findViewById(R.id.dlg_common_back);
			// With isDulpLogin, the back button switches to the login tab before closing;
			// otherwise it only closes.
			if(isDulpLogin){
				back.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TabManager.changeTab(getActivity(), "person", new LoginFragment());
						dialog.dismiss();
					}
				});
			}else{
				back.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
			
			// Worked cases: flag 1 hides the login/register row, 2 hides the back button, 4 hides
			// both, and 3 or any other value hides neither.
			if (flag == DLG_FLAG_COMMON) {
				mLoginRegContainer.setVisibility(View.GONE);
			} else if (flag == DLG_FLAG_LOGIN_REG) {
				back.setVisibility(View.GONE);
			}else if(flag == DLG_FLAG_FAVORITE){
				mLoginRegContainer.setVisibility(View.GONE);
				back.setVisibility(View.GONE);
			}
			// Same 3-second auto-close as the other notices; it posts to mHandler, so the view
			// must exist.
			if(isAutoClose){
				mHandler.postDelayed(new Runnable() {
					public void run() {
						try {
							if (dialog != null && dialog.isShowing())
								dialog.dismiss();
						} catch (Exception e) {
						}
					}
				}, 3000);
			}
			
			// The listener fires on every dismissal (a button, the auto-close or the back key) and
			// each time switches to a new CategoryFragment.
			if(isBackToCat){
				dialog.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						TabManager.changeTab(getActivity(), "category", new CategoryFragment());
					}
				});
			}
			
			dialog.show();
		}

	
	/**
	 * 当fragment handler handle该fragment没有的状态要调用该函数
	 * 
	 * @param msg
	 */
	public abstract void handleMessage(Message msg);
	
	/**
	 * Empty hook; subclasses that need back-key behaviour override it.
	 */
	public void onBackPressed() {

	}

	//服务处理后的回调
	@Override
	public void doServerCallBack() {
		// Closes the pay dialog from the last showPayDialog call, if one was ever shown.
		if(dialog!=null)
			dialog.dismiss();
		// The base getmPrgItem returns null, so a ProgramDetailPlayFragment that reaches this
		// branch must override both accessors. Its item is marked as permitted and handed back
		// through the setter.
		if(CommonFragment.this instanceof ProgramDetailPlayFragment){
			ProgramItem prgItem=(ProgramItem) this.getmPrgItem();
			prgItem.setHasPermission(true);
			this.setmPrgItem(prgItem);

		}
	}
	
	/**
	 * In the base class the setter does nothing and the getter returns null; doServerCallBack uses
	 * them only for ProgramDetailPlayFragment.
	 */
	public void setmPrgItem(ProgramItem mPrgItem){
	}
	
	public ProgramItem getmPrgItem(){
		return null;
	}

	/**
	 * 订购弹出框
	 *
	 */
	public void showPayDialog(String name,int userScore,int orderType) {
		// Stored so the score rows can check later clicks against this value.
		mUserScore=userScore;
		// Emptying the shared list first makes the first two score rows return early until new
		// entries arrive, instead of using the previous product's prices.
		if(qrcCodeImageItemList!=null){
			qrcCodeImageItemList.clear();
		}
		// Read fresh on each call. Its user name fills the account line, and its payment type is
		// rewritten and saved whenever a payment method is clicked.
		mAccountData = ConfigUtility.readCurrentUserAccount(getActivity());
		
		// Assigned to the field, not a local, so doServerCallBack and the listeners below act on
		// this dialog.
		dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_pay_layout);
		final LinearLayout payContainer=(LinearLayout)dialog.findViewById(R.id.pay_container);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// 设置构成这个dialog的view
		int width = metrics.widthPixels*2/3;
		int height =  metrics.heightPixels / 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		payContainer.setLayoutParams(params);

		final TextView titleTextView=(TextView)dialog.findViewById(R.id.order_type_title);
		// A null or empty name leaves the layout's own title.
		if(name!=null&&name.length()>0)
			titleTextView.setText(name);
		final TextView accountTextView=(TextView)dialog.findViewById(R.id.pay_member_account);
		
		firstPrice=(TextView)dialog
				.findViewById(R.id.order_type_title_first);
		secondPrice=(TextView)dialog
				.findViewById(R.id.order_type_title_second);
		thirdPrice=(TextView)dialog
				.findViewById(R.id.order_type_title_third);
		aliFirstImage=(ImageView)dialog
				.findViewById(R.id.ali_pay_first_2dimage);
		aliSecondImage=(ImageView)dialog
				.findViewById(R.id.ali_pay_second_2dimage);
		aliThirdImage=(ImageView)dialog
				.findViewById(R.id.ali_pay_third_2dimage);
		wechatFirstImage=(ImageView)dialog
				.findViewById(R.id.wechat_pay_first_2dimage);
		wechatSecondImage=(ImageView)dialog
				.findViewById(R.id.wechat_pay_second_2dimage);
		wechatThirdImage=(ImageView)dialog
				.findViewById(R.id.wechat_pay_third_2dimage);
		
		final LinearLayout alipayContainer=(LinearLayout)dialog.findViewById(R.id.pay_menu_alipay_container);
		final LinearLayout scoreContainer=(LinearLayout)dialog.findViewById(R.id.pay_menu_score_container);
		final LinearLayout wechatContainer=(LinearLayout)dialog.findViewById(R.id.pay_menu_wechat_container);
		final LinearLayout paymentImageContainer=(LinearLayout)dialog.findViewById(R.id.pay_2dimage_container);
		final LinearLayout scorePaymentContainer=(LinearLayout)dialog.findViewById(R.id.pay_content_score_container);
		final LinearLayout firstImageContainer=(LinearLayout)dialog.findViewById(R.id.first_payment_image);
		final LinearLayout secondImageContainer=(LinearLayout)dialog.findViewById(R.id.second_payment_image);
		thirdImageContainer=(LinearLayout)dialog.findViewById(R.id.third_payment_image);
		seconImageContainerDivider=(LinearLayout)dialog.findViewById(R.id.second_image_container_divider);
		
		TextView accountScore=(TextView)dialog.findViewById(R.id.pay_score_text_view);
		// Concatenation with an empty string turns the score into text, e.g. 120 shows as "120".
		accountScore.setText(mUserScore+"");
		final LinearLayout firstScorePaymentMenu=(LinearLayout)dialog.findViewById(R.id.first_score_payment_container);
		
		final LinearLayout secondScorePaymentMenu=(LinearLayout)dialog.findViewById(R.id.second_score_payment_container);
		thirdScorePaymentMenu=(LinearLayout)dialog.findViewById(R.id.third_score_payment_container);
		seconScoreContainerDivider=(LinearLayout)dialog.findViewById(R.id.second_score_payment_divider);
		firstScorePaymentContext=(TextView)dialog.findViewById(R.id.order_score_title_first);
		secondScorePaymentContext=(TextView)dialog.findViewById(R.id.order_score_title_second);
		thirdScorePaymentContext=(TextView)dialog.findViewById(R.id.order_score_title_third);
		
		firstScorePaymentMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each score-payment row checks and pays the qrcCodeImageItemList entry whose price it
				// shows; getmPrice must parse as an integer or parseInt throws. A row whose entry the
				// list lacks shows no price and pays nothing.
				if(qrcCodeImageItemList.isEmpty()){
					return;
				}
				// Worked example: with mUserScore 120 and an entry price of "150", 120 < 150 shows
				// the shortage notice; with a price of "100" the payment goes ahead.
				if(mUserScore < Integer.parseInt(qrcCodeImageItemList.get(0).getmPrice())){
					showScoreInsufficientDialog();
				}else{
					// HttpUtility's static clickable flag acts as a one-shot gate: a click
					// proceeds only when it is true and sets it false before sending, so repeated
					// clicks send one request. This class never sets it back to true.
					if(HttpUtility.isClickable()){
						HttpUtility.setClickable(false);
						showProgess();
						HttpUtility mUtility = new HttpUtility();
						// The amount sent is the leading number of the row's text up to the first
						// "学分", e.g. "100学分/30天" gives 100; text without that marker makes
						// substring throw. The check above uses the list entry, not this text.
						mUtility.payByScore(mHandler, PAY_BY_SCORE, 4, qrcCodeImageItemList.get(0).getmTime(), selectProductID,
								Integer.parseInt(firstScorePaymentContext.getText().toString().substring(0, firstScorePaymentContext.getText().toString().indexOf("学分"))));
					
						// The dialog closes as soon as the request starts; the result comes back
						// to mHandler as PAY_BY_SCORE while the spinner stays up.
						dialog.dismiss();
					}
				}
			}
		});
		secondScorePaymentMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The entry this row shows: index 1 of two prices, else index 2 (the 9010 replies
				// show entries 0 and 2 of a longer list).
				if(qrcCodeImageItemList.size() < 2){
					return;
				}
				// The same entry supplies both the price checked and the time sent, so the check
				// and the request refer to one entry.
				QrcCodeImageItem secondItem = qrcCodeImageItemList.get(qrcCodeImageItemList.size() == 2 ? 1 : 2);
				if(mUserScore < Integer.parseInt(secondItem.getmPrice())){
					showScoreInsufficientDialog();
				}else{
					if(HttpUtility.isClickable()){
						HttpUtility.setClickable(false);
						showProgess();
						HttpUtility mUtility = new HttpUtility();
						mUtility.payByScore(mHandler, PAY_BY_SCORE, 4, secondItem.getmTime(), selectProductID,
								Integer.parseInt(secondScorePaymentContext.getText().toString().substring(0, secondScorePaymentContext.getText().toString().indexOf("学分"))));
					
						dialog.dismiss();
					}
				}
			}
		});
		
		thirdScorePaymentMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Reads index 2 directly, the same entry the second row uses when the list holds
				// more than two items.
				if(mUserScore < Integer.parseInt(qrcCodeImageItemList.get(2).getmPrice())){
					showScoreInsufficientDialog();
				}else{
					if(HttpUtility.isClickable()){
						HttpUtility.setClickable(false);
						showProgess();
						HttpUtility mUtility = new HttpUtility();
						mUtility.payByScore(mHandler, PAY_BY_SCORE, 4, qrcCodeImageItemList.get(2).getmTime(), selectProductID,
								Integer.parseInt(thirdScorePaymentContext.getText().toString().substring(0, thirdScorePaymentContext.getText().toString().indexOf("学分"))));
						dialog.dismiss();
					}
				}
			}
		});
		//return content
		TextView returnMenu=(TextView)dialog.findViewById(R.id.dlg_pay_back);
		// Closing goes back one step by requesting the product list for orderProgramID again.
		returnMenu.setOnClickListener(new OnClickListener() {
			//关闭此dialog，返回价格列表
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The recent-play path sends its request without a spinner and gets its reply as
				// ACTION_GET_PACKAGE_PRICE_RECENT; otherwise the spinner shows and the reply comes
				// back as ACTION_GET_PACKAGE_PRICE.
				if(isOrderInRecent){
					new HttpUtility()
					.getProducts(mHandler,
							ACTION_GET_PACKAGE_PRICE_RECENT,orderProgramID);
				}else{
					showProgess();
					new HttpUtility()
					.getProducts(mHandler,
							ACTION_GET_PACKAGE_PRICE,orderProgramID);
				}
			}
		});
		accountTextView.setText(mAccountData.getUserName());
		// orderType chooses the method selected at start: 0 selects and focuses Alipay and shows
		// its three QR views, and 1 and 2 both select WeChat. Any other value leaves selection,
		// visibility and focus as the layout defines them.
		if(orderType==0){
			alipayContainer.setSelected(true);
			alipayContainer.requestFocus();
			wechatContainer.setSelected(false);
			scoreContainer.setSelected(false);
			aliFirstImage.setVisibility(View.VISIBLE);
			aliSecondImage.setVisibility(View.VISIBLE);
			aliThirdImage.setVisibility(View.VISIBLE);
			wechatFirstImage.setVisibility(View.GONE);
			wechatSecondImage.setVisibility(View.GONE);
			wechatThirdImage.setVisibility(View.GONE);
			// D-pad routes: down from any method tab goes to the first QR box, up from the first
			// two boxes returns to the selected tab, and left from either box goes to the first
			// box.
			alipayContainer.setNextFocusDownId(R.id.first_payment_image);
			scoreContainer.setNextFocusDownId(R.id.first_payment_image);
			wechatContainer.setNextFocusDownId(R.id.first_payment_image);
			firstImageContainer.setNextFocusUpId(R.id.pay_menu_alipay_container);
			secondImageContainer.setNextFocusUpId(R.id.pay_menu_alipay_container);
			firstImageContainer.setNextFocusRightId(R.id.second_payment_image);
			firstImageContainer.setNextFocusLeftId(R.id.first_payment_image);
			secondImageContainer.setNextFocusLeftId(R.id.first_payment_image);
			paymentImageContainer.setVisibility(View.VISIBLE);
			scorePaymentContainer.setVisibility(View.GONE);
		}else if(orderType==1){
			alipayContainer.setSelected(false);
			wechatContainer.setSelected(true);
			wechatContainer.requestFocus();
			scoreContainer.setSelected(false);
			aliFirstImage.setVisibility(View.GONE);
			aliSecondImage.setVisibility(View.GONE);
			aliThirdImage.setVisibility(View.GONE);
			wechatFirstImage.setVisibility(View.VISIBLE);
			wechatSecondImage.setVisibility(View.VISIBLE);
			wechatThirdImage.setVisibility(View.VISIBLE);
			alipayContainer.setNextFocusDownId(R.id.first_payment_image);
			scoreContainer.setNextFocusDownId(R.id.first_payment_image);
			wechatContainer.setNextFocusDownId(R.id.first_payment_image);
			firstImageContainer.setNextFocusUpId(R.id.pay_menu_wechat_container);
			secondImageContainer.setNextFocusUpId(R.id.pay_menu_wechat_container);
			firstImageContainer.setNextFocusRightId(R.id.second_payment_image);
			firstImageContainer.setNextFocusLeftId(R.id.first_payment_image);
			secondImageContainer.setNextFocusLeftId(R.id.first_payment_image);
			paymentImageContainer.setVisibility(View.VISIBLE);
			scorePaymentContainer.setVisibility(View.GONE);
		}else if(orderType==2){
			alipayContainer.setSelected(false);
			wechatContainer.setSelected(true);
			wechatContainer.requestFocus();
			scoreContainer.setSelected(false);
			aliFirstImage.setVisibility(View.GONE);
			aliSecondImage.setVisibility(View.GONE);
			aliThirdImage.setVisibility(View.GONE);
			wechatFirstImage.setVisibility(View.VISIBLE);
			wechatSecondImage.setVisibility(View.VISIBLE);
			wechatThirdImage.setVisibility(View.VISIBLE);
			alipayContainer.setNextFocusDownId(R.id.first_payment_image);
			scoreContainer.setNextFocusDownId(R.id.first_payment_image);
			wechatContainer.setNextFocusDownId(R.id.first_payment_image);
			firstImageContainer.setNextFocusUpId(R.id.pay_menu_wechat_container);
			secondImageContainer.setNextFocusUpId(R.id.pay_menu_wechat_container);
			firstImageContainer.setNextFocusRightId(R.id.second_payment_image);
			firstImageContainer.setNextFocusLeftId(R.id.first_payment_image);
			secondImageContainer.setNextFocusLeftId(R.id.first_payment_image);
			paymentImageContainer.setVisibility(View.VISIBLE);
			scorePaymentContainer.setVisibility(View.GONE);
		}

		// Clicking a method switches the visible QR set and records the method in the saved
		// account (1 Alipay, 2 WeChat, 3 score). It then requests that method's data for
		// selectProductID, and the reply arrives on mHandler under the matching request code.
		alipayContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(HttpUtility.isClickable()){
					HttpUtility.setClickable(false);
					showProgess();
					paymentImageContainer.setVisibility(View.VISIBLE);
					scorePaymentContainer.setVisibility(View.GONE);
					alipayContainer.setSelected(true);
					wechatContainer.setSelected(false);
					scoreContainer.setSelected(false);
					aliFirstImage.setVisibility(View.VISIBLE);
					aliSecondImage.setVisibility(View.VISIBLE);
					aliThirdImage.setVisibility(View.VISIBLE);
					wechatFirstImage.setVisibility(View.GONE);
					wechatSecondImage.setVisibility(View.GONE);
					wechatThirdImage.setVisibility(View.GONE);
					alipayContainer.setNextFocusDownId(R.id.first_payment_image);
					scoreContainer.setNextFocusDownId(R.id.first_payment_image);
					wechatContainer.setNextFocusDownId(R.id.first_payment_image);
					firstImageContainer.setNextFocusUpId(R.id.pay_menu_alipay_container);
					secondImageContainer.setNextFocusUpId(R.id.pay_menu_alipay_container);
					mAccountData.setPaymentType(1);
					ConfigUtility.saveCurrentUserAccount(getActivity(),mAccountData);
					HttpUtility mUtility = new HttpUtility();
					mUtility.getPayQRCodeAli(mHandler,REQUEST_ALIPAY_QRCODE_IMAGE_PACKAGE,selectProductID);
				}
			}
		});
		wechatContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(HttpUtility.isClickable()){
					HttpUtility.setClickable(false);
					showProgess();
					paymentImageContainer.setVisibility(View.VISIBLE);
					scorePaymentContainer.setVisibility(View.GONE);
					wechatContainer.setSelected(true);
					alipayContainer.setSelected(false);
					scoreContainer.setSelected(false);
					aliFirstImage.setVisibility(View.GONE);
					aliSecondImage.setVisibility(View.GONE);
					aliThirdImage.setVisibility(View.GONE);
					wechatFirstImage.setVisibility(View.VISIBLE);
					wechatSecondImage.setVisibility(View.VISIBLE);
					wechatThirdImage.setVisibility(View.VISIBLE);
					alipayContainer.setNextFocusDownId(R.id.first_payment_image);
					scoreContainer.setNextFocusDownId(R.id.first_payment_image);
					wechatContainer.setNextFocusDownId(R.id.first_payment_image);
					firstImageContainer.setNextFocusUpId(R.id.pay_menu_wechat_container);
					secondImageContainer.setNextFocusUpId(R.id.pay_menu_wechat_container);
					mAccountData.setPaymentType(2);
					ConfigUtility.saveCurrentUserAccount(getActivity(),mAccountData);
					HttpUtility mUtility = new HttpUtility();
					mUtility.getPayQRCodeWechat(mHandler,REQUEST_WECHAT_QRCODE_IMAGE_PACKAGE,selectProductID);
				}
			}
		});
		// The score tab swaps the QR panel for the score rows and points the down routes at the
		// first score row. It then asks for score prices, which reply as
		// REQUEST_PRICE_BY_SCORE_PACKAGE.
		scoreContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(HttpUtility.isClickable()){
					HttpUtility.setClickable(false);
					showProgess();
					paymentImageContainer.setVisibility(View.GONE);
					scorePaymentContainer.setVisibility(View.VISIBLE);
					scoreContainer.setSelected(true);
					alipayContainer.setSelected(false);
					wechatContainer.setSelected(false);
					alipayContainer.setNextFocusDownId(R.id.first_score_payment_container);
					scoreContainer.setNextFocusDownId(R.id.first_score_payment_container);
					wechatContainer.setNextFocusDownId(R.id.first_score_payment_container);
					firstScorePaymentMenu.setNextFocusUpId(R.id.pay_menu_score_container);
					secondScorePaymentMenu.setNextFocusUpId(R.id.pay_menu_score_container);
					mAccountData.setPaymentType(3);
					ConfigUtility.saveCurrentUserAccount(getActivity(), mAccountData);
					HttpUtility mUtility = new HttpUtility();
					mUtility.getPayPriceByScore(mHandler, REQUEST_PRICE_BY_SCORE_PACKAGE,selectProductID);
				}
			}
		});
		// The first request follows the preselection: 0 asks for the Alipay code and every other
		// orderType for the WeChat code, each with the spinner shown.
		if(orderType == 0){
			showProgess();
			HttpUtility utility = new HttpUtility();
			utility.getPayQRCodeAli(mHandler,REQUEST_ALIPAY_QRCODE_IMAGE_PACKAGE,selectProductID);
		}else if(orderType == 1){
			showProgess();
			HttpUtility utility = new HttpUtility();
			utility.getPayQRCodeWechat(mHandler,REQUEST_WECHAT_QRCODE_IMAGE_PACKAGE,selectProductID);
		}else{
			showProgess();
			HttpUtility utility = new HttpUtility();
			utility.getPayQRCodeWechat(mHandler,REQUEST_WECHAT_QRCODE_IMAGE_PACKAGE,selectProductID);
		}
		// Shown after the request is sent, so the reply can arrive while the dialog is opening;
		// its handling and the end of the spinner run through mHandler.
		dialog.show();

	}

	//弹出使用学分提示
	public void showPayByScoreDialog(boolean payResult) {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_pay_result_notify_layout);
		final LinearLayout payContainer = (LinearLayout) dialog
				.findViewById(R.id.dlg_content_container);
		// On success the layout's own title and text stay. On failure the title becomes the
		// reminder title, the content becomes the failure text, and the end line is hidden.
		if(!payResult){
			TextView titleView = (TextView)dialog.findViewById(R.id.dlg_title_textview);
			TextView contentView = (TextView)dialog.findViewById(R.id.dlg_pay_result_content_textview);
			TextView endView = (TextView)dialog.findViewById(R.id.dlg_common_end); 
			endView.setVisibility(View.GONE);
			titleView.setText(R.string.dlg_remind_title);
			contentView.setText(getString(R.string.dlg_pay_failed_content));
			
		}
		// 设置构成这个dialog的view
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels  * 2 / 3;
		int height = metrics.heightPixels / 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);

		payContainer.setLayoutParams(params);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 3000);
		dialog.show();
	}

	/**
	 * Fixed notice for an already-ordered package, sized 2/3 by 1/2 of the display and closed
	 * after 3 seconds.
	 */
	public void showOrderedDialog(){
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_order_whole_package_exist_layout);
		final LinearLayout payContainer = (LinearLayout) dialog
				.findViewById(R.id.dlg_content_container);
		// 设置构成这个dialog的view
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels  * 2 / 3 ;
		int height =  metrics.heightPixels / 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
		payContainer.setLayoutParams(params);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 3000);
		dialog.show();
	}

	public void showScoreInsufficientDialog(){
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_score_shortage_layout);
		final LinearLayout payContainer = (LinearLayout) dialog
				.findViewById(R.id.dlg_score_shortage_container);
		// 设置构成这个dialog的view
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Half the display width, e.g. 960 on a 1920-wide screen, with the height following the
		// content.
		int width = metrics.widthPixels / 2 ;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		payContainer.setLayoutParams(params);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 3000);
		dialog.show();
	}

	//订购套餐二次确认弹出框 mPackagePrice是套餐的价格
	public void showOrderPackageDialog(String mPackagePrice) {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_order_package_confirm_layout);
		LinearLayout mContenContainer = (LinearLayout) dialog
				.findViewById(R.id.dlg_content_container);
		// 设置构成这个dialog的view
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels  * 2 / 3 ;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mContenContainer.setLayoutParams(params);
		TextView priceText = (TextView) dialog
				.findViewById(R.id.dlg_order_option_package_cost_textview);

		// Builds the price label, e.g. "25" gives "超值专享：￥25元/30天".
		priceText.setText("超值专享：￥" + mPackagePrice + "元/30天");

		TextView order = (TextView) dialog
				.findViewById(R.id.dlg_order_package_ok);
		order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				HttpUtility utility = new HttpUtility();
				// Requests the Alipay code for the fixed product id "2", not selectProductID,
				// tagged REQUEST_QRCODE_IMAGE_PACKAGE and with no spinner.
				utility.getPayQRCodeAli(mHandler, REQUEST_QRCODE_IMAGE_PACKAGE , "2");
			}
		});

		// 返回上一层
		TextView back = (TextView) dialog
				.findViewById(R.id.dlg_order_package_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 点击取消收藏，弹出框
	public void cancleFavorite(FavoriteItem item,final int position) {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_cancle_favorite_confirm_layout);
		// Both buttons are made visible in code; showRemindOfCancle uses the same layout with both
		// hidden.
		dialog.findViewById(R.id.dlg_order_package_ok).setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.dlg_order_package_back).setVisibility(View.VISIBLE);
		((TextView) dialog
				.findViewById(R.id.dlg_order_package_content_textview))
				.setText(R.string.dlg_cancle_favorite_content);
		LinearLayout mContenContainer = (LinearLayout) dialog
				.findViewById(R.id.dlg_content_container);
		// 设置构成这个dialog的view
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels  * 2 / 3 ;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mContenContainer.setLayoutParams(params);
		TextView order = (TextView) dialog
				.findViewById(R.id.dlg_order_package_ok);
		order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showProgess();
				HttpUtility utility = new HttpUtility();
				// Sends the row position, the item id and the fixed value "1"; the spinner shown
				// above stays up while the reply comes back through mHandler.
				utility.setFavoriteStatus(mHandler, position, item.getId(), "1");
			}
		});

		// 返回上一层
		TextView back = (TextView) dialog
				.findViewById(R.id.dlg_order_package_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 取消收藏，取消成功提示
	public void showRemindOfCancle() {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_cancle_favorite_confirm_layout);
		LinearLayout mContenContainer = (LinearLayout) dialog
				.findViewById(R.id.dlg_content_container);
		((TextView) dialog
				.findViewById(R.id.dlg_order_package_content_textview))
				.setText(R.string.dlg_cancel_favorite_success);
		// Both buttons are hidden, so the notice closes only through the 3-second auto-close or
		// the back key.
		TextView textOk = ((TextView) dialog
				.findViewById(R.id.dlg_order_package_ok));
		textOk.setVisibility(View.GONE);

		TextView textBack = ((TextView) dialog
				.findViewById(R.id.dlg_order_package_back));
		textBack.setVisibility(View.GONE);

		// 设置构成这个dialog的view
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// 1280 by 540 on a 1920x1080 display.
		int width = metrics.widthPixels * 2 / 3 ;
		int height = metrics.heightPixels / 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height,-2.0f);
		mContenContainer.setLayoutParams(params);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 3000);
		dialog.show();
	}
	//删除最近播放记录的确认框
	public void delectRecent(final int position,final String playId) {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_delete_recent_layout);
		dialog.findViewById(R.id.dlg_order_package_ok).setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.dlg_order_package_back).setVisibility(View.VISIBLE);
		((TextView) dialog
				.findViewById(R.id.dlg_order_package_content_textview))
				.setText(R.string.dlg_delect_recent);
		LinearLayout mContenContainer = (LinearLayout) dialog
				.findViewById(R.id.dlg_content_container);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels  * 2 / 3 ;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mContenContainer.setLayoutParams(params);
		TextView order = (TextView) dialog.findViewById(R.id.dlg_order_package_ok);
		order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the prompt, shows the spinner and sends the delete for playId along with
				// the row position; the reply comes through mHandler.
				dialog.dismiss();
				showProgess();
				HttpUtility utility = new HttpUtility();
				utility.deleteUserPlayServlet(mHandler, position, playId);
			}
		});
		TextView back = (TextView) dialog.findViewById(R.id.dlg_order_package_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	//删除最近播放记录成功提示
	public void showdelectOfRecent() {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_delete_recent_layout);
		LinearLayout mContenContainer = (LinearLayout) dialog
				.findViewById(R.id.dlg_content_container);
		((TextView) dialog
				.findViewById(R.id.dlg_order_package_content_textview))
				.setText(R.string.dlg_delect_recent_success);
		TextView textOk = ((TextView) dialog
				.findViewById(R.id.dlg_order_package_ok));
		// Same pattern as showRemindOfCancle: a button-less notice in the shared layout that
		// closes after 3 seconds.
		textOk.setVisibility(View.GONE);

		TextView textBack = ((TextView) dialog
				.findViewById(R.id.dlg_order_package_back));
		textBack.setVisibility(View.GONE);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels * 2 / 3 ;
		int height = metrics.heightPixels / 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height,-2.0f);
		mContenContainer.setLayoutParams(params);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 3000);
		dialog.show();
	}

	// 设置资讯左侧菜单每行的高度为总高度的39/440
	public void setMenuListOfInfo() {
		TextView text1 = (TextView) mView
				.findViewById(R.id.info_menu_textView_new);
		TextView text2 = (TextView) mView
				.findViewById(R.id.info_menu_textView_experience);
		TextView text3 = (TextView) mView
				.findViewById(R.id.info_menu_member_benefit);
		TextView text4 = (TextView) mView
				.findViewById(R.id.info_menu_textView_school);
		TextView text5 = (TextView) mView
				.findViewById(R.id.info_menu_textView_category);
		TextView text6 = (TextView) mView
				.findViewById(R.id.info_menu_textView_about);
		FrameLayout mainContent = (FrameLayout) getActivity().findViewById(
				R.id.main_content);

		// getHeight is 0 until main_content has been laid out, which would give every row a height
		// of 0, so this must run after layout. Worked example: 880 gives 880*39/440 = 78.
		// Multiplying first keeps precision: 1000 gives 88, whereas dividing first would give 2*39
		// = 78.
		int height = mainContent.getHeight();
		ViewGroup.LayoutParams laParams = text1.getLayoutParams();

		laParams.height = height * 39 / 440;

		// Every row gets text1's params with the new height, so all six end up the same size.
		text1.setLayoutParams(laParams);
		text2.setLayoutParams(laParams);
		text3.setLayoutParams(laParams);
		text4.setLayoutParams(laParams);
		text5.setLayoutParams(laParams);
		text6.setLayoutParams(laParams);
	}

	// 设置个人中心左侧菜单每行的高度为总高度的39/440
	public void setMenuListOfPerson() {
		TextView text1 = (TextView) this.mView
				.findViewById(R.id.person_menu_textView_login_and_register);
		TextView text2 = (TextView) this.mView
				.findViewById(R.id.person_menu_textView_favorite);
		TextView text3 = (TextView) this.mView
				.findViewById(R.id.person_menu_textView_recent);
		TextView text4 = (TextView) this.mView
				.findViewById(R.id.person_menu_textView_order);
		TextView text5 = (TextView) this.mView
				.findViewById(R.id.person_menu_textView_setting);
		TextView text6 = (TextView) this.mView
				.findViewById(R.id.person_menu_textView_person_info_update);
		FrameLayout mainContent = (FrameLayout) this.getActivity().findViewById(
				R.id.main_content);
		// Same 39/440 rule as setMenuListOfInfo: a 880-high content area gives rows 78 high, and 0
		// before layout.
		int height = mainContent.getHeight();
		ViewGroup.LayoutParams laParams = text1.getLayoutParams();
		laParams.height = height * 39 / 440;
		text1.setLayoutParams(laParams);
		text2.setLayoutParams(laParams);
		text3.setLayoutParams(laParams);
		text4.setLayoutParams(laParams);
		text5.setLayoutParams(laParams);
		text6.setLayoutParams(laParams);
	}

	// 点击取消订单，弹出框
	public void showCancleOrderDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_cancle_order_confirm_layout);
		LinearLayout mContenContainer = (LinearLayout) dialog
				.findViewById(R.id.dlg_content_container);
		// 设置构成这个dialog的view
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels  * 2 / 3 ;
		// The height is a third of the width: 1280 wide gives 426 high.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				width / 3,-2.0f);
		mContenContainer.setLayoutParams(params);

		TextView order = (TextView) dialog
				.findViewById(R.id.dlg_order_package_ok);
		order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Confirming only opens the cancellation notice; no request is sent here.
				showOrderCancelDialog();
			}
		});

		// 返回上一层
		TextView back = (TextView) dialog
				.findViewById(R.id.dlg_order_package_back);
		// Focus starts on back, so pressing OK at once closes the prompt instead of confirming.
		back.requestFocus();
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 点击取消订单的提示框
	private void showOrderCancelDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_order_cancel_layout);
		TextView title = (TextView) dialog
				.findViewById(R.id.dlg_order_cancel_title_textview);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels  * 2 / 3 ;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(params);

		TextView confirm = (TextView) dialog
				.findViewById(R.id.dlg_order_cancel_confirm_textview);
		// Both buttons of the notice only close it.
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView back = (TextView) dialog
				.findViewById(R.id.dlg_order_cancel_back_textview);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	//弹出订购二次确认
	public void showOrderSure(final ArrayList<ProductItem> productList) {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_order_package_sure);
		LinearLayout mContenContainer = (LinearLayout) dialog
				.findViewById(R.id.dlg_content_container);
		// 设置构成这个dialog的view
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels  * 2 / 3 ;
		int height = metrics.heightPixels / 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height,-2.0f);
		mContenContainer.setLayoutParams(params);
		TextView productTitle = (TextView) dialog
				.findViewById(R.id.dlg_order_package_title_textview); //套餐的名字
		TextView productContent = (TextView) dialog
				.findViewById(R.id.dlg_order_package_content_textview);
		final TextView  textViewOldPrice= (TextView)dialog
					.findViewById(R.id.old_package_price);
		TextView  textViewNewPrice= (TextView)dialog
					.findViewById(R.id.new_package_price);
		// Only the first product is shown; an empty list throws here.
		productTitle.setText(productList.get(0).getmName());
		productContent.setText(productList.get(0).getmDescription());
		String oldPrice=productList.get(0).getmOldPrices();
		String newPrice=productList.get(0).getmNewPrices();
		textViewOldPrice.setText("￥ "+oldPrice+"元/"+productList.get(0).getmTime()+"天");
		// When the prices differ, the new price is filled in and the strike-through flag is added
		// to the old price's existing paint flags. When they are equal, only the old-price line is
		// set.
		if(!oldPrice.equals(newPrice))
		{
			textViewNewPrice.setText("￥ "+newPrice+"元/"+productList.get(0).getmTime()+"天");
			textViewOldPrice.getPaint().setFlags(textViewOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}

		// Recorded before any click, so a pay dialog opened later sends this product id.
		selectProductName=productList.get(0).getmName();
		selectProductID=productList.get(0).getmId();
		LinearLayout lineContent = (LinearLayout) dialog
				.findViewById(R.id.price_order_mysalf_content); //套餐框内容


		lineContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 订购的套餐名称
				showProgess();
				// The name is replaced by the title text found inside the clicked container.
				selectProductName = ((TextView) v.findViewById(R.id.dlg_order_package_title_textview)).getText().toString();
				// 获取用户学分
				HttpUtility utility = new HttpUtility();
				// The score reply arrives as ACTION_GET_ACCOUNT_SCORE; the dialog closes without
				// waiting for it, leaving the spinner up.
				utility.getUserInfoServlet(mHandler, CommonFragment.ACTION_GET_ACCOUNT_SCORE);
				dialog.dismiss();
			}
		});
		TextView back = (TextView) dialog
				.findViewById(R.id.dlg_order_package_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	protected void showPayImageFailedDialog(String notificationMessage) {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_pay_result_notify_layout);
		LinearLayout mContenContainer = (LinearLayout) dialog.findViewById(R.id.dlg_content_container);
		TextView titleView = (TextView) dialog.findViewById(R.id.dlg_title_textview);
		TextView contentView = (TextView) dialog.findViewById(R.id.dlg_pay_result_content_textview);
		TextView endView = (TextView) dialog.findViewById(R.id.dlg_common_end);
		endView.setVisibility(View.GONE);
		// Unlike showNotFoundDialog, the title stays visible and is set to the reminder title.
		titleView.setText(R.string.dlg_remind_title);
		contentView.setText(notificationMessage);
		
		// 设置构成这个dialog的view
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels * 2 / 3;
		int height = metrics.heightPixels / 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		mContenContainer.setLayoutParams(params);
		
		// 自动消失
		mHandler.postDelayed(new Runnable() {

			public void run() {
				try {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 3000);
		
		dialog.show();
	}
	
	public void showRegisterRemindDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_login_reg_layout);
		LinearLayout mContenContainer = (LinearLayout) dialog.findViewById(R.id.dlg_content_container);

		// 设置构成这个dialog的view
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels * 2 / 3;
		int height =  metrics.heightPixels / 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		mContenContainer.setLayoutParams(params);
		final TextView register = (TextView) dialog.findViewById(R.id.dlg_login_reg_register);
		// Register and login here replace the content in place with a back-stack entry and pass
		// from_tab_name "category". They only mark the person tab as selected instead of changing
		// tab.
		register.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				Bundle bundle = new Bundle();
				RegisterFragment fragment = new RegisterFragment();
				bundle.putString("from_tab_name","category");
				TabManager.updateTabSelected(getActivity(), "person");
				fragment.setArguments(bundle);
				switchFragment(fragment, true);
				dialog.dismiss();
			}
		});
		
		TextView login = (TextView) dialog.findViewById(R.id.dlg_login_reg_login);
		login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Bundle bundle = new Bundle();
	            bundle.putString("one", "login5");
	            LoginFragment fragment = new LoginFragment();
	            bundle.putString("from_tab_name","category");
				TabManager.updateTabSelected(getActivity(), "person");
	            fragment.setArguments(bundle);
	            switchFragment(fragment, true);
				dialog.dismiss();
			}
		});
		TextView back = (TextView) dialog.findViewById(R.id.dlg_login_reg_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//清空accountData中的跳转信息
				setAccountDataNull();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public void showRegisterRemindDialogFromInfo() {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_login_reg_layout);
		LinearLayout mContenContainer = (LinearLayout) dialog.findViewById(R.id.dlg_content_container);

		// 设置构成这个dialog的view
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels * 2 / 3;
		int height =  metrics.heightPixels / 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		mContenContainer.setLayoutParams(params);
		final TextView register = (TextView) dialog.findViewById(R.id.dlg_login_reg_register);
		register.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This variant goes through TabManager.changeTab, sets no from_tab_name, and its
				// back button only closes.
				TabManager.changeTab(getActivity(), "person_reg", new RegisterFragment());
				dialog.dismiss();
			}
		});
		
		TextView login = (TextView) dialog.findViewById(R.id.dlg_login_reg_login);
		login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
	            bundle.putString("one", "login5");
	            LoginFragment fragment = new LoginFragment();
	            fragment.setArguments(bundle);
				TabManager.changeTab(getActivity(), "person", fragment);
				dialog.dismiss();
			}
		});
		TextView back = (TextView) dialog.findViewById(R.id.dlg_login_reg_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}	
	
	// clear the login redirect fields of the current account data.
	public void setAccountDataNull() { 
		// Read, change, save: only the three redirect fields are blanked, and every other field
		// read is saved back as it was. readCurrentUserAccount must return an account, or the
		// setters throw.
		AccountData account = ConfigUtility.readCurrentUserAccount(getActivity());
		account.setCome_from_login("");
		account.setComeFrom("");
		account.setProgramId("");
		ConfigUtility.saveCurrentUserAccount(getActivity(), account);
	}
	
}
