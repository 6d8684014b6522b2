/*
 * Builds the cells of a classmate list from CommonInterest items, showing nickname, level, head
 * portrait and up to three label images. Clicking a cell opens either the classmate screen or a
 * student detail screen for the item's id, chosen by the item's event key, and records that key
 * with the id as a tracking event. unbind clears the views and listeners that bind sets, so a
 * recycled cell shows nothing stale.
 */
package app.ui.holder;

import rx.Subscription;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.CommonInterest;
import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import kotlin.jvm.internal.Intrinsics;

import helper.Navigator;
import helper.StringResolver;
import helper.EventTracker;

import util.ImageLoader;
import common.RxBus;

public final class StudentCircleFactory extends BasePresenter {

    public final class StudentCircleHolder extends BaseHolder {
        public final ListenerFocusLineFeedFrameLayout container;
        public final ImageView headImage;
        public final TextView nameText;
        public final TextView idText;
        public final TextView levelText;
        public final ImageView labelImage1;
        public final ImageView labelImage2;
        public final ImageView labelImage3;
        public Subscription subscription;
        public Subscription eventSubscription;

        public StudentCircleHolder(View view) {
            super(view);
            container = view.findViewById(R.id.piv_parent);
            headImage = view.findViewById(R.id.piv_iv_head);
            nameText = view.findViewById(R.id.piv_tv_name);
            idText = view.findViewById(R.id.piv_tv_id);
            levelText = view.findViewById(R.id.piv_tv_level);
            labelImage1 = view.findViewById(R.id.il_iv_label1);
            labelImage2 = view.findViewById(R.id.il_iv_label2);
            labelImage3 = view.findViewById(R.id.il_iv_label3);
        }

        @Override
        public void bind(final Object data) {
            // Any other data type is ignored and the cell is left as it is.
            if (!(data instanceof CommonInterest)) return;
            // The container receives the same click listener as the holder and loses it again in
            // unbind.
            if (container != null) container.setPresenterListener(getClickListener());
            itemView.setOnFocusChangeListener((v, hasFocus) -> onFocusChange(v, hasFocus));
            // The click handler captures the bound item, so a recycled cell navigates to its new
            // item only after being rebound.
            itemView.setOnClickListener(v -> onStudentClick(data, StudentCircleHolder.this, v));
            if (null != itemView) ExtensionUtilKt.setupClickable(itemView);
            if (nameText != null) {
                nameText.setText(((CommonInterest) data).getNick_name());
            }
            if (idText != null) {
                // The id line is always blanked for classmates rather than filled from the item.
                idText.setText("");
            }
            if (levelText != null) {
                levelText.setText(((CommonInterest) data).getLevel());
            }
            ImageLoader.INSTANCE.loadImage(headImage, ((CommonInterest) data).getHead_portrait());
            loadLabels(((CommonInterest) data).getLabel_images(), labelImage1, labelImage2, labelImage3);
        }

        @Override
        public void unbind() {
            itemView.setOnFocusChangeListener(null);
            itemView.setOnClickListener(null);
            if (container != null) container.setPresenterListener(null);
            // Releasing images and texts on unbind keeps a recycled cell from briefly showing the
            // previous student.
            ImageLoader.INSTANCE.clear(headImage);
            if (nameText != null) nameText.setText(null);
            if (idText != null) idText.setText(null);
            if (levelText != null) levelText.setText(null);
            ImageLoader.INSTANCE.clear(labelImage1);
            ImageLoader.INSTANCE.clear(labelImage2);
            ImageLoader.INSTANCE.clear(labelImage3);
            RxBus.Companion.getInstance().unsubscribe(eventSubscription);
            if (subscription != null) subscription.unsubscribe();
        }

        public static void onFocusChange(View view, boolean hasFocus) {
            StringResolver.INSTANCE.applyFocusStyle(view, hasFocus);
        }

        public static void onStudentClick(Object data, StudentCircleHolder holder, View view) {
            final CommonInterest interest = (CommonInterest) data;
            // Only the exact event key "find_classmate" opens the classmate screen; any other key,
            // including null, opens the student detail screen. Both receive the item's id.
            if (Intrinsics.areEqual(interest.getUmeng_event(), "find_classmate")) {
                Navigator.INSTANCE.openClassmate(holder.itemView.getContext(), interest.getId());
            } else {
                Navigator.INSTANCE.openStudentDetail(holder.itemView.getContext(), interest.getId());
            }

            // Tracking runs after navigation in both branches, with the item's event key and id.
            EventTracker.INSTANCE.trackEvent(view.getContext(), interest.getUmeng_event(), interest.getId());
        }
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new StudentCircleHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.student_circle_view;
    }
}
