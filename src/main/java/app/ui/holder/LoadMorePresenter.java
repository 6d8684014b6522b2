/*
 * Shows a load-more button as a row entry. Binding resets it to the button-and-hint state and
 * wires the click. A click hides both, shows the progress bar and passes the bound item to the
 * presenter's listener. The loading state stays until the holder is bound again. A non-zero
 * background resource is applied to the button on each bind.
 */
package app.ui.holder;

import android.view.View;

import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import intrinsics.DefaultMarker;

import listener.ItemClickListener;

public final class LoadMorePresenter extends BasePresenter {
    public final int backgroundResId;

    public LoadMorePresenter(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    // default-argument constructor: bit 1 of the mask selects the default background
    public LoadMorePresenter(int backgroundResId, int mask, DefaultMarker marker) {
        // For example, mask 1 passes 0, which bind treats as keeping the layout's own background,
        // while mask 0 keeps the given id.
        this((mask & 1) != 0 ? 0 : backgroundResId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.load_more_view;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new LoadMorePresenter.LoadMoreViewHolder(view);
    }

    public final int getBackgroundResId() {
        return this.backgroundResId;
    }

    public final class LoadMoreViewHolder extends BaseHolder {
        public final View moreView;
        public final View hintView;
        public final View progressView;

        public LoadMoreViewHolder(View view) {
            super(view);
            this.moreView = view.findViewById(R.id.lmv_view_more);
            this.hintView = view.findViewById(R.id.lmv_tv_hint);
            this.progressView = view.findViewById(R.id.lmv_pb_load);
        }

        @Override
        public void bind(Object item) {
            // Zero means no override, so the background set in the layout is left as it is.
            if (LoadMorePresenter.this.getBackgroundResId() != 0 && this.moreView != null) {
                this.moreView.setBackgroundResource(LoadMorePresenter.this.getBackgroundResId());
            }

            // A holder rebound after a click shows the button and hint again, not the progress.
            if (this.hintView != null) {
                this.hintView.setVisibility(View.VISIBLE);
            }

            if (this.progressView != null) {
                this.progressView.setVisibility(View.GONE);
            }

            if (this.moreView != null) {
                this.moreView.setVisibility(View.VISIBLE);
                // The click captures the item of this bind; unbind removes the click so a recycled
                // holder does not report an old item.
                this.moreView.setOnClickListener((it) -> {
                    onLoadMoreClick(this, item, it);
                });
            }

            if (this.moreView != null) {
                ExtensionUtilKt.setupItemView(this.moreView);
            }

        }

        @Override
        public void unbind() {
            if (this.moreView != null) {
                this.moreView.setOnClickListener(null);
            }

        }

        /**
         * Visibility is switched before the listener runs, so the progress bar already shows while
         * the listener starts loading. With no listener set, the row simply stays in the loading
         * state.
         */
        public static final void onLoadMoreClick(LoadMorePresenter.LoadMoreViewHolder holder, Object item, View it) {
            if (holder.moreView != null) {
                holder.moreView.setVisibility(View.GONE);
            }

            if (holder.hintView != null) {
                holder.hintView.setVisibility(View.GONE);
            }

            if (holder.progressView != null) {
                holder.progressView.setVisibility(View.VISIBLE);
            }

            ItemClickListener listener = holder.getClickListener();
            if (listener != null) {
                listener.onItemClick(item);
            }

        }
    }
}
