/*
 * Drives the gold bean screen. The ItemSelector picks a presenter for each item type (level, point
 * list, task, load-more or default), and each presenter has this fragment as its click listener.
 * onEvent acts on three kinds of object. A PointTaskData runs an action chosen by its type and
 * then logs one analytics event under the "global_bean" category. A ClickEventData with flag 1
 * asks the GoldBeanPresenter to refresh its tasks. An ActionItem with id -13 opens login. loadData
 * passes its network flag and callback straight to the presenter.
 */
package com.selrito.androidtv.ui.fragment;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import com.selrito.androidtv.mvp.data.ClickEventData;
import com.selrito.androidtv.mvp.data.PointListItem;
import com.selrito.androidtv.mvp.data.PointObject;
import com.selrito.androidtv.mvp.data.PointTaskData;
import com.syvivel.sports.R;

import common.RxBus;

import event.ActionItem;
import event.TabEvent;

import app.ui.holder.GoldBeanLevelPresenter;
import app.ui.holder.PointListPresenter;
import app.ui.holder.ViewPointLoadMorePresenter;
import item.DefaultItemPresenter;
import item.PointTaskPresenter;

import presenter.BasePresenter;
import presenter.GoldBeanPresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import helper.EventTracker;
import helper.Navigator;
import helper.StringResolver;
import util.Launcher;

import widget.ItemPresenterSelector;

public final class GoldBeanFragment extends BaseFragment {
    @Override
    public String getTitle() {
        return getString(R.string.title_goldBean);
    }

    @Override
    public void initView(Context context) {
    }

    @Override
    public void onEvent(Object obj) {
        // The base handling runs first for every event, before the type-specific branches below.
        super.onEvent(obj);
        if (obj instanceof ActionItem) {
            // Other action ids fall through and do nothing further here.
            if (((ActionItem) obj).getActionId() == -13) {
                Navigator.INSTANCE.toLogin(requireContext());
            }
        } else if (obj instanceof ClickEventData) {
            if (((ClickEventData) obj).getFlag() == 1) {
                GoldBeanPresenter presenter = (GoldBeanPresenter) getPresenter();
                if (presenter != null) {
                    presenter.refreshTasks();
                }
            }
        } else if (obj instanceof PointTaskData) {
            // The type picks the action: 0 shows the finish toast, 1 opens the product list, 2
            // finishes the activity and posts a tab event, 3 starts sharing, 4 opens the info page
            // and 5 shows the finish toast. For example, type 3 calls startShare and logs the
            // gold_share label.
            int type = ((PointTaskData) obj).getType();
            // Whichever branch runs fills these three locals, so the single trackEvent call at the
            // end serves all six types.
            EventTracker analytics;
            Context requireContext;
            int labelRes;
            if (type != 0) {
                if (type != 1) {
                    if (type != 2) {
                        if (type != 3) {
                            if (type != 4) {
                                if (type != 5) {
                                    // An unknown type returns before trackEvent, so nothing is
                                    // logged for it.
                                    return;
                                }
                                StringResolver resolver = StringResolver.INSTANCE;
                                // This branch shows the same toast as type 0 but logs the register
                                // label instead of the sign label.
                                resolver.showToast(resolver.getString(R.string.gold_bean_finish));
                                analytics = EventTracker.INSTANCE;
                                requireContext = requireContext();
                                labelRes = R.string.gold_register;
                            } else {
                                Launcher.INSTANCE.openPage(requireContext(), R.string.gold_info);
                                analytics = EventTracker.INSTANCE;
                                requireContext = requireContext();
                                labelRes = R.string.gold_info;
                            }
                        } else {
                            Launcher.INSTANCE.startShare(requireContext());
                            analytics = EventTracker.INSTANCE;
                            requireContext = requireContext();
                            labelRes = R.string.gold_share;
                        }
                    } else {
                        // The activity is finished and then TabEvent(1) is posted on the shared
                        // RxBus, for subscribers elsewhere to act on.
                        requireActivity().finish();
                        RxBus.Companion.getInstance().post(new TabEvent(1));
                        analytics = EventTracker.INSTANCE;
                        requireContext = requireContext();
                        labelRes = R.string.gold_play;
                    }
                } else {
                    Navigator.INSTANCE.toProductList(requireContext());
                    analytics = EventTracker.INSTANCE;
                    requireContext = requireContext();
                    labelRes = R.string.gold_order;
                }
            } else {
                StringResolver resolver = StringResolver.INSTANCE;
                resolver.showToast(resolver.getString(R.string.gold_bean_finish));
                analytics = EventTracker.INSTANCE;
                requireContext = requireContext();
                labelRes = R.string.gold_sign;
            }
            // getString turns the label resource into its text, so the logged label is the
            // resolved string and not the resource id.
            analytics.trackEvent(requireContext, "global_bean", getString(labelRes));
        }
    }

    @Override
    public void loadData(boolean is_network, Function0<Unit> callback) {
        GoldBeanPresenter presenter = (GoldBeanPresenter) getPresenter();
        if (presenter != null) {
            // Unlike the find, plaza and multi-screen fragments, this one passes is_network and
            // callback through to its presenter.
            presenter.loadData(is_network, callback);
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return new GoldBeanPresenter();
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
            // The checks run in order and the first match wins. Anything unmatched, null included,
            // gets a DefaultItemPresenter bound to the item host.
            app.ui.holder.BasePresenter itemPresenter;
            if (obj instanceof PointObject) {
                itemPresenter = new GoldBeanLevelPresenter();
            } else if (obj instanceof PointListItem) {
                itemPresenter = new PointListPresenter();
            } else if (obj instanceof PointTaskData) {
                itemPresenter = new PointTaskPresenter();
            } else if (obj instanceof ClickEventData) {
                itemPresenter = new ViewPointLoadMorePresenter();
            } else {
                itemPresenter = new DefaultItemPresenter(GoldBeanFragment.this.getItemHost());
            }
            // Every branch's presenter gets this fragment as its click listener.
            return itemPresenter.setClickListener(GoldBeanFragment.this);
        }
    }
}
