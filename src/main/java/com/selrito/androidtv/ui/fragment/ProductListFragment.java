/*
 * Lists products to order. loadData forwards the network flag and callback to a ProductPresenter
 * built with no argument. onEvent starts the order flow through Launcher when a Product is
 * clicked. The ItemSelector picks ProductDabaoPresenter, bound to the item host, when a Product's
 * getDa_bao is true, and ProductXiaobaoPresenter for anything else. It passes false to both, where
 * PointExchangeFragment's selector passes true.
 */
package com.selrito.androidtv.ui.fragment;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import com.selrito.androidtv.mvp.data.Product;
import com.syvivel.sports.R;

import app.ui.holder.ProductDabaoPresenter;
import app.ui.holder.ProductXiaobaoPresenter;

import presenter.BasePresenter;
import presenter.ProductPresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import util.Launcher;

import widget.ItemPresenterSelector;

public final class ProductListFragment extends BaseFragment {
    @Override
    public String getTitle() {
        return getString(R.string.i_want_order);
    }

    @Override
    public void initView(Context context) {
        showTitle(getString(R.string.i_want_order));
    }

    @Override
    public void onEvent(Object obj) {
        // Events other than Product get only the base handling.
        super.onEvent(obj);
        if (obj instanceof Product) {
            // Only the product id is given; all later parameters take their default values.
            Launcher.INSTANCE.startOrder(requireContext(), ((Product) obj).getId());
        }
    }

    @Override
    public void loadData(boolean is_network, Function0<Unit> callback) {
        ProductPresenter presenter = (ProductPresenter) getPresenter();
        if (presenter != null) {
            presenter.loadData(is_network, callback);
        }
    }

    @Override
    public BasePresenter createPresenter() {
        // PointExchangeFragment builds the same class with true; here the no-argument constructor
        // is used.
        return new ProductPresenter();
    }

    @Override
    public Presenter createItemPresenter(Object item) {
        return null;
    }

    @Override
    public ItemPresenterSelector createPresenterSelector() {
        return new ItemSelector();
    }

    final class ItemSelector extends ItemPresenterSelector {
        @Override
        public Presenter getPresenter(Object obj) {
            // The checks mirror PointExchangeFragment's selector, with false in place of true and
            // this fragment as click listener.
            app.ui.holder.BasePresenter itemPresenter;
            if (obj instanceof Product) {
                if (((Product) obj).getDa_bao()) {
                    itemPresenter = new ProductDabaoPresenter(ProductListFragment.this.getItemHost(), false);
                } else {
                    itemPresenter = new ProductXiaobaoPresenter(false);
                }
            } else {
                // Null and non-Product items also end up with ProductXiaobaoPresenter(false).
                itemPresenter = new ProductXiaobaoPresenter(false);
            }
            return itemPresenter.setClickListener(ProductListFragment.this);
        }
    }
}
