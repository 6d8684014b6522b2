/*
 * Plays the videos of one program, passed in the intent as JSON together with a starting index.
 * onCreate asks the server for the last play time. The PLAY_CURRENT_VIDEO reply, routed through
 * CommonHandler, logs the play, sets the stream, and either offers to resume or starts playback.
 * On completion, playback moves to the next video unless an error occurred or permission is
 * missing. A once-a-second timer enforces a 60-second demo, awards score for program types 1 and
 * 2, and finishes with a result code. A 100 ms poll switches between the buffering animation and
 * the progress bar.
 */
package com.selrito.androidtv;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.selrito.androidtv.data.ProgramItem;
import com.selrito.androidtv.data.VideoItem;
import com.selrito.androidtv.utility.HttpUtility;
import com.selrito.androidtv.utility.JsonResponseHandler;
import com.syvivel.sports.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends Activity {
    private static final String TAG = "ATV_VideoActivity";
    private ProgramItem mPrgItem = null;
    /**
     * Read from the "index" extra, with 0 as the default; mCurrentIndex starts here and advances
     * on each completion.
     */
    private int mInitialIndex = 0;// to indicate which video is obtained from
                                  // intent
    private int mCurrentIndex = 0;
    private ArrayList<VideoItem> videoList = null;
    /**
     * Receives HTTP responses; onDestroy clears and nulls it.
     */
    private CommonHandler mHandler = null;
    /**
     * Runs the buffering indicator's poll; onDestroy removes it.
     */
    private Handler mPollHandler = null;
    private ImageView mBuffering = null;
    private ProgressBar mProgressBar = null;
    private int mLastPosition = 0;
    private VideoView mVideoView = null;
    private CustomMediaController mMc = null;
    /**
     * Set true by the first buffering update after a prepare, and reset when moving to the next
     * video.
     */
    private boolean mIsReady = false;
    private Timer mTimer = null;
    /**
     * False once the player reports an error, so the completion that follows closes the screen
     * instead of advancing to the next video.
     */
    private boolean result = true;
    private AnimationDrawable buffering = null;

    /**
     * Taken from the program JSON. When it is false, viewing is limited to the demo length and
     * playback never advances to a further video.
     */
    private Boolean mHasPermission = true;// 判断是否有权限

    /**
     * Result codes handed back to the calling activity through setResult when the demo ends.
     */
    public static final int RESULT_CODE_VIDEO_DEMO_UNLOGIN = 10000;// 视频示范完后处于未登录状态

    public static final int RESULT_CODE_VIDEO_DEMO_NOPERMISSION = 10001;// 登录过后，无权限

    /**
     * Measured in milliseconds against the playback position, so the limit is 60 seconds into the
     * video.
     */
    private static final int DEMO_TIMEOUT = 60000;

    public static final int ADD_SCORE = 10002;

    public static final int PLAY_CURRENT_VIDEO = 10003;

    /**
     * No case handles this code in handleMessage, so play-log responses fall through to default.
     */
    public static final int ADD_VIDEO_PLAY_LOG = 10004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_layout);
        mBuffering = (ImageView) findViewById(R.id.video_activity_bufferring);
        mProgressBar = (ProgressBar) findViewById(R.id.video_activity_progressBar);
        initialVideoView();
        mHandler = new CommonHandler(this);
        // get initial video index
        Intent intent = getIntent();
        mInitialIndex = intent.getIntExtra("index", 0);
        mCurrentIndex = mInitialIndex;
        try {
            JSONObject listObject = new JSONObject(intent.getStringExtra("prg_detail_json"));
            mPrgItem = new ProgramItem(listObject);
            videoList = mPrgItem.getVideoList();
            mHasPermission = mPrgItem.isHasPermission();
        } catch (JSONException e) {
            e.printStackTrace();
            // A program that cannot be parsed closes the screen before any request is sent.
            finish();
            return;
        }
        HttpUtility utility = new HttpUtility();// 查看上次播放时间，确定是否继续播放
        // Playback does not start here; it waits for this response in handleMessage.
        utility.getProgramVideoPlayTime(mHandler, PLAY_CURRENT_VIDEO, videoList.get(mInitialIndex).getId());

    }

    /**
     * initial video view of video page
     */
    private void initialVideoView() {
        mMc = new CustomMediaController(this, (ImageButton) findViewById(R.id.pause));
        mMc.setFocusable(true);
        mVideoView = (VideoView) findViewById(R.id.video_activity_videoView);
        mBuffering.setBackgroundResource(R.anim.buffer_animation);
        buffering = (AnimationDrawable) mBuffering.getBackground();
        // Started at once, so the loading animation shows before anything is prepared.
        buffering.start();
        mPollHandler = new Handler();
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // If the video is playing but its position has not moved, it shows the buffering
                // animation at position 0 and the progress bar elsewhere. A moving position hides
                // both. When not playing, a position above 0 hides both indicators; otherwise the
                // buffering animation shows. For example, playing with a last position of 5000 and
                // a current one of 5000 shows the progress bar.
                int position = mVideoView.getCurrentPosition();
                if (mVideoView.isPlaying()) {
                    if (mLastPosition == position) {
                        if (position == 0) {
                            mBuffering.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                        } else {
                            mBuffering.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mBuffering.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                } else {
                    if (mVideoView.getCurrentPosition() > 0) {
                        mBuffering.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                    } else {
                        mBuffering.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }

                mLastPosition = position;
                // This re-posts itself until onDestroy clears the handler.
                mPollHandler.postDelayed(this, 100);
            }

        };

        // The first poll runs at once; each run then reposts itself 100 ms later.
        mPollHandler.postDelayed(runnable, 0);
        mVideoView.setMediaController(mMc);

        // 获得焦点时显示控制栏，失去焦点时隐藏
        mVideoView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mMc != null) {
                        // The controller stays visible for 5000 ms after the video view gains
                        // focus.
                        mMc.show(5000);
                    }
                } else {
                    if (mMc != null) {
                        mMc.hide();
                    }
                }
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // onPrepared fires for every video, but the null check makes one timer serve the
                // whole activity; it is created as a daemon timer.
                if (mTimer == null) {
                    mTimer = new Timer(true);
                    // 参数：1000，毫秒，指示该方法被调用前的延迟时间。
                    // 参数：1000，毫秒，指示每次调用之间的时间间隔。
                    mTimer.schedule(new timerTask(), 1000, 1000);
                }

                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        if (!mIsReady) {

                            mIsReady = true;
                            // The listener removes itself, so only the first update after each
                            // prepare sets the flag.
                            mp.setOnBufferingUpdateListener(null);
                        }
                    }
                });
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the error to the video view: it shows its error dialog,
                // whose OK sends the completion, which then closes the screen.
                result = false;
                return result;
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // if has next video
                if (result && (mCurrentIndex + 1 < mPrgItem.getVideoItemCount()) && mHasPermission) {
                    mp.reset();
                    mIsReady = false;
                    mBuffering.setVisibility(View.VISIBLE);
                    mCurrentIndex++;
                    HttpUtility utility = new HttpUtility();
                    // Each video that starts is logged to the server, as the first one is in
                    // handleMessage.
                    utility.setVideoPlayLog(mHandler, ADD_VIDEO_PLAY_LOG, videoList.get(mCurrentIndex).getId());

                    if (mHasPermission || mCurrentIndex == 0) {
                        // Built the same way as the first stream URI, with the same suffix
                        // appended.
                        mVideoView.setVideoURI(Uri.parse(videoList.get(mCurrentIndex).getmUrl() + "&df=3"));
                        mVideoView.requestFocus();
                        mVideoView.start();
                    } else {
                        if (HttpUtility.getToken() == null) {
                            setResult(RESULT_CODE_VIDEO_DEMO_UNLOGIN);
                        } else if (HttpUtility.getToken() != null) {
                            setResult(RESULT_CODE_VIDEO_DEMO_NOPERMISSION);
                        }
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        if (HttpUtility.getToken() != null) {
            // Reported only when a token exists. The position is converted from milliseconds to
            // whole seconds, so 65432 ms is sent as 65; a non-positive position is sent as 0.
            int playTime = mVideoView.getCurrentPosition();
            int play_seconds = 0;
            if (playTime > 0) {
                play_seconds = playTime / 1000;
            } else {
                play_seconds = 0;
            }
            // Passes a null handler with code 0, so no response comes back to this activity.
            new HttpUtility().setProgramVideoServlet(null, 0, mPrgItem.getVideoList().get(mCurrentIndex).getId(),
                    String.valueOf(play_seconds));
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The timer thread is stopped first, so demo checks cannot run against a destroyed
        // activity.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

        if (null != mHandler) {
            // Drops any pending responses and delayed runnables, so none of them runs against the
            // finished screen.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Ends the self-reposting buffering poll, which would otherwise run forever.
        mPollHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Shows a titled error dialog two-thirds of the screen wide, with the login and register area
     * hidden. If the dialog is still showing after 3 seconds, it is dismissed and the activity
     * finishes.
     */
    protected void showErrorDialog(String errStr) {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_common_reminder_layout);

        TextView title = (TextView) dialog.findViewById(R.id.dlg_common_title_textview);
        title.setText(getString(R.string.dlg_response_title));
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // On a 1920-pixel-wide display this gives 1280.
        int width = dm.widthPixels * 2 / 3;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(lp);

        TextView content = (TextView) dialog.findViewById(R.id.dlg_common_content_textview);
        content.setText(errStr);

        TextView ok = (TextView) dialog.findViewById(R.id.dlg_common_end);
        ok.setText("");
        LinearLayout mContainer = (LinearLayout) dialog.findViewById(R.id.dlg_common_login_reg_container);
        mContainer.setVisibility(View.GONE);
        // Posted to mHandler, so it is dropped if onDestroy has already cleared the handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != dialog && dialog.isShowing()) {
                        dialog.dismiss();
                        finish();// 退出视频页
                    }
                } catch (Exception e) {
                    // do nothing
                }

            }
        }, 3000);// 3 seconds
        dialog.show();
    }

    /**
     * Offers to resume at previousPlayTime milliseconds. Every way of closing the dialog,
     * including cancel and back, runs the dismiss listener, which starts playback. Only OK seeks
     * first: a play time of 95000 seeks to 95 s, while cancel plays from the beginning.
     */
    private void showContinueDialog(int previousPlayTime) {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_play_continue_layout);
        TextView continueContent = (TextView) dialog.findViewById(R.id.dlg_play_continue_content);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels * 2 / 3;
        // Half the screen height, for example 540 pixels on a 1080-pixel display.
        int height = dm.heightPixels / 2;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        continueContent.setLayoutParams(lp);
        TextView cancelTxt = (TextView) dialog.findViewById(R.id.dlg_continue_cancel);
        cancelTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okTxt = (TextView) dialog.findViewById(R.id.dlg_continue_ok);
        okTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mVideoView.seekTo(previousPlayTime);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mVideoView.requestFocus();
                mVideoView.start();
            }
        });
        dialog.show();
    }

    /**
     * Runs on the timer's background thread once a second. The first tick at or past DEMO_TIMEOUT
     * cancels the timer, so the checks below happen once. For example, at position 60200 with no
     * token and no permission, it returns RESULT_CODE_VIDEO_DEMO_UNLOGIN and finishes. A logged-in
     * user with permission keeps watching, and only program types 1 and 2 earn score. Any
     * exception is swallowed.
     */
    public class timerTask extends TimerTask {
        @Override
        public void run() {
            // once the demo time is reached, quit if the user may not watch on
            try {
                int playTime = mVideoView.getCurrentPosition();
                if (playTime >= DEMO_TIMEOUT) {
                    mTimer.cancel();

                    if (HttpUtility.getToken() == null && !mHasPermission) {
                        setResult(RESULT_CODE_VIDEO_DEMO_UNLOGIN);
                        finish();
                    } else if (HttpUtility.getToken() != null) {

                        if (mPrgItem.getType() == 1
                                || mPrgItem.getType() == 2) {
                            // count score
                            new HttpUtility().addScoreForScan(mHandler, ADD_SCORE, mPrgItem.getId());
                        }

                        if (!mHasPermission) {
                            setResult(RESULT_CODE_VIDEO_DEMO_NOPERMISSION);
                            finish();
                        }
                    }
                }
            } catch (Exception ex) {
                // do nothing
            }
        }
    }

    /**
     * Called on the main thread through CommonHandler with the HTTP responses.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ADD_SCORE:
                JsonResponseHandler responsesHandler = new JsonResponseHandler(this, msg.getData().getString("response"));
                // An ADD_SCORE reply with error code 41002 clears the stored token, so later
                // checks treat the user as logged out.
                if (responsesHandler.getErrorCode() == 41002) {
                    HttpUtility.setToken(null);
                }
                break;
            case PLAY_CURRENT_VIDEO:
                JsonResponseHandler playTimeResponseHandler = new JsonResponseHandler(this, msg.getData().getString("response"));
                HttpUtility.setClickable(true);
                int playTime = 0;
                if (playTimeResponseHandler.getErrorCode() == 0) {
                    try {
                        // The server reports seconds; they are converted to milliseconds for
                        // seekTo. If the field is missing, playTime stays 0 and the video plays
                        // from the start.
                        playTime = 1000 * playTimeResponseHandler.getJsonObject().getInt("play_time");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    playTime = 0;
                }
                HttpUtility utility = new HttpUtility();
                utility.setVideoPlayLog(mHandler, ADD_VIDEO_PLAY_LOG, videoList.get(mCurrentIndex).getId());
                mVideoView.setVideoURI(Uri.parse(videoList.get(mCurrentIndex).getmUrl() + "&df=3"));
                // A saved position defers the start to the dismiss listener of the resume dialog.
                if (0 != playTime) {
                    showContinueDialog(playTime);
                } else {
                    mVideoView.requestFocus();
                    mVideoView.start();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Static, and it holds the activity only weakly, so queued messages do not keep a finished
     * activity reachable. Messages that arrive after the activity is collected are dropped.
     */
    static class CommonHandler extends Handler{
        private final WeakReference<VideoActivity> mActivity;
        
        CommonHandler(VideoActivity activity){
            mActivity = new WeakReference<>(activity);
        }
        
        @Override
        public void handleMessage(Message msg){
            VideoActivity act = mActivity.get();
            if(act != null){
                act.handleMessage(msg);
            }
        }
    }
}
