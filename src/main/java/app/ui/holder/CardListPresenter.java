/*
 * Shows user cards in a list and keeps each shown card in step with later changes. The presenter
 * gives the layout and creates a holder. The holder's bind draws the card through bindCard, then
 * listens on RxBus for CardEvent posts whose card number matches. On a match it copies the used
 * flag and over-time state into the bound item and draws the card again. A card is unusable when
 * is_used equals "1" or getOver_time is true: it gets a status icon, grey label text and a
 * greyscale background, and its clicks are ignored. unbind clears listeners, images and text and
 * returns the subscription to RxBus, so each bind of a recycled holder needs a matching unbind.
 */
package app.ui.holder;

import rx.Subscription;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.App;
import com.selrito.androidtv.mvp.data.UserCard;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import java.util.Objects;

import helper.StringResolver;

import listener.ItemClickListener;

import model.CardEvent;

import util.ImageLoader;
import common.RxBus;

public final class CardListPresenter extends BasePresenter {
    @Override
    public BaseHolder createViewHolder(View view) {
        return new CardListViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.card_list_cards_view;
    }


    public static final class CardListViewHolder extends BaseHolder {

        /**
         * Set by bind only for UserCard items; unbind passes it to RxBus.unsubscribe.
         */
        public Subscription cardEventSubscription;

        public final ImageView bgImage;

        public final ImageView statusIcon;

        public final TextView timeText;

        public final TextView actionText;

        /**
         * Any of these views may be absent from the layout, so every later use checks it for null
         * first.
         */
        public CardListViewHolder(View view) {
            super(view);
            bgImage = view.findViewById(R.id.clc_iv_bg);
            statusIcon = view.findViewById(R.id.clc_iv_status);
            timeText = view.findViewById(R.id.clc_tv_time);
            actionText = view.findViewById(R.id.clci_tv_btn);
        }

        @Override
        public void bind(Object item) {
            if (item instanceof UserCard) {
                // The handler changes the bound item in place, so the click and focus listeners
                // below, which read the same object, see the new used and over-time state without
                // a rebind.
                cardEventSubscription = RxBus.getInstance().subscribe(CardEvent.class, cardEvent -> {
                    // Objects.equals also treats two null numbers as a match.
                    if(Objects.equals(cardEvent.getCard().getNumber(), ((UserCard)item).getNumber())) {
                        ((UserCard)item).set_used(cardEvent.getCard().is_used());
                        ((UserCard)item).setOver_time(cardEvent.getCard().getOver_time());

                        bindCard(((UserCard)item));
                    }
                });

                // First draw; later redraws come only from the subscription above.
                bindCard((UserCard)item);

                itemView.setOnClickListener(v -> {
                    // Usability is checked when the click happens, not at bind, so a card marked
                    // used by a CardEvent stops forwarding clicks at once.
                    if(Objects.equals(((UserCard) item).is_used(), "1") || (((UserCard) item).getOver_time())) {
                        return;
                    }
                    ItemClickListener clickListener = getClickListener();
                    if(clickListener != null) {
                        clickListener.onItemClick(item);
                    }

                });
                if(itemView != null) {
                    ExtensionUtilKt.setupClickable(itemView);
                }
            }
            // Installed for every item type, unlike the click listener; the label restyling inside
            // applies only to UserCard items.
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                StringResolver.INSTANCE.applyFocusStyle(v, hasFocus);

                if(item instanceof UserCard) {
                    // Unusable cards skip this branch, so the grey text from bindCard survives
                    // focus changes.
                    if(!Objects.equals(((UserCard) item).is_used(), "1") && !(((UserCard) item).getOver_time())) {
                        if(hasFocus) {
                            if(actionText != null) {
                                actionText.setBackgroundResource(R.drawable.card_list_ljsy_btn_background_yellow);
                            }


                            // Context.getColor needs API 23 (M); on older devices only the
                            // background swaps. The early return is harmless because nothing
                            // follows it.
                            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                                return;
                            }
                            if(actionText == null) {
                                return;
                            }
                            actionText.setTextColor(App.getInstance().getColor(R.color.black));
                        }else {
                            if(actionText != null) {
                                actionText.setBackgroundResource(R.drawable.card_list_ljsy_btn_background_white);
                            }


                            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                                return;
                            }
                            if(actionText == null) {
                                return;
                            }
                            actionText.setTextColor(App.getInstance().getColor(R.color.green));
                        }
                    }
                }
            });

        }

        /**
         * Runs at bind and again on each matching CardEvent, so each branch resets everything the
         * other one sets: colour filter, icon visibility, label text and colour.
         */
        public final void bindCard(UserCard item) {
            ImageLoader.INSTANCE.loadImage(bgImage, item.getImage());
            if(Objects.equals(item.is_used(), "1") || (item.getOver_time())) {
                // A card that is both used and expired shows the used icon, because the used check
                // comes first.
                if(Objects.equals(item.is_used(), "1")) {
                    if(statusIcon != null) {
                        statusIcon.setImageResource(R.drawable.card_list_used);
                    }

                }else {
                    if(statusIcon != null) {
                        statusIcon.setImageResource(R.drawable.card_list_overtime);
                    }

                }

                if(statusIcon != null) {
                    statusIcon.setVisibility(View.VISIBLE);
                }

                if(actionText != null) {
                    actionText.setText("不可用");
                }

                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if(actionText != null) {
                        actionText.setTextColor(App.getInstance().getColor(R.color.gray));
                    }

                }

                // Saturation 0 makes the background fully greyscale.
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0.0f);
                ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
                if(bgImage != null) {
                    bgImage.setColorFilter(cf);
                }
            }else {
                // A recycled view that showed an unusable card loses its greyscale filter.
                if(bgImage != null) {
                    bgImage.clearColorFilter();
                }
                if(statusIcon != null) {
                    statusIcon.setVisibility(View.GONE);
                }

                if(actionText != null) {
                    actionText.setText("立即使用");
                }

                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if(actionText != null) {
                        actionText.setTextColor(App.getInstance().getColor(R.color.green));
                    }

                }
            }
            if(timeText != null) {
                // Rewritten on every call, whether or not the card is usable.
                timeText.setText("使用期限：" + item.getTime_finish());
            }

        }

        @Override
        public void unbind() {
            // Undoes what bind set up, so a recycled holder starts without the old item's
            // listeners, images or text.
            itemView.setOnFocusChangeListener(null);
            itemView.setOnClickListener(null);
            ImageLoader.INSTANCE.clear(bgImage);
            ImageLoader.INSTANCE.clear(statusIcon);
            if(timeText != null) {
                timeText.setText(null);
            }

            if(actionText != null) {
                actionText.setText(null);
            }

            // This releases the CardEvent subscription set in bind. It is null for
            // non-UserCard items.
            RxBus.getInstance().unsubscribe(cardEventSubscription);
        }
    }

}
