/*
 * Shows a program tile with a vertical cover and a name for three item types: Favorite, Play and
 * RelatedProgram. The presenter inflates course_collection_view and creates a holder that finds
 * the frame layout, cover and title once. bind installs a click listener that navigates and
 * records an event, and a focus listener that styles the tile and selects the title. It also
 * passes the presenter's click listener on to the frame layout. unbind removes all of these and
 * clears the image and title, so a recycled view carries nothing from its previous item.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.Favorite;
import com.selrito.androidtv.mvp.data.Play;
import com.selrito.androidtv.mvp.data.RelatedProgram;
import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import helper.EventTracker;
import helper.Navigator;
import helper.StringResolver;

import kotlin.jvm.internal.Intrinsics;

import util.ImageLoader;

public final class CourseCollectionPresenter extends BasePresenter {
    @Override
    public int getLayoutId() {
        return R.layout.course_collection_view;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        return new CourseCollectionViewHolder(view);
    }

    /**
     * Static, so the holder keeps no reference to the presenter; everything it needs lives in its
     * own views.
     */
    public static final class CourseCollectionViewHolder extends BaseHolder {

        public final ImageView coverImage;

        public final TextView titleText;

        /**
         * May be null when the layout lacks ccv_parent; both uses, in bind and unbind, check for
         * that.
         */
        public final ListenerFocusLineFeedFrameLayout feedLayout;

        public CourseCollectionViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.feedLayout = view.findViewById(R.id.ccv_parent);
            this.coverImage = view.findViewById(R.id.ccv_iv_image);
            this.titleText = view.findViewById(R.id.ccv_tv_name);
        }

        @Override
        public void bind(Object item) {
            View view = this.itemView;
            if (view != null) {
                ExtensionUtilKt.setupClickable(view);
            }
            // The listener captures item, so each bind replaces the previous one. A click on an
            // item that is none of the three known types does nothing.
            this.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    String source;
                    // Favorite and Play follow one pattern. An id equal to the string "0" calls
                    // the list screen instead of a program and tracks a fixed label instead of an
                    // id. Any other id opens the program with its source column id and tracks that
                    // id.
                    if ((item instanceof Favorite)) {
                        source = "person_favorite";
                        if (Intrinsics.areEqual(((Favorite) item).getId(), "0")) {
                            Context context = CourseCollectionViewHolder.this.itemView.getContext();
                            Intrinsics.checkNotNullExpressionValue(context, "view.context");
                            Navigator.INSTANCE.openFavorites(context);
                            // Both list shortcuts track the same constant label; the source string
                            // is what tells them apart in the event.
                            EventTracker.INSTANCE.trackEvent(view.getContext(), source, "更多");
                            return;
                        }
                        Context context = CourseCollectionViewHolder.this.itemView.getContext();
                        Intrinsics.checkNotNullExpressionValue(context, "view.context");
                        Navigator.INSTANCE.openProgram(context, ((Favorite) item).getFrom_column_id(), ((Favorite) item).getId());
                        EventTracker.INSTANCE.trackEvent(view.getContext(), source, ((Favorite) item).getId());
                    } else if ((item instanceof Play)) {
                        source = "person_play";
                        if (Intrinsics.areEqual(((Play) item).getId(), "0")) {
                            Context context = CourseCollectionViewHolder.this.itemView.getContext();
                            Intrinsics.checkNotNullExpressionValue(context, "view.context");
                            Navigator.INSTANCE.openPlayHistory(context);
                            EventTracker.INSTANCE.trackEvent(view.getContext(), source, "更多");
                            return;
                        }
                        Context context = CourseCollectionViewHolder.this.itemView.getContext();
                        Intrinsics.checkNotNullExpressionValue(context, "view.context");
                        Navigator.INSTANCE.openProgram(context, ((Play) item).getFrom_column_id(), ((Play) item).getId());
                        EventTracker.INSTANCE.trackEvent(view.getContext(), source, ((Play) item).getId());
                    } else if ((item instanceof RelatedProgram)) {
                        // Related programs have no "0" shortcut and always open the program.
                        source = "detail_related";
                        Context context = CourseCollectionViewHolder.this.itemView.getContext();
                        Intrinsics.checkNotNullExpressionValue(context, "view.context");
                        Navigator.INSTANCE.openProgram(context, ((RelatedProgram) item).getFrom_column_id(), ((RelatedProgram) item).getId());
                        EventTracker.INSTANCE.trackEvent(view.getContext(), source, ((RelatedProgram) item).getId());
                    }
                }
            });
            this.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View view, boolean hasFocus) {
                    // Setting the title selected while focused lets a TextView run its marquee, if
                    // the layout enables one.
                    StringResolver.INSTANCE.applyFocusStyle(view, hasFocus);
                    if (CourseCollectionViewHolder.this.titleText != null) {
                        CourseCollectionViewHolder.this.titleText.setSelected(hasFocus);
                    }
                }
            });
            if (this.feedLayout != null) {
                // unbind sets this back to null, so a recycled view does not keep the presenter's
                // listener.
                this.feedLayout.setPresenterListener(getClickListener());
            }
            // These checks cover the same three types as the click listener. Any other item type
            // sets neither image nor title.
            if ((item instanceof Play)) {
                ImageLoader.INSTANCE.loadImage(this.coverImage, ((Play) item).getImage_vert());
                if (this.titleText != null) {
                    this.titleText.setText(((Play) item).getName());
                }
            } else if ((item instanceof Favorite)) {
                ImageLoader.INSTANCE.loadImage(this.coverImage, ((Favorite) item).getImage_vert());
                if (this.titleText != null) {
                    this.titleText.setText(((Favorite) item).getName());
                }
            } else if ((item instanceof RelatedProgram)) {
                ImageLoader.INSTANCE.loadImage(this.coverImage, ((RelatedProgram) item).getImage_vert());
                if (this.titleText != null) {
                    this.titleText.setText(((RelatedProgram) item).getName());
                }
            }
        }

        @Override
        public void unbind() {
            // Undoes each step of bind, so the tile can be bound to a different item without stale
            // navigation, listener or text.
            this.itemView.setOnClickListener(null);
            this.itemView.setOnFocusChangeListener(null);
            if (this.feedLayout != null) {
                this.feedLayout.setPresenterListener(null);
            }
            ImageLoader.INSTANCE.clear(this.coverImage);
            if (this.titleText != null) {
                this.titleText.setText(null);
            }
        }
    }
}
