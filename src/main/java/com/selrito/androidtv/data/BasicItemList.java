/*
 * Collects BasicItems in the order added. getList returns the live list, not a copy, so changes
 * made through it show here.
 */
package com.selrito.androidtv.data;

import java.util.ArrayList;

/**
 * The programs of one page of a list.
 */
public class BasicItemList {
    private ArrayList<BasicItem> mItemList = new ArrayList<>();

    public BasicItemList() {
    }

    public void addItem(BasicItem item) {
        mItemList.add(item);
    }

    public ArrayList<BasicItem> getList() {
        return mItemList;
    }
}
