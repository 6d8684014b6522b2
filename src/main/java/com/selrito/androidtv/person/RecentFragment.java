/*
 * Shows the user's recent plays on the recent page of the person tab and lets each be played again
 * or deleted. mPlayList keeps the reply's JSON rows in the same order as the adapter's strings, so
 * one list position indexes both, and showList rebuilds the strings from mPlayList after every
 * change. A click starts VideoRecActivity for a result; when that play comes back for lack of
 * login or permission, onActivityResult opens the registration reminder or starts the inherited
 * order flow for the remembered program. A long press hands the row's position and play_id to
 * delectRecent, and handleMessage treats a reply whose code is a valid position as that delete.
 */
package com.selrito.androidtv.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrito.androidtv.VideoRecActivity;
import com.selrito.androidtv.utility.CommonUtility;
import com.selrito.androidtv.utility.HttpUtility;
import com.selrito.androidtv.utility.JsonData;
import com.selrito.androidtv.utility.JsonResponseHandler;
import com.syvivel.sports.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最近播放 page of the person tab: OK on a play plays it again, a long press asks whether to delete
 * it. A play without permission comes back to be ordered.
 */
public class RecentFragment extends PersonCommonFragment {

	/**
	 * Reply code of the list request; handleMessage tests it before the position branch.
	 */
	private static final int ACTION_GET_RECENT_LIST = 3011;
	/**
	 * Lets onActivityResult recognise the result of a play started from this list.
	 */
	private static final int REQUEST_CODE_PLAY = 2000;

	private ArrayList<JSONObject> mPlayList = new ArrayList<JSONObject>();
	private ArrayAdapter<String> mAdapter = null;
	private TextView mEmptyView = null;
	/**
	 * Program of the last play started here; it is read when that play returns without permission,
	 * so the order targets the same program.
	 */
	private String mPlayingProgramId = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateView(inflater, container, savedInstanceState, R.layout.fragment_person_recent_layout);
		setMenuListOfPerson();
		mMenuRecent.setSelected(true);
		mMenuRecent.requestFocus();

		mEmptyView = (TextView) view.findViewById(R.id.person_recent_empty_textview);
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		ListView listView = (ListView) view.findViewById(R.id.person_recent_listview);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes mPlayList directly because showList adds exactly one string
				// per entry, in order.
				JSONObject play = mPlayList.get(position);
				mPlayingProgramId = JsonData.getString(play, "program_id", null);
				Intent intent = new Intent(getActivity(), VideoRecActivity.class);
				// A row without video_id passes a null "VId" extra.
				intent.putExtra("VId", JsonData.getString(play, "video_id", null));
				CommonUtility.setExitApp(false);
				startActivityForResult(intent, REQUEST_CODE_PLAY);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Returning true consumes the long press, so the item click does not also fire and
				// start a play.
				delectRecent(position, JsonData.getString(mPlayList.get(position), "play_id", null));
				return true;
			}
		});

		// The click lock taken by the menu item is released when the list arrives.
		new HttpUtility().getUserPlayServlet(mHandler, ACTION_GET_RECENT_LIST);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of other requests stop here after the super call.
		if (requestCode != REQUEST_CODE_PLAY) {
			return;
		}
		// Any other result code, such as a normal end of the play, does nothing.
		if (resultCode == VideoRecActivity.RESULT_CODE_VIDEO_DEMO_UNLOGIN) {
			showRegisterRemindDialogFromInfo();
		} else if (resultCode == VideoRecActivity.RESULT_CODE_VIDEO_DEMO_NOPERMISSION) {
			// The order path of a recent play: its products, then the confirm and pay dialogs.
			isOrderInRecent = true;
			orderProgramID = mPlayingProgramId;
			showProgess();
			// Clicks stay locked while the products of the program load.
			HttpUtility.setClickable(false);
			new HttpUtility().getProducts(mHandler, ACTION_GET_PACKAGE_PRICE_RECENT, orderProgramID);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg.what == ACTION_GET_RECENT_LIST) {
			HttpUtility.setClickable(true);
			JsonResponseHandler responseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			if (responseHandler.getErrorCode() != 0) {
				showErrorDialog(responseHandler.getMessage());
				return;
			}
			// Each list reply replaces the whole list; a reply without play_list leaves it empty.
			mPlayList.clear();
			JSONArray array = JsonData.getJSONArray(responseHandler.getJsonObject(), "play_list");
			for (int i = 0; array != null && i < array.length(); i++) {
				mPlayList.add(array.optJSONObject(i));
			}
			showList();
		} else if (msg.what >= 0 && msg.what < mPlayList.size()) {
			// delectRecent sends the row's position as the message code.
			dismissProgess();
			JsonResponseHandler responseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			if (responseHandler.getErrorCode() == 0) {
				// msg.what is an int, so this removes by index; showList then rebuilds the adapter
				// so positions match again, e.g. deleting row 1 of 3 makes the old row 2 the new
				// row 1.
				mPlayList.remove(msg.what);
				showList();
				showdelectOfRecent();
			} else {
				// On failure the row stays in the list.
				showErrorDialog(responseHandler.getMessage());
			}
		}
	}

	private void showList() {
		mAdapter.clear();
		for (JSONObject play : mPlayList) {
			// Each row formats program_name and video_index through person_recent_item; a missing
			// index shows as 0.
			mAdapter.add(getString(R.string.person_recent_item, JsonData.getString(play, "program_name", ""),
					JsonData.getInt(play, "video_index", 0)));
		}
		// The empty text follows mPlayList, so it appears after the last row is deleted.
		mEmptyView.setVisibility(mPlayList.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
