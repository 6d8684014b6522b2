/*
 * Shows the member points page through the shared member setup; it marks the points panel selected
 * and always gives it focus, and messages go straight to the base handler.
 */
package com.selrito.androidtv.info;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvivel.sports.R;

public class MemberScoreFragment extends MemberCommonFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateView(inflater, container, savedInstanceState, R.layout.fragment_info_member_score_layout);
		
		//set left menu list
		setMenuListOfInfo();
		// Each panel's down target is itself, so down presses don't move focus.
		mMenuRight.setNextFocusDownId(R.id.member_menu_right_container);
		mMenuScore.setNextFocusDownId(R.id.member_menu_score_container);

		mMenuScore.setSelected(true);
		mMenuScore.requestFocus();
		return view;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
	
}
