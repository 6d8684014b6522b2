/*
 * Gives leanback rows a shared presenter base. Subclasses supply a layout id and a holder factory.
 * onCreateViewHolder inflates the layout and hands the presenter's current click listener to the
 * new holder. Bind and unbind calls go straight to the holder, and unbinding first cancels the
 * holder's subscription.
 */
package app.ui.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import androidx.leanback.widget.Presenter;

import listener.ItemClickListener;

import rx.Subscription;

public abstract class BasePresenter extends Presenter {
    public ItemClickListener clickListener;

    public abstract BaseHolder createViewHolder(View view);

    @LayoutRes
    public abstract int getLayoutId();

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent != null ? parent.getContext() : null).inflate(getLayoutId(), parent, false);
        BaseHolder holder = createViewHolder(view);

        // every holder the presenter creates reports its clicks to the presenter's listener
        holder.setClickListener(clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        if (viewHolder instanceof BaseHolder) {
            ((BaseHolder) viewHolder).bind(item);
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        if (viewHolder instanceof BaseHolder) {
            BaseHolder holder = (BaseHolder) viewHolder;
            // The subscription is cancelled before unbind runs, so pending work does not keep
            // reaching a holder that may be reused for another item.
            Subscription subscription = holder.getSubscription();
            if (subscription != null) {
                subscription.unsubscribe();
            }
            holder.unbind();
        }
    }

    /**
     * Holders copy the listener only when they are created, so set it before the row builds
     * holders. It returns this so the call can be chained after the constructor.
     */
    public final BasePresenter setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }
}
