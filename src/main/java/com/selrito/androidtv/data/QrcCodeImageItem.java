/*
 * Holds the three values of one price option as strings, read once in the constructor and never
 * changed; price and time are not parsed into numbers.
 */
package com.selrito.androidtv.data;

import com.selrito.androidtv.utility.JsonData;

import org.json.JSONObject;

/**
 * One price option of a pay dialog: the price (yuan, or points for the points list), the days it
 * buys and the QR code image to pay it with. Keys: "price", "time", "image_url".
 */
public class QrcCodeImageItem {
    private String mPrice = null;
    private String mTime = null;
    private String mImageUrl = null;

    public QrcCodeImageItem(JSONObject jsonObject) {
        // null is the fallback passed for each of the three keys.
        mPrice = JsonData.getString(jsonObject, "price", null);
        mTime = JsonData.getString(jsonObject, "time", null);
        mImageUrl = JsonData.getString(jsonObject, "image_url", null);
    }

    public String getmPrice() {
        return mPrice;
    }

    public String getmTime() {
        return mTime;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }
}
