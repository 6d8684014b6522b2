package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the GeTui push SDK (com.igexin.sdk), which is not served. It connects to no push
 * service: initialize makes a client id and nothing is ever pushed. Push messages reach the app
 * only as broadcasts to com.selrito.androidtv.PushBroadcastReceiver (extra "payload").
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private String mClientId = null;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        if (mClientId == null) {
            mClientId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** The client id made by initialize, or null before it. */
    public String getClientid(Context context) {
        return mClientId;
    }
}
