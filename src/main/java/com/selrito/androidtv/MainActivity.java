/*
 * The main TV activity. On creation it stores device, channel and push-client details in
 * HttpUtility's static fields and prepares the cache folders. It then submits the device ID, logs
 * in with the saved account when that is enabled, wires the four tab buttons, and requests the
 * program list for column "6". It also applies the saved background, starts the start animation
 * screen and checks for a newer version. Server replies come back as Messages to handleMessage,
 * keyed by the request codes below; a newer version leads to a download, a signature check and an
 * install prompt. Background image and looping music sit in static fields, so other screens can
 * change them through the static setters, which can also save the choice in the current account.
 */
package com.selrito.androidtv;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.FileProvider;

import com.igexin.sdk.PushManager;
import com.selrito.androidtv.data.AccountData;
import com.selrito.androidtv.data.ApplicationData;
import com.selrito.androidtv.info.NewFragment;
import com.selrito.androidtv.person.FavoriteFragment;
import com.selrito.androidtv.person.LoginFragment;
import com.selrito.androidtv.person.RegisterFragment;
import com.selrito.androidtv.utility.CommonUtility;
import com.selrito.androidtv.utility.ConfigUtility;
import com.selrito.androidtv.utility.HttpUtility;
import com.selrito.androidtv.utility.JsonData;
import com.selrito.androidtv.utility.JsonResponseHandler;
import com.syvivel.sports.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Date;

public class MainActivity extends CommonActivity implements View.OnClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = "ATV_MainActivity";

	/**
	 * Request codes passed to HttpUtility calls and matched again by handleMessage through
	 * msg.what. SUBMIT_DEVICED_MAC and EXIT_APP have no case there, so their replies are not acted
	 * on.
	 */
	private static final int ACTION_CHECK_LAST_AP = 1000;

	private static final int AUTO_LOGIN = 1006;
	private static final int ACTION_GET_PRG_LIST = 3007;
	private static final int SUBMIT_DEVICED_MAC = 3008;
	private static final int EXIT_APP = 3009;

	/**
	 * Upgrade download dialog: created in doApplicationUpgrade, moved forward and dismissed by
	 * DownloadTask, then set back to null.
	 */
	private ProgressDialog mPrgDialog = null;
	/**
	 * Playback position in ms, saved when the music is stopped while playing, so that the next
	 * start resumes from there. 0 means start from the beginning. It is static, so it outlives the
	 * released player.
	 */
	private static int sBgCurPosition = 0;

	/**
	 * Shared looping background player. setMusic keeps it null whenever music is off, so a null
	 * check tells whether a player exists.
	 */
	private static MediaPlayer sPlayer = null;
	/**
	 * Root layout whose background setBackground changes. It stays null until onCreate assigns it,
	 * and until then setBackground does nothing.
	 */
	private static LinearLayout sMainContainer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static HttpUtility values are all set first; every request later in this method is
		// sent after them.
		HttpUtility.setPrivateFilePath(getFilesDir().getPath());
		HttpUtility.setStartTime(new Date().getTime());

		// start geTui push
		PushManager.getInstance().initialize(getApplicationContext());
		// The client ID is read right after the push service is initialized and is taken only at
		// this moment.
		HttpUtility.setClientID(PushManager.getInstance().getClientid(this));

		createCache();

		HttpUtility.setsDeviceManufacturer(Build.MANUFACTURER);
		// A non-blank product name is appended in parentheses: MODEL "X1" with PRODUCT "box" gives
		// "X1(box)". A blank or null product leaves just the model.
		if (Build.PRODUCT != null && Build.PRODUCT.trim().length() > 0) {
			HttpUtility.setsDeviceModel(Build.MODEL + "(" + Build.PRODUCT + ")");	
		} else {
			HttpUtility.setsDeviceModel(Build.MODEL);
		}
		HttpUtility.setChannelID(ConfigUtility.getChannel(this));
		HttpUtility.setCategoryID(ConfigUtility.getCategory(this));
		HttpUtility.setTvBoxMark(ConfigUtility.getTVBoxMark(this));
		HttpUtility.setDeviceID(ConfigUtility.getDeviceIDOrMAC(this));

		// The reply arrives with what SUBMIT_DEVICED_MAC, which handleMessage does not handle.
		new HttpUtility().deviceMacIDSubmit(mHandler, SUBMIT_DEVICED_MAC);

		// auto login with the saved account
		HttpUtility.setToken(null);
		// The token and the last tab are cleared, so each creation starts logged out. A token is
		// set again only when the AUTO_LOGIN reply succeeds.
		TabManager.setLastTabFragment(null);
		mAutoLoginAccount = ConfigUtility.readCurrentUserAccount(this);
		// The login is asynchronous, so the layout below is built before any token arrives.
		if (mAutoLoginAccount.isAutoLogin()) {
			autoLogin();
		}
		
		setContentView(R.layout.activity_tab_main);
		TextView tabHot = (TextView) findViewById(R.id.tab_hot);
		TextView tabCat = (TextView) findViewById(R.id.tab_category);
		TextView tabPer = (TextView) findViewById(R.id.tab_person);
		TextView tabInf = (TextView) findViewById(R.id.tab_information);
		// All four tabs share onClick, which tells them apart by view id.
		tabHot.setOnClickListener(this);
		tabCat.setOnClickListener(this);
		tabPer.setOnClickListener(this);
		tabInf.setOnClickListener(this);
		// The category list is fetched at start-up; a successful reply switches to the category
		// tab with a ProgramListFragment.
		new HttpUtility().getProgramListByColumnId(this,mHandler,ACTION_GET_PRG_LIST,"6");

		// sMainContainer must be assigned before startBackgroundByConfig, since setBackground
		// skips all work while it is null.
		sMainContainer = (LinearLayout) findViewById(R.id.main_container);
		startBackgroundByConfig();
		// The exit flag is cleared before the start animation screen opens, so the pause this
		// launch causes does not send the exit request from onPause.
		Intent intent = new Intent(this, StartAnimationActivity.class);
		CommonUtility.setExitApp(false);
		startActivity(intent);
		new HttpUtility().getLastAppVersion(mHandler, ACTION_CHECK_LAST_AP);
		
		// Registers this instance with PushBroadcastReceiver.
		PushBroadcastReceiver.setMainActivity(this);
	}

	/**
	 * The image cache is created only when absent, so cached images survive relaunches. The data
	 * cache is deleted with its files and made again, so it starts empty on every creation.
	 */
	private void createCache(){
		File imageFile = new File(getFilesDir()+"/byxyimagecache");
		File dataFile = new File(getFilesDir()+"/byxydatacache");
		if(!imageFile.exists()){
			imageFile.mkdirs();
		}
		if(dataFile.exists()){
			// clean the data file
			deleteFiles(dataFile);
			dataFile.mkdirs();
		}else{
			dataFile.mkdirs();	
		}
		
	}
	
	/**
	 * Saved account read in onCreate; autoLogin takes its user name and password from it.
	 */
	private AccountData mAutoLoginAccount = null;

	/**
	 * The password is sent as its MD5 hash, together with the stored session id. The reply is
	 * handled in the AUTO_LOGIN case.
	 */
	private void autoLogin() {
		if (mAutoLoginAccount != null) {
			HttpUtility httpUtility = new HttpUtility();
			httpUtility.userLogin(mHandler, AUTO_LOGIN,
					mAutoLoginAccount.getUserName(), CommonUtility
							.generateMd5(mAutoLoginAccount.getPassword()),
					ConfigUtility.getCurrentUserSessionId(this));
		}
	}

	@Override
	public void onClick(View v) {
		// Click guard: once a tab is clicked, later clicks are ignored until the clickable flag is
		// set again. For the category tab, the failed-list path in handleMessage sets it back.
		if (HttpUtility.isClickable()) {
			HttpUtility.setClickable(false);
			Bundle args = new Bundle(); // fragment arguments
			CommonFragment fragment = null; // used for change tab
			// Every tab except category first clears the account's come-from and program fields,
			// then swaps in a new fragment marked from_tab true. The category tab only starts a
			// fetch; its fragment changes when the reply arrives.
			switch (v.getId()) {
			case R.id.tab_hot:
				setAccountDataNull();
				fragment = new HotFragment();
				args.putBoolean("from_tab", true);
				fragment.setArguments(args);
				TabManager.changeTab(this, "hot", fragment);
				break;

			case R.id.tab_category:
				new HttpUtility().getProgramListByColumnId(this,mHandler,ACTION_GET_PRG_LIST,"6");
				break;

			case R.id.tab_person:
				setAccountDataNull();
				// A null token means no login, so the person tab opens LoginFragment; any token
				// opens FavoriteFragment.
				if (HttpUtility.getToken() == null) {// not log in
					fragment = new LoginFragment();
					args.putBoolean("from_tab", true);
					args.putString("one", "login3");
					fragment.setArguments(args);
					TabManager.changeTab(this, "person", fragment);
				} else {// log in
					fragment = new FavoriteFragment();
					args.putBoolean("from_tab", true);
					fragment.setArguments(args);
					TabManager.changeTab(this, "person", fragment);
				}
				break;

			case R.id.tab_information:
				setAccountDataNull();
				fragment = new NewFragment();
				args.putBoolean("from_tab", true);
				fragment.setArguments(args);
				TabManager.changeTab(this, "information", fragment);
				break;
			// The reminder dialog's back button id is handled here too. It opens login with
			// from_tab false and leaves the account fields unchanged.
			case R.id.dlg_common_back:
				fragment = new LoginFragment();
				args.putBoolean("from_tab", false);
				args.putString("one", "login3");
				fragment.setArguments(args);
				TabManager.changeTab(this, "person", fragment);
				break;
			}
		}
	}

	private void startBackgroundByConfig() {
		// The image id comes from the saved account; false is passed so that the value just read
		// is not written back.
		int id = ConfigUtility.readCurrentUserAccount(this).getBgImageId();
		setBackground(this, id, false);
	}

	/**
	 * Ids 0 to 3 choose their drawable, and any other id falls back to background_00. With
	 * isSavedConfig true an id of 7 still shows background_00, yet 7 is what gets stored. Saving
	 * happens only when the id differs from the stored one, and nothing, saving included, happens
	 * while sMainContainer is null.
	 */
	public static void setBackground(Context applicationContext, int id,
			boolean isSavedConfig) {
		if (sMainContainer != null) {
			switch (id) {
			case 0:
				sMainContainer.setBackgroundResource(R.drawable.background_00);
				break;
			case 1:
				sMainContainer.setBackgroundResource(R.drawable.background_01);
				break;
			case 2:
				sMainContainer.setBackgroundResource(R.drawable.background_02);
				break;
			case 3:
				sMainContainer.setBackgroundResource(R.drawable.background_03);
				break;
			default:
				sMainContainer.setBackgroundResource(R.drawable.background_00);
				break;
			}
			if (isSavedConfig) {
				AccountData account = ConfigUtility
						.readCurrentUserAccount(applicationContext);
				if (account.getBgImageId() != id) {
					account.setBgImageId(id);
					ConfigUtility.saveCurrentUserAccount(applicationContext,
							account);
				}
			}
		}
	}

	/**
	 * Applies the saved music flag without saving it again.
	 */
	public static void startMusicByConfig(Context applicationContext) {
		boolean isOn = ConfigUtility.readCurrentUserAccount(
				applicationContext).isBgMusicOn();
		setMusic(applicationContext, isOn, false);
	}

	/**
	 * Turning music on creates the looping player if needed and starts it when not already
	 * playing. Turning it off records the position, or 0 if it was not playing, then stops and
	 * releases the player, so the next start builds a new one. The flag is saved only when
	 * isSavedConfig is true and the stored value differs.
	 */
	public static void setMusic(Context applicationContext, boolean isOn,
			boolean isSavedConfig) {
		if (isOn) {
			if (sPlayer == null) {
				sPlayer = MediaPlayer.create(applicationContext, R.raw.bgsound);
				sPlayer.setLooping(true);
			}
			if (!sPlayer.isPlaying()) {
				// Seeks only when a position was saved; a new player already starts at 0.
				if (sBgCurPosition != 0) {
					sPlayer.seekTo(sBgCurPosition);
				}
				sPlayer.start();
			}
		} else {
			if (sPlayer != null) {
				if (sPlayer.isPlaying()) {
					sBgCurPosition = sPlayer.getCurrentPosition();
				} else {
					sBgCurPosition = 0;
				}
				sPlayer.stop();
				sPlayer.release();
				sPlayer = null;
			}
		}
		if (isSavedConfig) {
			AccountData account = ConfigUtility
					.readCurrentUserAccount(applicationContext);
			if (account.isBgMusicOn() != isOn) {
				account.setBgMusic(isOn);
				ConfigUtility.saveCurrentUserAccount(applicationContext,
						account);
			}
		}
	}

	@Override
	protected void onResume() {
		// A positive start flag sets the exit flag, so the next onPause sends the exit request.
		// Music is restarted according to the saved setting on every resume.
		if (CommonUtility.getAppStartFlag() > 0) {
			CommonUtility.setExitApp(true);
		}
		startMusicByConfig(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Music always stops on pause without changing the saved setting, and onResume starts it
		// again.
		if (CommonUtility.isExitApp()) {
			new HttpUtility().exitApplication(mHandler, EXIT_APP);
		}
		setMusic(this, false, false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * delete the files under the target folder and the folder itself
	 * @param filePath
	 */
	private void deleteFiles(File filePath){
		if(filePath.isDirectory()){
			// Children are removed one level deep; File.delete removes a folder only when it is
			// empty.
			for (String fileName : filePath.list()) {
				File f = new File(filePath + "/" + fileName);
				f.delete();
			}
		}
		filePath.delete();
	}
	
	@Override
	public void onBackPressed() {
		TextView tabPer = (TextView) findViewById(R.id.tab_person);
		TextView tabInf = (TextView) findViewById(R.id.tab_information);
		TextView tabHot = (TextView) findViewById(R.id.tab_hot);
		// With an empty back stack, the selected tab decides what back does. Otherwise the current
		// fragment is told first, and then the superclass pops the stack.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			boolean resultHot = tabHot.isSelected();
			boolean resultPer = tabPer.isSelected();
			boolean resultInf = tabInf.isSelected();
			// On the person tab the menu items are checked in a fixed order. For the first
			// selected one, a first press gives focus back to it, and a press while it is focused
			// switches to the hot tab. With nothing selected, back goes straight to hot.
			if (resultPer) {// 个人中心
				TextView textFavorite = (TextView) findViewById(R.id.person_menu_textView_favorite);
				boolean resultFavorite = textFavorite.isSelected();
				TextView textReg = (TextView) findViewById(R.id.person_menu_textView_login_and_register);
				boolean resultReg = textReg.isSelected();
				TextView textRec = (TextView) findViewById(R.id.person_menu_textView_recent);
				boolean resultRec = textRec.isSelected();
				TextView textOrder = (TextView) findViewById(R.id.person_menu_textView_order);
				boolean resultOrder = textOrder.isSelected();
				TextView textSet = (TextView) findViewById(R.id.person_menu_textView_setting);
				boolean resultSet = textSet.isSelected();
				TextView textPerson = (TextView) findViewById(R.id.person_menu_textView_person_info_update);
				boolean resultPerson = textPerson.isSelected();
				if (resultFavorite) {
					if (textFavorite.isFocused()) {
						exchangeTab(1);
					} else {
						textFavorite.requestFocus();
					}
				} else if (resultReg) {
					if (textReg.isFocused()) {
						exchangeTab(1);
					} else {
						textReg.requestFocus();
					}
				} else if (resultRec) {
					if (textRec.isFocused()) {
						exchangeTab(1);
					} else {
						textRec.requestFocus();
					}
				} else if (resultOrder) {
					if (textOrder.isFocused()) {
						exchangeTab(1);
					} else {
						textOrder.requestFocus();
					}
				} else if (resultSet) {
					if (textSet.isFocused()) {
						exchangeTab(1);
					} else {
						textSet.requestFocus();
					}
				} else if (resultPerson) {
					if (textPerson.isFocused()) {
						exchangeTab(1);
					} else {
						textPerson.requestFocus();
					}
				} else {
					exchangeTab(1);
				}
			} else if (resultInf) {
				TextView textNew = (TextView) findViewById(R.id.info_menu_textView_new);
				boolean resultNew = textNew.isSelected();
				TextView textExp = (TextView) findViewById(R.id.info_menu_textView_experience);
				boolean resultExp = textExp.isSelected();
				TextView textMem = (TextView) findViewById(R.id.info_menu_member_benefit);
				boolean resultMem = textMem.isSelected();
				TextView textSch = (TextView) findViewById(R.id.info_menu_textView_school);
				boolean resultSch = textSch.isSelected();
				TextView textCat = (TextView) findViewById(R.id.info_menu_textView_category);
				boolean resultCat = textCat.isSelected();
				TextView textAbout = (TextView) findViewById(R.id.info_menu_textView_about);
				boolean resultAbout = textAbout.isSelected();
				if (resultNew) {
					if (textNew.isFocused()) {
						exchangeTab(1);
					} else {
						textNew.requestFocus();
					}
				} else if (resultExp) {
					if (textExp.isFocused()) {
						exchangeTab(1);
					} else {
						textExp.requestFocus();
					}
				} else if (resultMem) {
					if (textMem.isFocused()) {
						exchangeTab(1);
					} else {
						textMem.requestFocus();
					}
				} else if (resultSch) {
					if (textSch.isFocused()) {
						exchangeTab(1);
					} else {
						textSch.requestFocus();
					}
				} else if (resultCat) {
					if (textCat.isFocused()) {
						exchangeTab(1);
					} else {
						textCat.requestFocus();
					}
				} else if (resultAbout) {
					if (textAbout.isFocused()) {
						exchangeTab(1);
					} else {
						textAbout.requestFocus();
					}
				} else {
					exchangeTab(1);
				}
			} else if (resultHot) {// 热播
				showExitConfirmDialog();

			} else {
				TabManager
						.changeTab(this, "hot", new HotFragment());
			}
		} else {
			// sLastFragment is told before the superclass pops the back stack.
			if (TabManager.sLastFragment != null) {
				TabManager.sLastFragment.onBackPressed();
			}
			super.onBackPressed();
		}
	}
	
	/**
	 * The content is sized to two thirds of the screen width and half its height; for example
	 * 1920x1080 gives 1280x540. OK clears the token and finishes the activity; cancel only
	 * dismisses.
	 */
	private void showExitConfirmDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_exit_confirm_layout);
		TextView mContent = (TextView) dialog.findViewById(R.id.dlg_exit_content);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = 2 * dm.widthPixels / 3;
		int height = dm.heightPixels / 2;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		mContent.setLayoutParams(layoutParams);
		TextView cancel = (TextView) dialog.findViewById(R.id.dlg_exit_cancel);
		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView ok = (TextView) dialog.findViewById(R.id.dlg_exit_ok);
		ok.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				HttpUtility.setToken(null);
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * A flag of 0 or 1 opens a new HotFragment under the "hot" tag, and any other value does
	 * nothing. Callers in this class pass 1.
	 */
	private void exchangeTab(int flag) {
		if (flag == 0) {
			TabManager.changeTab(this, "hot", new HotFragment());
		} else if (flag == 1) {
			TabManager.changeTab(this, "hot", new HotFragment());
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ACTION_CHECK_LAST_AP:
			JsonResponseHandler versionResponseHandler = new JsonResponseHandler(
					this, msg.getData().getString("response"));
			if (versionResponseHandler.getErrorCode() == 0) {
				ApplicationData appData = new ApplicationData(
						versionResponseHandler.getJsonObject());
				PackageManager manager;
				try {
					manager = this.getPackageManager();
					PackageInfo info = manager.getPackageInfo(this
							.getPackageName(), 0);
					// The integer versionCode is widened to float and compared with the server's
					// number: local 12 against remote 13.0 starts an upgrade, while an equal or
					// lower remote number does nothing.
					int versionCode = info.versionCode;
					Float localVersion = (float) versionCode;
					if (localVersion < appData.getVersionNumber()) {
						String remoteUrl = appData.getUrl();
						// Channel and category ids are inserted as folders before the file name.
						// For example, "/d/app.apk" with channel "c1" and category "k2" becomes
						// "/d/c1/k2/app.apk".
						remoteUrl = remoteUrl.substring(0,
								remoteUrl.lastIndexOf("/"))
								+ "/"
								+ HttpUtility.getChannelID()
								+ "/"
								+ HttpUtility.getCategoryID()
								+ remoteUrl
										.substring(remoteUrl.lastIndexOf("/"));
						doApplicationUpgrade(remoteUrl);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;
			
		case AUTO_LOGIN:
			JsonResponseHandler loginResponseHandler = new JsonResponseHandler(
					this, msg.getData().getString("response"));
			// The token is stored only on success; after a failure it stays null as set in
			// onCreate.
			if (loginResponseHandler.getErrorCode() == 0) {
				String token = JsonData.getString(loginResponseHandler
						.getJsonObject(), "token", null);
				HttpUtility.setToken(token);
			}
			break;
		case ACTION_GET_PRG_LIST:
			JsonResponseHandler pGListResponseHandler = new JsonResponseHandler(
					this, msg.getData().getString("response"));
			// The list JSON is passed to the fragment as a string argument, with from_tab_name set
			// to "hot".
			if (pGListResponseHandler.getErrorCode() == 0) {
				ProgramListFragment prgListFragment = new ProgramListFragment();
				Bundle prgListArgs = new Bundle();
				prgListArgs.putString("prg_list_json", pGListResponseHandler.getJsonObject().toString());
				prgListArgs.putString("from_tab_name", "hot");
				prgListFragment.setArguments(prgListArgs);
				TabManager
						.changeTab(
								this,
								"category",
								prgListFragment);
			}else{
				// the tab click closed the click guard; no fragment opens to reset it
				HttpUtility.setClickable(true);
				showErrorDialog(pGListResponseHandler.getMessage());
			}
			break;
		}
	}

	/**
	 * The dialog closes itself after 3 s, has no footer text and does not return to category; back
	 * only dismisses it.
	 */
	protected void showErrorDialog(String message) {
		showCommonReminderDialog(getString(R.string.dlg_response_title),
				message, null, 1, true, false, false);
	}

	/**
	 * When isAutoClose is true the dialog closes itself after 3000 ms. When isBackToCat is true, any
	 * dismissal, including that timed one, switches to the category tab. When isLogin is true the
	 * back button opens the login page. The login and register row is always hidden here.
	 */
	public void showCommonReminderDialog(String title, String content,
			String to, int flag, boolean isAutoClose, boolean isBackToCat, boolean isLogin) {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_common_reminder_layout);
		LinearLayout mContenContainer = (LinearLayout) dialog
				.findViewById(R.id.dlg_content_container);

		TextView mTitle = (TextView) dialog.findViewById(R.id.dlg_common_title_textview);
		mTitle.setText(title);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = 2 * dm.widthPixels / 3;
		int height = dm.heightPixels / 2;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		mContenContainer.setLayoutParams(layoutParams);
		TextView mContent = (TextView) dialog
				.findViewById(R.id.dlg_common_content_textview);
		mContent.setText(content);
		TextView mTo = (TextView) dialog.findViewById(R.id.dlg_common_end);
		// A null footer is shown as empty text.
		if (to == null) {
			mTo.setText("");
		} else {
			mTo.setText(to);
		}
		LinearLayout mLoginRegContainer = (LinearLayout) dialog
				.findViewById(R.id.dlg_common_login_reg_container);
		TextView register = (TextView) dialog.findViewById(R.id.dlg_common_register);
		register.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {

				TabManager.changeTab(MainActivity.this,"person_reg",new RegisterFragment());
				dialog.dismiss();
			}
		});
		TextView login = (TextView) dialog.findViewById(R.id.dlg_common_login);
		login.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				TabManager.changeTab(MainActivity.this,"person",new LoginFragment());
				dialog.dismiss();
			}
		});
		TextView back = (TextView) dialog.findViewById(R.id.dlg_common_back);
		if (isLogin) {
			back.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					TabManager.changeTab(MainActivity.this,"person",new LoginFragment());
					dialog.dismiss();
				}
			});
		} else {
			back.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		mLoginRegContainer.setVisibility(View.GONE);
		if (isAutoClose) {
			// After 3000 ms the handler dismisses the dialog only if it is still showing, so one
			// already closed is left alone. Any exception while dismissing is swallowed.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} catch (Exception e) {
					}
				}
			}, 3000);
		}
		// With isBackToCat, the category tab replaces the page opened by the login, register or
		// back handlers, since each of them calls dismiss after changing tabs.
		if (isBackToCat) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					TabManager.changeTab(MainActivity.this,"category",new CategoryFragment());				
					}
			});
		}
		dialog.show();
	}

	class DownloadTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... f_url) {
			int count;
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				int lenghtOfFile = conection.getContentLength();
				// The stream is opened again from the URL, so the connection above is used only to
				// read the content length.
				// The archive is kept in the app's own files, where no other app can replace it
				// between the signature check and the install; both streams close on an error too.
				try (InputStream input = new BufferedInputStream(url.openStream(),
						10 * 1024);
						OutputStream output = new FileOutputStream(getFilesDir().getPath()
						+ "/AndroidTV.apk")) {
					byte data[] = new byte[1024];
					long total = 0;
					while ((count = input.read(data)) != -1) {
						total += count;
						// Percent is total*100/length in long arithmetic: 512000 of 1024000 bytes
						// gives "50". It is published before each chunk is written.
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
						output.write(data, 0, count);
					}
					output.flush();
				}
			} catch (Exception e) {
				// A failure is only logged. onPostExecute still runs and then relies on the
				// signature check, which returns false when the archive cannot be parsed.
				Log.e("Error: ", e.getMessage());
			}
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			// Runs on the UI thread and turns the published percent string back into an int.
			mPrgDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String file_url) {
			// The dialog is closed before the check, so it goes away in every outcome.
			mPrgDialog.dismiss();
			mPrgDialog = null;
			File apkFile = new File(getFilesDir().getPath()
					+ "/AndroidTV.apk");
			// A file that fails the check is deleted, and no install prompt is shown.
			if (!isSignedLikeThisApp(apkFile.getPath())) {
				apkFile.delete();
				return;
			}
			// The installer reads the private file through the app's file provider, by a grant.
			Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider.getUriForFile(MainActivity.this,
					getPackageName() + ".fileprovider", apkFile), "application/vnd.android.package-archive");
			// NEW_TASK plus the read grant lets the installer open the content URI.
			promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			CommonUtility.setExitApp(false);
			startActivity(promptInstall);
		}
	}

	/**
	 * Check that the archive is this application's package signed with the same certificates.
	 * @param apkPath
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		// Returns false when the archive cannot be read, carries no signatures, or names another
		// package. Otherwise it returns true only when the installed signature array equals the
		// archive's element by element, with the same count and order.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Show a download progress dialog and fetch the new version's APK.
	 * @param remoteUrl
	 */
	private void doApplicationUpgrade(String remoteUrl) {
		// The dialog cannot be cancelled during the download; its maximum of 100 matches the
		// percent values DownloadTask publishes.
		mPrgDialog = new ProgressDialog(this);
		mPrgDialog.setMessage(getString(R.string.dlg_upgrade_downloading));
		mPrgDialog.setIndeterminate(false);
		mPrgDialog.setMax(100);
		mPrgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mPrgDialog.setCancelable(false);
		mPrgDialog.show();

		DownloadTask task = new DownloadTask();
		// From Honeycomb on, the thread pool executor is named explicitly so the task runs in
		// parallel; below that version, plain execute is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute(remoteUrl);
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, remoteUrl);
		}
	}
	
	/**
	 * show a reminder dialog for a duplicate login
	 */
	protected void showDulpliteLoginDialog() {
		// The dialog closes itself after 3 s. Its confirm button puts a LoginFragment straight
		// into main_content through the fragment manager, not through TabManager.
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_common_reminder_layout);
		LinearLayout mContenContainer = (LinearLayout) dialog
				.findViewById(R.id.dlg_content_container);

		LinearLayout mLoginRegContainer = (LinearLayout) dialog
				.findViewById(R.id.dlg_common_login_reg_container);
		mLoginRegContainer.setVisibility(View.GONE);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = 2 * dm.widthPixels / 3;
		int height = dm.heightPixels / 2;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		mContenContainer.setLayoutParams(layoutParams);
		TextView mTitle = (TextView) dialog
				.findViewById(R.id.dlg_common_title_textview);
		mTitle.setText(getString(R.string.dlg_response_title));
		TextView mContent = (TextView) dialog
				.findViewById(R.id.dlg_common_content_textview);
		mContent.setText(getString(R.string.dlg_response_content));
		TextView back = (TextView) dialog.findViewById(R.id.dlg_common_back);
		back.setText(getString(R.string.dlg_confirm_order));

		mHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
				}
			}
		}, 3000);
		dialog.show();
		back.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				CommonFragment fragment = new LoginFragment();
				dialog.dismiss();
				getSupportFragmentManager().beginTransaction().replace(
						R.id.main_content, fragment).commit();
			}
		});
	}
	
	protected void showReceiveInfoDialog(String receiveInfo) {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_pay_result_notify_layout);
		LinearLayout mContenContainer = (LinearLayout) dialog
				.findViewById(R.id.dlg_content_container);
		// Only a failed or exception result replaces the title and content and hides the footer.
		// Any other value shows the layout's default text, and the string itself is never
		// displayed.
		if ("ORDER_FAILED".equals(receiveInfo)|| "ORDER_EXCEPTION".equals(receiveInfo)) {
			TextView mTitle = (TextView) dialog .findViewById(R.id.dlg_title_textview);
			TextView mContent = (TextView) dialog .findViewById(R.id.dlg_pay_result_content_textview);
			TextView mTo = (TextView) dialog .findViewById(R.id.dlg_common_end);
			mTo.setVisibility(View.GONE);
			mTitle.setText(R.string.dlg_remind_title);
			mContent.setText(getString(R.string.dlg_pay_failed_content));
		}
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = 2 * dm.widthPixels / 3;
		int height = dm.heightPixels / 2;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		mContenContainer.setLayoutParams(layoutParams);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
				}
			}
		}, 3000);
		dialog.show();
	}
	
	/**
	 * Listener kept for other components; this class only stores it and hands it back.
	 */
	private MinaListener minaLicenser;

	public void setMinaLicenser(MinaListener minaLicenser) {
		this.minaLicenser = minaLicenser;
	}

	public MinaListener getMinaLicenser(){
		return this.minaLicenser;
	}
	
	/**
	 * Sets the three come-from and program fields to empty strings and saves the account. The tab
	 * handlers call it before every tab switch except category.
	 */
	public void setAccountDataNull() {
		AccountData account = ConfigUtility
				.readCurrentUserAccount(this);
		account.setCome_from_login("");
		account.setComeFrom("");
		account.setProgramId("");
		ConfigUtility.saveCurrentUserAccount(this, account);
		
	}
}
