/*
 * Backs the plaza tab. createPresenter records tab index 2 and returns a PlazaPresenter. loadData
 * first copies the optional show_head argument into that presenter and then asks it to load. Every
 * item is drawn by a ReboRecommendPresenter that reports clicks here. A Recommend event is opened
 * through Navigator, and tab selections go to MainActivity.
 */
package com.selrito.androidtv.ui.fragment;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import androidx.leanback.widget.Presenter;
import com.selrito.androidtv.mvp.data.Recommend;
import com.selrito.androidtv.ui.activity.MainActivity;
import com.syvivel.sports.R;

import app.ui.holder.ReboRecommendPresenter;

import presenter.BasePresenter;
import presenter.PlazaPresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import helper.Navigator;

import widget.ItemPresenterSelector;

public final class PlazaFragment extends BaseFragment {

    @Override
    public String getTitle() {
        return getString(R.string.title_main_plaza);
    }

    @Override
    public void initView(Context context) {
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof Recommend) {
            // Recommend is the only event type that does anything beyond the base handling.
            Navigator.INSTANCE.openRecommend(requireContext(), (Recommend) event);
        }
    }

    @Override
    public void loadData(boolean is_network, Function0<Unit> callback) {
        // The head flag is set before the load starts. With no arguments bundle, setShowHead is
        // not called at all; a bundle that lacks show_head gives true.
        if (getArguments() != null) {
            boolean showHead = requireArguments().getBoolean("show_head", true);
            PlazaPresenter presenter = (PlazaPresenter) getPresenter();
            if (presenter != null) {
                presenter.setShowHead(showHead);
            }
        }
        // The presenter is looked up again because the first lookup exists only inside the if
        // block.
        PlazaPresenter presenter = (PlazaPresenter) getPresenter();
        if (presenter != null) {
            presenter.loadData();
        }
    }

    @Override
    public BasePresenter createPresenter() {
        setTabIndex(2);
        return new PlazaPresenter();
    }

    @Override
    public Presenter createItemPresenter(Object item) {
        return null;
    }

    @Override
    public void onTabSelected(int index) {
        // requireActivity throws when the fragment is detached, unlike the getActivity call in
        // PersonFragment.
        FragmentActivity activity = requireActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).selectTab(index, true);
        }
    }

    @Override
    public ItemPresenterSelector createPresenterSelector() {
        return new ItemSelector();
    }

    final class ItemSelector extends ItemPresenterSelector {
        @Override
        public Presenter getPresenter(Object obj) {
            return new ReboRecommendPresenter().setClickListener(PlazaFragment.this);
        }
    }
}
