/*
 * Builds the service center screen on top of BaseFragment: it shows the service-center title,
 * creates a CustomerServicePresenter to load the content and maps each row item to a presenter
 * through its ItemSelector. loadData ignores both its network flag and its callback and calls the
 * presenter's no-argument loadData.
 */
package com.selrito.androidtv.ui.fragment;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import com.syvivel.sports.R;

import presenter.BasePresenter;
import presenter.CustomerServicePresenter;

import com.selrito.androidtv.mvp.data.CurrentDevice;
import com.selrito.androidtv.mvp.data.ServiceConnect;
import com.selrito.androidtv.mvp.data.ServiceQA;

import app.ui.holder.ServiceConnectPresenter;
import app.ui.holder.ServiceQAPresenter;
import app.ui.holder.VersionFactory;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import widget.ItemPresenterSelector;

/**
 * Fragment for the service center screen; its rows are built by its ItemSelector, and it never
 * supplies a per-item presenter.
 */
public final class CustomerServiceCenterFragment extends BaseFragment {

    @Override
    public String getTitle() {
        return getString(R.string.service_center);
    }

    @Override
    public void initView(Context context) {
        showTitle(getString(R.string.service_center));
    }

    @Override
    public void loadData(boolean is_network, Function0<Unit> callback) {
        // The cast assumes the presenter is the one createPresenter returned. When getPresenter
        // gives null, this method does nothing.
        CustomerServicePresenter presenter = (CustomerServicePresenter) getPresenter();
        if (presenter != null) {
            presenter.loadData();
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return new CustomerServicePresenter();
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
            // Question rows, contact cards, then the version and device rows.
            if (obj instanceof ServiceQA) {
                // A new presenter is built on every call, and nothing is cached between items.
                return new ServiceQAPresenter();
            }
            if (obj instanceof ServiceConnect) {
                return new ServiceConnectPresenter();
            }
            // Any other type, and also null, gets no presenter. None of the three presenters here
            // gets a click listener, while the other fragments' selectors attach one.
            return obj instanceof CurrentDevice ? new VersionFactory() : null;
        }
    }
}
