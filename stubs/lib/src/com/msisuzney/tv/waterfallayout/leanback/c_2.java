package com.msisuzney.tv.waterfallayout.leanback;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

/**
 * Stand-in for the Presenter of the tv-waterfall-layout list library (not served): c = create a view
 * holder, b = bind, d = unbind, a_2 = the view holder with its view in field a. It hands on to
 * androidx.leanback's Presenter, so the lists run on leanback's grids and adapters.
 */
public abstract class c_2 extends Presenter {

    public static class a_2 extends Presenter.ViewHolder {
        public final View a;

        public a_2(View view) {
            super(view);
            a = view;
        }
    }

    public abstract a_2 c(ViewGroup parent);

    public abstract void b(a_2 viewHolder, Object item);

    public abstract void d(a_2 viewHolder);

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        return c(parent);
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object item) {
        b((a_2) viewHolder, item);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        d((a_2) viewHolder);
    }
}
