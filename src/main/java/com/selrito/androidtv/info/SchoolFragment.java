/*
 * School page of the info section. It builds its layout through the base helper, fills the left
 * menu, and selects and focuses the School entry. It then passes its VideoView and the string
 * "school" to playInfoVideo. Every message goes to the base class.
 */
package com.selrito.androidtv.info;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.syvivel.sports.R;

public class SchoolFragment extends InfoCommonFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateView(inflater, container, savedInstanceState, R.layout.fragment_info_school_layout);
		
		//set left menu list
		setMenuListOfInfo();
		mMenuSchool.setSelected(true);
		mMenuSchool.requestFocus();
		playInfoVideo((VideoView) view.findViewById(R.id.info_school_videoView), "school");
		return view;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
	
}
