/*
 * Presents a fixed tile built only from its layout; its holder neither reads the bound item nor
 * has any state to release on unbind.
 */
package app.ui.holder;

import android.view.View;

import com.syvivel.sports.R;

public final class MultiScreenPresenter extends BasePresenter {
    @Override
    public int getLayoutId() {
        return R.layout.multi_screen_layout;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new MultiScreenPresenter.MultiScreenViewHolder(view);
    }

    public final class MultiScreenViewHolder extends BaseHolder {
        public MultiScreenViewHolder(View view) {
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
