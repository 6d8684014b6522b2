/*
 * Shows a favorite or played item as a menu row with an image, a name and two text actions.
 * createViewHolder wraps each inflated row in MenuViewHolder. Its bind copies fields from a
 * Favorite or Play, makes the left action open the program and the right action report the item to
 * the presenter's click listener, and shows both action labels only while one of the pair has
 * focus. unbind removes the image, name and listeners so a reused row keeps none of the previous
 * item's handlers.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.Favorite;
import com.selrito.androidtv.mvp.data.Play;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import helper.Navigator;
import helper.StringResolver;
import util.ImageLoader;
import listener.ItemClickListener;

public final class CollectionMenuPresenter extends BasePresenter {

    /**
     * Tag handed to requestDefaultFocus when a bound item is flagged as the default focus.
     */
    public final String focusTag;

    public CollectionMenuPresenter(String focusTag) {
        super();
        this.focusTag = focusTag;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new MenuViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.course_collection_menu_view;
    }

    public final String getFocusTag() {
        return this.focusTag;
    }

    /**
     * Inner rather than static so bind can read the enclosing presenter's focus tag.
     */
    public final class MenuViewHolder extends BaseHolder {

        public final ImageView image;

        public final TextView name;

        public final TextView leftAction;

        public final TextView rightAction;

        public MenuViewHolder(View view) {
            super(view);
            // The name and action views are null-checked before every use below, while image goes
            // straight to ImageLoader.
            this.image = (ImageView) view.findViewById(R.id.ccm_iv_image);
            this.name = (TextView) view.findViewById(R.id.ccm_tv_name);
            this.leftAction = (TextView) view.findViewById(R.id.ccm_tv_left);
            this.rightAction = (TextView) view.findViewById(R.id.ccm_tv_right);
        }

        @Override
        public void bind(Object obj) {
            // id and colId are final so the click lambda can capture them, and each branch assigns
            // both.
            final String id;
            final String colId;
            String name;
            // Stays empty only for unrecognized types. Favorite and Play rows load the vertical
            // image.
            String imageVer = "";
            boolean initFocus;

            if (obj instanceof Favorite) {
                Favorite favorite = (Favorite) obj;
                id = favorite.getId();
                name = favorite.getName();
                imageVer = favorite.getImage_vert();
                colId = favorite.getFrom_column_id();
                initFocus = favorite.isDefaultFocus();
            } else if (obj instanceof Play) {
                Play play = (Play) obj;
                id = play.getId();
                name = play.getName();
                imageVer = play.getImage_vert();
                colId = play.getFrom_column_id();
                initFocus = play.isDefaultFocus();
            } else {
                // For any other object the row still binds, and the left action opens a program
                // with an empty column and id.
                id = "";
                colId = "";
                name = "";
                initFocus = false;
            }

            if (leftAction != null) {
                // Column id comes before item id in the openProgram call.
                leftAction.setOnClickListener(v -> {
                    Context context = v.getContext();
                    Navigator.INSTANCE.openProgram(context, colId, id);
                });
            }
            if (leftAction != null) {
                ExtensionUtilKt.setupClickable(leftAction);
            }
            if (rightAction != null) {
                rightAction.setOnClickListener(v -> {
                    // The listener is read when the click happens, not at bind time. If it is
                    // null, the click does nothing.
                    ItemClickListener listener = getClickListener();
                    if (listener != null) {
                        listener.onItemClick(obj);
                    }
                });
            }
            if (rightAction != null) {
                ExtensionUtilKt.setupClickable(rightAction);
            }
            if (leftAction != null) {
                // The focus listeners restyle both actions together, so landing on either one
                // shows the watch and delete labels on the pair.
                leftAction.setOnFocusChangeListener((v, hasFocus) -> {
                    // Hide both actions only when focus left the pair entirely
                    if (!hasFocus && rightAction != null && !rightAction.hasFocus()) {
                        // Clearing text and background makes the actions blank until one of them
                        // gains focus again.
                        leftAction.setText(null);
                        rightAction.setText(null);
                        leftAction.setBackground(null);
                        rightAction.setBackground(null);
                        return;
                    }
                    leftAction.setBackgroundResource(R.drawable.menu_focus_background);
                    leftAction.setText(StringResolver.INSTANCE.getString(R.string.watch));
                    if (rightAction != null) {
                        rightAction.setBackgroundResource(R.drawable.menu_focus_background);
                    }
                    if (rightAction != null) {
                        rightAction.setText(StringResolver.INSTANCE.getString(R.string.delete));
                    }
                });
            }
            if (rightAction != null) {
                // Mirrors the left listener, so focus entering the pair from either side gives the
                // same result.
                rightAction.setOnFocusChangeListener((v, hasFocus) -> {
                    if (!hasFocus && leftAction != null && !leftAction.hasFocus()) {
                        leftAction.setText(null);
                        rightAction.setText(null);
                        leftAction.setBackground(null);
                        rightAction.setBackground(null);
                        return;
                    }
                    if (leftAction != null) {
                        leftAction.setBackgroundResource(R.drawable.menu_focus_background);
                    }
                    if (leftAction != null) {
                        leftAction.setText(StringResolver.INSTANCE.getString(R.string.watch));
                    }
                    rightAction.setBackgroundResource(R.drawable.menu_focus_background);
                    rightAction.setText(StringResolver.INSTANCE.getString(R.string.delete));
                });
            }
            // For unrecognized types imageVer is still the empty initial value.
            ImageLoader.INSTANCE.loadImage(image, imageVer);
            if (this.name != null) {
                this.name.setText(name);
            }
            if (initFocus) {
                // Default focus goes to the left (watch) action and carries this presenter's focus
                // tag.
                requestDefaultFocus(leftAction, CollectionMenuPresenter.this.getFocusTag());
            }
        }

        @Override
        public void unbind() {
            // Dropping the listeners matters because each lambda captures the previous item's obj,
            // id and colId. Without this, a recycled row could act on the wrong item until it is
            // bound again.
            ImageLoader.INSTANCE.clear(image);
            if (name != null) {
                name.setText(null);
            }
            if (leftAction != null) {
                leftAction.setOnClickListener(null);
            }
            if (leftAction != null) {
                leftAction.setOnFocusChangeListener(null);
            }
            if (rightAction != null) {
                rightAction.setOnClickListener(null);
            }
            if (rightAction != null) {
                rightAction.setOnFocusChangeListener(null);
            }
        }
    }
}
