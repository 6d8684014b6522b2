/*
 * Shows one Order as a card with an image, three labelled lines, a channel description and an
 * extra button that opens the order flow for the order's product. Each labelled line is a
 * localized hint joined to an order field. bind fills the views and puts focus and click listeners
 * on the extra button; unbind removes them, clears the image and texts and resets the button
 * label, so a recycled holder shows no stale data. The presenter's focus tag goes on the extra
 * button only for an order marked as default focus.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.Order;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import util.Launcher;
import util.ImageLoader;

public final class OrderCardPresenter extends BasePresenter {

    /**
     * Applied to the extra button through bindFocusTag, but only when the bound order reports
     * isDefaultFocus.
     */
    public final String focusTag;

    public OrderCardPresenter(String focusTag) {
        super();
        this.focusTag = focusTag;
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_order_view;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new OrderCardViewHolder(view);
    }

    public final String getFocusTag() {
        return this.focusTag;
    }

    public final class OrderCardViewHolder extends BaseHolder {

        public final ImageView image;
        public final TextView addTimeText;
        public final TextView payTypeText;
        public final TextView finishTimeText;
        public final TextView channelText;
        public final TextView extraText;

        public OrderCardViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.mo_iv_image);
            this.addTimeText = view.findViewById(R.id.mo_tv_time_add);
            this.payTypeText = view.findViewById(R.id.mo_tv_pay_type_desc);
            this.finishTimeText = view.findViewById(R.id.mo_tv_time_finish);
            this.channelText = view.findViewById(R.id.mo_tv_channel_desc);
            this.extraText = view.findViewById(R.id.mo_tv_xd);
        }

        @Override
        public void bind(Object item) {
            // Non-Order items are ignored, which lets onOrderClick cast the item to Order without
            // checking.
            if (!(item instanceof Order)) {
                return;
            }

            String text;
            if (this.extraText != null) {
                // Installed only when the button exists, so onExtraFocusChange can use extraText
                // without a null check.
                this.extraText.setOnFocusChangeListener((v, hasFocus) -> onExtraFocusChange(this, v, hasFocus));
            }

            ImageView imageView = this.image;
            Order order = (Order) item;
            // Only the view and URL are passed; the placeholder takes its default.
            ImageLoader.INSTANCE.loadImage(imageView, order.getImage());

            // The hint and the field are joined with nothing between them, so any spacing has to
            // come from the hint string itself.
            text = this.itemView.getContext().getString(R.string.order_date_hint) + order.getTime_add();
            if (this.addTimeText != null) {
                this.addTimeText.setText(text);
            }

            text = this.itemView.getContext().getString(R.string.order_price_hint) + order.getPay_type_desc();
            TextView label = this.payTypeText;
            if (label != null) {
                label.setText(text);
            }

            text = this.itemView.getContext().getString(R.string.order_date_limit) + order.getTime_finish();
            label = this.finishTimeText;
            if (label != null) {
                label.setText(text);
            }

            label = this.channelText;
            if (label != null) {
                label.setText(order.getChannel_desc());
            }

            TextView button = this.extraText;
            if (button != null) {
                button.setOnClickListener((v) -> {
                    onOrderClick(this, item, v);
                });
            }

            button = this.extraText;
            if (button != null) {
                ExtensionUtilKt.setupClickable(button);
            }

            // Cards not marked default focus get no tag here; unbind resets the button's tag to
            // null, so a tag from an earlier bind does not stay on a recycled holder.
            if (order.isDefaultFocus()) {
                bindFocusTag(this.extraText, getFocusTag());
            }

        }

        @Override
        public void unbind() {
            // The extra button drops the listeners and focus tag that bind gave it.
            if (this.extraText != null) {
                this.extraText.setOnFocusChangeListener(null);
                this.extraText.setOnClickListener(null);
                this.extraText.setTag(null);
            }
            // Undoes the loadImage call made in bind for the same image view.
            ImageLoader.INSTANCE.clear(this.image);
            // Every text is cleared so a recycled card does not briefly show the previous order;
            // the extra button keeps its layout's label.
            TextView label = this.addTimeText;
            if (label != null) {
                label.setText(null);
            }

            label = this.payTypeText;
            if (label != null) {
                label.setText(null);
            }

            label = this.finishTimeText;
            if (label != null) {
                label.setText(null);
            }

            label = this.channelText;
            if (label != null) {
                label.setText(null);
            }

            label = this.extraText;
            if (label != null) {
                label.setText(R.string.order_renew);
            }
        }

        /**
         * Switches the extra button's text color with focus: black1 while focused and white
         * otherwise, each read from the holder's context at call time.
         */
        public static final void onExtraFocusChange(OrderCardViewHolder viewHolder, View view, boolean hasFocus) {
            TextView button;
            Context context;
            if (hasFocus) {
                button = viewHolder.extraText;
                context = viewHolder.itemView.getContext();
                button.setTextColor(ExtensionUtilKt.colorOf(context, R.color.black1));
            } else {
                button = viewHolder.extraText;
                context = viewHolder.itemView.getContext();
                button.setTextColor(ExtensionUtilKt.colorOf(context, R.color.white));
            }

        }

        /**
         * The cast to Order holds because bind only sets the click listener after its instanceof
         * check passed.
         */
        public static final void onOrderClick(OrderCardViewHolder viewHolder, Object item, View view) {
            // Only the context and product id are passed; the other arguments take their defaults.
            Launcher.INSTANCE.startOrder(viewHolder.itemView.getContext(), ((Order) item).getProduct_id());
        }
    }
}
