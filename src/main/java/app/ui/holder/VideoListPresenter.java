/*
 * Shows a list of videos in which one entry is marked as playing. Each bound holder subscribes to
 * SelectEvent on RxBus. When an event arrives, every bound Video sets its select flag by comparing
 * its rxTag with the event tag, and updateSelection redraws the icon, play overlay, title colour,
 * cover and free badge. A click forwards the Video to the presenter's item click listener and
 * redraws that item. unbind drops the subscription and listeners, so a recycled holder stops
 * reacting on behalf of its old item.
 */
package app.ui.holder;

import rx.Subscription;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.Video;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import helper.StringResolver;

import kotlin.jvm.internal.Intrinsics;

import listener.ItemClickListener;

import event.SelectEvent;

import util.ImageLoader;
import common.RxBus;

public final class VideoListPresenter extends BasePresenter {
    @Override
    public int getLayoutId() {
        return R.layout.video_list_view;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        return new VideoListViewHolder(view);
    }

    /**
     * Static, so the holder keeps no reference to the presenter.
     */
    public static final class VideoListViewHolder extends BaseHolder {
        public final ImageView coverImage;
        public final View iconView;
        public final TextView titleText;
        public final View freeBadge;
        public final View playBackground;
        public final View playIcon;
        /**
         * SelectEvent subscription taken in bind and released through RxBus in unbind.
         */
        public Subscription selectSubscription;
        /**
         * Never assigned here; unbind only unsubscribes it when it is set.
         */
        public Subscription subscription;

        public VideoListViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.coverImage = view.findViewById(R.id.vlv_iv_cover);
            this.iconView = view.findViewById(R.id.vlv_iv_icon);
            this.titleText = view.findViewById(R.id.vlv_tv_name);
            this.freeBadge = view.findViewById(R.id.vlv_iv_free);
            this.playBackground = view.findViewById(R.id.play_bg);
            this.playIcon = view.findViewById(R.id.play_icon);
        }

        @Override
        public void bind(Object data) {
            // Returns before any listener is set, so a non-Video item leaves the holder with no
            // focus, click or select handling.
            if (!(data instanceof Video)) {
                return;
            }
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                StringResolver.INSTANCE.applyFocusStyle(v, hasFocus);
            });
            if (this.itemView != null) {
                ExtensionUtilKt.setupClickable(this.itemView);
            }
            if (this.itemView != null) {
                this.itemView.setOnClickListener(v -> {
                    ItemClickListener itemClickListener = VideoListViewHolder.this.getClickListener();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(data);
                    }
                    // Redraws from the current select flag only; the flag itself changes only when
                    // a SelectEvent arrives.
                    VideoListViewHolder.this.updateSelection(data);
                });
            }
            // Only the item whose tag matches the event stays selected
            this.selectSubscription = RxBus.getInstance().subscribe(SelectEvent.class, event -> {
                ((Video) data).setSelect(Intrinsics.areEqual(((Video) data).getRxTag(), event.getTag()));
                VideoListViewHolder.this.updateSelection(data);
            });

            // Draws the first state from the item's own select flag, so an item already flagged
            // shows as selected at once.
            updateSelection(data);
        }

        @Override
        public void unbind() {
            RxBus.getInstance().unsubscribe(this.selectSubscription);
            this.itemView.setOnFocusChangeListener(null);
            if (this.titleText != null) {
                this.titleText.setText(null);
            }
            ImageLoader.INSTANCE.clear(this.coverImage);
            this.itemView.setOnClickListener(null);
            if (this.subscription != null) {
                this.subscription.unsubscribe();
            }
        }

        /**
         * Sets every visual from the Video alone, so it can run on each event without depending on
         * what was drawn before. Non-Video data is ignored.
         */
        public final void updateSelection(final Object data) {
            if ((data instanceof Video)) {
                // Selected shows the icon, hides the play overlay and uses the playing colour;
                // unselected reverses those and dims the title to white50.
                if (((Video) data).isSelect()) {
                    if (this.iconView != null) {
                        this.iconView.setVisibility(View.VISIBLE);
                    }
                    if (this.playIcon != null) {
                        this.playIcon.setVisibility(View.GONE);
                    }
                    if (this.playBackground != null) {
                        playBackground.setVisibility(View.GONE);
                    }
                    if (this.titleText != null) {
                        this.titleText.setTextColor(StringResolver.INSTANCE.getColor(R.color.playing_text));
                    }
                } else {
                    if (this.iconView != null) {
                        this.iconView.setVisibility(View.GONE);
                    }
                    if (this.playIcon != null) {
                        this.playIcon.setVisibility(View.VISIBLE);
                    }
                    if (this.playBackground != null) {
                        this.playBackground.setVisibility(View.VISIBLE);
                    }
                    if (this.titleText != null) {
                        this.titleText.setTextColor(StringResolver.INSTANCE.getColor(R.color.white50));
                    }
                }
                ImageLoader.INSTANCE.loadImage(this.coverImage, ((Video) data).getVideo_img());
                // Position and name are joined with no separator, so position 3 and name "Intro"
                // give "3Intro". Any spacing must already be part of one of the two values.
                String text = ((Video) data).getPosition() + ((Video) data).getName();
                if (this.titleText != null) {
                    this.titleText.setText(text);
                }
                // The badge is set both ways so a recycled holder never keeps it visible from a
                // previous item.
                if (((Video) data).getDisPlayFreeLabel()) {
                    if (this.freeBadge != null) {
                        this.freeBadge.setVisibility(View.VISIBLE);
                    }
                } else if (this.freeBadge != null) {
                    this.freeBadge.setVisibility(View.GONE);
                }
            }
        }
    }
}
