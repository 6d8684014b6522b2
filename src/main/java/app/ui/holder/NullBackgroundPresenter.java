/*
 * Shows a single placeholder tile whose top view switches between a focused and an unfocused
 * drawable. bindData gives the presenter's click listener to the custom frame layout for any item
 * type. Click and focus handling are wired only for NullBackgroundItem items, and only when the
 * layout was found. unbind removes all three registrations from the layout.
 */
package app.ui.holder;

import android.view.View;

import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import listener.ItemClickListener;

import model.NullBackgroundItem;

public final class NullBackgroundPresenter extends BasePresenter {

    public NullBackgroundPresenter() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.null_background_view;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new NullBackgroundViewHolder(view);
    }

    public static final class NullBackgroundViewHolder extends BaseHolder {

        public final View topView;
        /**
         * A custom frame layout that takes the presenter's listener as well as the usual click and
         * focus listeners.
         */
        public final ListenerFocusLineFeedFrameLayout parentLayout;


        public NullBackgroundViewHolder(View view) {

            super(view);
            topView = view.findViewById(R.id.nbv_view_top);
            parentLayout = view.findViewById(R.id.nbv_parent);

        }

        @Override
        public void bindData(Object item) {
            if(parentLayout != null) {
                // This runs before the type check, so the layout gets the listener even for other
                // item types.
                parentLayout.setPresenterListener(getClickListener());
            }
            if (item instanceof NullBackgroundItem) {
                if(parentLayout != null) {
                    // The listener is fetched when the click happens rather than at bind, so a
                    // listener set after binding is still used.
                    parentLayout.setOnClickListener(v -> {
                        ItemClickListener listener = getClickListener();
                        if(listener != null) {
                            listener.onItemClick(item);
                        }
                    });

                    // Only focus changes set topView's drawable; bind itself sets none, so the
                    // layout's own background shows until focus first moves.
                    parentLayout.setOnFocusChangeListener((v, hasFocus) -> {
                        if(hasFocus) {
                            if(topView != null) {
                                topView.setBackgroundResource(R.drawable.ic_go_find_focus_s);
                            }
                        }else {
                            if(topView != null) {
                                topView.setBackgroundResource(R.drawable.ic_go_find_focus_n);
                            }
                        }
                    });

                    ExtensionUtilKt.enableFocusLine(parentLayout);

                }

            }
        }

        @Override
        public void unbind() {
            // Clears everything bindData set on the layout. topView keeps whichever drawable it
            // last had.
            if(parentLayout != null) {
                parentLayout.setOnFocusChangeListener(null);
                parentLayout.setOnClickListener(null);
                parentLayout.setPresenterListener(null);
            }
        }
    }
}
