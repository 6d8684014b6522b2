/*
 * Presents a recommendation card with a cover image, a ranking badge and a frame layout that
 * receives the presenter's click listener. bind always wires the frame layout and the focus
 * listener. For Recommend data it also loads the badge and cover and sets a click that opens the
 * home screen for program id "0" or the program otherwise. unbind removes the listeners and clears
 * both images.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.selrito.androidtv.mvp.data.Recommend;
import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import helper.Navigator;
import helper.StringResolver;
import kotlin.jvm.internal.Intrinsics;
import util.ImageLoader;

public final class ReboRecommendPresenter extends BasePresenter {
    @Override
    public int getLayoutId() {
        return R.layout.rebo_recommend_view;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new ReboRecommendViewHolder(view);
    }

    public final class ReboRecommendViewHolder extends BaseHolder {
        public final ImageView imageView;
        public final ImageView posterImage;
        /**
         * Receives the presenter's click listener in bind and has it reset to null in unbind;
         * null-checked because the layout may lack it.
         */
        public final ListenerFocusLineFeedFrameLayout frameLayout;

        public ReboRecommendViewHolder(View view) {
            super(view);
            this.posterImage = (ImageView) view.findViewById(R.id.riv_iv_image);
            this.imageView = (ImageView) view.findViewById(R.id.fiv_iv_image);
            this.frameLayout = (ListenerFocusLineFeedFrameLayout) view.findViewById(R.id.fiv_parent);
        }

        @Override
        public void bind(final Object data) {
            if (frameLayout != null) {
                // getClickListener may be null; it is passed on as is.
                frameLayout.setPresenterListener(getClickListener());
            }

            // Attached for any data, before the Recommend check.
            itemView.setOnFocusChangeListener((view, hasFocus) -> onFocusChange(view, hasFocus));
            if ((data instanceof Recommend)) {
                Recommend item = (Recommend)data;
                // top_label 1..10 selects the ranking badge, 0 hides it
                if (this.posterImage != null) {
                    // shown again for a rank after a recycled holder hid it for 0
                    this.posterImage.setVisibility(View.VISIBLE);
                }
                // A top_label outside 0 to 10 matches no case, so the badge stays visible with its
                // previous image.
                switch (item.getTop_label()) {
                    case 0: {
                        if (this.posterImage != null) {
                            this.posterImage.setVisibility(View.GONE);
                        }
                        break;
                    }
                    case 1: {
                        ImageLoader.INSTANCE.loadResource(this.posterImage, R.drawable.rebo_top1);
                        break;
                    }
                    case 2: {
                        ImageLoader.INSTANCE.loadResource(this.posterImage, R.drawable.rebo_top2);
                        break;
                    }
                    case 3: {
                        ImageLoader.INSTANCE.loadResource(this.posterImage, R.drawable.rebo_top3);
                        break;
                    }
                    case 4: {
                        ImageLoader.INSTANCE.loadResource(this.posterImage, R.drawable.rebo_top4);
                        break;
                    }
                    case 5: {
                        ImageLoader.INSTANCE.loadResource(this.posterImage, R.drawable.rebo_top5);
                        break;
                    }
                    case 6: {
                        ImageLoader.INSTANCE.loadResource(this.posterImage, R.drawable.rebo_top6);
                        break;
                    }
                    case 7: {
                        ImageLoader.INSTANCE.loadResource(this.posterImage, R.drawable.rebo_top7);
                        break;
                    }
                    case 8: {
                        ImageLoader.INSTANCE.loadResource(this.posterImage, R.drawable.rebo_top8);
                        break;
                    }
                    case 9: {
                        ImageLoader.INSTANCE.loadResource(this.posterImage, R.drawable.rebo_top9);
                        break;
                    }
                    case 10: {
                        ImageLoader.INSTANCE.loadResource(this.posterImage, R.drawable.rebo_top10);
                        break;
                    }
                }
                // An empty horizontal image falls back to the vertical one; a null value is not
                // equal to "" and goes to loadImage unchanged.
                if (Intrinsics.areEqual(item.getImage_hori(), "")) {
                    ImageLoader.INSTANCE.loadImage(imageView, item.getImage_vert());
                } else {
                    ImageLoader.INSTANCE.loadImage(imageView, item.getImage_hori());
                }
                // onItemClick casts data to Recommend, which holds because the listener is only set
                // inside this type check.
                itemView.setOnClickListener((view) -> onItemClick(data, ReboRecommendViewHolder.this, view));
                if (this.itemView != null) {
                    ExtensionUtilKt.setupClickable(this.itemView);
                }

            }
        }

        /**
         * Uses the helper's default focus style with no custom background.
         */
        public static final void onFocusChange(View view, boolean hasFocus) {
            StringResolver.INSTANCE.applyFocusStyle(view, hasFocus);
        }

        /**
         * Example: id "0" calls navigateToHome; id "42" calls openProgram(context, null, "42"). A
         * null id is not equal to "0", so it goes to openProgram.
         */
        public static final void onItemClick(Object data, ReboRecommendViewHolder holder, View view) {
            // program id "0" leads to the home screen instead of a program
            if (Intrinsics.areEqual(((Recommend)data).getProgram_id(), "0")) {
                Navigator homeNavigator = Navigator.INSTANCE;
                Context homeContext = holder.itemView.getContext();
                homeNavigator.navigateToHome(homeContext);
            } else {
                Navigator navigator = Navigator.INSTANCE;
                Context context = holder.itemView.getContext();
                navigator.openProgram(context, null, ((Recommend)data).getProgram_id());
            }

        }

        @Override
        public void unbind() {
            // Undoes every listener set in bind and clears both images so the recycled holder
            // starts empty.
            itemView.setOnFocusChangeListener(null);
            if (frameLayout != null) {
                frameLayout.setPresenterListener(null);
            }
            itemView.setOnClickListener(null);
            ImageLoader.INSTANCE.clear(imageView);
            ImageLoader.INSTANCE.clear(posterImage);
        }
    }
}
