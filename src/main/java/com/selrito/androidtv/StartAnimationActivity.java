/*
 * Shows a two-stage splash screen. On the first pre-draw it puts a bundled first frame into
 * mFirst, scaled to that view, and asks the server for a second image. The reply reaches
 * handleMessage through mHandler. It sets mFinal from the local cache or from a download that it
 * then caches, and it fades mFirst out. The fade-out's end listener swaps the views and fades
 * mFinal in. Six seconds after the fade-in ends, the activity finishes.
 */
package com.selrito.androidtv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.selrito.androidtv.utility.CommonUtility;
import com.selrito.androidtv.utility.HttpUtility;
import com.selrito.androidtv.utility.ImageUtility;
import com.selrito.androidtv.utility.JsonData;
import com.selrito.androidtv.utility.JsonResponseHandler;
import com.syvivel.sports.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class StartAnimationActivity extends Activity 
    implements Animation.AnimationListener, Handler.Callback {
    /**
     * Message code passed with the HTTP request so that handleMessage can tell the second-image
     * response apart.
     */
    private static final int GET_SECOND_START_IMAGE = 1000;
    protected Handler mHandler = null;
    private ImageView mFirst = null;
    private ImageView mFinal = null;
    private Animation mAnimationFadeIn = null;
    private Animation mAnimationFadeout = null;
    private String secondImageName = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with this activity as its Callback, so the responses are delivered to
        // handleMessage on the thread that runs onCreate.
        mHandler = new Handler(this);
        setContentView(R.layout.activity_boot_animation);
        CommonUtility.setAppStartFlag(1);

        mFirst = (ImageView)findViewById(R.id.first_imageView);
        mFinal = (ImageView)findViewById(R.id.final_imageView);

        mAnimationFadeIn = AnimationUtils.loadAnimation(this, R.anim.start_animation);

        mAnimationFadeIn.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // Keeps the final image on screen for 6000 ms after the fade-in completes, then
                // closes the splash.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        finish();                        
                    }                    
                }, 6000);
            }
        });
        
        mAnimationFadeout = AnimationUtils.loadAnimation(this, R.anim.start_animation_first);
        mAnimationFadeout.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // mFirst is hidden before mFinal is shown and animated, so only one image is
                // visible when the fade-in starts.
                mFirst.setVisibility(View.GONE);
                mFinal.setVisibility(View.VISIBLE);
                mFinal.startAnimation(mAnimationFadeIn);                
            }
        });
        
        // The views have no size until layout has run, so the first frame is decoded in a pre-draw
        // callback, where getWidth and getHeight hold their real values.
        mFirst.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener is removed first, so the decode and the HTTP request happen once,
                // not on every draw pass.
                mFirst.getViewTreeObserver().removeOnPreDrawListener(this);
                mFirst.setImageBitmap(ImageUtility.decodeSampledBitmapFromResource(
                        getResources(),R.drawable.start_animation_00000
                        , mFirst.getWidth(), mFirst.getHeight()));
                HttpUtility startImageUtility = new HttpUtility();
                // The request is issued only after the first frame is set, so the fade-out
                // triggered by the reply always has an image to fade.
                startImageUtility.getSecondStartImage(mHandler, GET_SECOND_START_IMAGE);
                return false;
            }});
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {        
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case GET_SECOND_START_IMAGE:// response start image url
                JsonResponseHandler startResponseHandler = new JsonResponseHandler(this,msg.getData().getString("response"));
                if (startResponseHandler.getErrorCode() == 0){
                    // The "content" field holds the image URL; when it is absent, the default null
                    // is passed on.
                    String secondImageUrl = JsonData.getString(startResponseHandler.getJsonObject(), "content", null);
                    secondImageName = ImageUtility.remoteUrlToLocalFileName(secondImageUrl, "");
                    // A null bitmap means no cached copy exists under the derived name, so the
                    // image is downloaded instead.
                    Bitmap bitmap = ImageUtility.decodeBitmapFromLocal(this, secondImageName);
                    if (bitmap == null) {
                        try {
                            ImageUtility.onLoadImage(
                                    new URL(secondImageUrl),
                                    new ImageUtility.OnLoadImageListener() {
                                        @Override
                                        public void OnLoadImage(Bitmap bitmap,
                                                String bitmapPath) {
                                            if (bitmap != null) {
                                                mFinal.setImageBitmap(bitmap);
                                                // Saved under the same derived name that was used
                                                // for the cache lookup above.
                                                String filePath = getFilesDir()+"/byxyimagecache/"+secondImageName;
                                                File file = new File(filePath);
                                                // Try-with-resources closes the stream even if
                                                // compress fails. An IOException is only logged, so
                                                // a failed cache write never affects what is
                                                // displayed.
                                                try (FileOutputStream outStream = new FileOutputStream(file)) {
                                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                                                    outStream.flush();  
                                                } catch (IOException  e) {
                                                    e.printStackTrace();
                                                }                                              
                                            }
                                        }});                        
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mFinal.setImageBitmap(bitmap);
                    }
                }
                // This runs whatever the error code is, so the splash always advances. If the
                // request failed, mFinal keeps whatever image it already held.
                mFirst.startAnimation(mAnimationFadeout);
                break;

            default:
                break;
        }
        return false;
    }
}
