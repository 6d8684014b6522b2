package com.selrito.androidtv.info;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrito.androidtv.utility.HttpUtility;
import com.syvivel.sports.R;

public class NewFragment extends InfoCommonFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateView(inflater, container, savedInstanceState, R.layout.fragment_info_new_layout);
		
		//set left menu list
		setMenuListOfInfo();
		mMenuNew.setSelected(true);
		mMenuNew.requestFocus();
		// The tab or menu click that opened this screen cleared the clickable flag; nothing is
		// requested here, so it is set again.
		HttpUtility.setClickable(true);
		return view;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
	
}
