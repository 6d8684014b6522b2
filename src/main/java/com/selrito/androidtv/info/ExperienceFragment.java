/*
 * Experience page of the info section. It marks the Experience menu entry and asks the server for
 * the program list. When the answer returns through mHandler, it adds one focusable TextView per
 * program to mProgramContainer. A row click opens VideoFreeActivity with that program's free video
 * URL and id. The static HttpUtility clickable flag guards that click, so repeated clicks start
 * the activity only once.
 */
package com.selrito.androidtv.info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrito.androidtv.VideoFreeActivity;
import com.selrito.androidtv.entity.ExperienceData;
import com.selrito.androidtv.entity.ExperienceProgramItemData;
import com.selrito.androidtv.utility.CommonUtility;
import com.selrito.androidtv.utility.HttpUtility;
import com.syvivel.sports.R;

/**
 * Lists the free experience programs; a click plays the program's free video in VideoFreeActivity.
 */
public class ExperienceFragment extends InfoCommonFragment {

	/**
	 * Message code of the list answer; handleMessage sends every other code to the base class.
	 */
	private static final int ACTION_GET_EXPERIENCE_LIST = 9012;

	private LinearLayout mProgramContainer = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateView(inflater, container, savedInstanceState, R.layout.fragment_info_experience_layout);
		
		//set left menu list
		setMenuListOfInfo();
		mMenuExperience.setSelected(true);
		mMenuExperience.requestFocus();

		mProgramContainer = (LinearLayout)(view.findViewById(R.id.info_experience_program_container));
		// The clickable flag cleared by the menu click is set again when the list arrives.
		new HttpUtility().getExperienceProgramList(mHandler, ACTION_GET_EXPERIENCE_LIST);
		return view;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what != ACTION_GET_EXPERIENCE_LIST) {
			super.handleMessage(msg);
			return;
		}
		// The flag is set before the return-code check, so a failed answer also frees the clicks.
		HttpUtility.setClickable(true);
		ExperienceData experienceData = ExperienceData.paserjson_2(msg.getData().getString("response"));
		if (experienceData.getReturnCode() != 0) {
			showErrorDialog(experienceData.getReturnMsg());
			return;
		}
		// Rows are appended, and the container is never cleared here; onCreateView sends one
		// request for each new view.
		for (final ExperienceProgramItemData item : experienceData.getExerienceList()) {
			TextView programName = new TextView(getActivity());
			programName.setTextAppearance(getActivity(), R.style.menu_style);
			programName.setText(item.getName());
			programName.setFocusable(true);
			// Focus changes go to this fragment, which therefore implements
			// View.OnFocusChangeListener through its class hierarchy.
			programName.setOnFocusChangeListener(this);
			programName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// VideoFreeActivity sets the clickable flag again when it starts.
					if (!HttpUtility.isClickable()) {
						return;
					}
					HttpUtility.setClickable(false);
					Intent intent = new Intent(getActivity(), VideoFreeActivity.class);
					intent.putExtra("url", item.getFreeVideoURL());
					intent.putExtra("program_id", item.getId());
					CommonUtility.setExitApp(false);
					startActivity(intent);
				}

			});
			mProgramContainer.addView(programName);
		}
	}
	
}
