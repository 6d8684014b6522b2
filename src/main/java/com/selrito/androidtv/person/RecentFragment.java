package com.selrito.androidtv.person;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrito.androidtv.utility.HttpUtility;
import com.syvivel.sports.R;

/**
 * 最近播放 page of the person tab.
 */
public class RecentFragment extends PersonCommonFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateView(inflater, container, savedInstanceState, R.layout.fragment_person_recent_layout);
		setMenuListOfPerson();
		mMenuRecent.setSelected(true);
		mMenuRecent.requestFocus();
		// The menu item that opened this page took the click lock.
		HttpUtility.setClickable(true);
		return view;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
