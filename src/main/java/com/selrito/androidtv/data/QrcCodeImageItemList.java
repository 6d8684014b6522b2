/*
 * Builds QrcCodeImageItems from one named array of a JSON answer and keeps them in order. A bad
 * entry is logged and skipped, and a null array adds nothing.
 */
package com.selrito.androidtv.data;

import android.util.Log;

import com.selrito.androidtv.utility.JsonData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The price options of a pay dialog, read from one array of the answer ("ali_image_list",
 * "wx_image_list" or "jf_image_list").
 */
public class QrcCodeImageItemList {
    private static final String TAG = "QrcCodeImageItemList";
    /**
     * Filled only by addListByJsonObject, or by callers through getList.
     */
    private ArrayList<QrcCodeImageItem> mItemList = new ArrayList<>();

    public QrcCodeImageItemList() {
    }

    /**
     * Appends the entries of the array under arrayKey; callers clear the list first.
     */
    public void addListByJsonObject(JSONObject jsonObject, String arrayKey) {
        JSONArray arrayObject = JsonData.getJSONArray(jsonObject, arrayKey);
        if (arrayObject != null) {
            for (int i = 0; i < arrayObject.length(); i++) {
                try {
                    // getJSONObject throws for a non-object entry: with [{..}, 5, {..}], two items
                    // are added and the log names index 1 and the key.
                    mItemList.add(new QrcCodeImageItem(arrayObject.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.e(TAG, e.toString() + ", index = " + i + ", " + arrayKey);
                }
            }
        }
    }

    /**
     * Returns the live list, so changes made by callers show up here.
     */
    public ArrayList<QrcCodeImageItem> getList() {
        return mItemList;
    }
}
