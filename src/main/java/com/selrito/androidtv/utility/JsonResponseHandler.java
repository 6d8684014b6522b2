/*
 * Turns a raw server response string into an error code, a message and a data object. All three
 * are set once in the constructor and then read through the getters. The fields start in the
 * network-error state, so a parse failure keeps that code and a null data object, while the
 * message comes from the network_error resource.
 */
package com.selrito.androidtv.utility;

import android.content.Context;
import android.util.Log;

import com.syvivel.sports.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a server answer {"code": int, "message": String, "data": {...}}. No answer (the request
 * failed) or one that is not JSON gives the code ERROR_NETWORK and the network error message.
 */
public class JsonResponseHandler {
    private static final String TAG = "ATV_JsonResponseHandler";
    public static final int ERROR_NETWORK = -1;

    private int mErrorCode = ERROR_NETWORK;
    private String mMessage = null;
    private JSONObject mJsonObject = null;

    public JsonResponseHandler(Context context, String response) {
        try {
            JSONObject answer = new JSONObject(response);
            // An answer that parses but has no integer "code" still reports ERROR_NETWORK.
            mErrorCode = JsonData.getInt(answer, "code", ERROR_NETWORK);
            mMessage = JsonData.getString(answer, "message", "");
            mJsonObject = JsonData.getJSONObject(answer, "data");
            // After a successful parse the data object is never null, so callers can read from it
            // without a check; it is null only when parsing failed.
            if (mJsonObject == null) {
                mJsonObject = new JSONObject();
            }
        } catch (JSONException | NullPointerException e) {
            Log.w(TAG, "no answer: " + e);
            mMessage = context.getString(R.string.network_error);
        }
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public JSONObject getJsonObject() {
        return mJsonObject;
    }
}
