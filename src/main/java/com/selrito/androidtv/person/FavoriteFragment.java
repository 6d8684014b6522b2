/*
 * Favourites page of the person section. onCreateView marks the Favorite menu entry, sets up a
 * ListView over an ArrayAdapter of names and requests the list. handleMessage turns the answer
 * into FavoriteItem objects in mFavoriteList. showList then mirrors their names into the adapter
 * in the same order, so a clicked position indexes mFavoriteList directly.
 */
package com.selrito.androidtv.person;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrito.androidtv.data.FavoriteItem;
import com.selrito.androidtv.utility.HttpUtility;
import com.selrito.androidtv.utility.JsonData;
import com.selrito.androidtv.utility.JsonResponseHandler;
import com.syvivel.sports.R;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 我的收藏: the user's favourites; choosing one asks whether to remove it.
 */
public class FavoriteFragment extends PersonCommonFragment {

	/**
	 * Message code of the list answer; it is tested before the row-position range below.
	 */
	private static final int ACTION_GET_FAVORITE_LIST = 3010;

	private ArrayList<FavoriteItem> mFavoriteList = new ArrayList<FavoriteItem>();
	private ArrayAdapter<String> mAdapter = null;
	private TextView mEmptyView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateView(inflater, container, savedInstanceState, R.layout.fragment_person_favorite_layout);
		setMenuListOfPerson();
		mMenuFavorite.setSelected(true);
		mMenuFavorite.requestFocus();

		mEmptyView = (TextView) view.findViewById(R.id.person_favorite_empty_textview);
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		ListView listView = (ListView) view.findViewById(R.id.person_favorite_listview);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				cancleFavorite(mFavoriteList.get(position), position);
			}
		});

		// The click lock taken by the tab or menu item is released when the list arrives.
		new HttpUtility().getUserFavoriteServlet(mHandler, ACTION_GET_FAVORITE_LIST);
		return view;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg.what == ACTION_GET_FAVORITE_LIST) {
			// The lock is freed before the error check, so a failed answer also releases it.
			HttpUtility.setClickable(true);
			JsonResponseHandler responseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			if (responseHandler.getErrorCode() != 0) {
				showErrorDialog(responseHandler.getMessage());
				return;
			}
			// The list is cleared only after a successful answer, so an error keeps the rows
			// already shown.
			mFavoriteList.clear();
			JSONArray array = JsonData.getJSONArray(responseHandler.getJsonObject(), "favorite_list");
			// A null array ends the loop at once, which leaves the list empty and shows the empty
			// text.
			for (int i = 0; array != null && i < array.length(); i++) {
				mFavoriteList.add(new FavoriteItem(array.optJSONObject(i)));
			}
			showList();
		} else if (msg.what >= 0 && msg.what < mFavoriteList.size()) {
			// cancleFavorite sends the row's position as the message code.
			dismissProgess();
			JsonResponseHandler responseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			if (responseHandler.getErrorCode() == 0) {
				// remove(int) drops by index. Removing position 2 of 5 shifts rows 3 and 4 down to
				// 2 and 3, and showList then rebuilds the adapter so positions match again.
				mFavoriteList.remove(msg.what);
				showList();
				showRemindOfCancle();
			} else {
				showErrorDialog(responseHandler.getMessage());
			}
		}
	}

	private void showList() {
		mAdapter.clear();
		for (FavoriteItem item : mFavoriteList) {
			mAdapter.add(item.getName());
		}
		// The empty text shows only when no rows remain, for example after the last favourite is
		// removed.
		mEmptyView.setVisibility(mFavoriteList.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
