/*
 * Wraps MediaController so that every show and hide also refreshes an external pause button;
 * clicking that button starts the player and refreshes it again. The button can only appear after
 * setMediaPlayer, since without a player it stays gone.
 */
package com.selrito.androidtv;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;

/**
 * The players' controller: the stock MediaController bar, plus the screen's own pause button,
 * which shows while a started video is paused and resumes it when clicked.
 */
public class CustomMediaController extends MediaController {
    private ImageButton mPauseButton = null;
    private MediaPlayerControl mPlayer = null;

    public CustomMediaController(Context context, ImageButton pauseButton) {
        super(context);
        mPauseButton = pauseButton;
        // Hidden from the start; only updatePauseButton ever shows it.
        mPauseButton.setVisibility(View.GONE);
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.start();
                }
                // Refreshes at once instead of waiting for the next show or hide.
                updatePauseButton();
            }
        });
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        super.setMediaPlayer(player);
        mPlayer = player;
    }

    // VideoView shows the controller when it pauses and hides it when it starts again.
    @Override
    public void show(int timeout) {
        super.show(timeout);
        updatePauseButton();
    }

    @Override
    public void hide() {
        super.hide();
        updatePauseButton();
    }

    /** Before the first frame (position 0) the screen shows its buffering animation instead. */
    private void updatePauseButton() {
        // Paused at 12000 ms shows the button; paused at 0, playing, or having no player hides it.
        boolean paused = mPlayer != null && !mPlayer.isPlaying() && mPlayer.getCurrentPosition() > 0;
        mPauseButton.setVisibility(paused ? View.VISIBLE : View.GONE);
    }
}
