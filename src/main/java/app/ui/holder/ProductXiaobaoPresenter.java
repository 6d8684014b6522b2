/*
 * Shows products in a smaller layout while reusing the ProductDabaoViewHolder binding, always with
 * no focus tag and with the mode flag given to the constructor.
 */
package app.ui.holder;

import android.view.View;

import com.syvivel.sports.R;

public final class ProductXiaobaoPresenter extends BasePresenter {
    public final boolean dabaoMode;

    @Override
    public int getLayoutId() {
        return R.layout.product_xiaobao_view;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new ProductDabaoPresenter.ProductDabaoViewHolder(null, view, this.dabaoMode);
    }

    public ProductXiaobaoPresenter(boolean dabaoMode) {
        this.dabaoMode = dabaoMode;
    }
}
