/*
 * Shows the user's order list under the my-order title, with loadData passing the network flag and
 * callback to an OrderListPresenter. NavigationItem entries get a DefaultItemPresenter through
 * createItemPresenter, with this fragment as click listener. The ItemSelector turns Order items
 * into OrderCardPresenters bound to the item host and gives any other item the empty-order view.
 */
package com.selrito.androidtv.ui.fragment;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import com.syvivel.sports.R;

import event.NavigationItem;

import com.selrito.androidtv.mvp.data.Order;

import app.ui.holder.MyOrderNoneViewPresenter;
import app.ui.holder.OrderCardPresenter;
import item.DefaultItemPresenter;

import presenter.BasePresenter;
import presenter.OrderListPresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import widget.ItemPresenterSelector;

public final class MyOrderListFragment extends BaseFragment {

    @Override
    public String getTitle() {
        return getString(R.string.my_order);
    }

    @Override
    public void initView(Context context) {
        showTitle(getString(R.string.my_order));
    }

    @Override
    public void loadData(boolean is_network, Function0<Unit> callback) {
        OrderListPresenter presenter = (OrderListPresenter) getPresenter();
        if (presenter != null) {
            presenter.loadData(is_network, callback);
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return new OrderListPresenter();
    }

    @Override
    public Presenter createItemPresenter(Object item) {
        if (item instanceof NavigationItem) {
            // Only NavigationItem gets a presenter here; every other item returns null.
            return new DefaultItemPresenter().setClickListener(this);
        }
        return null;
    }

    @Override
    public ItemPresenterSelector createPresenterSelector() {
        return new ItemSelector();
    }

    final class ItemSelector extends ItemPresenterSelector {
        @Override
        public Presenter getPresenter(Object obj) {
            // Orders become order cards; the row of a user with none is the empty view.
            if (obj instanceof Order) {
                return new OrderCardPresenter(MyOrderListFragment.this.getItemHost());
            }
            // Every object that is not an Order, null included, lands here. Neither presenter in
            // this selector gets a click listener.
            return new MyOrderNoneViewPresenter();
        }
    }
}
