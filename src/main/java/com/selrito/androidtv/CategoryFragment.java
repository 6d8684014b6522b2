/*
 * Reuses the program grid of ProgramListFragment in two steps. On creation it asks for the column
 * list and shows it; choosing a column asks for that column's programs, and the answer opens a
 * fresh ProgramListFragment. Replies with other codes fall through to the superclass handler.
 */
package com.selrito.androidtv;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrito.androidtv.data.BasicItem;
import com.selrito.androidtv.utility.HttpUtility;
import com.selrito.androidtv.utility.JsonResponseHandler;
import com.syvivel.sports.R;

/**
 * The categories (columns) in the grid; choosing one opens its programs.
 */
public class CategoryFragment extends ProgramListFragment {
	/**
	 * Must differ from the superclass's request codes, since handleMessage routes replies by this
	 * number alone.
	 */
	private static final int ACTION_GET_COLUMN_LIST = 3011;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mTitle.setText(R.string.category_title);
		new HttpUtility().getColumnList(mHandler, ACTION_GET_COLUMN_LIST);
		return view;
	}

	@Override
	protected void onItemChosen(BasicItem item) {
		showProgess();
		new HttpUtility().getProgramListByColumnId(getActivity(), mHandler, ACTION_GET_PRG_LIST, item.getId());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == ACTION_GET_COLUMN_LIST || msg.what == ACTION_GET_PRG_LIST) {
			dismissProgess();
			JsonResponseHandler rspList = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			if (rspList.getErrorCode() != 0) {
				showErrorDialog(rspList.getMessage());
			} else if (msg.what == ACTION_GET_COLUMN_LIST) {
				// The grid shows the "column_list" array, so each cell and each chosen item here
				// is a column.
				showList(rspList.getJsonObject().toString(), "column_list");
			} else {
				ProgramListFragment fragment = new ProgramListFragment();
				Bundle args = new Bundle();
				args.putString("prg_list_json", rspList.getJsonObject().toString());
				// The new fragment forwards this tab name into the detail page it opens.
				args.putString("from_tab_name", "category");
				fragment.setArguments(args);
				switchFragment(fragment, true);
			}
		} else {
			super.handleMessage(msg);
		}
	}
}
