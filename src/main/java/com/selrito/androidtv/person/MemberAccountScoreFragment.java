/*
 * Shows the account name and available points on the member account page of the person tab.
 * onCreateView builds the page on the shared person layout, marks its menu entry, then sends the
 * user-info request with ACTION_GET_USER_INFO as the reply code. handleMessage picks that reply
 * out by msg.what, reopens clicks and fills the two text views, or shows the server's message when
 * the error code is not 0.
 */
package com.selrito.androidtv.person;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrito.androidtv.utility.HttpUtility;
import com.selrito.androidtv.utility.JsonData;
import com.selrito.androidtv.utility.JsonResponseHandler;
import com.syvivel.sports.R;

import org.json.JSONObject;

/**
 * 会员账户 page of the person tab: the account name and its available points.
 */
public class MemberAccountScoreFragment extends PersonCommonFragment {

	/**
	 * handleMessage matches msg.what against this value to tell the user-info reply apart from
	 * other messages.
	 */
	private static final int ACTION_GET_USER_INFO = 3012;

	private TextView mNameView = null;
	private TextView mPointsView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateView(inflater, container, savedInstanceState, R.layout.fragment_person_member_account_layout);
		setMenuListOfPerson();
		mMenuMemberAccount.setSelected(true);
		mMenuMemberAccount.requestFocus();
		mNameView = (TextView) view.findViewById(R.id.person_account_name_textview);
		mPointsView = (TextView) view.findViewById(R.id.person_account_points_textview);
		// The click lock taken by the menu item is released when the account arrives.
		new HttpUtility().getUserInfoServlet(mHandler, ACTION_GET_USER_INFO);
		return view;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg.what == ACTION_GET_USER_INFO) {
			// Clicks are reopened before the error check, so a failed reply unlocks the page as
			// well.
			HttpUtility.setClickable(true);
			JsonResponseHandler responseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			if (responseHandler.getErrorCode() != 0) {
				showErrorDialog(responseHandler.getMessage());
				return;
			}
			// An absent field falls back to the defaults passed here: an empty name and 0 points,
			// so a reply without available_points shows 0.
			JSONObject userInfo = JsonData.getJSONObject(responseHandler.getJsonObject(), "user_info");
			mNameView.setText(getString(R.string.person_account_name, JsonData.getString(userInfo, "user_name", "")));
			mPointsView.setText(getString(R.string.person_account_points, JsonData.getInt(userInfo, "available_points", 0)));
		}
	}
}
