/*
 * Shows a program tile for a TeacherProgram or a Program: an image, a name, and a label that reads
 * free or new depending on the item's pay type and new flag. bind tests TeacherProgram before
 * Program. A click opens the program through Navigator, and a plain Program click also records a
 * tracking event. A Program flagged for list-entry focus subscribes to FocusEvent on RxBus and
 * takes focus when an event asks for it; unbind drops that subscription together with the
 * listeners, image, texts and label.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.Program;
import com.selrito.androidtv.mvp.data.TeacherProgram;
import com.selrito.androidtv.ui.fragment.ProgramListFragment;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import rx.Subscription;
import helper.EventTracker;
import helper.Navigator;
import helper.StringResolver;
import model.FocusEvent;
import util.ImageLoader;
import common.RxBus;

/**
 * [ProgramCardPresenter] creates new [ProgramCardViewHolder] and supports [Program] and [TeacherProgram].
 * When a program item is clicked, the program is opened through [Navigator].
 */
public final class ProgramCardPresenter extends BasePresenter {

    @Override
    public int getLayoutId() {
        return R.layout.program_image_view;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new ProgramCardViewHolder(view);
    }

    public static final class ProgramCardViewHolder extends BaseHolder {

        /**
         * Set only when a bound Program asks for list-entry focus; unbind hands it to RxBus to
         * unsubscribe.
         */
        public Subscription subscription;
        public final ImageView image;
        public final TextView freeLabel;
        public final TextView nameText;

        public ProgramCardViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.pi_iv_image);
            this.freeLabel = view.findViewById(R.id.free_label);
            this.nameText = view.findViewById(R.id.pi_tv_name);
        }

        @Override
        public void bind(Object item) {
            // The focus listener and the clickable setup run for every item, including types that
            // neither branch below handles.
            this.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                onFocusChanged(this, v, hasFocus);
            });

            if (this.itemView != null) {
                ExtensionUtilKt.setupClickable(this.itemView);
            }

            if (item instanceof TeacherProgram) {
                ImageLoader loader = ImageLoader.INSTANCE;
                ImageView imageView = this.image;
                TeacherProgram program = (TeacherProgram) item;
                loader.loadImage(imageView, program.getImage_hori());
                TextView label = this.nameText;
                if (label != null) {
                    label.setText(program.getProgram_name());
                }

                // Any pay type other than "0", null included, shows the free label; the new label
                // is shown only when the pay type is "0" and is_new is "1". Neither branch hides
                // the label; unbind does.
                if (!"0".equals(program.getPay_type())) {
                    label = this.freeLabel;
                    if (label != null) {
                        label.setText(R.string.label_free);
                    }

                    label = this.freeLabel;
                    if (label != null) {
                        label.setVisibility(View.VISIBLE);
                    }
                } else if ("1".equals(program.is_new())) {
                    label = this.freeLabel;
                    if (label != null) {
                        label.setText(R.string.label_new);
                    }

                    label = this.freeLabel;
                    if (label != null) {
                        label.setVisibility(View.VISIBLE);
                    }
                }

                this.itemView.setOnClickListener((v) -> onTeacherProgramClick(this, item, v));
            } else if (item instanceof Program) {
                // is_horit chooses the horizontal image and otherwise the vertical one; the
                // teacher branch above always uses the horizontal image.
                if (((Program) item).is_horit()) {
                    ImageLoader.INSTANCE.loadImage(this.image, ((Program) item).getImage_hori());
                } else {
                    ImageLoader.INSTANCE.loadImage(this.image, ((Program) item).getImage_vert());
                }

                TextView name = this.nameText;
                if (name != null) {
                    name.setText(((Program) item).getProgram_name());
                }

                TextView label;
                // Same label rule as the teacher branch: pay type "1" shows the free label, pay
                // type "0" with is_new "1" shows the new label, and pay type "0" with is_new "0"
                // leaves the label untouched.
                if (!"0".equals(((Program) item).getPay_type())) {
                    label = this.freeLabel;
                    if (label != null) {
                        label.setText(R.string.label_free);
                    }

                    label = this.freeLabel;
                    if (label != null) {
                        label.setVisibility(View.VISIBLE);
                    }
                } else if ("1".equals(((Program) item).is_new())) {
                    label = this.freeLabel;
                    if (label != null) {
                        label.setText(R.string.label_new);
                    }

                    label = this.freeLabel;
                    if (label != null) {
                        label.setVisibility(View.VISIBLE);
                    }
                }

                this.itemView.setOnClickListener((v) -> onProgramClick(this, item, v));
                // Up-navigation from this tile goes to the sub-column focus id that
                // ProgramListFragment provides.
                if (((Program) item).is_focus_sub_column()) {
                    this.itemView.setNextFocusUpId(ProgramListFragment.Companion.getSubColumnFocusId());
                }

                if (((Program) item).is_program_list_enter_focus()) {
                    // The lambda holds this holder, so FocusEvents keep reaching it until unbind
                    // unsubscribes.
                    this.subscription = RxBus.Companion.getInstance().subscribe(FocusEvent.class, (event) -> {
                        onRequestFocus(this, event);
                    });
                }
            }

        }

        @Override
        public void unbind() {
            this.itemView.setOnFocusChangeListener(null);
            this.itemView.setOnClickListener(null);
            ImageLoader.INSTANCE.clear(this.image);
            TextView label = this.nameText;
            if (label != null) {
                // Resets the selected state that onFocusChanged copies from focus, so a recycled
                // name does not start out selected.
                label.setSelected(false);
            }

            label = this.nameText;
            if (label != null) {
                label.setText(null);
            }

            label = this.freeLabel;
            if (label != null) {
                label.setText(null);
                // hidden again, as in the layout: bind shows it only for a free or new program
                label.setVisibility(View.GONE);
            }

            RxBus.Companion.getInstance().unsubscribe(this.subscription);
        }

        /**
         * Applies StringResolver's focus style to the tile and copies the focus flag into the
         * name's selected state.
         */
        public static void onFocusChanged(ProgramCardViewHolder viewHolder, View view, boolean hasFocus) {
            StringResolver.INSTANCE.applyFocusStyle(view, hasFocus);
            TextView name = viewHolder.nameText;
            if (name != null) {
                name.setSelected(hasFocus);
            }

        }

        /**
         * Opens the program with its source column id and program id, then records the click using
         * the program's umeng event and name with the clicked view's context.
         */
        public static void onProgramClick(ProgramCardViewHolder viewHolder, Object item, View v) {
            Navigator navigator = Navigator.INSTANCE;
            Context context = viewHolder.itemView.getContext();
            Program program = (Program) item;
            navigator.openProgram(context, program.getFrom_column_id(), program.getProgram_id());
            EventTracker.INSTANCE.trackEvent(v.getContext(), program.getUmeng_event(), program.getProgram_name());
        }

        /**
         * Teacher programs open with a null column id and record no tracking event.
         */
        public static void onTeacherProgramClick(ProgramCardViewHolder viewHolder, Object item, View v) {
            Navigator navigator = Navigator.INSTANCE;
            Context context = viewHolder.itemView.getContext();
            navigator.openProgram(context, null, ((TeacherProgram) item).getProgram_id());
        }

        public static void onRequestFocus(ProgramCardViewHolder viewHolder, FocusEvent event) {
            // Only events whose isRequestFocus is true move focus to this tile; all other events
            // are ignored.
            if (event.isRequestFocus()) {
                viewHolder.itemView.requestFocus();
            }

        }
    }
}
