/*
 * Base program grid: onCreateView builds the grid and shows any list passed in the arguments.
 * showList parses a JSON answer into mItemList and hands it to a new ProgramListAdapter once the
 * grid has a size, and a click goes through onItemChosen. By default the choice requests the
 * program, and handleMessage turns the answer into a ProgramDetailPlayFragment. Subclasses
 * override onItemChosen and handleMessage and pass other replies up.
 */
package com.selrito.androidtv;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.selrito.androidtv.data.BasicItem;
import com.selrito.androidtv.utility.HttpUtility;
import com.selrito.androidtv.utility.JsonData;
import com.selrito.androidtv.utility.JsonResponseHandler;
import com.syvivel.sports.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A column's programs in a grid, from the "prg_list_json" argument (the answer of
 * getProgramListByColumnId); choosing one asks for the program and opens its detail.
 */
public class ProgramListFragment extends CommonFragment {
	private static final String LOCAL_PRG_LIST_FILE_PREFIX = "prg_list_";
	/**
	 * Eight cells a page in two rows, so four cells across.
	 */
	private static final int ITEMS_PER_PAGE = 8;
	private static final int ROWS = 2;
	protected static final int ACTION_GET_PRG_LIST = 3007;
	private static final int ACTION_GET_PROGRAM = 1002;

	protected TextView mTitle = null;
	private GridView mGridView = null;
	/**
	 * The adapter is given this same list, so clearing or filling it changes what the grid shows.
	 */
	private ArrayList<BasicItem> mItemList = new ArrayList<BasicItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_program_list_layout);
		mTitle = (TextView) view.findViewById(R.id.column_name_textview);
		mGridView = (GridView) view.findViewById(R.id.column_program_gridView);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes mItemList directly, since it is the adapter's own list.
				onItemChosen(mItemList.get(position));
			}
		});
		Bundle args = getArguments();
		if (args != null && args.getString("prg_list_json") != null) {
			showList(args.getString("prg_list_json"), "program_list");
		}
		// Resets the shared click guard that the tab click closed.
		HttpUtility.setClickable(true);
		return view;
	}

	/**
	 * Shows the entries of the array under key in the answer, and the answer's column name as the
	 * title when it has one.
	 */
	protected void showList(String json, String key) {
		// Clears first, so a second call replaces the items rather than appending to them.
		mItemList.clear();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// When no name comes back, the title set earlier stays.
			String columnName = JsonData.getString(JsonData.getJSONObject(jsonObject, "column"), "name", null);
			if (columnName != null) {
				mTitle.setText(columnName);
			}
			JSONArray arrayObject = JsonData.getJSONArray(jsonObject, key);
			// A missing array, or a parse error part way through, leaves the grid with what was
			// read so far, possibly nothing.
			for (int i = 0; arrayObject != null && i < arrayObject.length(); i++) {
				mItemList.add(new BasicItem(arrayObject.getJSONObject(i), 1));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The cells are sized from the grid, which has no size before its first layout.
		if (mGridView.getHeight() != 0) {
			setAdapter();
		} else {
			mGridView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Removed first, so the adapter is set once and not on every draw.
					mGridView.getViewTreeObserver().removeOnPreDrawListener(this);
					setAdapter();
					// Returning true lets this first frame draw.
					return true;
				}
			});
		}
	}

	private void setAdapter() {
		// Width and height are read here, after layout, so the cells divide the real grid area.
		mGridView.setAdapter(new ProgramListAdapter(getActivity(), mItemList, LOCAL_PRG_LIST_FILE_PREFIX,
				mGridView.getWidth(), mGridView.getHeight(), ITEMS_PER_PAGE, ROWS));
	}

	/** Asks for the chosen program; the answer opens its detail. */
	protected void onItemChosen(BasicItem item) {
		showProgess();
		new HttpUtility().getProgramById(mHandler, ACTION_GET_PROGRAM, item.getId());
	}

	@Override
	public void handleMessage(Message msg) {
		// Other codes are ignored here; only the program reply is handled.
		if (msg.what == ACTION_GET_PROGRAM) {
			dismissProgess();
			JsonResponseHandler rspPrg = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			if (rspPrg.getErrorCode() == 0) {
				ProgramDetailPlayFragment fragment = new ProgramDetailPlayFragment();
				Bundle bundle = new Bundle();
				bundle.putString("prg_detail_json", rspPrg.getJsonObject().toString());
				Bundle args = getArguments();
				// Passes on the tab the chain started from, such as "category" from
				// CategoryFragment.
				if (args != null && args.getString("from_tab_name") != null) {
					bundle.putString("from_tab_name", args.getString("from_tab_name"));
				}
				fragment.setArguments(bundle);
				switchFragment(fragment, true);
			} else {
				showErrorDialog(rspPrg.getMessage());
			}
		}
	}
}
