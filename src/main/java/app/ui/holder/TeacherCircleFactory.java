/*
 * Builds the cells of a teacher list from Teacher items, showing name, header image and up to
 * three label images. Clicking a cell logs the item, then opens either the favourite-teachers list
 * or that teacher's detail screen, and records a tracking event for the choice. A cell whose
 * teacher is the default one also gets the factory's focusTag. unbind clears the views, texts and
 * listeners that bind sets.
 */
package app.ui.holder;

import rx.Subscription;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.Teacher;
import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import kotlin.jvm.internal.Intrinsics;

import helper.Navigator;
import helper.StringResolver;
import helper.EventTracker;

import util.ImageLoader;
import common.Logger;
import common.RxBus;

public final class TeacherCircleFactory extends BasePresenter {

    /**
     * Not static, so bind can reach the enclosing factory's focusTag.
     */
    public final class TeacherCircleHolder extends BaseHolder {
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

        public TeacherCircleHolder(View view) {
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
        public void bind(Object data) {
            if (!(data instanceof Teacher)) return;
            if (container != null) container.setPresenterListener(getClickListener());
            // A view keeps one focus listener, so the one set two lines below replaces this one
            // and onScaleFocusChange is what runs; both apply the same style. Setting the
            // container listener a second time leaves it unchanged.
            itemView.setOnFocusChangeListener((v, hasFocus) -> onGlowFocusChange(v, hasFocus));
            if (container != null) container.setPresenterListener(getClickListener());
            itemView.setOnFocusChangeListener((v, hasFocus) -> onScaleFocusChange(v, hasFocus));
            if (nameText != null) {
                nameText.setText(((Teacher) data).getName());
            }
            // The header image comes from getImg_header, not from a head portrait field as in the
            // other profile cells.
            ImageLoader.INSTANCE.loadImage(headImage, ((Teacher) data).getImg_header());
            loadLabels(((Teacher) data).getLabel_images(), labelImage1, labelImage2, labelImage3);
            itemView.setOnClickListener(v -> onTeacherClick(data, TeacherCircleHolder.this, v));
            if (null != itemView) ExtensionUtilKt.setupClickable(itemView);
            // Only the default teacher's cell receives the focusTag; other cells are bound without
            // it.
            if (((Teacher) data).isDefaultTeacher()) {
                bindFocusTag(itemView, getFocusTag());
            }
        }

        @Override
        public void unbind() {
            itemView.setOnFocusChangeListener(null);
            itemView.setOnClickListener(null);
            if (container != null) container.setPresenterListener(null);
            ImageLoader.INSTANCE.clear(headImage);
            // idText and levelText are cleared even though bind leaves them alone.
            if (nameText != null) nameText.setText(null);
            if (idText != null) idText.setText(null);
            if (levelText != null) levelText.setText(null);
            ImageLoader.INSTANCE.clear(labelImage1);
            ImageLoader.INSTANCE.clear(labelImage2);
            ImageLoader.INSTANCE.clear(labelImage3);
            RxBus.Companion.getInstance().unsubscribe(eventSubscription);
            if (subscription != null) subscription.unsubscribe();
        }

        public static void onGlowFocusChange(View view, boolean hasFocus) {
            StringResolver.INSTANCE.applyFocusStyle(view, hasFocus);
        }

        public static void onScaleFocusChange(View view, boolean hasFocus) {
            StringResolver.INSTANCE.applyFocusStyle(view, hasFocus);
        }

        public static void onTeacherClick(Object data, TeacherCircleHolder holder, View view) {
            // Logs the whole item through String.valueOf, which prints "null" rather than failing
            // if data is null.
            Logger.INSTANCE.debug("TeacherInfo", String.valueOf(data));
            final Teacher teacher = (Teacher) data;
            // an empty or "0" id stands for the "more teachers" entry
            if (teacher.getId().length() == 0 || Intrinsics.areEqual(teacher.getId(), "0")) {
                Navigator.INSTANCE.openFavoriteTeachers(holder.itemView.getContext());
                EventTracker.INSTANCE.trackEvent(view.getContext(), "person_teacher", "更多收藏的老师");
            } else {
                Navigator.INSTANCE.openTeacherDetail(holder.itemView.getContext(), teacher.getId());
                EventTracker.INSTANCE.trackEvent(view.getContext(), "person_teacher", teacher.getId());
            }
        }
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new TeacherCircleHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.teacher_circle_view;
    }

    public final String focusTag;

    public TeacherCircleFactory(String focusTag) {
        super();
        this.focusTag = focusTag;
    }

    public final String getFocusTag() {
        return this.focusTag;
    }
}
