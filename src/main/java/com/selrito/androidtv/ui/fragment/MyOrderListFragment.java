package com.selrito.androidtv.ui.fragment;

import android.content.Context;

import com.msisuzney.tv.waterfallayout.leanback.c_2;
import com.syvivel.sports.R;

import event.NavigationItem;

import item.OrderItemPresenter;
import item.OrderNavigationPresenter;

import app.ui.holder.BasePresenter;
import presenter.OrderListPresenter;

import u4.r_2;

import widget.ItemPresenterSelector;

/**
 * Fragment listing the user's orders, with a navigation row and order rows.
 */
public final class MyOrderListFragment extends BaseFragment {

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public String getTitle() {
        String string = getString(R.string.my_order);
        return string;
    }

    @Override
    public void initView(Context context) {
        String string = getString(R.string.my_order);
        // The title is shown on view setup with the same resource that getTitle returns.
        showTitle$default(this, string, 0, false, 6, null);
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public void loadData(boolean is_network, g5.a_2<r_2> callback) {
        OrderListPresenter presenter = (OrderListPresenter) getPresenter();
        if (presenter != null) {
            // Both the network flag and the callback go to the presenter.
            presenter.loadData(is_network, callback);
        }
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public BasePresenter createPresenter() {
        return new OrderListPresenter();
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public c_2 createItemPresenter(Object item) {
        // Only NavigationItem gets a dedicated presenter here; anything else returns null and uses
        // the selector.
        if (item instanceof NavigationItem) {
            return new OrderNavigationPresenter().setListener(this);
        }
        return null;
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public ItemPresenterSelector createPresenterSelector() {
        return new ItemSelector();
    }

    final class ItemSelector extends ItemPresenterSelector {
        @Override // widget.ItemPresenterSelector
        public c_2 getPresenter(Object obj) {
            // Every row becomes an order item whatever its type, so the selector performs no type
            // checks.
            return new OrderItemPresenter(MyOrderListFragment.this.getItemHost());
        }
    }
}
