/*
 * Holds one product read from a JSON object: eight string fields taken by key, plus a
 * ProductPriceItemList that is filled from the same object. toJsonObject writes back only id and
 * name, so the other fields and the price list are lost on a round trip through it. The setters
 * replace fields without any check.
 */
package com.selrito.androidtv.data;

import com.selrito.androidtv.utility.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductItem {
    private String mId = null;
    private String mPriceType = null;
    private String mTime = null;
    private String mPriority = null;
    private String mDescription = null;
    private String mName = null;
    private String mOldPrices = null;
    private String mNewPrices = null;

    private ProductPriceItemList productPriceList = new ProductPriceItemList();


    /**
     * A null object leaves every string null and the price list as constructed. Any other key that
     * is missing gets the null fallback passed to getString.
     */
    public ProductItem(JSONObject jsonObject) {
        if (jsonObject != null) {
            mId = JsonData.getString(jsonObject, "id", null);
            mName = JsonData.getString(jsonObject, "name", null);
            mPriceType = JsonData.getString(jsonObject, "price_type", null);
            mTime = JsonData.getString(jsonObject, "time", null);
            mPriority = JsonData.getString(jsonObject, "priority", null);
            mDescription = JsonData.getString(jsonObject, "description", null);
            mOldPrices = JsonData.getString(jsonObject, "price_old", null);
            mNewPrices = JsonData.getString(jsonObject, "price_new", null);

            // The price list is handed the product object itself, not a nested array, so it reads
            // from the same object as the fields above.
            productPriceList.addListByJsonObject(jsonObject);

        }
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json removes a key when put is given null, so a product with a null id or name
            // produces an object without that key.
            jsonObject.put("id", mId);
            jsonObject.put("name", mName);
        } catch (JSONException e) {
            // A failed put is only printed, and the object is returned with whatever keys were
            // added before the failure.
            e.printStackTrace();
        }

        return jsonObject;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmPriceType() {
        return mPriceType;
    }

    public void setmPriceType(String mPriceType) {
        this.mPriceType = mPriceType;
    }

    public String getmPriority() {
        return mPriority;
    }

    public void setmPriority(String mPriority) {
        this.mPriority = mPriority;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public ProductPriceItemList getProductPriceList() {
        return productPriceList;
    }

    /**
     * Replaces the list built in the constructor. Passing null makes getProductPriceList return
     * null.
     */
    public void setProductPriceList(ProductPriceItemList productPriceList) {
        this.productPriceList = productPriceList;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    public String getmOldPrices() {
        return mOldPrices;
    }

    public void setmOldPrices(String mOldPrices) {
        this.mOldPrices = mOldPrices;
    }

    public String getmNewPrices() {
        return mNewPrices;
    }

    public void setmNewPrices(String mNewPrices) {
        this.mNewPrices = mNewPrices;
    }
}
