package com.selrito.androidtv.ui.fragment;

import android.content.Context;

import com.msisuzney.tv.waterfallayout.leanback.c_2;
import com.selrito.androidtv.mvp.data.ClickEventData;
import com.selrito.androidtv.mvp.data.PointListItem;
import com.selrito.androidtv.mvp.data.PointObject;
import com.selrito.androidtv.mvp.data.PointTaskData;
import com.syvivel.sports.R;

import bus.RxBus;

import event.ActionItem;
import event.MainTabEvent;

import item.BaseItemPresenter;
import item.ClickEventPresenter;
import item.DefaultItemPresenter;
import item.PointListItemPresenter;
import item.PointObjectPresenter;
import item.PointTaskPresenter;

import app.ui.holder.BasePresenter;
import presenter.GoldBeanPresenter;

import u4.r_2;

import util.Analytics;
import util.Launcher;
import util.Navigator;
import util.StringResolver;

import widget.ItemPresenterSelector;

/**
 * Fragment for the gold bean screen; it reacts to task clicks, refresh clicks and the login
 * action.
 */
public final class GoldBeanFragment extends BaseFragment {
    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public String getTitle() {
        String string = getString(R.string.title_goldBean);
        return string;
    }

    @Override
    public void initView(Context context) {
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public void onEvent(Object obj) {
        // The base handling runs first, then this fragment adds its own handling by event type.
        super.onEvent(obj);
        if (obj instanceof ActionItem) {
            // Action id -13 is the only action handled here; any other ActionItem is ignored.
            if (((ActionItem) obj).getActionId() == -13) {
                Navigator navigator = Navigator.INSTANCE;
                Context context = requireContext();
                navigator.toLogin(context);
            }
        } else if (obj instanceof ClickEventData) {
            // Only flag 1 refreshes the task list; other flags do nothing.
            if (((ClickEventData) obj).getFlag() == 1) {
                GoldBeanPresenter presenter = (GoldBeanPresenter) getPresenter();
                if (presenter != null) {
                    presenter.refreshTasks();
                }
            }
        } else if (obj instanceof PointTaskData) {
            int type = ((PointTaskData) obj).getType();
            Analytics analytics;
            Context requireContext;
            int labelRes;
            // Types 0 to 5 each run an action and then fall through to one shared analytics call;
            // any other type returns before tracking.
            if (type != 0) {
                if (type != 1) {
                    if (type != 2) {
                        if (type != 3) {
                            if (type != 4) {
                                if (type != 5) {
                                    // An unknown task type leaves no analytics event.
                                    return;
                                }
                                StringResolver resolver = StringResolver.INSTANCE;
                                resolver.showToast(resolver.getString(R.string.gold_bean_finish));
                                analytics = Analytics.INSTANCE;
                                requireContext = requireContext();
                                labelRes = R.string.gold_register;
                            } else {
                                Launcher.openPage$default(Launcher.INSTANCE, requireContext(), 0, R.string.gold_info, 2, null);
                                analytics = Analytics.INSTANCE;
                                requireContext = requireContext();
                                labelRes = R.string.gold_info;
                            }
                        } else {
                            Launcher.INSTANCE.startShare(requireContext());
                            analytics = Analytics.INSTANCE;
                            requireContext = requireContext();
                            labelRes = R.string.gold_share;
                        }
                    } else {
                        // The activity is closed before the tab event is posted, so the tab switch
                        // lands on whatever screen is underneath.
                        requireActivity().finish();
                        RxBus.Companion.getInstance().post(new MainTabEvent(1));
                        analytics = Analytics.INSTANCE;
                        requireContext = requireContext();
                        labelRes = R.string.gold_play;
                    }
                } else {
                    Navigator navigator = Navigator.INSTANCE;
                    Context context = requireContext();
                    navigator.toProductList(context);
                    analytics = Analytics.INSTANCE;
                    requireContext = requireContext();
                    labelRes = R.string.gold_order;
                }
            } else {
                StringResolver resolver = StringResolver.INSTANCE;
                resolver.showToast(resolver.getString(R.string.gold_bean_finish));
                analytics = Analytics.INSTANCE;
                requireContext = requireContext();
                labelRes = R.string.gold_sign;
            }
            // The label is the resolved string of the resource chosen above, sent under the
            // "global_bean" category.
            analytics.trackEvent(requireContext, "global_bean", getString(labelRes));
        }
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public void loadData(boolean is_network, g5.a_2<r_2> callback) {
        GoldBeanPresenter presenter = (GoldBeanPresenter) getPresenter();
        if (presenter != null) {
            // Unlike some sibling screens, both is_network and callback are passed on to the
            // presenter.
            presenter.loadData(is_network, callback);
        }
    }

    @Override // com.selrito.androidtv.ui.fragment.BaseFragment
    public BasePresenter createPresenter() {
        return new GoldBeanPresenter();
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
            // Items are matched in this order; anything unmatched gets the default presenter bound
            // to the item host.
            BaseItemPresenter itemPresenter;
            if (obj instanceof PointObject) {
                itemPresenter = new PointObjectPresenter();
            } else if (obj instanceof PointListItem) {
                itemPresenter = new PointListItemPresenter();
            } else if (obj instanceof PointTaskData) {
                itemPresenter = new PointTaskPresenter();
            } else if (obj instanceof ClickEventData) {
                ((ClickEventData) obj).getFlag();
                itemPresenter = new ClickEventPresenter();
            } else {
                itemPresenter = new DefaultItemPresenter(GoldBeanFragment.this.getItemHost());
            }
            return itemPresenter.setListener(GoldBeanFragment.this);
        }
    }
}
