package com.selrito.androidtv.ui.fragment;

import a6.k_2;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.msisuzney.tv.waterfallayout.leanback.c_2;
import com.selrito.androidtv.mvp.data.CommonInterest;
import com.selrito.androidtv.mvp.data.Favorite;
import com.selrito.androidtv.mvp.data.FavoriteTeacher;
import com.selrito.androidtv.mvp.data.LoginData;
import com.selrito.androidtv.mvp.data.PersonData;
import com.selrito.androidtv.mvp.data.Play;
import com.selrito.androidtv.mvp.data.SignInLocalData;
import com.selrito.androidtv.mvp.data.UserInfo;
import com.selrito.androidtv.ui.activity.MainActivity;
import com.syvivel.sports.R;

import bus.RxBus;

import event.ActionItem;
import event.NavigationItem;
import event.RefreshEvent;

import h5.l_2;

import item.BaseItemPresenter;
import item.CommonInterestPresenter;
import item.DefaultItemPresenter;
import item.FavoriteTeacherPresenter;
import item.LoginItemPresenter;
import item.PersonNavigationPresenter;
import app.ui.holder.SignInPresenter;
import item.UserInfoPresenter;
import item.VideoItemPresenter;

import app.ui.holder.BasePresenter;
import presenter.PersonPresenter;
import presenter.ResultObserver;

import u4.r_2;

import util.Analytics;
import util.StringResolver;

import widget.ItemPresenterSelector;

/**
 * Fragment for the person tab; it handles login, sign-in, update checks and navigation, and
 * reloads when it becomes visible.
 */
public final class PersonFragment extends BaseFragment {
    public k_2 eventSubscription;
    public k_2 refreshSubscription;

    /**
     * A RefreshEvent reloads only while the fragment is visible; hidden instances ignore it and
     * rely on onResume instead.
     */
    public static final void refreshIfVisible(PersonFragment personFragment, RefreshEvent event) {
        if (personFragment.isVisible()) {
            PersonPresenter presenter = (PersonPresenter) personFragment.getPresenter();
            if (presenter != null) {
                // Reloads go through the defaulting overload with is_network set to false and no
                // callback.
                PersonPresenter.loadData$default(presenter, false, null, 2, null);
            }
        }
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public String getTitle() {
        String string = getString(R.string.title_main_person);
        return string;
    }

    @Override
    public void initView(Context context) {
        // The refresh subscription is kept in refreshSubscription; onDestroyView unsubscribes
        // eventSubscription, not this field.
        this.refreshSubscription = RxBus.Companion.getInstance().subscribe(RefreshEvent.class, event -> refreshIfVisible(this, event));
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public void onEvent(Object obj) {
        Analytics analytics;
        Context requireContext;
        String label;
        super.onEvent(obj);
        boolean isLogin = obj instanceof LoginData;
        // The category defaults to "person_info" and is changed only for the update-check action.
        String category = "person_info";
        if (isLogin) {
            // The login token is compared with "2" through l_2.a, and that result is the first
            // argument to checkLogin.
            checkLogin(l_2.a(((LoginData) obj).getToken(), "2"), new ResultObserver<PersonData>() {
                @Override
                public void onError(Throwable error) {
                    ResultObserver.DefaultImpls.onError(this, error);
                }

                @Override
                public void onNext(PersonData t) {
                    ResultObserver.DefaultImpls.onNext(this, t);
                }

                @Override
                public void onSuccess(PersonData personData) {
                    // The person data is shown only when a presenter still exists at the time the
                    // result arrives.
                    PersonPresenter presenter = (PersonPresenter) PersonFragment.this.getPresenter();
                    if (presenter != null) {
                        presenter.showPersonData(personData);
                    }
                }
            }, () -> {
                // After login, user data is reloaded only when StringResolver says the user should
                // be refreshed.
                if (StringResolver.INSTANCE.shouldRefreshUser()) {
                    PersonPresenter presenter = (PersonPresenter) getPresenter();
                    if (presenter != null) {
                        PersonPresenter.loadData$default(presenter, false, null, 2, null);
                    }
                }
                return r_2.a;
            });
            analytics = Analytics.INSTANCE;
            requireContext = requireContext();
            label = "\u4f1a\u5458\u767b\u5f55";
        } else if (obj instanceof SignInLocalData) {
            // A logged-in user signs in straight away; otherwise login is started first, and
            // sign-in is not retried afterwards.
            if (StringResolver.INSTANCE.isLoggedIn()) {
                PersonPresenter presenter = (PersonPresenter) getPresenter();
                if (presenter != null) {
                    presenter.signIn();
                }
            } else {
                BaseFragment.checkLogin$default(this, false, null, () -> {
                    if (StringResolver.INSTANCE.shouldRefreshUser()) {
                        PersonPresenter presenter = (PersonPresenter) getPresenter();
                        if (presenter != null) {
                            PersonPresenter.loadData$default(presenter, false, null, 2, null);
                        }
                    }
                    return r_2.a;
                }, 3, null);
            }
            analytics = Analytics.INSTANCE;
            requireContext = requireContext();
            label = "\u5929\u5929\u8d5a\u91d1\u8c46";
        } else if (!(obj instanceof ActionItem)) {
            if (obj instanceof NavigationItem) {
                FragmentActivity activity = requireActivity();
                if (activity instanceof MainActivity) {
                    MainActivity.navigateTo$default((MainActivity) activity, ((NavigationItem) obj).getTarget(), false, 2, null);
                    return;
                }
            }
            return;
        } else if (((ActionItem) obj).getActionId() == -5) {
            PersonPresenter presenter = (PersonPresenter) getPresenter();
            if (presenter != null) {
                presenter.checkUpdate();
            }
            analytics = Analytics.INSTANCE;
            requireContext = requireContext();
            category = "person_function";
            label = "\u7248\u672c\u66f4\u65b0";
        } else {
            return;
        }
        // Only the login, sign-in and update-check branches get here.
        analytics.trackEvent(requireContext, category, label);
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public void loadData(boolean is_network, g5.a_2<r_2> callback) {
        PersonPresenter presenter = (PersonPresenter) getPresenter();
        if (presenter != null) {
            presenter.loadData(is_network, callback);
        }
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public BasePresenter createPresenter() {
        // The tab index is set while the presenter is created, before data loads.
        setTabIndex(4);
        return new PersonPresenter();
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public Object transformData(Object obj) {
        PersonPresenter presenter = (PersonPresenter) getPresenter();
        if (presenter != null) {
            // With no presenter there is nothing to transform with, so null is returned.
            return presenter.transform(obj);
        }
        return null;
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public c_2 createItemPresenter(Object item) {
        if (item instanceof NavigationItem) {
            return new PersonNavigationPresenter().setListener(this);
        }
        return null;
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public void onTabSelected(int index) {
        FragmentActivity activity = getActivity();
        // Only tab index 1 is forwarded to MainActivity; all other indices are ignored.
        if ((activity instanceof MainActivity) && index == 1) {
            MainActivity.selectTab$default((MainActivity) activity, index, false, 2, null);
        }
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public ItemPresenterSelector createPresenterSelector() {
        return new ItemSelector();
    }

    final class ItemSelector extends ItemPresenterSelector {
        @Override // widget.ItemPresenterSelector
        public c_2 getPresenter(Object obj) {
            // Play and Favorite share the video presenter; unmatched items get the default
            // presenter built through its defaulting constructor.
            BaseItemPresenter itemPresenter;
            if (obj instanceof UserInfo) {
                itemPresenter = new UserInfoPresenter(PersonFragment.this.getItemHost());
            } else if (obj instanceof Play) {
                itemPresenter = new VideoItemPresenter();
            } else if (obj instanceof Favorite) {
                itemPresenter = new VideoItemPresenter();
            } else if (obj instanceof CommonInterest) {
                itemPresenter = new CommonInterestPresenter();
            } else if (obj instanceof FavoriteTeacher) {
                itemPresenter = new FavoriteTeacherPresenter();
            } else if (obj instanceof LoginData) {
                itemPresenter = new LoginItemPresenter();
            } else if (obj instanceof SignInLocalData) {
                itemPresenter = new SignInPresenter();
            } else {
                itemPresenter = new DefaultItemPresenter(null, 1, null);
            }
            return itemPresenter.setListener(PersonFragment.this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.Companion.getInstance().unsubscribe(this.eventSubscription);
    }

    @Override
    public void onResume() {
        PersonPresenter presenter;
        super.onResume();
        // On resume the user is reloaded only when a refresh is due and the presenter exists.
        if (StringResolver.INSTANCE.shouldRefreshUser() && (presenter = (PersonPresenter) getPresenter()) != null) {
            PersonPresenter.loadData$default(presenter, false, null, 2, null);
        }
    }
}
