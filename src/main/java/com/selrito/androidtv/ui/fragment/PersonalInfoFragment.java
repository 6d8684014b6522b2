/*
 * Shows the personal info page under its title and routes events. A String event equal to "logout"
 * finishes the hosting activity, and a UserInfo event goes to the PersonalInfoPresenter's
 * handleEvent. loadData ignores its arguments and calls the presenter's no-argument loadData.
 * Every item, whatever its type, is drawn by a new PersonalInfoFactory with this fragment as click
 * listener.
 */
package com.selrito.androidtv.ui.fragment;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import com.selrito.androidtv.mvp.data.UserInfo;
import com.syvivel.sports.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.ui.holder.PersonalInfoFactory;
import presenter.BasePresenter;
import presenter.PersonalInfoPresenter;

import widget.ItemPresenterSelector;

public final class PersonalInfoFragment extends BaseFragment {
    @Override
    public String getTitle() {
        return getString(R.string.person_info);
    }

    @Override
    public void initView(Context context) {
        showTitle(getString(R.string.person_info));
    }

    @Override
    public void onEvent(Object event) {
        // The base handling runs first, even for the logout string, so it still happens when the
        // activity is about to finish.
        super.onEvent(event);
        if (event instanceof String) {
            // Only the literal "logout" closes the activity; other strings are ignored.
            if ("logout".equals(event)) {
                requireActivity().finish();
            }
        } else if (event instanceof UserInfo) {
            PersonalInfoPresenter presenter = (PersonalInfoPresenter) getPresenter();
            if (presenter != null) {
                // The presenter receives the original event object, not a UserInfo-typed
                // reference.
                presenter.handleEvent(event);
            }
        }
    }

    @Override
    public void loadData(boolean is_network, Function0<Unit> callback) {
        PersonalInfoPresenter presenter = (PersonalInfoPresenter) getPresenter();
        if (presenter != null) {
            presenter.loadData();
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return new PersonalInfoPresenter();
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
            // There is no type check, so every item, null included, gets a PersonalInfoFactory.
            return new PersonalInfoFactory().setClickListener(PersonalInfoFragment.this);
        }
    }
}
