/*
 * Plays the stream named by the intent's "url" extra in a VideoView and keeps a loading animation
 * and a progress bar in step with playback. A main-thread Handler compares the play position every
 * 100 ms to choose which indicator to show. Once the player is prepared, a daemon Timer checks
 * each second whether play has reached one minute; if a token is stored, it sends a single score
 * request tagged with ADD_SCORE and the program id. Completing the video finishes the screen, and
 * onDestroy stops both the timer and the poll.
 */
package com.selrito.androidtv;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.selrito.androidtv.utility.HttpUtility;
import com.syvivel.sports.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoFreeActivity extends Activity {

    /**
     * Request code passed with the score request that is sent after one minute of play.
     */
    public static final int ADD_SCORE = 10002;

    private final static String TAG = "ATV_VideoFreeActivity";
    /**
     * This is compared with the player position in milliseconds, so it counts one minute of video
     * played, not one minute of wall-clock time.
     */
    private final static int DEMO_TIMEOUT = 60*1000; //1 min timeout
    private Timer mTimer = null;

    private VideoView mVideoView = null;
    private CustomMediaController mMc = null;
    private boolean mIsReady = false;
    // 添加积分相关
    private VideoActivity.CommonHandler mHandler = null;
    private String programId = null;
    //添加loading动画
    private ImageView mBuffering = null;
    private ProgressBar mProgressBar = null;
    private AnimationDrawable buffering = null;
    private int mLastPosition = 0;
    // runs the buffering poll; onDestroy removes it
    private Handler mPollHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_layout);

        mProgressBar = (ProgressBar)findViewById(R.id.video_activity_progressBar);
        mBuffering = (ImageView) findViewById(R.id.video_activity_bufferring);
        initialVideoView();

        String url = getIntent().getStringExtra("url");
        programId = getIntent().getStringExtra("program_id");
        // Without a url there is nothing to play, so the screen closes; programId is not checked
        // and may be null when it is sent with the score request.
        if (url == null) finish();
        else{
            // "&df=3" is appended as it stands, without a "?", so it only forms a query parameter
            // when the url already has one.
            mVideoView.setVideoURI(Uri.parse(url + "&df=3"));
            mVideoView.requestFocus();
            mVideoView.start();
        }

        HttpUtility.setClickable(true);
    }

    private void initialVideoView() {
        mMc = new CustomMediaController(this, (ImageButton) findViewById(R.id.pause));
        mMc.setFocusable(true);

        mVideoView = (VideoView) findViewById(R.id.video_activity_videoView);
        //显示缓冲loading动画
        mBuffering.setBackgroundResource(R.anim.buffer_animation);
        buffering = (AnimationDrawable) mBuffering.getBackground();
        buffering.start();
        mVideoView.setMediaController(mMc);

        mPollHandler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                // Indicator states: while playing, a position stuck at 0 shows the animation, a
                // position stuck above 0 shows the progress bar, and a moving position hides both.
                // While not playing, a position above 0 hides both and 0 shows the animation. For
                // example, two ticks that both read 4200 during play show the progress bar.
                int position = mVideoView.getCurrentPosition();
                if(mVideoView.isPlaying()){
                    if(mLastPosition == position) {
                        if (position == 0) {
                            mBuffering.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                        } else {
                            mBuffering.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                    }else{
                        mBuffering.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                    }

                } else {
                    if(mVideoView.getCurrentPosition()>0){
                        mBuffering.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                    } else{
                        mBuffering.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
                mLastPosition = position;
                // Reposts itself until onDestroy clears the handler.
                mPollHandler.postDelayed(this, 100);
            }
        };
        mPollHandler.postDelayed(r, 0);

        mVideoView.setMediaController(mMc);
        mVideoView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mMc != null) {
                        mMc.show(5000);
                    }
                } else {
                    if (mMc != null) {
                        mMc.hide();
                    }
                }
            }
        });
        // start the demo timer once the video is prepared
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mTimer == null) {
                    mTimer = new Timer(true);
                    // Daemon timer whose first check runs after 1000 ms and then every 1000 ms, on
                    // the timer's own thread rather than the main thread.
                    mTimer.schedule(new timerTask(), 1000, 1000);
                }

                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        if (!mIsReady) mIsReady = true;
                    }
                });
            }
        });

        // 播放完毕，正常退出
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // the poll and the score timer end with the screen, whether it finished or was left
        if (null != mTimer) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        // Passing null drops every pending tick, which ends the 100 ms repost loop so it stops
        // touching the views once the screen is gone.
        mPollHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Runs once a second until the position reaches DEMO_TIMEOUT, then cancels its own timer. The
     * null check in onPrepared keeps a new timer from starting, so the request goes out at most
     * once per screen. Exceptions are caught so they do not end the timer thread.
     */
    public class timerTask extends TimerTask{
        @Override
        public void run() {
            try{
                //计时到达指定时长
                if(mVideoView.getCurrentPosition()>=DEMO_TIMEOUT) {
                    //停止定时器
                    mTimer.cancel();
                    // 有登陆信息
                    if (HttpUtility.getToken() != null) {
                        HttpUtility http = new HttpUtility();
                        http.addScoreForScan(mHandler, ADD_SCORE, programId);
                    }
                }
            }catch(Exception e){

            }
        }


    }

}
