/*
 * Runs the person tab: it loads and reloads the user's data through a PersonPresenter. onEvent
 * handles clicks on the login row, the sign-in row, navigation entries and the update action.
 * initView subscribes to RefreshEvent on the RxBus and onDestroyView unsubscribes. onResume marks
 * the tab visited, posts a PointEvent and reloads when StringResolver says the user should be
 * refreshed. The ItemSelector maps each data type to its row presenter, with this fragment as
 * click listener.
 */
package com.selrito.androidtv.ui.fragment;

import rx.Subscription;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import androidx.leanback.widget.Presenter;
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

import common.RxBus;
import config.UserManager;

import event.ActionItem;
import event.NavigationItem;
import event.PointEvent;
import event.RefreshEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.ui.holder.CourseCollectionPresenter;
import app.ui.holder.LoginPresenter;
import app.ui.holder.PersonInfoFactory;
import app.ui.holder.StudentCircleFactory;
import app.ui.holder.TeacherCircleFactory;
import item.DefaultItemPresenter;
import item.PersonNavigationPresenter;
import app.ui.holder.SignInPresenter;

import presenter.BasePresenter;
import presenter.PersonPresenter;
import presenter.ResultObserver;

import helper.EventTracker;
import helper.StringResolver;

import widget.ItemPresenterSelector;

public final class PersonFragment extends BaseFragment {
    public Subscription eventSubscription;
    /**
     * Assigned in initView and released in onDestroyView, so the RefreshEvent subscription lasts
     * as long as the view.
     */
    public Subscription refreshSubscription;

    /**
     * Reloads through the one-argument loadData(false), with no callback, and only while the
     * fragment is visible. An event that arrives while the fragment is hidden is dropped.
     */
    public static final void refreshIfVisible(PersonFragment personFragment, RefreshEvent event) {
        if (personFragment.isVisible()) {
            PersonPresenter presenter = (PersonPresenter) personFragment.getPresenter();
            if (presenter != null) {
                presenter.loadData(false);
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_main_person);
    }

    @Override
    public void initView(Context context) {
        // The lambda holds this fragment, and the subscription keeps that reference until
        // onDestroyView unsubscribes it.
        this.refreshSubscription = RxBus.Companion.getInstance().subscribe(RefreshEvent.class, event -> refreshIfVisible(this, event));
    }

    @Override
    public void onEvent(Object obj) {
        // The branch that handles the event fills these locals. Branches that return early log
        // nothing.
        EventTracker analytics;
        Context requireContext;
        String label;
        super.onEvent(obj);
        boolean isLogin = obj instanceof LoginData;
        // This default category serves the login and sign-in branches; only the update action
        // switches it to person_function.
        String category = "person_info";
        if (isLogin) {
            // Whether the login token is "2" is the first argument to checkLogin.
            checkLogin("2".equals(((LoginData) obj).getToken()), new ResultObserver<PersonData>() {
                // onError and onNext defer to the interface's default implementations. Only
                // onSuccess does specific work: it shows the received PersonData.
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
                    PersonPresenter presenter = (PersonPresenter) PersonFragment.this.getPresenter();
                    if (presenter != null) {
                        presenter.showPersonData(personData);
                    }
                }
            }, () -> {
                // This is checkLogin's last argument. It reloads without network only when
                // shouldRefreshUser is true, and it returns Unit because Function0 requires a
                // value.
                if (StringResolver.INSTANCE.shouldRefreshUser()) {
                    PersonPresenter presenter = (PersonPresenter) getPresenter();
                    if (presenter != null) {
                        presenter.loadData(false);
                    }
                }
                return Unit.INSTANCE;
            });
            analytics = EventTracker.INSTANCE;
            requireContext = requireContext();
            // The label is a fixed string literal rather than a resource, unlike
            // GoldBeanFragment's labels.
            label = "\u4f1a\u5458\u767b\u5f55";
        } else if (obj instanceof SignInLocalData) {
            // A logged-in user signs in at once. Otherwise checkLogin runs with true, no result
            // observer and the same conditional-reload callback as the login branch.
            if (StringResolver.INSTANCE.isLoggedIn()) {
                PersonPresenter presenter = (PersonPresenter) getPresenter();
                if (presenter != null) {
                    presenter.signIn();
                }
            } else {
                checkLogin(true, null, () -> {
                    if (StringResolver.INSTANCE.shouldRefreshUser()) {
                        PersonPresenter presenter = (PersonPresenter) getPresenter();
                        if (presenter != null) {
                            presenter.loadData(false);
                        }
                    }
                    return Unit.INSTANCE;
                });
            }
            analytics = EventTracker.INSTANCE;
            requireContext = requireContext();
            label = "\u5929\u5929\u8d5a\u91d1\u8c46";
        } else if (!(obj instanceof ActionItem)) {
            if (obj instanceof NavigationItem) {
                FragmentActivity activity = requireActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).navigateTo(((NavigationItem) obj).getTarget(), true);
                    return;
                }
            }
            return;
        } else if (((ActionItem) obj).getActionId() == -5) {
            PersonPresenter presenter = (PersonPresenter) getPresenter();
            if (presenter != null) {
                presenter.checkUpdate();
            }
            analytics = EventTracker.INSTANCE;
            requireContext = requireContext();
            category = "person_function";
            label = "\u7248\u672c\u66f4\u65b0";
        } else {
            return;
        }
        analytics.trackEvent(requireContext, category, label);
    }

    @Override
    public void loadData(boolean is_network, Function0<Unit> callback) {
        PersonPresenter presenter = (PersonPresenter) getPresenter();
        if (presenter != null) {
            presenter.loadData(is_network, callback);
        }
    }

    @Override
    public BasePresenter createPresenter() {
        // Tab index 4 is recorded when the presenter is created.
        setTabIndex(4);
        return new PersonPresenter();
    }

    @Override
    public Object transformData(Object obj) {
        PersonPresenter presenter = (PersonPresenter) getPresenter();
        if (presenter != null) {
            // Without a presenter, the transformed data is null.
            return presenter.transform(obj);
        }
        return null;
    }

    @Override
    public Presenter createItemPresenter(Object item) {
        if (item instanceof NavigationItem) {
            // Only NavigationItem gets a presenter here; every other item falls to the selector's
            // result.
            return new PersonNavigationPresenter().setClickListener(this);
        }
        return null;
    }

    @Override
    public void onTabSelected(int index) {
        // Unlike the find and plaza fragments, this uses getActivity and forwards only index 1. A
        // detached fragment therefore does nothing here instead of throwing.
        FragmentActivity activity = getActivity();
        if ((activity instanceof MainActivity) && index == 1) {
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
            // Play and Favorite share CourseCollectionPresenter, and only the info and teacher
            // rows receive the item host. Unmatched types, null included, get a
            // DefaultItemPresenter without a host.
            app.ui.holder.BasePresenter itemPresenter;
            if (obj instanceof UserInfo) {
                itemPresenter = new PersonInfoFactory(PersonFragment.this.getItemHost());
            } else if (obj instanceof Play) {
                itemPresenter = new CourseCollectionPresenter();
            } else if (obj instanceof Favorite) {
                itemPresenter = new CourseCollectionPresenter();
            } else if (obj instanceof CommonInterest) {
                itemPresenter = new StudentCircleFactory();
            } else if (obj instanceof FavoriteTeacher) {
                itemPresenter = new TeacherCircleFactory(PersonFragment.this.getItemHost());
            } else if (obj instanceof LoginData) {
                itemPresenter = new LoginPresenter();
            } else if (obj instanceof SignInLocalData) {
                itemPresenter = new SignInPresenter();
            } else {
                itemPresenter = new DefaultItemPresenter();
            }
            return itemPresenter.setClickListener(PersonFragment.this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the subscribe in initView, so no RefreshEvent reaches the fragment after
        // its view is gone.
        RxBus.Companion.getInstance().unsubscribe(this.refreshSubscription);
    }

    @Override
    public void onResume() {
        PersonPresenter presenter;
        super.onResume();
        // the person tab's red dot goes once its page was seen
        UserManager.Companion.getInstance(requireContext()).setPersonVisited();
        // PointEvent(3, false) is posted on every resume, not only on the first visit.
        RxBus.Companion.getInstance().post(new PointEvent(3, false));
        // The presenter is fetched inside the condition, and only when shouldRefreshUser is true.
        // The reload then runs without network.
        if (StringResolver.INSTANCE.shouldRefreshUser() && (presenter = (PersonPresenter) getPresenter()) != null) {
            presenter.loadData(false);
        }
    }
}
