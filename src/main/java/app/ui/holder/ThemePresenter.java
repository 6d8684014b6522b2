/*
 * Presents the theme choice tiles. Each tile compares its ThemData theme_style with the style in
 * ThemeStore. The matching tile shows its selected icon and gets focusTag through bindFocusTag;
 * other tiles show the OK label only while focused. Clicking a tile that is not current stores its
 * style. When ThemeStore's theme name is null or empty, the click also posts a ThemeEvent. Each
 * bound holder's subscription then shows the selected icon on the tile whose style matches and
 * hides it on the others. unbind releases the subscription, clears the images and resets the OK
 * label text.
 */
package app.ui.holder;

import rx.Subscription;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.ThemData;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import helper.StringResolver;

import theme.ThemeEvent;

import android.text.TextUtils;

import util.ImageLoader;
import common.RxBus;

import store.ThemeStore;

/**
 * Presenter for theme choice tiles. focusTag is passed to bindFocusTag for the tile whose style
 * matches the stored theme.
 */
public final class ThemePresenter extends BasePresenter {
    /**
     * Set once per presenter and shared by every holder it creates.
     */
    public final String focusTag;

    public ThemePresenter(String focusTag) {

        this.focusTag = focusTag;

    }

    @Override
    public int getLayoutId() {
        return R.layout.theme_change_view;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        return new ThemeViewHolder(view);
    }

    public final String getFocusTag() {
        return focusTag;
    }

    /**
     * Inner class so that bind can reach the presenter's getFocusTag.
     */
    public final class ThemeViewHolder extends BaseHolder {
        public Subscription themeEventSubscription;
        public final ImageView thumbImage;
        public final ImageView selectedIcon;
        public final TextView okText;

        public ThemeViewHolder(View view) {

            super(view);
            thumbImage = view.findViewById(R.id.tc_iv_image);
            selectedIcon = view.findViewById(R.id.tc_iv_selected);
            okText = view.findViewById(R.id.ptv_tv_okbtn);

        }

        @Override
        public void bind(Object item) {

            if (!(item instanceof ThemData)) {
                return;
            }
            // On a match the OK label is hidden as well; a non-matching tile keeps whatever OK
            // visibility it had.
            themeEventSubscription = RxBus.getInstance().subscribe(ThemeEvent.class, themeEvent -> {
                if(themeEvent.getThemeStyle() == ((ThemData)item).getTheme_style()) {
                    if(selectedIcon != null) {
                        selectedIcon.setVisibility(View.VISIBLE);
                    }
                    if(okText != null) {
                        okText.setVisibility(View.INVISIBLE);
                    }
                }else {
                    if(selectedIcon != null) {
                        selectedIcon.setVisibility(View.INVISIBLE);
                    }
                }
            });

            itemView.setOnFocusChangeListener((v, hasFocus) -> {

                StringResolver.INSTANCE.applyFocusStyle(v, hasFocus);

                // The store is read on every focus change, not cached at bind, so the check
                // follows theme changes made by clicks.
                if(ThemeStore.Companion.get(itemView.getContext()).getThemeStyle() != ((ThemData)item).getTheme_style()) {
                    if(hasFocus) {
                        if(okText != null) {
                            okText.setVisibility(View.VISIBLE);
                        }
                    }else {
                        if(okText != null) {
                            okText.setVisibility(View.INVISIBLE);
                        }
                    }
                }

            });

            // Sets the initial selected state from the stored style; later changes come from
            // ThemeEvent.
            if(ThemeStore.Companion.get(itemView.getContext()).getThemeStyle() != ((ThemData)item).getTheme_style()) {
                if(selectedIcon != null) {
                    selectedIcon.setVisibility(View.INVISIBLE);
                }
            }else {
                if(selectedIcon != null) {
                    selectedIcon.setVisibility(View.VISIBLE);
                }
                // Only the tile for the current theme gets focusTag.
                bindFocusTag(itemView, getFocusTag());
            }

            ImageLoader.INSTANCE.loadImage(thumbImage, ((ThemData)item).getThumb_img());

            itemView.setOnClickListener(v -> {
                // Clicking the theme that is already current does nothing.
                if(ThemeStore.Companion.get(itemView.getContext()).getThemeStyle() == ((ThemData)item).getTheme_style()) {
                    return;
                }
                ThemeStore.Companion.get(itemView.getContext()).setThemeStyle(((ThemData)item).getTheme_style());
                String themeName = ThemeStore.Companion.get(itemView.getContext()).getThemeName();
                // With a non-empty stored theme name, the new style is saved but no event is
                // posted, so the selected icons do not change until the tiles are bound again.
                if(themeName != null && !TextUtils.isEmpty(themeName)) {
                    return;
                }
                RxBus.getInstance().post(new ThemeEvent(((ThemData)item).getTheme_style()));
            });
            if(itemView != null) {
                ExtensionUtilKt.setupClickable(itemView);
            }
        }

        @Override
        public void unbind() {
            // Releases the subscription first, so a ThemeEvent can no longer touch this holder's
            // views once it is recycled.
            RxBus.getInstance().unsubscribe(themeEventSubscription);
            itemView.setOnFocusChangeListener(null);
            itemView.setOnClickListener(null);
            ImageLoader.INSTANCE.clear(thumbImage);
            ImageLoader.INSTANCE.clear(selectedIcon);
            if(okText != null) {
                // the OK label keeps its layout's text
                okText.setText(R.string.theme_ok);
            }
        }
    }
}
