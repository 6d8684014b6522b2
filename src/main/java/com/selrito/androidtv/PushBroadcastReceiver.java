/*
 * Forwards push payloads to whichever MainActivity last registered through setMainActivity.
 * Messages are dropped when none is registered or it is finishing, and unknown payloads are
 * ignored.
 */
package com.selrito.androidtv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's messages for the old MainActivity. The message is the intent's
 * "payload" extra: ORDER_SUCCESS, ORDER_FAILED or ORDER_EXCEPTION (the result of a QR or points
 * payment) or DUPLICATE_LOGIN (the account logged in elsewhere).
 */
public class PushBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so it outlives the receiver instance that onReceive runs in; the last value set
     * wins.
     */
    private static MainActivity sMainActivity = null;

    public static void setMainActivity(MainActivity mainActivity) {
        sMainActivity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String payload = intent.getStringExtra("payload");
        // Read once into a local, so the checks and the calls below use the same activity.
        MainActivity activity = sMainActivity;
        if (payload == null || activity == null || activity.isFinishing()) {
            return;
        }
        if ("ORDER_SUCCESS".equals(payload)) {
            // The fragment that opened the pay dialog closes it and unlocks the program.
            MinaListener listener = activity.getMinaLicenser();
            if (listener != null) {
                listener.doServerCallBack();
            }
            // Shown after the listener has run, and shown even when no listener is registered.
            activity.showReceiveInfoDialog(payload);
        } else if ("ORDER_FAILED".equals(payload) || "ORDER_EXCEPTION".equals(payload)) {
            activity.showReceiveInfoDialog(payload);
        } else if ("DUPLICATE_LOGIN".equals(payload)) {
            activity.showDulpliteLoginDialog();
        }
    }
}
