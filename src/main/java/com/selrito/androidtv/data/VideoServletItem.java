/*
 * Parses the server's reply for one video into a URL and a permission flag, and can write both
 * back under the same keys.
 */
package com.selrito.androidtv.data;

import com.selrito.androidtv.utility.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer for one video: its stream URL and whether the user may watch it.
 */
public class VideoServletItem {
    private String mVideoUrl = null;
    private boolean mHasPermission = false;

    public VideoServletItem(JSONObject jsonObject) {
        mVideoUrl = JsonData.getString(jsonObject, "url", null);
        // false is the fallback given, matching the field's initial value.
        mHasPermission = JsonData.getBoolean(jsonObject, "has_permission", false);
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", mVideoUrl);
            // The boolean is always written, unlike a null url, which org.json leaves out.
            jsonObject.put("has_permission", mHasPermission);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean hasPermission() {
        return mHasPermission;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }
}
