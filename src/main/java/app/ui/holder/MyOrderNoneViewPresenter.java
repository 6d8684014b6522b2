/*
 * Shows a fixed view inflated from its layout, with no data bound: the holder reads nothing from
 * the item and clears nothing on unbind, so every bound item looks the same.
 */
package app.ui.holder;

import android.view.View;

import com.syvivel.sports.R;

public final class MyOrderNoneViewPresenter extends BasePresenter {
    @Override
    public int getLayoutId() {
        return R.layout.my_order_list_none_view;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new MyOrderNoneViewPresenter.MyOrderNoneViewHolder(view);
    }

    public static final class MyOrderNoneViewHolder extends BaseHolder {
        public MyOrderNoneViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Object item) {
        }

        @Override
        public void unbind() {
        }
    }
}
