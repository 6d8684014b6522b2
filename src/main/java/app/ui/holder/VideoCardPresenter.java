/*
 * Shows a video card whose surface is bound to one VideoPlayer shared by every holder the
 * presenter creates, with a cover group shown over it while nothing plays. Each bind points the
 * player at this holder's surface, registers playback callbacks that refer to this holder, and
 * subscribes to VideoNameEvent to show the current video name. unbind ends the subscription and
 * the listeners, clears the images, cancels the holder's scope, and releases the player only while
 * its bound surface is still this holder's.
 */
package app.ui.holder;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.syvivel.sports.R;

import rx.Subscription;
import listener.ItemClickListener;

import model.VideoData;
import model.VideoNameEvent;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import player.VideoPlayer;

import kotlin.Unit;

import util.ImageLoader;
import common.RxBus;

/**
 * Presents a video card that shares one VideoPlayer across its holders, showing a cover until
 * playback starts and the current video name from bus events.
 */
public final class VideoCardPresenter extends BasePresenter {

    public final VideoPlayer playerModule;
    /**
     * The holder most recently made by createViewHolder; each call overwrites it.
     */
    public VideoCardPresenter.VideoCardViewHolder holder;

    public VideoCardPresenter(VideoPlayer playerModule) {
        super();
        this.playerModule = playerModule;
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_theme_video_view;
    }

    @Override
    public BaseHolder createViewHolder(View view) {
        this.holder = new VideoCardPresenter.VideoCardViewHolder(view);
        return this.holder;
    }

    public final class VideoCardViewHolder extends BaseHolder {

        public final ListenerFocusLineFeedFrameLayout parentLayout;
        public final SurfaceView surfaceView;
        public final ImageView coverImage;
        public final FrameLayout coverGroup;
        public final ImageView fullScreenTip;
        public final TextView videoNameText;
        public Subscription subscription;
        /**
         * A MainScope created once per holder and cancelled in unbind.
         */
        public final CoroutineScope scope;

        public VideoCardViewHolder(View view) {
            super(view);
            ListenerFocusLineFeedFrameLayout parentLayout = view.findViewById(R.id.fvv_fl_parent);
            SurfaceView surfaceView = view.findViewById(R.id.focus_video_surface);
            ImageView coverImage = view.findViewById(R.id.focus_video_cover);
            FrameLayout coverGroup = view.findViewById(R.id.cover_group);
            ImageView fullScreenTip = view.findViewById(R.id.full_screen_tip);
            TextView videoNameText = view.findViewById(R.id.curr_video_name);

            this.parentLayout = parentLayout;
            this.surfaceView = surfaceView;
            this.coverImage = coverImage;
            this.coverGroup = coverGroup;
            this.fullScreenTip = fullScreenTip;
            this.videoNameText = videoNameText;
            this.scope = CoroutineScopeKt.MainScope();
        }

        @Override
        public void bind(Object item) {
            if (!(item instanceof VideoData)) {
                return;
            }
            ListenerFocusLineFeedFrameLayout parentLayout = this.parentLayout;
            if (parentLayout != null) {
                // Clicks reported through the parent layout go to the same listener that
                // onCoverClick uses.
                parentLayout.setPresenterListener(getClickListener());
            }

            // Points the shared player at this holder's surface; the getBoundSurface check in
            // unbind relies on this to know which card the player is showing on.
            playerModule.bindSurface(this.surfaceView);
            this.subscription = RxBus.getInstance().subscribe(VideoNameEvent.class, (event) ->
               onVideoNameUpdated(VideoCardPresenter.VideoCardViewHolder.this, event));

            // Start and resume pass true, which hides the cover; pause and stop pass false, which
            // shows it again.
            playerModule.setOnPlaybackStart((it) -> {
               onPlaybackChanged(VideoCardPresenter.VideoCardViewHolder.this, true);
               return Unit.INSTANCE;
            });
            playerModule.setOnPlaybackPause(() -> {
               onPlaybackChanged(VideoCardPresenter.VideoCardViewHolder.this, false);
               return Unit.INSTANCE;
            });
            playerModule.setOnPlaybackStop(() -> {
               onPlaybackChanged(VideoCardPresenter.VideoCardViewHolder.this, false);
               return Unit.INSTANCE;
            });
            playerModule.setOnPlaybackResume(() -> {
               onPlaybackChanged(VideoCardPresenter.VideoCardViewHolder.this, true);
               return Unit.INSTANCE;
            });
            // Starts in the not-playing state, with the cover group shown and the click tip image
            // set.
            this.setFullScreenState(true);
            this.itemView.setOnFocusChangeListener((v, hasFocus) ->
               onFocusBackground(v, hasFocus));

            ImageLoader.INSTANCE.loadImage(this.coverImage, ((VideoData) item).getCoverUrl());
            this.itemView.setOnClickListener((v) ->
               onCoverClick(VideoCardPresenter.VideoCardViewHolder.this, item, v));

            if (this.itemView != null) {
                ExtensionUtilKt.setupClickable(this.itemView);
            }
        }

        @Override
        public void unbind() {
            if (this.subscription != null) {
                this.subscription.unsubscribe();
            }
            this.itemView.setOnClickListener(null);
            this.itemView.setOnFocusChangeListener(null);
            if (this.parentLayout != null) {
                this.parentLayout.setPresenterListener(null);
            }

            // Unbinding the card the shared player module shows on releases it; a card bound
            // after this one keeps it playing.
            if (playerModule.getBoundSurface() == this.surfaceView) {
                playerModule.release();
            }
            ImageLoader.INSTANCE.clear(this.coverImage);
            ImageLoader.INSTANCE.clear(this.fullScreenTip);
            CoroutineScopeKt.cancel(this.scope, null);
        }

        /**
         * true shows the cover group and sets the tip to img_full_play_click; false hides the
         * cover group and sets img_full_play. onPlaybackChanged passes the opposite of its playing
         * flag.
         */
        public final void setFullScreenState(boolean isFullScreen) {
            ImageView tip;
            if (isFullScreen) {
                ExtensionUtilKt.show(this.coverGroup);
                tip = this.fullScreenTip;
                tip.setImageResource(R.drawable.img_full_play_click);
            } else {
                ExtensionUtilKt.hide(this.coverGroup);
                tip = this.fullScreenTip;
                tip.setImageResource(R.drawable.img_full_play);
            }
        }

        /**
         * Passes the bound VideoData to the holder's click listener and does nothing when no
         * listener is set.
         */
        public static final void onCoverClick(VideoCardPresenter.VideoCardViewHolder viewHolder, Object item, View v) {
            ItemClickListener listener = viewHolder.getClickListener();
            if (listener != null) {
                listener.onItemClick(item);
            }

        }

        /**
         * Uses focus_background while focused and removes the background on focus loss, which also
         * drops any background the layout gave the item view.
         */
        public static final void onFocusBackground(View view, boolean hasFocus) {
            if (hasFocus) {
                view.setBackgroundResource(R.drawable.focus_background);
            } else {
                view.setBackground(null);
            }
        }

        public static final void onVideoNameUpdated(VideoCardPresenter.VideoCardViewHolder viewHolder, VideoNameEvent event) {
            // Puts a fixed label in front of the event's video name; each holder subscribed at
            // that moment receives the same event and updates its own text.
            viewHolder.videoNameText.setText("\u6b63\u5728\u64ad\u653e\uff1a" + event.getVideoName());
        }

       // the cover shows until playback starts, and again once it pauses or stops
       public static final void onPlaybackChanged(VideoCardPresenter.VideoCardViewHolder viewHolder, boolean isPlaying) {
          viewHolder.setFullScreenState(!isPlaying);
       }
    }
}
