/*
 * Collects ProductItem objects. They are either parsed from a "product_list" array inside a JSON
 * object or appended one at a time with addItem. getList returns the backing list itself, so
 * changes a caller makes to it show up here.
 */
package com.selrito.androidtv.data;

import android.util.Log;

import com.selrito.androidtv.utility.JsonData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductItemList {
    private static final String TAG = "ProductItemList";
    private ArrayList<ProductItem> mItemList = new ArrayList<>();

    public ProductItemList() {
    }

    /**
     * Only type 5 reads the "product_list" array; other types add nothing.
     */
    public ProductItemList(JSONObject jsonObject, int type) {
        addListByJsonObject(jsonObject, type);
    }

    /**
     * Each call appends to the existing list instead of replacing it, so calling it twice with the
     * same object duplicates its products. A missing array adds nothing.
     */
    public void addListByJsonObject(JSONObject jsonObject, int type) {
        if (type == 5) {
            JSONArray arrayObject = JsonData.getJSONArray(jsonObject, "product_list");
            if (arrayObject != null) {
                for (int i = 0; i < arrayObject.length(); i++) {
                    try {
                        JSONObject itemObject = arrayObject.getJSONObject(i);
                        ProductItem item = new ProductItem(itemObject);
                        mItemList.add(item);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString() + ", index = " + i);
                    }
                }
            }
        }
    }

    public ArrayList<ProductItem> getList() {
        return mItemList;
    }

    /**
     * A null item is stored as is, because ArrayList accepts nulls.
     */
    public void addItem(ProductItem item) {
        mItemList.add(item);
    }
}
