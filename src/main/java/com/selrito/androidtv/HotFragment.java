/*
 * Fills the program grid with hot programs. Creation sets the title and sends one request, and its
 * reply either shows the "program_list" array or an error dialog. Choosing a program is left to
 * the superclass.
 */
package com.selrito.androidtv;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrito.androidtv.utility.HttpUtility;
import com.selrito.androidtv.utility.JsonResponseHandler;
import com.syvivel.sports.R;

/**
 * The hot tab: the hot programs in the program grid.
 */
public class HotFragment extends ProgramListFragment {
	/**
	 * Distinct from the superclass's codes, because replies are routed only by this value.
	 */
	private static final int ACTION_GET_HOT_LIST = 3010;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mTitle.setText(R.string.hot_title);
		new HttpUtility().getHotProgramList(mHandler, ACTION_GET_HOT_LIST);
		return view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == ACTION_GET_HOT_LIST) {
			JsonResponseHandler rspList = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			if (rspList.getErrorCode() == 0) {
				showList(rspList.getJsonObject().toString(), "program_list");
			} else {
				showErrorDialog(rspList.getMessage());
			}
		} else {
			// Includes the superclass's program reply, which opens the detail page.
			super.handleMessage(msg);
		}
	}
}
