/*
 * Binds ThemeDetailObject items to tiles that show a normal image and swap to a focus image while
 * focused. The presenter's focus tag lets a tile flagged as default request focus. A click goes to
 * the presenter's listener for small-video items; otherwise Navigator routes it from the item's
 * type, content and extra fields. Unbind releases listeners, both image loads and the RxBus
 * subscription.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.selrito.androidtv.mvp.data.ThemeDetailObject;
import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import navigation.Navigator;

import kotlin.jvm.internal.Intrinsics;

import listener.ItemClickListener;

import rx.Subscription;

import util.ImageLoader;
import common.RxBus;

public final class ThemeDetailPresenter extends BasePresenter {
    /**
     * Tag passed to requestDefaultFocus when an item's is_default_focus is 1.
     */
    public final String focusTag;

    public final String getFocusTag() {
        return this.focusTag;
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_theme_detail_view;
    }

    public ThemeDetailPresenter(String focusTag) {
        super();
        this.focusTag = focusTag;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new ThemeDetailPresenter.ThemeDetailViewHolder(view);
    }

    /**
     * Non-static so that bind can read the presenter's focus tag.
     */
    public final class ThemeDetailViewHolder extends BaseHolder {
        public final ImageView norImage;
        public final ImageView focusImage;
        public final ListenerFocusLineFeedFrameLayout focusLayout;
        public Subscription subscription;


        public ThemeDetailViewHolder(View view) {
            super(view);
            this.norImage = (ImageView)view.findViewById(R.id.nor_image);
            this.focusImage = (ImageView)view.findViewById(R.id.focus_image);
            this.focusLayout = (ListenerFocusLineFeedFrameLayout)view.findViewById(R.id.fiv_parent);
        }

        @Override
        public void bind(final Object item) {
            // Other item types set up nothing, leaving the holder as the last unbind left it.
            if (item instanceof ThemeDetailObject) {
                if (this.focusLayout != null) {
                    this.focusLayout.setPresenterListener(this.getClickListener());
                }

                this.view.setOnFocusChangeListener((view, hasFocus) -> {
                    onFocusChanged(this, view, hasFocus);
                });

                this.view.setOnClickListener((it) -> {
                    onThemeClick(item, this, it);
                });

                if (this.view != null) {
                    ExtensionUtilKt.setupClickable(this.view);
                }

                // Only the value 1 requests focus; 0 or any other number binds the tile without
                // it.
                if (((ThemeDetailObject)item).is_default_focus() == 1) {
                    this.requestDefaultFocus(this.view, getFocusTag());
                }

                // Both images load on every bind, and onFocusChanged only switches which one is
                // visible, so focus changes need no reload.
                ImageLoader.INSTANCE.loadImage(this.norImage, ((ThemeDetailObject)item).getNor_image());
                ImageLoader.INSTANCE.loadImage(this.focusImage, ((ThemeDetailObject)item).getFocus_image());
            }

        }

        @Override
        public void unbind() {
            // Listeners go first so a reused tile reacts to nothing meant for the old item.
            this.view.setOnFocusChangeListener(null);
            this.view.setOnClickListener(null);
            if (this.focusLayout != null) {
                this.focusLayout.setPresenterListener(null);
            }

            ImageLoader.INSTANCE.clear(this.norImage);
            ImageLoader.INSTANCE.clear(this.focusImage);
            RxBus.getInstance().unsubscribe(this.subscription);
        }

        // shows the focused image while focused, the normal image otherwise
        public static final void onFocusChanged(final ThemeDetailPresenter.ThemeDetailViewHolder holder, View view, boolean hasFocus) {
            // Holds whichever image must be hidden; if that view is missing, the method returns
            // early after the other image is shown.
            ImageView hiddenImage;
            if (hasFocus) {
                if (holder.focusImage != null) {
                    holder.focusImage.setVisibility(View.VISIBLE);
                }

                hiddenImage = holder.norImage;
                if (hiddenImage == null) {
                    return;
                }
            } else {
                if (holder.norImage != null) {
                    holder.norImage.setVisibility(View.VISIBLE);
                }

                hiddenImage = holder.focusImage;
                if (hiddenImage == null) {
                    return;
                }
            }

            hiddenImage.setVisibility(View.GONE);
        }

        public static final void onThemeClick(final Object item, final ThemeDetailPresenter.ThemeDetailViewHolder holder, View it) {
            ThemeDetailObject data = (ThemeDetailObject)item;
            // Both conditions must hold. Item_type "8" with hasSmallVideo true goes to the
            // listener, while "8" without a small video, or any other type, falls through to
            // Navigator. A null type compares unequal.
            if (Intrinsics.areEqual(data.getItem_type(), "8") && data.getHasSmallVideo()) {
                ItemClickListener listener = holder.getClickListener();
                // With no listener set, such a click does nothing.
                if (listener != null) {
                    listener.onItemClick(item);
                }
            } else {
                Navigator.INSTANCE.navigate(holder.view.getContext(), data.getItem_type(), data.getItem_content(), data.getItem_ext());
            }

        }
    }
}
