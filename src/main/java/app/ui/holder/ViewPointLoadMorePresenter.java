/*
 * Shows a load-more image at the end of a points list. Clicking it passes the bound data to the
 * holder's click listener, which decides what loading more means. unbind removes the click
 * listener.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import listener.ItemClickListener;

public final class ViewPointLoadMorePresenter extends BasePresenter {
    @Override
    public int getLayoutId() {
        return R.layout.view_point_list_more;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new LoadMoreViewHolder(view);
    }

    public final class LoadMoreViewHolder extends BaseHolder {
        public final ImageView loadMoreImage;

        public LoadMoreViewHolder(View view) {
            super(view);
            loadMoreImage = (ImageView)view.findViewById(R.id.view_point_load_more);
        }

        @Override
        public void bind(final Object data) {
            if (loadMoreImage != null) {
                // The lambda captures this bind's data, so after a rebind the new listener
                // replaces the old one and clicks report the latest item.
                loadMoreImage.setOnClickListener((view) -> onLoadMoreClick(LoadMoreViewHolder.this, data, view));
            }

            if (loadMoreImage != null) {
                ExtensionUtilKt.setupClickable(loadMoreImage);
            }
        }

        public static final void onLoadMoreClick(LoadMoreViewHolder holder, Object data, View view) {
            ItemClickListener listener = holder.getClickListener();
            // With no listener set, the click does nothing.
            if (listener != null) {
                listener.onItemClick(data);
            }

        }

        @Override
        public void unbind() {
            if (loadMoreImage != null) {
                loadMoreImage.setOnClickListener(null);
            }

        }
    }
}
