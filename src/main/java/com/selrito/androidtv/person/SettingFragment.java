/*
 * Lets the user pick one of four background images and switch background music on or off on the
 * settings page of the person tab. Every click goes to MainActivity.setBackground or setMusic with
 * the application context, and showChoice then reads the current user's account again to mark the
 * selected views. The marks therefore come from the stored account, not from the view that was
 * clicked.
 */
package com.selrito.androidtv.person;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrito.androidtv.MainActivity;
import com.selrito.androidtv.data.AccountData;
import com.selrito.androidtv.utility.ConfigUtility;
import com.syvivel.sports.R;

/**
 * 设置 page of the person tab: the background image and the background music, kept in the account
 * settings so that they hold after a restart.
 */
public class SettingFragment extends PersonCommonFragment implements View.OnClickListener {

	/**
	 * The index in this array is the background number passed to setBackground and compared with
	 * getBgImageId, e.g. tapping person_setting_background_2 passes 2.
	 */
	private static final int[] BACKGROUND_IDS = { R.id.person_setting_background_0,
			R.id.person_setting_background_1, R.id.person_setting_background_2,
			R.id.person_setting_background_3 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateView(inflater, container, savedInstanceState, R.layout.fragment_person_setting_layout);
		setMenuListOfPerson();
		mMenuSetting.setSelected(true);
		mMenuSetting.requestFocus();
		for (int id : BACKGROUND_IDS) {
			view.findViewById(id).setOnClickListener(this);
		}
		view.findViewById(R.id.person_setting_music_on).setOnClickListener(this);
		view.findViewById(R.id.person_setting_music_off).setOnClickListener(this);
		showChoice();
		return view;
	}

	@Override
	public void onClick(View view) {
		// The application context is passed on rather than the activity.
		Context context = getActivity().getApplicationContext();
		switch (view.getId()) {
		case R.id.person_setting_music_on:
			MainActivity.setMusic(context, true, true);
			break;
		case R.id.person_setting_music_off:
			MainActivity.setMusic(context, false, true);
			break;
		default:
			// The default branch covers the four background views; the loop turns the clicked id
			// into its index.
			for (int i = 0; i < BACKGROUND_IDS.length; i++) {
				if (BACKGROUND_IDS[i] == view.getId()) {
					MainActivity.setBackground(context, i, true);
				}
			}
			break;
		}
		// Runs after every click, so the marks move to the new choice.
		showChoice();
	}

	/** Marks the saved background and music choice as selected. */
	private void showChoice() {
		AccountData account = ConfigUtility.readCurrentUserAccount(getActivity());
		for (int i = 0; i < BACKGROUND_IDS.length; i++) {
			// A stored background number outside 0 to 3 leaves no background marked.
			mView.findViewById(BACKGROUND_IDS[i]).setSelected(account.getBgImageId() == i);
		}
		// The on and off views are set from the same flag, so exactly one of them is marked.
		mView.findViewById(R.id.person_setting_music_on).setSelected(account.isBgMusicOn());
		mView.findViewById(R.id.person_setting_music_off).setSelected(!account.isBgMusicOn());
	}

	@Override
	public void handleMessage(Message msg) {
		// The page sends no requests of its own, so only the inherited handling runs.
		super.handleMessage(msg);
	}
}
