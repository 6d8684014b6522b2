/*
 * Shows the about page of the info section. It builds the layout through the InfoCommonFragment
 * helper, fills the left menu, then marks and focuses the About entry. Every message goes to the
 * base class unchanged.
 */
package com.selrito.androidtv.info;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvivel.sports.R;

public class AboutFragment extends InfoCommonFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateView(inflater, container, savedInstanceState, R.layout.fragment_info_about_layout);
		
		//set left menu list
		setMenuListOfInfo();
		mMenuAbout.setSelected(true);
		mMenuAbout.requestFocus();

		return view;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
	
}
