/*
 * Renders one entry of a points history: its comment, a signed point amount, a time, an icon
 * chosen from the entry type and a divider line hidden on the head entry. Each bound holder
 * subscribes to PointFocusEvent on the RxBus. When an event arrives, the holder whose item index
 * equals the event index requests focus and every other holder drops its subscription. unbind
 * removes the focus listener and unsubscribes.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.PointListItem;
import com.syvivel.sports.R;

import event.PointFocusEvent;
import helper.StringResolver;
import rx.Subscription;
import common.RxBus;

public final class PointListPresenter extends BasePresenter {
    @Override
    public int getLayoutId() {
        return R.layout.item_point_list;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new PointListViewHolder(view);
    }

    public final class PointListViewHolder extends BaseHolder {
        public Subscription subscription;

        public PointListViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(final Object data) {
            // Non-PointListItem data returns before any listener, text or subscription is set, so
            // the row keeps whatever it showed before.
            if (!(data instanceof PointListItem)) {
                return;
            }

            this.itemView.setOnFocusChangeListener((view, hasFocus) -> onFocusChange(view, hasFocus));
            TextView title = this.itemView.findViewById(R.id.item_point_list_title);
            title.setText(((PointListItem) data).getComment());
            String number;
            String point = ((PointListItem)data).getGive_point();
            // getGive_point must not be null here. An amount with a leading minus is shown as is
            // and any other gets a plus, so "15" shows "+15" and "-15" stays "-15".
            if (point.startsWith("-")) {
                number = String.valueOf(((PointListItem) data).getGive_point());
            } else {
                number = ("+" + ((PointListItem) data).getGive_point());
            }
            TextView mPoint = this.itemView.findViewById(R.id.item_point_list_number);
            mPoint.setText(number);
            TextView date = this.itemView.findViewById(R.id.item_point_list_date);
            date.setText(((PointListItem)data).getLast_time());
            int resId = R.drawable.ic_shopping;
            // A switch on a String throws NullPointerException for a null type. "204" gets the
            // calendar icon and "207" to "209" the shopping icon. Any other type is decided by the
            // sign: "15" gives the reward icon, "-15" the shopping icon.
            switch (((PointListItem)data).getType()) {
                case "204": {
                    resId = R.drawable.ic_calandar;
                } break;
                case "207":  {
                    resId = R.drawable.ic_shopping;
                } break;
                case "208": {
                    resId = R.drawable.ic_shopping;
                } break;
                case "209": {
                    resId = R.drawable.ic_shopping;
                } break;
                default: {
                    resId = !((PointListItem) data).getGive_point().startsWith("-") ? R.drawable.ic_reward : R.drawable.ic_shopping;
                }
            }

            ImageView imageView = this.itemView.findViewById(R.id.item_point_list_icon);
            imageView.setImageResource(resId);
            // The head line keeps its space in the head row.
            this.itemView.findViewById(R.id.item_point_list_head_line).setVisibility(((PointListItem)data).isHead() ? View.INVISIBLE : View.VISIBLE);
            this.subscription = RxBus.Companion.getInstance().subscribe(PointFocusEvent.class, (event) -> onPointEvent(data, PointListViewHolder.this, event));

        }

        public static final void onFocusChange(View view, boolean hasFocus) {
            // Runs on every focus change of the row, applying the focus style with the row's own
            // focus background drawable.
            StringResolver.INSTANCE.applyFocusStyle(view, hasFocus, 1.0f, R.drawable.point_item_focus_background);
        }

        public static final void onPointEvent(Object data, PointListViewHolder holder, PointFocusEvent event) {
            // only the item whose index matches takes focus; the others drop their subscription
            if (event.getIndex() == ((PointListItem)data).getDataIndex()) {
                holder.itemView.requestFocus();
            } else {
                RxBus.Companion.getInstance().unsubscribe(holder.subscription);
            }
        }

        @Override
        public void unbind() {
            // Both resets are needed because bind sets them again on the next item.
            this.itemView.setOnFocusChangeListener((View.OnFocusChangeListener)null);
            RxBus.Companion.getInstance().unsubscribe(this.subscription);
        }
    }
}
