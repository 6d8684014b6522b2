package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.selrito.androidtv.mvp.data.Rebo;
import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import helper.Navigator;
import helper.StringResolver;
import kotlin.jvm.internal.Intrinsics;
import tools.ImageLoader;

/**
 * Presenter for recommended program tiles; like ReboImagePresenter but with no name line or
 * default focus, with the listener passed to the frame layout, and with a home route on click.
 */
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
        public final ListenerFocusLineFeedFrameLayout frameLayout;

        public ReboRecommendViewHolder(View view) {
            super(view);
            this.posterImage = (ImageView) view.findViewById(R.id.riv_iv_image);
            this.imageView = (ImageView) view.findViewById(R.id.fiv_iv_image);
            this.frameLayout = (ListenerFocusLineFeedFrameLayout) view.findViewById(R.id.fiv_parent);
        }

        @Override
        public void bind(final Object data) {
            ListenerFocusLineFeedFrameLayout layout = frameLayout;
            if (layout != null) {
                // The frame layout gets the item listener, presumably for focus events on its
                // edges; unbind clears it again.
                layout.setPresenterListener(getItemClickListener());
            }

            itemView.setOnFocusChangeListener((view, hasFocus) -> onFocusChange(view, hasFocus));
            if ((data instanceof Rebo)) {
                Rebo item = (Rebo)data;
                // top_label 1..10 selects the ranking badge, 0 hides it
                switch (item.getTop_label()) {
                    // Visibility 8 is View.GONE; nothing restores visibility, so a recycled holder
                    // that once saw 0 hides the badge for later items too.
                    case 0: {
                        ImageView posterImageV = this.posterImage;
                        if (posterImageV != null) {
                            posterImageV.setVisibility(8);
                        }
                        break;
                    }
                    case 1: {
                        ImageLoader.loadResource$default(ImageLoader.INSTANCE, this.posterImage, R.drawable.rebo_top1, 0, 4, null);
                        break;
                    }
                    case 2: {
                        ImageLoader.loadResource$default(ImageLoader.INSTANCE, this.posterImage, R.drawable.rebo_top2, 0, 4, null);
                        break;
                    }
                    case 3: {
                        ImageLoader.loadResource$default(ImageLoader.INSTANCE, this.posterImage, R.drawable.rebo_top3, 0, 4, null);
                        break;
                    }
                    case 4: {
                        ImageLoader.loadResource$default(ImageLoader.INSTANCE, this.posterImage, R.drawable.rebo_top4, 0, 4, null);
                        break;
                    }
                    case 5: {
                        ImageLoader.loadResource$default(ImageLoader.INSTANCE, this.posterImage, R.drawable.rebo_top5, 0, 4, null);
                        break;
                    }
                    case 6: {
                        ImageLoader.loadResource$default(ImageLoader.INSTANCE, this.posterImage, R.drawable.rebo_top6, 0, 4, null);
                        break;
                    }
                    case 7: {
                        ImageLoader.loadResource$default(ImageLoader.INSTANCE, this.posterImage, R.drawable.rebo_top7, 0, 4, null);
                        break;
                    }
                    case 8: {
                        ImageLoader.loadResource$default(ImageLoader.INSTANCE, this.posterImage, R.drawable.rebo_top8, 0, 4, null);
                        break;
                    }
                    case 9: {
                        ImageLoader.loadResource$default(ImageLoader.INSTANCE, this.posterImage, R.drawable.rebo_top9, 0, 4, null);
                        break;
                    }
                    case 10: {
                        ImageLoader.loadResource$default(ImageLoader.INSTANCE, this.posterImage, R.drawable.rebo_top10, 0, 4, null);
                        break;
                    }
                }
                // An empty horizontal image falls back to the vertical one; a null value is not
                // equal to "" and goes to loadUrl unchanged.
                if (Intrinsics.areEqual(item.getImage_hori(), "")) {
                    ImageLoader.loadUrl$default(ImageLoader.INSTANCE, imageView, item.getImage_vert(), 0, 4, null);
                } else {
                    ImageLoader.loadUrl$default(ImageLoader.INSTANCE, imageView, item.getImage_hori(), 0, 4, null);
                }
                // onItemClick casts data to Rebo, which holds because the listener is only set
                // inside this type check.
                itemView.setOnClickListener((view) -> onItemClick(data, ReboRecommendViewHolder.this, view));
                View it = this.itemView;
                if (it != null) {
                    ExtensionUtilKt.initClickable(it);
                }

            }
        }

        public static final void onFocusChange(View view, boolean hasFocus) {
            StringResolver.setFocusStyle$default(StringResolver.INSTANCE, view, hasFocus, 0.0f, 0, 0, 28, null);
        }

        public static final void onItemClick(Object data, ReboRecommendViewHolder holder, View view) {
            // program id "0" leads to the home screen instead of a program
            if (Intrinsics.areEqual(((Rebo)data).getProgram_id(), "0")) {
                Navigator homeNavigator = Navigator.INSTANCE;
                Context homeContext = holder.itemView.getContext();
                homeNavigator.navigateToHome(homeContext);
            } else {
                Navigator navigator = Navigator.INSTANCE;
                Context context = holder.itemView.getContext();
                Navigator.navigateToProgram$default(navigator, context, null, ((Rebo)data).getProgram_id(), null, 8, null);
            }

        }

        @Override
        public void unbind() {
            itemView.setOnFocusChangeListener(null);
            ListenerFocusLineFeedFrameLayout layout = frameLayout;
            if (layout != null) {
                layout.setPresenterListener(null);
            }
            itemView.setOnClickListener(null);
            // Clearing both images stops pending loads from landing on a recycled view.
            ImageLoader.INSTANCE.clear(imageView);
            ImageLoader.INSTANCE.clear(posterImage);
        }
    }
}
