/*
 * Holds one video's id and URL as read from JSON and writes them back under the same keys. Padding
 * entries differ from real ones only by their null id.
 */
package com.selrito.androidtv.data;

import com.selrito.androidtv.utility.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a program's "video_list"; built from null it is an empty item whose id is null.
 */
public class VideoItem {
    private String mId = null;
    private String mUrl = null;

    public VideoItem(JSONObject jsonObject) {
        mId = JsonData.getString(jsonObject, "id", null);
        mUrl = JsonData.getString(jsonObject, "url", null);
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null id or url leaves its key out, because org.json's put removes null values.
            jsonObject.put("id", mId);
            jsonObject.put("url", mUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getId() {
        return mId;
    }

    public String getmUrl() {
        return mUrl;
    }
}
