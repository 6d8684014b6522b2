/*
 * Binds Teacher items to circular tiles with an avatar, a name and up to three label images. On
 * bind the tile gets focus scaling and the presenter's listener on its focus layout. Its click
 * either opens the favourite-teachers screen or the teacher's own page, and logs an analytics
 * event. A teacher marked as default also passes the presenter's tag to setDefaultFocus. Unbind
 * releases listeners, image loads, texts and pending requests so recycled tiles start empty.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.Teacher;
import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import helper.Analytics;
import helper.Navigator;
import helper.StringResolver;

import intrinsics.Guards;

import reactive.Subscription;

import tools.ImageLoader;
import tools.Logger;
import tools.RxBus;

public final class TeacherCirclePresenter extends BasePresenter {
    /**
     * Tag handed to setDefaultFocus each time a default teacher is bound.
     */
    public final String focusTag;


    public final String getFocusTag() {
        return this.focusTag;
    }

    @Override
    public int getLayoutId() {
        return R.layout.teacher_circle_view;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new TeacherCirclePresenter.TeacherCircleViewHolder(view);
    }

    public TeacherCirclePresenter(String focusTag) {
        super();
        this.focusTag = focusTag;
    }

    /**
     * Non-static so that bind can read the presenter's focus tag.
     */
    public final class TeacherCircleViewHolder extends BaseHolder {
        public final ImageView headImage;
        public final TextView nameText;
        public final TextView idText;
        public final TextView levelText;
        public final ImageView label1Image;
        public final ImageView label2Image;
        public final ImageView label3Image;
        public final ListenerFocusLineFeedFrameLayout focusLayout;
        /**
         * Both are released in unbind: avatarRequest is removed through RxBus, and subscription is
         * cancelled when it is not null.
         */
        public Subscription subscription;
        public Subscription avatarRequest;

        public TeacherCircleViewHolder(View view) {
            super(view);

            this.focusLayout = (ListenerFocusLineFeedFrameLayout)view.findViewById(R.id.piv_parent);
            this.headImage = (ImageView)view.findViewById(R.id.piv_iv_head);
            this.nameText = (TextView)view.findViewById(R.id.piv_tv_name);
            this.idText = (TextView)view.findViewById(R.id.piv_tv_id);
            this.levelText = (TextView)view.findViewById(R.id.piv_tv_level);
            this.label1Image = (ImageView)view.findViewById(R.id.il_iv_label1);
            this.label2Image = (ImageView)view.findViewById(R.id.il_iv_label2);
            this.label3Image = (ImageView)view.findViewById(R.id.il_iv_label3);
        }

        @Override
        public void bind(final Object item) {
            // Other item types leave the holder untouched, so its views keep what the last unbind
            // cleared.
            if (item instanceof Teacher) {
                if (this.focusLayout != null) {
                    this.focusLayout.setPresenterListener(this.getClickListener());
                }

                this.a.setOnFocusChangeListener((view, hasFocus) -> {
                    scaleOnFocus(view, hasFocus);
                });


                // Only teachers flagged as default pass the presenter's focus tag to
                // setDefaultFocus; others bind without it.
                if (((Teacher)item).isDefaultTeacher()) {
                    this.setDefaultFocus(a, getFocusTag());
                }

                if (this.focusLayout != null) {
                    this.focusLayout.setPresenterListener(this.getClickListener());
                }

                this.a.setOnFocusChangeListener((view, hasFocus) -> {
                    scaleOnSecondaryFocus(view, hasFocus);
                });


                // Only the name is set here; the id and level fields are cleared in unbind but not
                // filled by bind.
                if (this.nameText != null) {
                    this.nameText.setText(((Teacher)item).getName());
                }

                ImageLoader.INSTANCE.loadWithMode(this.headImage, ((Teacher)item).getImg_header(), 1);
                this.setLabelImages(((Teacher)item).getLabel_images(), this.label1Image, this.label2Image, this.label3Image);
                // The click captures this bind's item and holder; unbind clears it before the
                // holder is reused.
                this.a.setOnClickListener(it -> {
                    onTeacherClick(item, this, it);
                });

                if (this.a != null) {
                    ExtensionUtilKt.setupItemView(this.a);
                }
            }

        }

        @Override
        public void unbind() {
            // Listeners go first so a recycled tile reports nothing for the previous teacher; then
            // image loads on all four image views are cleared.
            this.a.setOnFocusChangeListener(null);
            this.a.setOnClickListener(null);
            if (this.focusLayout != null) {
                this.focusLayout.setPresenterListener(null);
            }

            ImageLoader.INSTANCE.clear(this.headImage);
            if (this.nameText != null) {
                this.nameText.setText(null);
            }

            if (this.idText != null) {
                this.idText.setText(null);
            }

            if (this.levelText != null) {
                this.levelText.setText(null);
            }

            ImageLoader.INSTANCE.clear(this.label1Image);
            ImageLoader.INSTANCE.clear(this.label2Image);
            ImageLoader.INSTANCE.clear(this.label3Image);

            RxBus.Companion.getInstance().remove(this.avatarRequest);

            if (this.subscription != null) {
                this.subscription.unsubscribe();
            }
        }

        /**
         * scaleOnFocus and scaleOnSecondaryFocus pass identical arguments, so either listener
         * scales the tile the same way.
         */
        public static final void scaleOnFocus(View view, boolean hasFocus) {
            StringResolver.scaleView$default(StringResolver.INSTANCE, view, hasFocus, 0.0F, 0, 0, 28, null);
        }
        public static final void scaleOnSecondaryFocus(View view, boolean hasFocus) {
            StringResolver.scaleView$default(StringResolver.INSTANCE, view, hasFocus, 0.0F, 0, 0, 28, null);
        }

        // an empty or "0" id stands for the "more favourite teachers" entry
        public static final void onTeacherClick(final Object item, TeacherCircleViewHolder holder, View it) {

            // Logs the item's string form first, then picks one of three branches by id; the first
            // two branches do the same navigation and tracking.
            Logger.log("TeacherInfo",String.valueOf(item));
            String id = ((Teacher)item).getId();
            // getId is dereferenced here, so the bound teacher must carry a non-null id.
            if (id.length() == 0) {

                Navigator navigator = Navigator.INSTANCE;
                Context context = holder.a.getContext();
                navigator.openFavoriteTeachers(context);
                // Tracking uses the clicked view's context and a fixed label, under the same
                // person_teacher category as the branch below.
                Analytics.INSTANCE.trackEvent(it.getContext(), "person_teacher", "更多收藏的老师");

            } else if (Guards.areEqual(((Teacher)item).getId(), "0")) {

                Navigator navigator = Navigator.INSTANCE;
                Context context = holder.a.getContext();
                navigator.openFavoriteTeachers(context);
                Analytics.INSTANCE.trackEvent(it.getContext(), "person_teacher", "更多收藏的老师");

            }
            else{

                // For example, id "15" opens the teacher page for "15" and records "15" as the
                // event label.
                Navigator navigator = Navigator.INSTANCE;
                Context context = holder.a.getContext();
                navigator.openTeacher(context,((Teacher)item).getId());
                Analytics.INSTANCE.trackEvent(it.getContext(), "person_teacher", ((Teacher)item).getId());
            }

        }

    }
}
