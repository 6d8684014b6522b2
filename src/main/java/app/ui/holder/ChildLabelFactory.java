/*
 * Builds and binds child-label cells, each holding a normal image and a highlighted image of which
 * only one is visible at a time. Focusing a cell styles it and reports its label to the click
 * listener. A LabelSelectEvent on the RxBus makes every bound cell recheck its label. The cell
 * whose label is the focused column records its view id in ProgramListFragment and posts a
 * ChildFocusEvent with it.
 */
package app.ui.holder;

import rx.Subscription;

import android.view.View;
import android.widget.ImageView;

import com.selrito.androidtv.mvp.data.ChildLabel;
import com.selrito.androidtv.ui.fragment.ProgramListFragment;
import com.syvivel.sports.R;

import kotlin.jvm.internal.Intrinsics;

import helper.StringResolver;
import listener.ItemClickListener;

import event.ChildFocusEvent;
import event.LabelSelectEvent;

import util.ImageLoader;
import common.RxBus;

public final class ChildLabelFactory extends BasePresenter {

    /**
     * Holds one child-label cell; subscription is assigned on each bind and given back to the
     * RxBus in unbind.
     */
    public static final class ChildLabelHolder extends BaseHolder {
        public final ImageView labelImage;

        public final ImageView focusLabelImage;

        public Subscription subscription;

        public ChildLabelHolder(View view) {
            super(view);
            labelImage = view.findViewById(R.id.label_iv_image);
            focusLabelImage = view.findViewById(R.id.label_current_iv_image);
        }

        @Override
        public void bind(Object data) {
            if (!(data instanceof ChildLabel)) return;
            // Focus, not a click, drives selection here: gaining focus passes the bound label to
            // the click listener.
            itemView.setOnFocusChangeListener((v, hasFocus) -> ChildLabelHolder.onLabelFocusChange(ChildLabelHolder.this, data, v, hasFocus));
            // The child id becomes the view id, so it must be set before updateFocusState below
            // reads itemView.getId() to publish it.
            itemView.setId(Integer.valueOf(((ChildLabel) data).getChild_id()));
            // Every bound cell receives each event; onLabelSelected decides per cell whether the
            // event concerns it.
            subscription = RxBus.Companion.getInstance().subscribe(LabelSelectEvent.class,
                    event -> onLabelSelected(data, ChildLabelHolder.this, event));

            ImageLoader.INSTANCE.loadImage(labelImage, ((ChildLabel) data).getImg_nor());
            ImageLoader.INSTANCE.loadImage(focusLabelImage, ((ChildLabel) data).getImg_cur());
            // Applies the label's focus_column state at bind time, which can already post a
            // ChildFocusEvent for this cell.
            updateFocusState((ChildLabel) data);
        }

        @Override
        public void unbind() {
            itemView.setOnFocusChangeListener(null);
            ImageLoader.INSTANCE.clear(labelImage);
            ImageLoader.INSTANCE.clear(focusLabelImage);
            RxBus.Companion.getInstance().unsubscribe(subscription);
        }

        public static void onLabelFocusChange(ChildLabelHolder holder, Object data, View view, boolean hasFocus) {
            // Scales the view to 1.05 while focused and uses the child-label focus background,
            // both handed to applyFocusStyle.
            StringResolver.INSTANCE.applyFocusStyle(view, hasFocus, 1.05f, R.drawable.program_list_child_label_focus_background);
            if (hasFocus) {
                ItemClickListener listener = holder.getClickListener();
                if (listener != null) {
                    listener.onItemClick(data);
                }
            }
        }

        public static void onLabelSelected(Object data, ChildLabelHolder holder, LabelSelectEvent event) {
            // Labels are compared with equals and the first label is checked first; a cell
            // matching neither ignores the event. The event's own label object is passed on, so
            // its focus_column value decides which image shows.
            if (Intrinsics.areEqual(data, event.getFirstLabel())) {
                holder.updateFocusState(event.getFirstLabel());
                return;
            }
            if (Intrinsics.areEqual(data, event.getSecondLabel())) {
                holder.updateFocusState(event.getSecondLabel());
            }
        }

        public final void updateFocusState(ChildLabel label) {
            if (label.getFocus_column()) {
                // the focused column shows its highlighted image and is announced to the list
                if (null != labelImage) labelImage.setVisibility(View.GONE);
                if (null != focusLabelImage) focusLabelImage.setVisibility(View.VISIBLE);

                ProgramListFragment.Companion.setSubColumnFocusId(itemView.getId());
                RxBus.Companion.getInstance().post(new ChildFocusEvent(itemView.getId()));
            } else {
                if (null != labelImage) labelImage.setVisibility(View.VISIBLE);
                if (null != focusLabelImage) focusLabelImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new ChildLabelHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.program_list_child_label_image_view;
    }
}
