/*
 * Shows the member rights page through the shared member setup and marks the rights panel
 * selected. Initial focus goes to the rights panel when from_member_menu is true, and to the left
 * Member entry when arguments are absent or the flag is false.
 */
package com.selrito.androidtv.info;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvivel.sports.R;

public class MemberRightFragment extends MemberCommonFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateView(inflater, container, savedInstanceState, R.layout.fragment_info_member_right_layout);
		
		//set left menu list
		setMenuListOfInfo();
		// Down points to each panel itself, so pressing down keeps focus where it is.
		mMenuRight.setNextFocusDownId(R.id.member_menu_right_container);
		mMenuScore.setNextFocusDownId(R.id.member_menu_score_container);

		mMenuRight.setSelected(true);

		Bundle bundle = getArguments();
		boolean isFromMemberMenu = false;
		if(bundle != null){
			isFromMemberMenu = bundle.getBoolean("from_member_menu",false);
		}
		if(isFromMemberMenu){
			mMenuRight.requestFocus();
		}else{
			mMenuMember.requestFocus();
		}

		return view;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
	
}
