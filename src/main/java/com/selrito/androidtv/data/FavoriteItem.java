package com.selrito.androidtv.data;

import com.selrito.androidtv.utility.JsonData;

import org.json.JSONObject;

/**
 * One of the user's favourite programs; its id is what removing it sends.
 */
public class FavoriteItem {
    private String mId = null;

    public FavoriteItem(JSONObject jsonObject) {
        mId = JsonData.getString(jsonObject, "id", null);
    }

    public String getId() {
        return mId;
    }
}
