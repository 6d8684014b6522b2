package com.selrito.androidtv.person;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvivel.sports.R;

/**
 * 设置 page of the person tab.
 */
public class SettingFragment extends PersonCommonFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateView(inflater, container, savedInstanceState, R.layout.fragment_person_setting_layout);
		setMenuListOfPerson();
		mMenuSetting.setSelected(true);
		mMenuSetting.requestFocus();
		return view;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
