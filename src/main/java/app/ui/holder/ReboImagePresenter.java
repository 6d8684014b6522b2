/*
 * Presents a program card with a cover image, a name and an optional ranking badge. bind always
 * attaches the focus listener, but sets images, name, click handling and default focus only for
 * Rebo data. A click opens the program by its id through Navigator. When a Rebo is marked as
 * default focus, the presenter's focusTag goes to requestDefaultFocus. unbind removes both
 * listeners, clears both images and empties the name, so a recycled holder shows nothing from its
 * previous item.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.Rebo;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import helper.Navigator;
import helper.StringResolver;
import kotlin.jvm.internal.Intrinsics;
import tools.ImageLoader;

public final class ReboImagePresenter extends BasePresenter {
    /**
     * Every holder this presenter creates passes this same value to requestDefaultFocus.
     */
    public final String focusTag;
    public ReboImagePresenter(String focusTag) {
        this.focusTag = focusTag;
    }

    @Override
    public int getLayoutId() {
        return R.layout.rebo_image_view;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new ReboImageViewHolder(view);
    }

    public final String getFocusTag() {
        return focusTag;
    }

    public final class ReboImageViewHolder extends BaseHolder {
        public final ImageView imageView;
        public final TextView nameText;
        public final ImageView posterImage;

        public ReboImageViewHolder(View view) {
            super(view);
            // posterImage carries the ranking badge and imageView the program cover.
            this.posterImage = (ImageView) view.findViewById(R.id.riv_iv_image);
            this.imageView = (ImageView) view.findViewById(R.id.fiv_iv_image);
            this.nameText = (TextView) view.findViewById(R.id.riv_tv_name);
        }

        @Override
        public void bind(final Object data) {
            // Set before the type check, so even non-Rebo data gets the focus style.
            this.itemView.setOnFocusChangeListener((view, hasFocus) -> onFocusChange(ReboImagePresenter.ReboImageViewHolder.this, view, hasFocus));
            if ((data instanceof Rebo)) {
                Rebo item = (Rebo)data;
                // top_label 1..10 selects the ranking badge, 0 hides it
                if (this.posterImage != null) {
                    // shown again for a rank after a recycled holder hid it for 0
                    this.posterImage.setVisibility(View.VISIBLE);
                }
                // A top_label outside 0 to 10 matches no case, so the badge stays visible and
                // keeps whatever image it last held.
                switch (item.getTop_label()) {
                    // Visibility 8 is View.GONE.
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
                // Intrinsics.areEqual accepts null, so a null image_hori is not equal to "" and
                // goes to the loader unchanged; only an empty string falls back to image_vert.
                if (Intrinsics.areEqual(item.getImage_hori(), "")) {
                    ImageLoader.loadUrl$default(ImageLoader.INSTANCE, imageView, item.getImage_vert(), 0, 4, null);
                } else {
                    ImageLoader.loadUrl$default(ImageLoader.INSTANCE, imageView, item.getImage_hori(), 0, 4, null);
                }
                if (nameText != null) {
                    nameText.setText(item.getProgram_name());
                }
                // onItemClick casts data to Rebo, which holds because this listener is only set
                // inside the Rebo check.
                itemView.setOnClickListener((view) -> onItemClick(ReboImagePresenter.ReboImageViewHolder.this, data, view));
                View it = this.itemView;
                if (it != null) {
                    ExtensionUtilKt.initClickable(it);
                }
                // The request uses the outer presenter's tag, shared by all of its holders.
                if (item.isDefaultFocus()) {
                    this.requestDefaultFocus(itemView, ReboImagePresenter.this.getFocusTag());
                }
            }
        }

        public static final void onFocusChange(ReboImageViewHolder holder, View view, boolean hasFocus) {
            // Applies the focus style with the helper's default settings, then makes the name
            // text's selected state follow focus.
            StringResolver.setFocusStyle$default(StringResolver.INSTANCE, view, hasFocus, 0.0f, 0, 0, 28, null);
            TextView nameText = holder.nameText;
            if (nameText != null) {
                nameText.setSelected(hasFocus);
            }
        }

        public static final void onItemClick(ReboImageViewHolder holder, Object data, View view) {
            Navigator navigator = Navigator.INSTANCE;
            Context context = holder.itemView.getContext();
            // Only the program id is given; the context comes from the card's own view.
            Navigator.navigateToProgram$default(navigator, context, null, ((Rebo)data).getProgram_id(), null, 8, null);
        }

        @Override
        public void unbind() {
            this.itemView.setOnFocusChangeListener(null);
            this.itemView.setOnClickListener(null);
            // Clearing both loaders keeps a pending or finished load from showing on the holder's
            // next item.
            ImageLoader.INSTANCE.clear(this.imageView);
            ImageLoader.INSTANCE.clear(this.posterImage);
            TextView nameText = this.nameText;
            if (nameText != null) {
                nameText.setText((String)null);
            }
        }
    }
}
