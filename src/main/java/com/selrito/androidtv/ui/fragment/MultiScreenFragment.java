/*
 * Lists multi-screen devices. createPresenter supplies a presenter.MultiScreenPresenter, which
 * loadData calls with no arguments, ignoring the network flag and the callback. The ItemSelector
 * uses app.ui.holder.MultiScreenPresenter for ScreenDevice items and a DefaultItemPresenter for
 * anything else, each with this fragment as click listener.
 */
package com.selrito.androidtv.ui.fragment;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import com.syvivel.sports.R;

import item.DefaultItemPresenter;

import multiscreen.ScreenDevice;

import presenter.BasePresenter;
import presenter.MultiScreenPresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import widget.ItemPresenterSelector;

public final class MultiScreenFragment extends BaseFragment {

    @Override
    public String getTitle() {
        return getString(R.string.title_multi_screen);
    }

    @Override
    public void initView(Context context) {
    }

    @Override
    public void loadData(boolean is_network, Function0<Unit> callback) {
        MultiScreenPresenter presenter = (MultiScreenPresenter) getPresenter();
        if (presenter != null) {
            presenter.loadData();
        }
    }

    @Override
    public BasePresenter createPresenter() {
        // This is the data presenter from the presenter package. The ItemSelector's row presenter
        // has the same simple name in app.ui.holder, which is why it is written there with its
        // package.
        return new MultiScreenPresenter();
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
            // ScreenDevice items get the device presenter; others use the default presenter, not
            // bound to the item host.
            return (obj instanceof ScreenDevice ? new app.ui.holder.MultiScreenPresenter() : new DefaultItemPresenter()).setClickListener(MultiScreenFragment.this);
        }
    }
}
