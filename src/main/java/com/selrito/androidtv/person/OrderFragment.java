/*
 * Lists the user's orders on the order page of the person tab, one formatted text row per order,
 * and shows a cancel button while there is at least one order. onCreateView sets up the list
 * adapter, the empty text and the button, then requests the list with ACTION_GET_ORDER_LIST.
 * handleMessage rebuilds every row from the reply's order_list array and switches between the
 * empty text and the button. The adapter keeps only strings, so the rows hold no JSON after they
 * are built.
 */
package com.selrito.androidtv.person;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrito.androidtv.utility.HttpUtility;
import com.selrito.androidtv.utility.JsonData;
import com.selrito.androidtv.utility.JsonResponseHandler;
import com.syvivel.sports.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单 page of the person tab: the user's orders, paid or not; the cancel button asks first.
 */
public class OrderFragment extends PersonCommonFragment {

	/**
	 * Reply code that handleMessage matches against msg.what.
	 */
	private static final int ACTION_GET_ORDER_LIST = 3013;
	/* pay_type of an order paid with points */
	private static final int PAY_TYPE_SCORE = 4;

	private ArrayAdapter<String> mAdapter = null;
	private TextView mEmptyView = null;
	private View mCancelBtn = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateView(inflater, container, savedInstanceState, R.layout.fragment_person_order_layout);
		setMenuListOfPerson();
		mMenuOrder.setSelected(true);
		mMenuOrder.requestFocus();

		mEmptyView = (TextView) view.findViewById(R.id.person_order_empty_textview);
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		((ListView) view.findViewById(R.id.person_order_listview)).setAdapter(mAdapter);
		mCancelBtn = view.findViewById(R.id.person_order_cancel_btn);
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCancleOrderDialog();
			}
		});

		// The click lock taken by the menu item is released when the list arrives.
		new HttpUtility().getUserOrderServlet(mHandler, ACTION_GET_ORDER_LIST);
		return view;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg.what == ACTION_GET_ORDER_LIST) {
			// Reopened before the error check, so a failed reply also unlocks the menu.
			HttpUtility.setClickable(true);
			JsonResponseHandler responseHandler = new JsonResponseHandler(getActivity(), msg.getData().getString("response"));
			if (responseHandler.getErrorCode() != 0) {
				showErrorDialog(responseHandler.getMessage());
				return;
			}
			// Cleared before the refill so that a repeated reply does not add duplicate rows; on
			// an error the old rows stay.
			mAdapter.clear();
			JSONArray array = JsonData.getJSONArray(responseHandler.getJsonObject(), "order_list");
			// A reply without order_list gives a null array, which adds no rows and leads to the
			// empty text.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject order = array.optJSONObject(i);
				// For example, pay_type 4 shows the score through person_order_score; any other
				// pay_type, including a missing one read as 0, shows the price.
				String price = JsonData.getInt(order, "pay_type", 0) == PAY_TYPE_SCORE
						? getString(R.string.person_order_score, JsonData.getString(order, "score", ""))
						: getString(R.string.person_order_price, JsonData.getString(order, "price", ""));
				// Only the exact string "paid" counts as paid; any other or missing status shows
				// as unpaid.
				String status = getString("paid".equals(JsonData.getString(order, "status", ""))
						? R.string.person_order_paid : R.string.person_order_unpaid);
				mAdapter.add(getString(R.string.person_order_item, JsonData.getString(order, "product_name", ""),
						price, JsonData.getString(order, "time", ""), status));
			}
			// Both views are set from the refilled adapter, so the cancel button shows only when
			// there are orders and the empty text only when there are none.
			mEmptyView.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
			mCancelBtn.setVisibility(mAdapter.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}
}
