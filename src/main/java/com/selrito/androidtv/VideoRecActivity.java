/*
 * Fetches a video record for the "VId" extra, then plays its url in a VideoView with a 100 ms
 * loading-indicator poll. The request goes out in onCreate, and its reply comes back through
 * CommonHandler to handleMessage. handleMessage closes the screen with a result code when
 * permission is missing, offers to resume from the saved play_time, and starts playback. onPause
 * reports the position in whole seconds when a token is stored, and onDestroy stops the demo
 * Timer, pending handler messages and the poll. The prepare listener reads mCurrentItem, which is
 * safe only because handleMessage assigns it before setting the URI.
 */
package com.selrito.androidtv;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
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

import com.selrito.androidtv.data.VideoServletItem;
import com.selrito.androidtv.utility.HttpUtility;
import com.selrito.androidtv.utility.JsonResponseHandler;
import com.syvivel.sports.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class VideoRecActivity extends Activity {

    private final static String TAG = "ATV_VideoActivity";


    private String mVideoId =null;

    /**
     * Used both for the request in onCreate and for the case in handleMessage; the two must match
     * or the reply is ignored.
     */
    private final static int ACTION_GET_VIDEO_URL     = 1000;


    private Timer mTimer = null;
    private final static int DEMO_TIMEOUT = 60*1000; //60 sec


    private VideoView mVideoView = null;
    private CustomMediaController mMc = null;
    private boolean mIsReady = false;

    /**
     * Set to false and returned by the error listener, which tells the player the error was not
     * handled.
     */
    private boolean result=true;
    /**
     * Set before finishing so the calling screen can tell a missing login from a missing
     * permission.
     */
    public static final int RESULT_CODE_VIDEO_DEMO_UNLOGIN = 10000;
    public static final int RESULT_CODE_VIDEO_DEMO_NOPERMISSION = 10001;

    //添加loading动画
    private ImageView mBuffering = null;
    private ProgressBar mProgressBar = null;
    private AnimationDrawable buffering = null;
    private int mLastPosition = 0;
    // runs the buffering poll; onDestroy removes it
    private Handler mPollHandler = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_layout);
        mVideoId =this.getIntent().getStringExtra("VId");
        mProgressBar = (ProgressBar)findViewById(R.id.video_activity_progressBar);
        mBuffering = (ImageView) findViewById(R.id.video_activity_bufferring);
        initialVideoView();

        // Created before the request because the reply is delivered through it; it holds the
        // activity only through a weak reference.
        mHandler = new CommonHandler(this);

        HttpUtility http = new HttpUtility();
        // Playback starts only when this reply is handled; until then the position stays 0, so the
        // poll shows the loading animation.
        http.getProgramVideoServlet(mHandler, ACTION_GET_VIDEO_URL,mVideoId);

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
                // A position stuck at 0 during play shows the animation, one stuck above 0 shows
                // the progress bar, and a moving one hides both; when stopped, a position above 0
                // hides both and 0 shows the animation.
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
                mPollHandler.postDelayed(this, 100);
            }
        };
        mPollHandler.postDelayed(r, 0);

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
        // start the demo timer once the video is prepared, unless the user has permission
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // mCurrentItem is assigned in handleMessage before the URI is set, so it is
                // present here; items with permission get no demo timer.
                if (mTimer == null && !mCurrentItem.hasPermission()) {
                    mTimer = new Timer(true);
                    mTimer.schedule(new timerTask(), 1000, 1000);
                }

                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        if (!mIsReady) {
                            mIsReady = true;
                            // Removing the listener after the first update means the flag is set
                            // once and later buffering reports no longer come here.
                            mp.setOnBufferingUpdateListener(null);
                        }
                    }
                });
            }
        });
        //for error
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                result=false;
                return result;
            }
        });


    }

    @Override
    protected void onPause() {
        // Only viewers with a stored token have their position saved; a null handler is passed, so
        // the reply is not processed.
        if(HttpUtility.getToken()!=null){
            int playtime=mVideoView.getCurrentPosition();
            // Converts milliseconds to whole seconds, rounding down: 65432 ms becomes 65, and a
            // zero or negative position is sent as 0.
            playtime = playtime > 0 ? playtime/1000 : 0;//以秒计算
            HttpUtility http = new HttpUtility();
            http.setProgramVideoServlet(null, 0,mVideoId,String.valueOf(playtime));
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }


        if (mHandler != null) {
            // Clearing pending messages stops a late reply, or the three-second close posted by
            // showErrorDialog, from running after destroy.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mPollHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }


    protected void showErrorDialog(String message) {
        final Dialog dialog = new Dialog(VideoRecActivity.this,R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_common_reminder_layout);
        TextView title= (TextView) dialog.findViewById(R.id.dlg_common_title_textview);
        title.setText(getString(R.string.dlg_response_title));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Two thirds of the screen width in integer math, for example 1280 px on a 1920 px
        // display.
        int width = dm.widthPixels*2/3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(params);
        TextView content= (TextView) dialog.findViewById(R.id.dlg_common_content_textview);
        content.setText(message);
        TextView endTextView=(TextView) dialog.findViewById(R.id.dlg_common_end);
        // Clearing the end text and hiding the login/register row leaves the shared reminder
        // layout with just a title and the message.
        endTextView.setText("");
        LinearLayout linearLayout=(LinearLayout) dialog.findViewById(R.id.dlg_common_login_reg_container);
        linearLayout.setVisibility(View.GONE);

        // close the dialog and the activity after 3 seconds
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try{
                    // If the dialog is already gone, the close is skipped, so finish runs only
                    // together with the dismissal.
                    if(dialog != null && dialog.isShowing())
                    {
                        dialog.dismiss();
                        finish();


                    }
                }catch(Exception e){
                }
            }
        }, 3000);
        dialog.show();
    }

    private void showContinueDialog(int previousPlayTime){
        final Dialog dialog = new Dialog(VideoRecActivity.this,R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_play_continue_layout);
        TextView contentTextView = (TextView)dialog.findViewById(R.id.dlg_play_continue_content);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels * 2 / 3;
        // The content area is two thirds of the width by half the height, for example 1280 by 540
        // px on a 1920×1080 display.
        int height = dm.heightPixels /2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        contentTextView.setLayoutParams(params);

        TextView cancelBtn = (TextView) dialog.findViewById(R.id.dlg_continue_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        TextView okBtn = (TextView) dialog.findViewById(R.id.dlg_continue_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mVideoView.seekTo(previousPlayTime);
            }
        });

        // Both buttons dismiss the dialog and this listener then starts playback either way. OK
        // seeks first, so 65000 resumes at 1:05, while cancel starts from the beginning.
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
     * Passes each message to the activity only while the weak reference still reaches it; messages
     * that arrive after it has been collected are dropped.
     */
    static class CommonHandler extends Handler {
        private final WeakReference<VideoRecActivity> mActivity;

        CommonHandler(VideoRecActivity activity) {
            mActivity = new WeakReference<VideoRecActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoRecActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ACTION_GET_VIDEO_URL: {
                JsonResponseHandler responseHandler = new JsonResponseHandler(this, msg.getData().getString("response"));
                HttpUtility.setClickable(true);

                // Error code 41002 clears the stored token and then goes on as if the request
                // succeeded; any other non-zero code shows the server message and stops without
                // playing.
                if (responseHandler.getErrorCode() == 41002) {
                    HttpUtility.setToken(null);
                } else if (responseHandler.getErrorCode() != 0) {
                    showErrorDialog(responseHandler.getMessage());
                    break;
                }



                mCurrentItem = new VideoServletItem(responseHandler.getJsonObject());
                // Without permission the screen closes at once, with a result code that tells
                // whether a token was stored.
                if (!mCurrentItem.hasPermission()) {
                    //没权限
                    if(HttpUtility.getToken()== null){
                        setResult(RESULT_CODE_VIDEO_DEMO_UNLOGIN);
                    }else if(HttpUtility.getToken()!= null){
                        setResult(RESULT_CODE_VIDEO_DEMO_NOPERMISSION);
                    }
                    finish();
                    break;
                }
                //视频播放
                int previousPlayTime=0;
                // Both indices are only ever 0 in this class, so the saved play_time is always
                // read.
                if(mCurrentIndex == mInitialIndex){
                    String play_time = null;
                    try {
                        // A missing key throws JSONException and leaves play_time null, so
                        // playback starts from the beginning.
                        play_time = responseHandler.getJsonObject().getString("play_time");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(play_time != null){
                        // play_time is in seconds and seekTo takes milliseconds, so "65" becomes
                        // 65000; a non-numeric value throws NumberFormatException out of
                        // handleMessage.
                        previousPlayTime = Integer.valueOf(play_time)*1000;
                    }
                }
                mVideoView.setVideoURI(Uri.parse(mCurrentItem.getVideoUrl()+"&df=3"));

                // A saved time of 0 seconds counts as no record, so playback starts straight away
                // without the dialog.
                if(previousPlayTime != 0){
                    //有播放记录,提示
                    showContinueDialog(previousPlayTime);
                }else{
                    mVideoView.requestFocus();
                    mVideoView.start();
                }
            }
                break;
        }
    }



    private int mInitialIndex = 0;
    private int mCurrentIndex = 0;

    private VideoServletItem mCurrentItem = null;

    private CommonHandler mHandler = null;




    /**
     * Checks once a second on the timer thread. When play reaches DEMO_TIMEOUT it cancels itself,
     * sets the result code for a missing token or a missing permission, and closes the screen.
     * Exceptions are caught so they do not end the timer thread.
     */
    public class timerTask extends TimerTask{
        @Override
        public void run() {
            try{
                //计时到达指定时长
                if(mVideoView.getCurrentPosition()>=DEMO_TIMEOUT) {
                    //停止定时器
                    mTimer.cancel();
                    //未登录
                    if(HttpUtility.getToken()== null){
                        setResult(RESULT_CODE_VIDEO_DEMO_UNLOGIN);
                    }else if(HttpUtility.getToken()!= null && !mCurrentItem.hasPermission()){
                        setResult(RESULT_CODE_VIDEO_DEMO_NOPERMISSION);
                    }

                    finish();
                }
            }catch(Exception e){
            }
        }

    }
}
