/*
 * Backs the find tab. createPresenter records tab index 3 and returns a FindPresenter, which
 * loadData triggers without passing on the network flag or the callback. The ItemSelector gives
 * CommonInterest items a StudentCircleFactory and every other item a DefaultItemPresenter bound to
 * the item host, and each of these presenters reports clicks to this fragment. Tab selections are
 * forwarded to MainActivity.
 */
package com.selrito.androidtv.ui.fragment;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import androidx.leanback.widget.Presenter;
import com.selrito.androidtv.mvp.data.CommonInterest;
import com.selrito.androidtv.ui.activity.MainActivity;
import com.syvivel.sports.R;

import app.ui.holder.StudentCircleFactory;
import item.DefaultItemPresenter;

import presenter.BasePresenter;
import presenter.FindPresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import widget.ItemPresenterSelector;

public final class FindFragment extends BaseFragment {
    @Override
    public String getTitle() {
        return getString(R.string.title_main_find);
    }

    @Override
    public void initView(Context context) {
    }

    @Override
    public void loadData(boolean is_network, Function0<Unit> callback) {
        FindPresenter presenter = (FindPresenter) getPresenter();
        if (presenter != null) {
            presenter.loadData();
        }
    }

    @Override
    public BasePresenter createPresenter() {
        // The tab index is recorded as a side effect of creating the presenter. The value 3
        // differs from PlazaFragment's 2 and PersonFragment's 4.
        setTabIndex(3);
        return new FindPresenter();
    }

    @Override
    public Presenter createItemPresenter(Object item) {
        return null;
    }

    @Override
    public void onTabSelected(int index) {
        // requireActivity throws if the fragment is detached. A host other than MainActivity
        // ignores the selection.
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
            // The first branch also covers null: instanceof is false for null, so a null item gets
            // the DefaultItemPresenter.
            return (obj instanceof CommonInterest ? new StudentCircleFactory() : new DefaultItemPresenter(FindFragment.this.getItemHost())).setClickListener(FindFragment.this);
        }
    }
}
