/*
 * Draws one tile in one of two modes, picked by SignInLocalData.getType. With type -2 it is a
 * sign-in tile. It shows points through showPoints, sets its red dot from login and sign state,
 * and subscribes to SignEvent and PointsTotalEvent on RxBus to update both. Its clicks go to the
 * presenter's listener. Any other type makes a coupon tile with a fixed point count and a hidden
 * red dot; its clicks go to Navigator, and it logs a tracking event on each bind. unbind releases
 * both subscriptions and the listeners.
 */
package app.ui.holder;

import rx.Subscription;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.SignInLocalData;
import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import helper.Navigator;
import helper.StringResolver;
import helper.EventTracker;

import listener.ItemClickListener;

import model.SignEvent;
import model.PointsTotalEvent;

import util.ImageLoader;
import common.RxBus;

import store.PointsStore;

public final class SignInPresenter extends BasePresenter {

    public SignInPresenter() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.view_sign_in;
    }


    @Override
    public BaseHolder createViewHolder(View view) {
        return new SignInViewHolder(view);
    }


    /**
     * An inner (non-static) class, so each holder keeps a reference to its presenter.
     */
    public final class SignInViewHolder extends BaseHolder{
        /**
         * Set only when a type -2 item is bound; unbind passes both subscriptions to
         * RxBus.unsubscribe, whatever they hold.
         */
        public Subscription pointsEventSubscription;
        public Subscription signEventSubscription;
        public final ListenerFocusLineFeedFrameLayout parentLayout;
        public final ImageView bgImage;
        public final TextView pointNumberText;
        public final TextView pointDescText;
        public final ImageView redPointView;

        public SignInViewHolder(View view) {
            super(view);
            parentLayout = view.findViewById(R.id.sign_in_parent);
            redPointView = view.findViewById(R.id.sign_in_red_point);
            pointNumberText = view.findViewById(R.id.sign_in_point_number);
            pointDescText = view.findViewById(R.id.sign_in_point_desc);
            bgImage = view.findViewById(R.id.img_bg);

        }

        @Override
        public void bind(Object item) {

            // Items of any other class get no listeners or images at all.
            if (!(item instanceof SignInLocalData)) {
                return;
            }
            if(parentLayout != null) {
                parentLayout.setPresenterListener(getClickListener());
            }
            if(itemView != null) {
                itemView.setOnFocusChangeListener((v, hasFocus) -> {
                    StringResolver.INSTANCE.applyFocusStyle(v, hasFocus);
                });
            }
            if(itemView != null) {
                ExtensionUtilKt.setupClickable(itemView);
            }
            // Type -2 selects the sign-in tile; every other value falls through to the coupon
            // branch.
            if(((SignInLocalData) item).getType() == -2) {
                //签到
                ImageLoader.INSTANCE.loadResource(bgImage, R.drawable.to_earn_points);
                showPoints(((SignInLocalData) item).getPoints());

                signEventSubscription = RxBus.Companion.getInstance().subscribe(SignEvent.class, signEvent -> {
                    if(StringResolver.INSTANCE.isLoggedIn()) {

                        // Red dot rule: when logged in, status 0 shows the dot and any other
                        // status hides it; when logged out, the dot is always shown.
                        if(signEvent.getSignStatus() == 0 ) {
                            if(redPointView != null) {
                                ExtensionUtilKt.show(redPointView);
                            }
                        }else {
                            if(redPointView != null) {
                                ExtensionUtilKt.hide(redPointView);
                            }
                        }

                    }else {
                        if(redPointView != null) {
                            ExtensionUtilKt.show(redPointView);
                        }
                    }



                    // The event's points are added to the item's stored points, not to the last
                    // shown value, and the item itself is never changed. For example, stored 100
                    // and an event carrying 5 give 105, and a second event of 5 gives 105 again.
                    int points = ((SignInLocalData) item).getPoints() + signEvent.getPoints();
                    showPoints(points);

                    ItemClickListener clickListener = getClickListener();
                    if(clickListener != null) {
                        // The listener gets a new SignInLocalData with type -2, the summed points
                        // and a third argument of 1.
                        clickListener.onDataChanged(new SignInLocalData(-2, points, 1));
                    }
                });

                // A PointsTotalEvent sets an absolute total, overwriting both the display and the
                // persisted points.
                pointsEventSubscription = RxBus.Companion.getInstance().subscribe(PointsTotalEvent.class, pointsTotalEvent -> {
                    showPoints(pointsTotalEvent.getPoints());
                    // Saves the total to PointsStore as well as showing it.
                    PointsStore.Companion.get(itemView.getContext()).setPoints(pointsTotalEvent.getPoints());
                });


                // The same red dot rule as in the SignEvent handler, but here the item's isSign
                // value stands in for the event status.
                if(StringResolver.INSTANCE.isLoggedIn()) {

                    if(((SignInLocalData) item).isSign() == 0) {
                        if(redPointView != null) {
                            ExtensionUtilKt.show(redPointView);
                        }
                    }else {
                        if(redPointView != null) {
                            ExtensionUtilKt.hide(redPointView);
                        }
                    }

                }else {
                    if(redPointView != null) {
                        ExtensionUtilKt.show(redPointView);
                    }
                }

                // The listener is fetched when the click happens, so a listener changed after bind
                // is still used.
                itemView.setOnClickListener(v -> {
                    ItemClickListener clickListener = getClickListener();
                    if(clickListener != null) {
                        clickListener.onItemClick(item);
                    }
                });

            }else {
                //卡券兑换
                ImageLoader.INSTANCE.loadResource(bgImage, R.drawable.coupon);

                // The coupon tile shows its points and the current-points text whatever the login
                // state, unlike showPoints.
                if(pointNumberText != null) {
                    pointNumberText.setVisibility(View.VISIBLE);
                    pointNumberText.setText(String.valueOf(((SignInLocalData) item).getPoints()));
                }
                if(pointDescText != null) {
                    Context context = pointDescText.getContext();
                    Resources resources = context != null ? context.getResources() : null;
                    pointDescText.setText(resources != null ? resources.getString(R.string.gold_current) : null);
                }
                if(redPointView != null) {
                    ExtensionUtilKt.hide(redPointView);
                }

                itemView.setOnClickListener(v -> {
                    Navigator.INSTANCE.navigate(itemView.getContext());
                });

                // Logged on every bind of a coupon tile, not on click.
                EventTracker.INSTANCE.trackEvent(itemView.getContext(), "person_info", "卡券兑换");
            }

        }

        /**
         * Point texts and the red dot are left as they are; the next bind sets them again.
         */
        @Override
        public void unbind() {
            if(parentLayout != null) {
                parentLayout.setPresenterListener(null);
            }
            if(itemView != null) {
                itemView.setOnFocusChangeListener(null);
            }
            itemView.setOnClickListener(null);
            ImageLoader.INSTANCE.clear(bgImage);
            RxBus.Companion.getInstance().unsubscribe(signEventSubscription);
            RxBus.Companion.getInstance().unsubscribe(pointsEventSubscription);
        }

        /**
         * Logged out, the number is made INVISIBLE and not reset; logged in, it is made VISIBLE
         * again, as when the holder is rebound after login.
         */
        public final void showPoints(int points) {
            // Login state is read on every call, so a SignEvent or PointsTotalEvent arriving after
            // logout hides the number and switches to the login prompt text.
            if(StringResolver.INSTANCE.isLoggedIn()) {
                if(pointNumberText != null) {
                    pointNumberText.setVisibility(View.VISIBLE);
                    pointNumberText.setText(String.valueOf(points));
                }

                // The early return only skips the description; the number above is already set.
                if(pointDescText == null) {
                    return;
                }
                Context context = pointDescText.getContext();
                Resources resources = context != null ? context.getResources() : null;
                pointDescText.setText(resources != null ? resources.getString(R.string.gold_current) : null);
            }else {
                if(pointNumberText != null) {
                    pointNumberText.setVisibility(View.INVISIBLE);
                }

                if(pointDescText == null) {
                    return;
                }
                Context context = pointDescText.getContext();
                Resources resources = context != null ? context.getResources() : null;
                pointDescText.setText(resources != null ? resources.getString(R.string.gold_login) : null);
            }

        }

    }
}
