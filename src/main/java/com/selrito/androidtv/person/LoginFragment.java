/*
 * Login page of the person section. It builds the form and, on submit, sends the user name, the
 * password passed through CommonUtility.generateMd5, and the session id. The static HttpUtility
 * clickable flag blocks a second request while one is running. That flag is released when the page
 * opens and again when the answer returns. A successful login stores the token and saves the
 * account, then either returns to the program detail page that asked for it or shows the
 * favourites page.
 */
package com.selrito.androidtv.person;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selrito.androidtv.TabManager;
import com.selrito.androidtv.data.AccountData;
import com.selrito.androidtv.utility.CommonUtility;
import com.selrito.androidtv.utility.ConfigUtility;
import com.selrito.androidtv.utility.HttpUtility;
import com.selrito.androidtv.utility.JsonData;
import com.selrito.androidtv.utility.JsonResponseHandler;
import com.syvivel.sports.R;

/**
 * 登录页面. Arguments: "from_tab" (opened by the person tab), "one" (where it was opened from:
 * "login1" the menu, "login3" the tab or a dialog, "login4" the register page, "login5" the
 * login reminder).
 */
public class LoginFragment extends PersonCommonFragment {

	/**
	 * Message code of the login answer.
	 */
	private static final int ACTION_LOGIN = 2005;

	private EditText mUserName = null;
	private EditText mPassword = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateView(inflater, container, savedInstanceState, R.layout.fragment_person_login_layout);
		setMenuListOfPerson();
		mMenuLoginRegister.setSelected(true);

		// The login half of the login/register switch is marked selected. The register half
		// replaces this page with RegisterFragment through TabManager, under the name
		// "person_reg".
		mLoginContainer = (LinearLayout) view.findViewById(R.id.member_menu_login_container);
		mLoginContainer.setSelected(true);
		mRegisterContainer = (LinearLayout) view.findViewById(R.id.member_menu_register_container);
		mRegisterContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TabManager.changeTab(getActivity(), "person_reg", new RegisterFragment());
			}
		});

		mUserName = (EditText) view.findViewById(R.id.person_login_account_edit);
		mPassword = (EditText) view.findViewById(R.id.person_login_password_edit);
		Button loginBtn = (Button) view.findViewById(R.id.person_login_submit_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		// From the menu or the tab, focus stays in the menu; otherwise the user came to log in.
		Bundle bundle = getArguments();
		// Having no arguments counts as not coming from the menu, so the cursor then starts in the
		// user name field.
		boolean isFromMenu = bundle != null
				&& (bundle.getBoolean("from_tab", false) || "login1".equals(bundle.getString("one")));
		if (isFromMenu) {
			mMenuLoginRegister.requestFocus();
		} else {
			mUserName.requestFocus();
		}
		// The tab or menu item that opened this page took the click lock.
		HttpUtility.setClickable(true);
		return view;
	}

	private void login() {
		String userName = mUserName.getText().toString();
		// Checks run in order: empty name, then empty password, then the lock. At most one dialog
		// shows per click, and a click while a request is running does nothing.
		if (userName.length() == 0) {
			showNoInputErrorDialog(getString(R.string.register_error_no_name));
		} else if (mPassword.getText().length() == 0) {
			showNoInputErrorDialog(getString(R.string.register_error_no_pwd));
		} else if (HttpUtility.isClickable()) {
			// Both the progress dialog and the lock are undone in handleMessage, whatever the
			// answer.
			showProgess();
			HttpUtility.setClickable(false);
			new HttpUtility().userLogin(mHandler, ACTION_LOGIN, userName,
					CommonUtility.generateMd5(mPassword.getText().toString()),
					ConfigUtility.getCurrentUserSessionId(getActivity()));
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg.what == ACTION_LOGIN) {
			JsonResponseHandler responseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			dismissProgess();
			HttpUtility.setClickable(true);
			if (responseHandler.getErrorCode() != 0) {
				showErrorDialog(responseHandler.getMessage());
				return;
			}
			// The token goes to HttpUtility with null as the fallback passed to
			// JsonData.getString.
			HttpUtility.setToken(JsonData.getString(responseHandler.getJsonObject(), "token", null));
			// Saved for MainActivity's auto-login, as the register page does.
			AccountData accountData = ConfigUtility.readCurrentUserAccount(getActivity());
			accountData.setUserName(mUserName.getText().toString());
			accountData.setPassword(mPassword.getText().toString());
			accountData.setAutoLogin(true);
			// A login asked for by a program detail page goes back to it.
			if ("cat_program_detail".equals(accountData.getComeFrom())) {
				// Origin and program id are cleared, so the next login takes the other branch. The
				// "come_from_login" value is saved along with them.
				accountData.setComeFrom("");
				accountData.setProgramId("");
				accountData.setCome_from_login("come_from_login");
				// Both branches save before changing screens, so the next page reads the updated
				// account.
				ConfigUtility.saveCurrentUserAccount(getActivity(), accountData);
				getActivity().getSupportFragmentManager().popBackStack();
			} else {
				ConfigUtility.saveCurrentUserAccount(getActivity(), accountData);
				// Every other successful login goes on to the favourites page.
				switchFragment(new FavoriteFragment(), false);
			}
		}
	}
}
