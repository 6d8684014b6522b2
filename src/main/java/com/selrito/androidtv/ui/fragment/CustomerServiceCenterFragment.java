package com.selrito.androidtv.ui.fragment;

import android.content.Context;

import com.msisuzney.tv.waterfallayout.leanback.c_2;
import com.syvivel.sports.R;

import app.ui.holder.BasePresenter;
import presenter.CustomerServicePresenter;

import u4.r_2;

import widget.ItemPresenterSelector;

/**
 * Fragment for the service center screen; its rows are built by
 * CustomerServiceCenterFragment$ItemSelector, and it never supplies a per-item presenter.
 */
public final class CustomerServiceCenterFragment extends BaseFragment {

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public String getTitle() {
        String string = getString(R.string.service_center);
        return string;
    }

    @Override
    public void initView(Context context) {
        String string = getString(R.string.service_center);
        // The title is shown from the view setup as well as returned by getTitle, so both must use
        // the same string resource.
        showTitle$default(this, string, 0, false, 6, null);
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public void loadData(boolean is_network, g5.a_2<r_2> callback) {
        // The presenter may be absent, so loading is skipped; is_network and callback are ignored,
        // so the callback never fires here.
        CustomerServicePresenter presenter = (CustomerServicePresenter) getPresenter();
        if (presenter != null) {
            presenter.loadData();
        }
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public BasePresenter createPresenter() {
        return new CustomerServicePresenter();
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public c_2 createItemPresenter(Object item) {
        return null;
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public ItemPresenterSelector createPresenterSelector() {
        return new CustomerServiceCenterFragment$ItemSelector();
    }
}
