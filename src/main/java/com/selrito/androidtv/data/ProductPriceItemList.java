/*
 * Collects a product's raw JSON price objects. Each call appends, so calling twice keeps both
 * sets.
 */
package com.selrito.androidtv.data;

import com.selrito.androidtv.utility.JsonData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The prices of one product, from the "price_list" array beside the product's own keys.
 */
public class ProductPriceItemList {
    private ArrayList<JSONObject> mItemList = new ArrayList<>();

    public void addListByJsonObject(JSONObject jsonObject) {
        JSONArray arrayObject = JsonData.getJSONArray(jsonObject, "price_list");
        if (arrayObject != null) {
            for (int i = 0; i < arrayObject.length(); i++) {
                // optJSONObject gives null for an entry that is not an object, such as a number,
                // so that entry is skipped while the rest still load.
                JSONObject itemObject = arrayObject.optJSONObject(i);
                if (itemObject != null) {
                    mItemList.add(itemObject);
                }
            }
        }
    }
}
