/*
 * Parses a favourite exactly as a BasicItem, passing 0 as the list type.
 */
package com.selrito.androidtv.data;

import org.json.JSONObject;

/**
 * One of the user's favourite programs, from the "favorite_list" array: id, name and image like
 * any program of a list; its id is what removing it sends.
 */
public class FavoriteItem extends BasicItem {

    public FavoriteItem(JSONObject jsonObject) {
        super(jsonObject, 0);
    }
}
