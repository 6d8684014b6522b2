/*
 * Builds a list cell holding a single top button; clicking it forwards the cell's bound data to
 * the presenter's click listener, with no other state or subscriptions.
 */
package app.ui.holder;

import android.view.View;

import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import listener.ItemClickListener;

public final class FocusToTopFactory extends BasePresenter {

    public static final class FocusToTopHolder extends BaseHolder {
        public final View topView;

        public FocusToTopHolder(View view) {
            super(view);
            topView = view.findViewById(R.id.btv_view_top);
        }

        @Override
        public void bind(Object data) {
            // The button is optional in the layout, so it is wired only when found, and
            // setupClickable then prepares it as a clickable view.
            if (null != topView) {
                topView.setOnClickListener(v -> onTopClick(FocusToTopHolder.this, data, v));
            }
            if (null != topView) {
                ExtensionUtilKt.setupClickable(topView);
            }
        }

        @Override
        public void unbind() {
            if (null != topView) {
                topView.setOnClickListener(null);
            }
        }

        public static void onTopClick(FocusToTopHolder holder, Object data, View view) {
            // Without a listener the click does nothing.
            ItemClickListener listener = holder.getClickListener();
            if (listener != null) {
                listener.onItemClick(data);
            }
        }
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new FocusToTopHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.focus_to_top_view;
    }
}
