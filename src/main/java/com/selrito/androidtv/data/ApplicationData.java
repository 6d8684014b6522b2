/*
 * Parses a JSON object into a float version number and a URL. Each value keeps its default of 0 or
 * null when the object is null, when a key is absent, or when the version string is not a number.
 */
package com.selrito.androidtv.data;

import android.util.Log;

import com.selrito.androidtv.utility.JsonData;

import org.json.JSONObject;

public class ApplicationData {
    private static final String TAG = "ATV_ApplicationData";

    private float mVersionNumber = 0f;
    private String mUrl = null;

    public ApplicationData(JSONObject jsonObject) {
        if (jsonObject != null) {
            String versionNumber = JsonData.getString(jsonObject, "version_number", null);
            if (versionNumber != null) {
                try {
                    // A string that is not a number, such as "abc", throws here. The warning is
                    // logged and mVersionNumber stays 0.
                    mVersionNumber = Float.valueOf(versionNumber);
                } catch (NumberFormatException e) {
                    Log.w(TAG, e.toString() + ", versionNumber = " + versionNumber);
                }
            }
            mUrl = JsonData.getString(jsonObject, "url", null);
        }
    }

    public float getVersionNumber() {
        return mVersionNumber;
    }

    public String getUrl() {
        return mUrl;
    }
}
