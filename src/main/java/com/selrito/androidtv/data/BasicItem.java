/*
 * Reads id, name and image from one JSON object into fields that never change afterwards.
 * toJsonObject writes them back under the same keys, so its output can rebuild an equal item
 * through the constructor.
 */
package com.selrito.androidtv.data;

import com.selrito.androidtv.utility.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A program as a list shows it; the type tells the list it came from (2 = related programs).
 */
public class BasicItem {
    private String mId = null;
    private String mName = null;
    private String mImage = null;

    public BasicItem(JSONObject jsonObject, int type) {
        mId = JsonData.getString(jsonObject, "id", null);
        mName = JsonData.getString(jsonObject, "name", null);
        mImage = JsonData.getString(jsonObject, "image", null);
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json removes a key whose value is null, so a null field is left out rather than
            // written as null.
            jsonObject.put("id", mId);
            jsonObject.put("name", mName);
            jsonObject.put("image", mImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /** The URL of the program's list image. */
    public String getImage() {
        return mImage;
    }
}
