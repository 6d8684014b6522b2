/*
 * Binds TeacherInfo items to a card with an avatar, a name, an HTML description and up to three
 * label images. Bind hands the presenter's click listener to the focus layout and scales the card
 * on focus. On click the card opens the teacher detail screen and records a detail_teacher event
 * with the teacher id. Unbind releases listeners, image loads, texts and pending RxBus work so the
 * recycled card starts blank.
 */
package app.ui.holder;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.TeacherInfo;
import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import helper.EventTracker;
import helper.Navigator;
import helper.StringResolver;

import rx.Subscription;

import util.ImageLoader;
import common.RxBus;

public final class TeacherInfoPresenter extends BasePresenter {
    @Override
    public int getLayoutId() {
        return R.layout.teacher_info_view;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new TeacherInfoPresenter.TeacherInfoViewHolder(view);
    }

    public final class TeacherInfoViewHolder extends BaseHolder {
        public final ImageView headImage;
        public final TextView nameText;
        public final TextView idText;
        public final TextView levelText;
        public final ImageView label1Image;
        public final ImageView label2Image;
        public final ImageView label3Image;
        public final ListenerFocusLineFeedFrameLayout focusLayout;
        /**
         * Both are released in unbind: avatarRequest through RxBus, and subscription directly when
         * it is not null.
         */
        public Subscription subscription;
        public Subscription avatarRequest;

        public TeacherInfoViewHolder(View view) {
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
            // Items of other types bind nothing and set no listeners, so a recycled card keeps the
            // blank state left by unbind.
            if (item instanceof TeacherInfo) {
                if (this.focusLayout != null) {
                    // The focus layout gets the presenter's listener, while the card's own click
                    // handler below navigates instead of calling it.
                    this.focusLayout.setPresenterListener(this.getClickListener());
                }

                this.view.setOnFocusChangeListener((view, hasFocus) -> {
                    scaleOnFocus(view, hasFocus);
                });

                // The lambda captures this bind's item, so the detail screen opens for the teacher
                // currently shown.
                this.view.setOnClickListener((it) -> {
                    onTeacherClick(this, item, it);
                });

                if (this.view != null) {
                    ExtensionUtilKt.setupClickable(this.view);
                }

                if (this.nameText != null) {
                    this.nameText.setText(((TeacherInfo)item).getName());
                }

                if (this.idText != null) {
                    // The description is first rewritten by formatHtml and then parsed by
                    // Html.fromHtml into styled text, so its markup renders as formatting rather
                    // than raw tags.
                    this.idText.setText(Html.fromHtml(StringResolver.INSTANCE.formatHtml(((TeacherInfo)item).getDescription())));
                }

                ImageLoader.INSTANCE.loadImage(this.headImage, ((TeacherInfo)item).getImage_5x_header());
                loadLabels(((TeacherInfo)item).getLabel_images(),
                        this.label1Image, this.label2Image, this.label3Image);
            }

        }

        @Override
        public void unbind() {
            // Listener removal comes first so a reused card cannot open the previous teacher.
            this.view.setOnFocusChangeListener(null);
            this.view.setOnClickListener(null);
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

            // All four image views are cleared so the old teacher's images are dropped from the
            // reused card.
            ImageLoader.INSTANCE.clear(this.label1Image);
            ImageLoader.INSTANCE.clear(this.label2Image);
            ImageLoader.INSTANCE.clear(this.label3Image);

            RxBus.getInstance().unsubscribe(this.avatarRequest);
            if (this.subscription != null) {
                this.subscription.unsubscribe();
            }
        }

        public static final void scaleOnFocus(View view, boolean hasFocus) {
            StringResolver.INSTANCE.applyFocusStyle(view, hasFocus);
        }

        /**
         * The cast holds because bind only wires this click for TeacherInfo items; for id "7" it
         * opens detail "7" and tracks "7" under detail_teacher.
         */
        public static final void onTeacherClick(TeacherInfoPresenter.TeacherInfoViewHolder holder, final Object item, View it) {
            Navigator navigator = Navigator.INSTANCE;
            Context context = holder.view.getContext();
            navigator.openTeacherDetail(context, ((TeacherInfo)item).getId());
            EventTracker.INSTANCE.trackEvent(it.getContext(), "detail_teacher", ((TeacherInfo)item).getId());
        }
    }
}
