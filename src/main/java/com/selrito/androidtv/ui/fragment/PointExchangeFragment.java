/*
 * Shows the gold exchange product list, using a ProductPresenter built with true. Every event,
 * after the base handling, goes to that presenter's handleEvent, and loadData forwards the network
 * flag and callback. The ItemSelector draws a Product whose getDa_bao is true with a
 * ProductDabaoPresenter bound to the item host, and every other item with a
 * ProductXiaobaoPresenter. Each presenter is given true and this fragment as click listener.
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

import widget.ItemPresenterSelector;

public final class PointExchangeFragment extends BaseFragment {
    @Override
    public String getTitle() {
        return getString(R.string.gold_exchange);
    }

    @Override
    public void initView(Context context) {
        showTitle(getString(R.string.gold_exchange));
    }

    @Override
    public void onEvent(Object obj) {
        super.onEvent(obj);
        // There is no type filter, so every event object of any class reaches handleEvent.
        ProductPresenter presenter = (ProductPresenter) getPresenter();
        if (presenter != null) {
            presenter.handleEvent(obj);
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
        // ProductListFragment builds the same presenter class without the true argument.
        return new ProductPresenter(true);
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
            // A non-Product item, null included, gets the same ProductXiaobaoPresenter as a
            // Product whose getDa_bao is false. All three constructions pass true, the same value
            // given to ProductPresenter.
            app.ui.holder.BasePresenter itemPresenter;
            if (obj instanceof Product) {
                if (((Product) obj).getDa_bao()) {
                    itemPresenter = new ProductDabaoPresenter(PointExchangeFragment.this.getItemHost(), true);
                } else {
                    itemPresenter = new ProductXiaobaoPresenter(true);
                }
            } else {
                itemPresenter = new ProductXiaobaoPresenter(true);
            }
            return itemPresenter.setClickListener(PointExchangeFragment.this);
        }
    }
}
