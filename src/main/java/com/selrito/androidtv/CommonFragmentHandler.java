/*
 * Routes main-thread messages to a CommonFragment only while it is still attached.
 */
package com.selrito.androidtv;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The handler of a CommonFragment: server replies and posted runnables arrive on the main thread,
 * and each reply is handed to the fragment's handleMessage. It holds the fragment weakly; a reply
 * that comes after the fragment left its activity is dropped.
 */
public class CommonFragmentHandler extends Handler {
    private final WeakReference<CommonFragment> mFragment;

    public CommonFragmentHandler(CommonFragment fragment) {
        mFragment = new WeakReference<CommonFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        CommonFragment fragment = mFragment.get();
        // isAdded covers a fragment still held in memory but detached, so no reply is handled
        // while it has no activity and getActivity would give null.
        if (fragment != null && fragment.isAdded()) {
            fragment.handleMessage(msg);
        }
    }
}
