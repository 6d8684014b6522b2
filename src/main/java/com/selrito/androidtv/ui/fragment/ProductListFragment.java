package com.selrito.androidtv.ui.fragment;

import android.content.Context;

import com.msisuzney.tv.waterfallayout.leanback.c_2;
import com.selrito.androidtv.mvp.data.Product;
import com.syvivel.sports.R;

import item.BaseItemPresenter;
import item.PackageProductPresenter;
import item.ProductItemPresenter;

import app.ui.holder.BasePresenter;
import presenter.ProductPresenter;

import u4.r_2;

import util.Launcher;

import widget.ItemPresenterSelector;

/**
 * Fragment for ordering products; picking a product starts the order for its id.
 */
public final class ProductListFragment extends BaseFragment {
    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public String getTitle() {
        String string = getString(R.string.i_want_order);
        return string;
    }

    @Override
    public void initView(Context context) {
        String string = getString(R.string.i_want_order);
        showTitle$default(this, string, 0, false, 6, null);
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public void onEvent(Object obj) {
        super.onEvent(obj);
        if (obj instanceof Product) {
            // Only the product id is given; 60 is the defaulting mask, so all later parameters
            // take their default values.
            Launcher.startOrder$default(Launcher.INSTANCE, requireContext(), ((Product) obj).getId(), null, null, null, null, 60, null);
        }
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public void loadData(boolean is_network, g5.a_2<r_2> callback) {
        ProductPresenter presenter = (ProductPresenter) getPresenter();
        if (presenter != null) {
            presenter.loadData(is_network, callback);
        }
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public BasePresenter createPresenter() {
        // The defaulting constructor is used here, where the exchange fragment passes true.
        return new ProductPresenter(false, 1, null);
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public c_2 createItemPresenter(Object item) {
        return null;
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public ItemPresenterSelector createPresenterSelector() {
        return new ItemSelector();
    }

    final class ItemSelector extends ItemPresenterSelector {
        @Override // widget.ItemPresenterSelector
        public c_2 getPresenter(Object obj) {
            // Bundle products get the package presenter; others and non-products get the default
            // product presenter.
            BaseItemPresenter itemPresenter;
            if (obj instanceof Product) {
                if (((Product) obj).getDa_bao()) {
                    itemPresenter = new PackageProductPresenter(ProductListFragment.this.getItemHost(), false, 2, null);
                } else {
                    itemPresenter = new ProductItemPresenter(false, 1, null);
                }
            } else {
                itemPresenter = new ProductItemPresenter(false, 1, null);
            }
            return itemPresenter.setListener(ProductListFragment.this);
        }
    }
}
