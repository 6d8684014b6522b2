/*
 * Renders a teacher detail page: a header background, name, follow button, up to three label
 * icons, a description and up to three program tiles. The presenter keeps a focus tag given at
 * construction, and the inner holder reads it when binding the first tile. bind fills the views
 * from a TeacherDetailData and wires the follow button to the presenter's item click listener. It
 * also subscribes to FavoriteEvent on RxBus, so the button background and a toast follow the
 * follow state. unbind clears images and text, hides the tiles and ends that subscription, so bind
 * and unbind must alternate for each item.
 */
package app.ui.holder;

import rx.Subscription;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.TeacherBaseInfo;
import com.selrito.androidtv.mvp.data.TeacherDetailData;
import com.selrito.androidtv.mvp.data.TeacherProgram;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import helper.Navigator;
import helper.StringResolver;

import kotlin.jvm.internal.Intrinsics;

import config.AppConfig;

import java.util.List;

import listener.ItemClickListener;

import event.FavoriteEvent;

import kotlin.text.StringsKt;

import util.ImageLoader;
import common.Logger;
import common.RxBus;

public final class TeacherDetailPresenter extends BasePresenter {
    /**
     * Must not be null; it is passed to bindFocusTag for the first program tile only.
     */
    public final String focusTag;

    public TeacherDetailPresenter(String focusTag) {
        Intrinsics.checkNotNullParameter(focusTag, "focusTag");
        this.focusTag = focusTag;
    }

    @Override
    public int getLayoutId() {
        return R.layout.teacher_detail_view;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        return new TeacherDetailViewHolder(view);
    }

    public final String getFocusTag() {
        return this.focusTag;
    }

    /**
     * Not static, because bind reads the enclosing presenter's focus tag.
     */
    public final class TeacherDetailViewHolder extends BaseHolder {
        public final ImageView headerBg;
        public final TextView nameText;
        public final TextView favoriteButton;
        public final ImageView labelIcon1;
        public final ImageView labelIcon2;
        public final ImageView labelIcon3;
        public final TextView descText;
        public final LinearLayout programLayout1;
        public final ImageView programImage1;
        public final TextView programName1;
        public final LinearLayout programLayout2;
        public final ImageView programImage2;
        public final TextView programName2;
        public final LinearLayout programLayout3;
        public final ImageView programImage3;
        public final TextView programName3;
        /**
         * Holds the FavoriteEvent subscription taken in bind; unbind ends it.
         */
        public Subscription subscription;

        public TeacherDetailViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.headerBg = view.findViewById(R.id.td_iv_header_bg);
            this.nameText = view.findViewById(R.id.td_tv_name);
            this.favoriteButton = view.findViewById(R.id.td_tv_guanzhu);
            this.labelIcon1 = view.findViewById(R.id.il_iv_label1);
            this.labelIcon2 = view.findViewById(R.id.il_iv_label2);
            this.labelIcon3 = view.findViewById(R.id.il_iv_label3);
            this.descText = view.findViewById(R.id.td_tv_desc);
            this.programLayout1 = view.findViewById(R.id.program1);
            this.programImage1 = view.findViewById(R.id.fiv_iv_image1);
            this.programName1 = view.findViewById(R.id.riv_tv_name1);
            this.programLayout2 = view.findViewById(R.id.program2);
            this.programImage2 = view.findViewById(R.id.fiv_iv_image2);
            this.programName2 = view.findViewById(R.id.riv_tv_name2);
            this.programLayout3 = view.findViewById(R.id.program3);
            this.programImage3 = view.findViewById(R.id.fiv_iv_image3);
            this.programName3 = view.findViewById(R.id.riv_tv_name3);
        }

        @Override
        public void bind(Object item) {
            if (item instanceof TeacherDetailData) {
                TeacherDetailData teacherDetailData = (TeacherDetailData) item;
                TeacherBaseInfo teacherBaseInfo = teacherDetailData.getTeacher_base_info();
                // The header loads only when the URL is non-empty and contains a dot. Otherwise
                // the view stays as unbind left it, with its image cleared.
                if (teacherBaseInfo.getImage_5x_bg().length() > 0 && StringsKt.contains(teacherBaseInfo.getImage_5x_bg(), (CharSequence) ".", false)) {
                    ImageLoader.INSTANCE.loadImage(this.headerBg, teacherBaseInfo.getImage_5x_bg());
                }
                if (this.nameText != null) {
                    // Html.fromHtml turns the formatted name into styled text, so markup in the
                    // name renders instead of showing as tags.
                    this.nameText.setText(Html.fromHtml(StringResolver.INSTANCE.formatHtml(teacherBaseInfo.getName())));
                }
                // Hiding only affects visibility: a hidden button still gets its click listener
                // and background below.
                if (AppConfig.INSTANCE.getConfig().getHidePerson()) {
                    if (this.favoriteButton != null) {
                        ExtensionUtilKt.hide(this.favoriteButton);
                    }
                }
                if (this.favoriteButton != null) {
                    // Forwards the whole TeacherDetailData to the presenter's item click listener,
                    // if one is set, and logs the item's follow state at the moment of the click.
                    this.favoriteButton.setOnClickListener(view -> {
                        ItemClickListener itemClickListener = TeacherDetailViewHolder.this.getClickListener();
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(item);
                        }
                        Logger.INSTANCE.info("TeacherDetail", "Focus:" + ((TeacherDetailData) item).is_favorite_teacher());
                    });
                }
                if (this.favoriteButton != null) {
                    ExtensionUtilKt.setupClickable(this.favoriteButton);
                }
                // Only a state of exactly 1 shows the unfollow background; any other value, such
                // as 0, shows the follow background.
                if (((TeacherDetailData) item).is_favorite_teacher() == 1) {
                    if (this.favoriteButton != null) {
                        this.favoriteButton.setBackgroundResource(R.drawable.teacher_quxiaoguanzhu_background);
                    }
                } else if (this.favoriteButton != null) {
                    this.favoriteButton.setBackgroundResource(R.drawable.teacher_guanzhu_background);
                }
                // Follow state changes update the button and show a toast
                this.subscription = RxBus.getInstance().subscribe(FavoriteEvent.class, favoriteEvent -> {
                    ((TeacherDetailData) item).set_favorite_teacher(favoriteEvent.getFavoriteState());
                    // Every FavoriteEvent posted while this holder is bound reaches here. The
                    // state is written back into the bound item first, so the next click logs the
                    // new value. The same test for 1 as above then picks the background and the
                    // toast text.
                    if (favoriteEvent.getFavoriteState() == 1) {
                        TextView favoriteButton = TeacherDetailViewHolder.this.favoriteButton;
                        if (favoriteButton != null) {
                            favoriteButton.setBackgroundResource(R.drawable.teacher_quxiaoguanzhu_background);
                        }
                        StringResolver.INSTANCE.showToast(TeacherDetailViewHolder.this.itemView.getContext().getString(R.string.teacher_detail_focus));
                    } else {
                        TextView favoriteButton = TeacherDetailViewHolder.this.favoriteButton;
                        if (favoriteButton != null) {
                            favoriteButton.setBackgroundResource(R.drawable.teacher_guanzhu_background);
                        }
                        StringResolver.INSTANCE.showToast(TeacherDetailViewHolder.this.itemView.getContext().getString(R.string.teacher_detail_cancelfocus));
                    }
                });
                // The teacher's label image list is handed to loadLabels together with the three
                // label icons.
                loadLabels(teacherBaseInfo.getLabel_images(), this.labelIcon1, this.labelIcon2, this.labelIcon3);
                if (this.descText != null) {
                    this.descText.setText(Html.fromHtml(StringResolver.INSTANCE.formatHtml(teacherBaseInfo.getDescription())));
                }
                // Tiles are filled in list order from the first three programs, and any further
                // programs are not shown. For example, a list of size 2 passes the checks for more
                // than 0 and more than 1 but not more than 2, so tile 3 is left untouched.
                List<TeacherProgram> programList = teacherDetailData.getProgram_list();
                int programSize = programList.size();
                // Tiles are only made visible here; unbind hides them again, so a tile shows only
                // a program of this bind.
                if (programSize > 0) {
                    ImageLoader.INSTANCE.loadImage(this.programImage1, programList.get(0).getImage_hori());
                    if (this.programName1 != null) {
                        this.programName1.setText(programList.get(0).getProgram_name());
                    }
                    if (this.programLayout1 != null) {
                        this.programLayout1.setVisibility(View.VISIBLE);
                    }
                    if (this.programLayout1 != null) {
                        this.programLayout1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                Navigator navigator = Navigator.INSTANCE;
                                Context context = TeacherDetailViewHolder.this.itemView.getContext();
                                Intrinsics.checkNotNullExpressionValue(context, "view.context");
                                // Opens the program with an empty column id. The listener captures
                                // programList, so it reads the list from the bind that set it.
                                navigator.openProgram(context, "", ((TeacherProgram) programList.get(0)).getProgram_id());
                            }
                        });
                    }
                    bindFocusTag(this.programLayout1, TeacherDetailPresenter.this.getFocusTag());
                }
                if (programSize > 1) {
                    ImageLoader.INSTANCE.loadImage(this.programImage2, programList.get(1).getImage_hori());
                    if (this.programName2 != null) {
                        this.programName2.setText(programList.get(1).getProgram_name());
                    }
                    if (this.programLayout2 != null) {
                        this.programLayout2.setVisibility(View.VISIBLE);
                    }
                    if (this.programLayout2 != null) {
                        this.programLayout2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                Navigator navigator = Navigator.INSTANCE;
                                Context context = TeacherDetailViewHolder.this.itemView.getContext();
                                Intrinsics.checkNotNullExpressionValue(context, "view.context");
                                navigator.openProgram(context, "", ((TeacherProgram) programList.get(1)).getProgram_id());
                            }
                        });
                    }
                }
                if (programSize > 2) {
                    ImageLoader.INSTANCE.loadImage(this.programImage3, programList.get(2).getImage_hori());
                    if (this.programName3 != null) {
                        this.programName3.setText(programList.get(2).getProgram_name());
                    }
                    if (this.programLayout3 != null) {
                        this.programLayout3.setVisibility(View.VISIBLE);
                    }
                    if (this.programLayout3 != null) {
                        this.programLayout3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                Navigator navigator = Navigator.INSTANCE;
                                Context context = TeacherDetailViewHolder.this.itemView.getContext();
                                Intrinsics.checkNotNullExpressionValue(context, "view.context");
                                navigator.openProgram(context, "", ((TeacherProgram) programList.get(2)).getProgram_id());
                            }
                        });
                    }
                }
                // Focus styling and clickability are set on all three tiles whatever the program
                // count; tiles left GONE cannot take focus or clicks.
                if (this.programLayout1 != null) {
                    this.programLayout1.setOnFocusChangeListener((view, hasFocus) ->
                            StringResolver.INSTANCE.applyFocusStyle(view, hasFocus));
                }
                if (this.programLayout2 != null) {
                    this.programLayout2.setOnFocusChangeListener((view, hasFocus) ->
                            StringResolver.INSTANCE.applyFocusStyle(view, hasFocus));
                }
                if (this.programLayout3 != null) {
                    this.programLayout3.setOnFocusChangeListener((view, hasFocus) ->
                            StringResolver.INSTANCE.applyFocusStyle(view, hasFocus));
                }
                if (this.programLayout1 != null) {
                    ExtensionUtilKt.setupClickable(this.programLayout1);
                }
                if (this.programLayout2 != null) {
                    ExtensionUtilKt.setupClickable(this.programLayout2);
                }
                if (this.programLayout3 != null) {
                    ExtensionUtilKt.setupClickable(this.programLayout3);
                }
            }
        }

        @Override
        public void unbind() {
            // Clears every image, including labels and tiles this bind may not have filled, so the
            // next bind starts from empty views.
            ImageLoader.INSTANCE.clear(this.headerBg);
            ImageLoader.INSTANCE.clear(this.labelIcon1);
            ImageLoader.INSTANCE.clear(this.labelIcon2);
            ImageLoader.INSTANCE.clear(this.labelIcon3);
            ImageLoader.INSTANCE.clear(this.programImage1);
            ImageLoader.INSTANCE.clear(this.programImage2);
            ImageLoader.INSTANCE.clear(this.programImage3);
            if (this.nameText != null) {
                this.nameText.setText((CharSequence) null);
            }
            if (this.favoriteButton != null) {
                // the follow button keeps its layout's label
                this.favoriteButton.setText(R.string.teacher_follow);
            }
            if (this.descText != null) {
                this.descText.setText((CharSequence) null);
            }
            if (this.programName1 != null) {
                this.programName1.setText((CharSequence) null);
            }
            if (this.programName2 != null) {
                this.programName2.setText((CharSequence) null);
            }
            if (this.programName3 != null) {
                this.programName3.setText((CharSequence) null);
            }
            // The tiles' click listeners stay in place; the next bind that shows a tile replaces
            // its listener, and a GONE tile cannot be clicked meanwhile.
            if (this.programLayout1 != null) {
                this.programLayout1.setOnFocusChangeListener(null);
                this.programLayout1.setVisibility(View.GONE);
            }
            if (this.programLayout2 != null) {
                this.programLayout2.setOnFocusChangeListener(null);
                this.programLayout2.setVisibility(View.GONE);
            }
            if (this.programLayout3 != null) {
                this.programLayout3.setOnFocusChangeListener(null);
                this.programLayout3.setVisibility(View.GONE);
            }
            // After this, an unbound holder no longer changes its old item or shows toasts. The
            // field is null only before the first bind.
            if (this.subscription != null) {
                this.subscription.unsubscribe();
            }
        }
    }
}
