/*
 * Binds Product items to cards with an image, a hot badge, a name, a description and a point line.
 * The presenter passes its focus tag and mode flag to every holder it creates. In the flagged mode
 * the point line shows the point value followed by the gold_per_month string, and a click goes to
 * the presenter's listener. Otherwise a click starts the order flow directly. Focus changes
 * restyle the card, and unbind drops listeners, image loads and texts so a recycled card starts
 * blank.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.Product;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import util.Launcher;
import helper.StringResolver;

import kotlin.jvm.internal.Intrinsics;

import listener.ItemClickListener;

import util.ImageLoader;

public final class ProductDabaoPresenter extends BasePresenter {
    /**
     * Fixed for each presenter: it chooses between listener clicks with the point line shown and
     * direct order starts.
     */
    public final boolean dabaoMode;
    /**
     * May be null, in which case holders skip focus-tag binding.
     */
    public final String focusTag;

    @Override
    public int getLayoutId() {
        return R.layout.product_dabao_view;
    }

    public ProductDabaoPresenter(String focusTag, boolean dabaoMode) {
        super();
        this.focusTag = focusTag;
        this.dabaoMode = dabaoMode;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new ProductDabaoPresenter.ProductDabaoViewHolder(focusTag, view, this.dabaoMode);
    }

    public static final class ProductDabaoViewHolder extends BaseHolder {
        public final ImageView productImage;
        public final ImageView hotImage;
        public final TextView nameText;
        public final TextView descText;
        public final TextView pointText;
        public final boolean dabaoMode;
        public final String focusTag;

        public ProductDabaoViewHolder(String focusTag, View view, boolean dabaoMode) {
            super(view);
            this.focusTag = focusTag;
            this.dabaoMode = dabaoMode;
            this.productImage = (ImageView)view.findViewById(R.id.piv_iv_image);
            this.hotImage = (ImageView)view.findViewById(R.id.hot_iv_image);
            this.nameText = (TextView)view.findViewById(R.id.ptv_tv_name);
            this.descText = (TextView)view.findViewById(R.id.ptv_tv_desc);
            this.pointText = (TextView)view.findViewById(R.id.tv_point);
        }

        @Override
        public void bind(final Object item) {
            this.view.setOnFocusChangeListener((view, hasFocus) -> {
                scaleOnFocus(view, hasFocus);
            });
            if (this.view != null) {
                ExtensionUtilKt.setupClickable(this.view);
            }
            // The tag is null for holders built by ProductXiaobaoPresenter, so those cards are
            // never bound to a focus tag.
            if (this.focusTag != null) {
                bindFocusTag(this.view, this.focusTag);
            }

            // Items of any other type keep only the focus and clickable setup above and get no
            // click listener.
            if (item instanceof Product) {
                // Only the exact string "0" hides the badge; any other value, null included, shows
                // it.
                if (Intrinsics.areEqual(((Product)item).getFlag_hot(), "0")) {
                    if (this.hotImage != null) {
                        this.hotImage.setVisibility(View.GONE);
                    }
                } else if (this.hotImage != null) {
                    this.hotImage.setVisibility(View.VISIBLE);
                }

                ImageLoader.INSTANCE.loadImage(this.productImage, ((Product)item).getImage());
                if (this.nameText != null) {
                    this.nameText.setText(((Product)item).getName());
                }

                if (this.descText != null) {
                    this.descText.setText(((Product)item).getDescription());
                }

                if (this.dabaoMode) {
                    // For example, a point of 30 gives the text 30 followed by the gold_per_month
                    // string; the point line is only made visible in this mode.
                    String point = ((Product)item).getPoint() + this.view.getContext().getString(R.string.gold_per_month);
                    if (this.pointText != null) {
                        this.pointText.setText(point);
                    }

                    if (this.pointText != null) {
                        this.pointText.setVisibility(View.VISIBLE);
                    }

                    this.view.setOnClickListener((it) -> {
                        onDabaoClick(this, item, it);
                    });
                } else {
                    this.view.setOnClickListener((it) -> {
                        onProductClick(this, item, it);
                    });
                    // Only the product with id "2" gets the press-OK hint; other products leave
                    // the point text untouched.
                    if (Intrinsics.areEqual(((Product)item).getId(), "2") && this.pointText != null) {
                        pointText.setText(R.string.press_ok_order);
                    }
                }
            }

        }

        /**
         * Undoes bind. Listeners go first so a reused view gets no focus or click meant for the
         * old product. Then image loads and texts are cleared, and the point line's visibility is
         * left as it is.
         */
        @Override
        public void unbind() {
            this.view.setOnFocusChangeListener(null);
            this.view.setOnClickListener(null);
            ImageLoader.INSTANCE.clear(this.productImage);
            ImageLoader.INSTANCE.clear(this.hotImage);
            if (this.nameText != null) {
                this.nameText.setText(null);
            }

            if (this.descText != null) {
                this.descText.setText(null);
            }

            if (this.pointText != null) {
                this.pointText.setText(null);
            }

        }

        public static final void scaleOnFocus(View view, boolean hasFocus) {
            StringResolver.INSTANCE.applyFocusStyle(view, hasFocus);
        }

        /**
         * Passes the bound item on unchanged; with no listener set, the click does nothing.
         */
        public static final void onDabaoClick(final ProductDabaoPresenter.ProductDabaoViewHolder holder, final Object item, View it) {
            ItemClickListener listener = holder.getClickListener();
            if (listener != null) {
                listener.onItemClick(item);
            }

        }

        /**
         * The cast to Product holds because bind only wires this click inside the Product branch.
         */
        public static final void onProductClick(final ProductDabaoPresenter.ProductDabaoViewHolder holder, final Object item, View it) {
            // Only the context and product id are passed; the remaining arguments take their
            // defaults.
            Launcher.INSTANCE.startOrder(holder.view.getContext(), ((Product)item).getId());
        }
    }
}
