/*
 * Base for the person-centre pages: it builds the shared left menu, sends each menu entry and the
 * order and home buttons to other pages, restyles menu entries on focus, and handles the HTTP
 * answers of the order and payment flows in handleMessage. Requests are started with mHandler and
 * a request code, and each answer comes back to handleMessage under that code. HttpUtility's
 * static clickable flag is a shared gate: click handlers set it false before acting, and several
 * response cases set it true again. Order state is carried in orderType, mProductList and
 * mQrcImageList, which later response cases read after earlier ones fill them.
 */
package com.selrito.androidtv.person;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrito.androidtv.CommonFragment;
import com.selrito.androidtv.HotFragment;
import com.selrito.androidtv.TabManager;
import com.selrito.androidtv.data.ProductItemList;
import com.selrito.androidtv.utility.HttpUtility;
import com.selrito.androidtv.utility.ImageUtility;
import com.selrito.androidtv.utility.JsonResponseHandler;
import com.syvivel.sports.R;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息中心的所有Fragment基类
 *
 */
public abstract class PersonCommonFragment extends CommonFragment implements
		View.OnFocusChangeListener {
	// 公用的菜单
	protected LinearLayout mLoginContainer = null;
	protected LinearLayout mRegisterContainer = null;
	/**
	 * Menu entries are looked up in onCreateView. Each gets this fragment as its focus listener,
	 * so onFocusChange styles all of them, and each gets its own click listener.
	 */
	protected TextView mMenuLoginRegister = null;
	protected TextView mMenuFavorite = null;
	protected TextView mMenuRecent = null;
	protected TextView mMenuMemberAccount = null;
	protected TextView mMenuSetting = null;
	protected TextView mMenuOrder = null;

	protected String mPackagePrice = null;
	/**
	 * Refilled from each successful package price response and cleared before every refill, so it
	 * holds only the products of the latest answer.
	 */
	protected ProductItemList mProductList = new ProductItemList();
	protected Button mOrderBtn = null;
	protected Button mHomeBtn = null;
	/**
	 * Holds last_order_type from the most recent successful package price response and is later
	 * passed to showPayDialog. It is 0 until such a response arrives, and keeps its old value if a
	 * response lacks that key.
	 */
	protected int orderType = 0;

	/**
	 * Inflates through the superclass, then looks up every menu view in mView and uses it without
	 * a null check. The layout id a subclass passes must therefore contain all the menu ids and
	 * both button ids used here, or the first missing one throws a NullPointerException.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, int layoutId) {
		View view = super.onCreateView(inflater, container, savedInstanceState,
				layoutId);

		// Runs on every person page, so the person tab is marked selected whichever subclass is
		// shown.
		TabManager.updateTabSelected(getActivity(), "person");
		// Each tab that exists points its down-focus at the login entry, so pressing down on the
		// remote from any tab lands at the top of this menu. Null tabs are skipped.
		if (mTabHot!= null) {
			mTabHot.setNextFocusDownId(R.id.person_menu_textView_login_and_register);
		}
		if (mTabCat!= null) {
			mTabCat.setNextFocusDownId(R.id.person_menu_textView_login_and_register);
		}
		if (mTabPer!= null) {
			mTabPer.setNextFocusDownId(R.id.person_menu_textView_login_and_register);
		}
		if (mTabInf!= null) {
			mTabInf.setNextFocusDownId(R.id.person_menu_textView_login_and_register);
		}
		mMenuLoginRegister = (TextView) mView
				.findViewById(R.id.person_menu_textView_login_and_register);
		mMenuLoginRegister.setOnFocusChangeListener(this);
		mMenuLoginRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On a page that is already a LoginFragment the click does nothing. Otherwise a
				// fresh LoginFragment with argument one=login1 replaces this page in the person
				// tab. This path never touches the clickable flag.
				if (!(PersonCommonFragment.this instanceof LoginFragment)) {
					Bundle bundle = new Bundle();
					bundle.putString("one", "login1");
					LoginFragment login = new LoginFragment();
					login.setArguments(bundle);
					setAccountDataNull();
					TabManager.changeTab(getActivity(), "person",
							login);
				}
			}
		});

		mMenuFavorite = (TextView) mView
				.findViewById(R.id.person_menu_textView_favorite);
		mMenuFavorite.setOnFocusChangeListener(this);
		mMenuFavorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setAccountDataNull runs before the instanceof check, so it is called even when
				// the current page's own entry is clicked.
				setAccountDataNull();
				if (!(PersonCommonFragment.this instanceof FavoriteFragment)) {
					// The flag is taken before anything else, so a second click is ignored while
					// it is false. Without a token the reminder dialog opens and the flag is set
					// back to true at once. With a token the flag stays false as switchFragment
					// runs.
					if (HttpUtility.isClickable()) {
						HttpUtility.setClickable(false);
						if (HttpUtility.getToken() == null) {
							showRegisterRemindDialogFromInfo();
							HttpUtility.setClickable(true);
						} else {
							switchFragment(new FavoriteFragment(), false);
						}
					}
				}
			}
		});

		mMenuRecent = (TextView) mView
				.findViewById(R.id.person_menu_textView_recent);
		mMenuRecent.setOnFocusChangeListener(this);
		mMenuRecent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAccountDataNull();
				// Same gate and token check as the favorites entry, leading to RecentFragment.
				if (!(PersonCommonFragment.this instanceof RecentFragment)) {

					if (HttpUtility.isClickable()) {
						HttpUtility.setClickable(false);
						if (HttpUtility.getToken() == null) {
							showRegisterRemindDialogFromInfo();
							HttpUtility.setClickable(true);
						} else {
							switchFragment(new RecentFragment(), false);
						}
					}
				}
			}
		});

		mMenuMemberAccount = (TextView) mView
				.findViewById(R.id.person_menu_textView_person_info_update);
		mMenuMemberAccount.setOnFocusChangeListener(this);
		mMenuMemberAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAccountDataNull();
				// Same gate and token check as the favorites entry, leading to
				// MemberAccountScoreFragment.
				if (!(PersonCommonFragment.this instanceof MemberAccountScoreFragment)) {

					if (HttpUtility.isClickable()) {
						HttpUtility.setClickable(false);
						if (HttpUtility.getToken() == null) {
							showRegisterRemindDialogFromInfo();
							HttpUtility.setClickable(true);
						} else {
							switchFragment(new MemberAccountScoreFragment(), false);
						}
					}
				}
			}
		});

		mMenuSetting = (TextView) mView
				.findViewById(R.id.person_menu_textView_setting);
		mMenuSetting.setOnFocusChangeListener(this);
		mMenuSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAccountDataNull();
				// Settings needs no token and skips the clickable gate; it changes the person tab
				// directly to a new SettingFragment.
				if (!(PersonCommonFragment.this instanceof SettingFragment)) {
					setAccountDataNull();
					TabManager.changeTab(getActivity(), "person",
							new SettingFragment());
				}
			}
		});

		mMenuOrder = (TextView) mView.findViewById(R.id.person_menu_textView_order);
		mMenuOrder.setOnFocusChangeListener(this);
		mMenuOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAccountDataNull();
				// Same gate and token check as the favorites entry, leading to OrderFragment.
				if (!(PersonCommonFragment.this instanceof OrderFragment)) {

					if (HttpUtility.isClickable()) {
						HttpUtility.setClickable(false);
						if (HttpUtility.getToken() == null) {
							showRegisterRemindDialogFromInfo();
							HttpUtility.setClickable(true);
						} else {
							switchFragment(new OrderFragment(), false);
						}
					}
				}
			}
		});

		mOrderBtn = (Button) mView.findViewById(R.id.person_menu_order_button);
		mOrderBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAccountDataNull();
				// Unlike the menu entries, the token check comes before the gate here. With no
				// token the reminder opens and the flag is left as it is.
				if (HttpUtility.getToken() == null) {
					showRegisterRemindDialogFromInfo();
				} else {
					if (HttpUtility.isClickable()) {
						// The progress shown here is dismissed in handleMessage's package price
						// case, on both its success and error branches.
						showProgess();
						HttpUtility.setClickable(false);
						// These reset the order context before the products request, so the order
						// applies to the whole package and not to a program or a recent-list
						// entry.
						orderProgramID = "0";
						isOrderInRecent = false;
						// The answer comes back through mHandler with ACTION_GET_PACKAGE_PRICE and
						// is handled in handleMessage.
						new HttpUtility().getFamilyPackageProducts(mHandler, ACTION_GET_PACKAGE_PRICE);
					}
				}
			}
		});

		mHomeBtn = (Button) mView.findViewById(R.id.person_menu_home_button);
		mHomeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Takes the gate and switches to the hot tab with a new HotFragment. The flag is
				// set back to true here only when it was already false, which means nothing
				// happens.
				if (HttpUtility.isClickable()) {
					HttpUtility.setClickable(false);
					setAccountDataNull();
					TabManager.changeTab(getActivity(), "hot",
							new HotFragment());
				}
			}
		});
		return view;
	}

	/**
	 * All six menu entries share one style. Focused, an entry gets the focus text size and a
	 * gray20 background. Unfocused, it gets menu_style again and a transparent background. The
	 * size uses COMPLEX_UNIT_PX because getDimension already returns pixels, so a second scaling
	 * is avoided. Views with other ids are left untouched.
	 */
	@Override
	public void onFocusChange(View view, boolean isFocus) {
		switch (view.getId()) {
		case R.id.person_menu_textView_login_and_register:
			if (isFocus) {
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_person_info_left_focus));
				((TextView) view).setBackgroundColor(getActivity().getResources().getColor(R.color.gray20));
			} else {
				((TextView) view).setTextAppearance(getActivity(), R.style.menu_style);
				((TextView) view).setBackgroundColor(getActivity().getResources().getColor(R.color.transparency));
			}
			break;
		case R.id.person_menu_textView_favorite:
			if (isFocus) {
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_person_info_left_focus));
				((TextView) view).setBackgroundColor(getActivity().getResources().getColor(R.color.gray20));
			} else {
				((TextView) view).setTextAppearance(getActivity(), R.style.menu_style);
				((TextView) view).setBackgroundColor(getActivity().getResources().getColor(R.color.transparency));
			}
			break;
		case R.id.person_menu_textView_recent:
			if (isFocus) {
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_person_info_left_focus));
				((TextView) view).setBackgroundColor(getActivity().getResources().getColor(R.color.gray20));
			} else {
				((TextView) view).setTextAppearance(getActivity(), R.style.menu_style);
				((TextView) view).setBackgroundColor(getActivity().getResources().getColor(R.color.transparency));
			}
			break;
		case R.id.person_menu_textView_order:
			if (isFocus) {
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_person_info_left_focus));
				((TextView) view).setBackgroundColor(getActivity().getResources().getColor(R.color.gray20));
			} else {
				((TextView) view).setTextAppearance(getActivity(), R.style.menu_style);
				((TextView) view).setBackgroundColor(getActivity().getResources().getColor(R.color.transparency));
			}
			break;
		case R.id.person_menu_textView_setting:
			if (isFocus) {
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_person_info_left_focus));
				((TextView) view).setBackgroundColor(getActivity().getResources().getColor(R.color.gray20));
			} else {
				((TextView) view).setTextAppearance(getActivity(), R.style.menu_style);
				((TextView) view).setBackgroundColor(getActivity().getResources().getColor(R.color.transparency));
			}
			break;
		case R.id.person_menu_textView_person_info_update:
			if (isFocus) {
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_person_info_left_focus));
				((TextView) view).setBackgroundColor(getActivity().getResources().getColor(R.color.gray20));
			} else {
				((TextView) view).setTextAppearance(getActivity(), R.style.menu_style);
				((TextView) view).setBackgroundColor(getActivity().getResources().getColor(R.color.transparency));
			}
			break;
		}
	}

	/**
	 * Handles the answers of requests started with mHandler, keyed by msg.what. Each case wraps
	 * the raw text stored under "response" in a JsonResponseHandler and takes the success path
	 * only when the error code is 0.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// This ends the QR list chain. The points go to showPayDialog together with the product name
		// chosen earlier and orderType, which was set from the last package price response.
		case ACTION_GET_ACCOUNT_SCORE:
			JsonResponseHandler userScoreHandler = new JsonResponseHandler(
					getActivity(), msg.getData().getString(
							"response"));
			if (userScoreHandler.getErrorCode() == 0) {
				JSONObject userInfo = userScoreHandler.getJsonObject();
				// If user_info or available_points is missing, the stack trace is printed and the
				// pay dialog still opens, with 0 points.
				int userScore = 0;
				try {
					userScore = userInfo.getJSONObject("user_info")
							.getInt("available_points");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismissProgess();
				showPayDialog(selectProductName, userScore, orderType);
			} else {
				dismissProgess();
				showErrorDialog(userScoreHandler.getMessage());
			}
			break;
		// This is the first step of a chain. It loads the "ali_image_list" QR list, then asks for
		// the user's points, whose answer opens the pay dialog. Clickable is not reset
		// here, and on a non-zero error code the progress indicator is not dismissed either.
		case REQUEST_QRCODE_IMAGE_PACKAGE:
			JsonResponseHandler codeResponseHandler = new JsonResponseHandler(
					getActivity(), msg.getData().getString(
							"response"));
			if (codeResponseHandler.getErrorCode() == 0) {
				// The list is cleared first so this answer's items replace the earlier ones
				// instead of being appended to them.
				mQrcImageList.getList().clear();
				mQrcImageList.addListByJsonObject(codeResponseHandler.getJsonObject(), "ali_image_list");
				// 二维码列表加载后再获取用户积分
				new HttpUtility().getUserInfoServlet(mHandler, ACTION_GET_ACCOUNT_SCORE);
			}
			break;
		case REQUEST_WECHAT_QRCODE_IMAGE_PACKAGE:
			// Reads wx_image_list into the wx image views. Progress is dismissed on both branches,
			// and the flag is released after either one.
			JsonResponseHandler wechatImageResponseHandler = new JsonResponseHandler(
					getActivity(), msg.getData().getString(
							"response"));
			if (wechatImageResponseHandler.getErrorCode() == 0) {
				dismissProgess();
				mQrcImageList.getList().clear();
				mQrcImageList.addListByJsonObject(wechatImageResponseHandler.getJsonObject(), "wx_image_list");
				qrcCodeImageItemList = mQrcImageList.getList();
				// 微信支付
				if (qrcCodeImageItemList.size() == 2) {
					seconImageContainerDivider.setVisibility(View.GONE);
					thirdImageContainer.setVisibility(View.GONE);
					seconScoreContainerDivider.setVisibility(View.GONE);
					thirdScorePaymentMenu.setVisibility(View.GONE);
					firstPrice.setText("￥"
							+ qrcCodeImageItemList.get(0).getmPrice() + "元/"
							+ qrcCodeImageItemList.get(0).getmTime() + "天");
					secondPrice.setText("￥"
							+ qrcCodeImageItemList.get(1).getmPrice() + "元/"
							+ qrcCodeImageItemList.get(1).getmTime() + "天");
				} else if (qrcCodeImageItemList.size() == 3) {
					seconImageContainerDivider.setVisibility(View.GONE);
					thirdImageContainer.setVisibility(View.GONE);
					seconScoreContainerDivider.setVisibility(View.GONE);
					thirdScorePaymentMenu.setVisibility(View.GONE);
					firstPrice.setText("￥"
							+ qrcCodeImageItemList.get(0).getmPrice() + "元/"
							+ qrcCodeImageItemList.get(0).getmTime() + "天");
					secondPrice.setText("￥"
							+ qrcCodeImageItemList.get(2).getmPrice() + "元/"
							+ qrcCodeImageItemList.get(2).getmTime() + "天");
				}
				// An empty list loads no images. A URL that does not parse throws
				// MalformedURLException, which is printed, and any image requests after it in this
				// block are not made.
				if (!qrcCodeImageItemList.isEmpty()) try {
					ImageUtility.onLoadImage(new URL(qrcCodeImageItemList
							.get(0).getmImageUrl()),
							new ImageUtility.OnLoadImageListener() {

								@Override
								public void OnLoadImage(Bitmap bitmap,
										String bitmapPath) {
									// When loading yields no bitmap, the view keeps whatever image
									// it showed before.
									if (bitmap != null) {
										wechatFirstImage.setImageBitmap(bitmap);
									}
								}
							});
					// The second QR image follows the same index rule as the prices: index 1 when
					// there are exactly two items, index 2 when there are more. A shorter list
					// loads only the images it holds.
					if (qrcCodeImageItemList.size() == 2) {
						ImageUtility.onLoadImage(new URL(qrcCodeImageItemList
								.get(1).getmImageUrl()),
								new ImageUtility.OnLoadImageListener() {

									@Override
									public void OnLoadImage(Bitmap bitmap,
											String bitmapPath) {
										if (bitmap != null) {
											wechatSecondImage
													.setImageBitmap(bitmap);
										}
									}
								});
					} else if (qrcCodeImageItemList.size() > 2) {
						ImageUtility.onLoadImage(new URL(qrcCodeImageItemList
								.get(2).getmImageUrl()),
								new ImageUtility.OnLoadImageListener() {
									@Override
									public void OnLoadImage(Bitmap bitmap,
											String bitmapPath) {
										if (bitmap != null) {
											wechatSecondImage
													.setImageBitmap(bitmap);
										}
									}
								});

					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			} else {
				dismissProgess();
				// On error the server's message goes to the image-failure dialog and no list is
				// parsed.
				showPayImageFailedDialog(wechatImageResponseHandler
						.getMessage());
			}
			HttpUtility.setClickable(true);
			break;
		case REQUEST_ALIPAY_QRCODE_IMAGE_PACKAGE:
			JsonResponseHandler alipayImageResponseHandler = new JsonResponseHandler(
					getActivity(), msg.getData().getString(
							"response"));
			// Same flow as the wx case, but reads ali_image_list into the ali image views, with
			// the same index rules for prices and images.
			if (alipayImageResponseHandler.getErrorCode() == 0) {
				dismissProgess();
				mQrcImageList.getList().clear();
				mQrcImageList.addListByJsonObject(alipayImageResponseHandler.getJsonObject(), "ali_image_list");
				qrcCodeImageItemList = mQrcImageList.getList();
				// 支付宝支付
				if (qrcCodeImageItemList.size() == 2) {
					seconImageContainerDivider.setVisibility(View.GONE);
					thirdImageContainer.setVisibility(View.GONE);
					seconScoreContainerDivider.setVisibility(View.GONE);
					thirdScorePaymentMenu.setVisibility(View.GONE);
					firstPrice.setText("￥"
							+ qrcCodeImageItemList.get(0).getmPrice() + "元/"
							+ qrcCodeImageItemList.get(0).getmTime() + "天");
					secondPrice.setText("￥"
							+ qrcCodeImageItemList.get(1).getmPrice() + "元/"
							+ qrcCodeImageItemList.get(1).getmTime() + "天");
				} else if (qrcCodeImageItemList.size() == 3) {
					seconImageContainerDivider.setVisibility(View.GONE);
					thirdImageContainer.setVisibility(View.GONE);
					seconScoreContainerDivider.setVisibility(View.GONE);
					thirdScorePaymentMenu.setVisibility(View.GONE);
					firstPrice.setText("￥"
							+ qrcCodeImageItemList.get(0).getmPrice() + "元/"
							+ qrcCodeImageItemList.get(0).getmTime() + "天");
					secondPrice.setText("￥"
							+ qrcCodeImageItemList.get(2).getmPrice() + "元/"
							+ qrcCodeImageItemList.get(2).getmTime() + "天");
				}
				// As in the wx case, an empty list loads nothing and a bad URL stops the image
				// requests that follow it.
				if (!qrcCodeImageItemList.isEmpty()) try {
					ImageUtility.onLoadImage(new URL(qrcCodeImageItemList
							.get(0).getmImageUrl()),
							new ImageUtility.OnLoadImageListener() {

								@Override
								public void OnLoadImage(Bitmap bitmap,
										String bitmapPath) {
									if (bitmap != null) {
										aliFirstImage.setImageBitmap(bitmap);
									}
								}
							});
					if (qrcCodeImageItemList.size() == 2) {
						ImageUtility.onLoadImage(new URL(qrcCodeImageItemList
								.get(1).getmImageUrl()),
								new ImageUtility.OnLoadImageListener() {

									@Override
									public void OnLoadImage(Bitmap bitmap,
											String bitmapPath) {
										if (bitmap != null) {
											aliSecondImage.setImageBitmap(bitmap);
										}
									}
								});
					} else if (qrcCodeImageItemList.size() > 2) {
						ImageUtility.onLoadImage(new URL(qrcCodeImageItemList
								.get(2).getmImageUrl()),
								new ImageUtility.OnLoadImageListener() {
									@Override
									public void OnLoadImage(Bitmap bitmap,
											String bitmapPath) {
										if (bitmap != null) {
											aliSecondImage.setImageBitmap(bitmap);
										}
									}
								});
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			} else {
				dismissProgess();
				// The server's message is shown, and the flag below is released after this branch
				// too.
				showPayImageFailedDialog(alipayImageResponseHandler
						.getMessage());
			}
			HttpUtility.setClickable(true);
			break;
		case PAY_BY_SCORE:
			JsonResponseHandler payByScoreHandler = new JsonResponseHandler(
					getActivity(), msg.getData().getString(
							"response"));
			// Progress is dismissed before the code is checked. A non-zero code opens the score
			// payment dialog with false, while success opens nothing from this case.
			dismissProgess();
			if (payByScoreHandler.getErrorCode() != 0) {
				showPayByScoreDialog(false);
			}
			HttpUtility.setClickable(true);
			break;
		case REQUEST_PRICE_BY_SCORE_PACKAGE:
			JsonResponseHandler priceByScoreResponseHandler = new JsonResponseHandler(
					getActivity(), msg.getData().getString(
							"response"));
			if (priceByScoreResponseHandler.getErrorCode() == 0) {
				mQrcImageList.getList().clear();
				// Score prices come from jf_image_list and fill only the score labels; no images
				// are loaded.
				mQrcImageList.addListByJsonObject(priceByScoreResponseHandler.getJsonObject(), "jf_image_list");
				qrcCodeImageItemList = mQrcImageList.getList();
				// 支付积分支付
				if (qrcCodeImageItemList.size() == 2) {
					seconScoreContainerDivider.setVisibility(View.GONE);
					thirdScorePaymentMenu.setVisibility(View.GONE);
					firstScorePaymentContext
							.setText(qrcCodeImageItemList.get(0).getmPrice()
									+ "学分/"
									+ qrcCodeImageItemList.get(0).getmTime()
									+ "天");
					secondScorePaymentContext.setText(qrcCodeImageItemList
							.get(1).getmPrice()
							+ "学分/"
							+ qrcCodeImageItemList.get(1).getmTime() + "天");
				} else {
					seconScoreContainerDivider.setVisibility(View.GONE);
					thirdScorePaymentMenu.setVisibility(View.GONE);
					// Index 0 and index 2 are shown, each when the list holds it.
					if (qrcCodeImageItemList.size() > 0)
						firstScorePaymentContext
							.setText(qrcCodeImageItemList.get(0).getmPrice()
									+ "学分/"
									+ qrcCodeImageItemList.get(0).getmTime()
									+ "天");
					if (qrcCodeImageItemList.size() > 2)
						secondScorePaymentContext.setText(qrcCodeImageItemList
							.get(2).getmPrice()
							+ "学分/"
							+ qrcCodeImageItemList.get(2).getmTime() + "天");
				}
				dismissProgess();
			} else {
				dismissProgess();
				// On error no labels change and the server's message is shown.
				showPayImageFailedDialog(priceByScoreResponseHandler
						.getMessage());
			}
			HttpUtility.setClickable(true);
			break;
		// A recent play's products (RecentFragment) are offered as the package's are.
		case ACTION_GET_PACKAGE_PRICE_RECENT:
		case ACTION_GET_PACKAGE_PRICE:
			JsonResponseHandler packagePriceHandler = new JsonResponseHandler(
					getActivity(), msg.getData().getString(
							"response"));
			if (packagePriceHandler.getErrorCode() == 0) {
				JSONObject packagePrice = packagePriceHandler.getJsonObject();
				try {
					// If last_order_type is missing, progress is dismissed here and orderType
					// keeps its previous value, but the products are still parsed below.
					orderType = packagePrice.getInt("last_order_type");
				} catch (JSONException e) {
					dismissProgess();
					e.printStackTrace();
				}
				// Cleared before the refill so that repeated orders do not pile up products from
				// earlier answers.
				if(mProductList.getList()!=null){
					mProductList.getList().clear();
				}
				mProductList.addListByJsonObject(packagePrice, 5);
				// The order confirmation opens only when at least one product was parsed. An empty
				// result just dismisses the progress.
				if(mProductList.getList() != null&&mProductList.getList().size()>0){
					showOrderSure(mProductList.getList());
				}
				dismissProgess();
			} else {
				dismissProgess();
				// Error code 41054 gets its own dialog from showOrderedDialog. Every other
				// non-zero code shows the server's message.
				if(packagePriceHandler.getErrorCode()==41054){
					showOrderedDialog();
				}else{
					showErrorDialog(packagePriceHandler.getMessage());
				}			}
			// This releases the lock taken by the order button before it requested family package
			// products.
			HttpUtility.setClickable(true);
			break;
		}
	}
}
