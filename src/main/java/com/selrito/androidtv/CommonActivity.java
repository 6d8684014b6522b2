/*
 * Activities extend this to get a main-thread Handler that forwards each message to their
 * handleMessage. It is created in onCreate and emptied in onDestroy, so requests must not use it
 * before onCreate.
 */
package com.selrito.androidtv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

/**
 * Base of the old family's fragment activities: mHandler exists from onCreate on and hands each
 * server reply to handleMessage on the main thread.
 */
public abstract class CommonActivity extends FragmentActivity {

    /**
     * Null until onCreate; built there on the main thread, so its messages are handled on the main
     * looper.
     */
    protected CommonHandler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new CommonHandler(this);
    }

    @Override
    protected void onDestroy() {
        // Drops pending replies and delayed runnables so none run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public abstract void handleMessage(Message msg);

    /**
     * Holds the activity weakly so queued messages do not keep it alive after it is destroyed.
     */
    static class CommonHandler extends Handler {
        /**
         * The handler is a static class, so this weak reference is its only link to the activity.
         */
        private final WeakReference<CommonActivity> mActivity;

        CommonHandler(CommonActivity activity) {
            mActivity = new WeakReference<CommonActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CommonActivity activity = mActivity.get();
            // Once the activity has been collected, messages are dropped here.
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
}
