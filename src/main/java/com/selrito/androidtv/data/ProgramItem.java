/*
 * Models one program read from the "program" object nested in a response: text fields, a star code
 * mapped to a float rating, favourite and permission flags, a video list padded with empty
 * entries, and related items. toJsonObject rebuilds the same nested shape and turns the rating
 * back into its code, so its output can be parsed again by the constructor. The permission flag
 * depends on HttpUtility's token at construction time, so the same JSON can give a different flag
 * before and after a token exists.
 */
package com.selrito.androidtv.data;

import android.util.Log;

import com.selrito.androidtv.utility.HttpUtility;
import com.selrito.androidtv.utility.JsonData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramItem {
    /* The video list is padded with empty items up to this size */
    private static final int FIX_NUMS = 16;
    private static final String TAG = "ATV_ProgramItem";

    private String mId = null;
    private String mName = null;
    private String mColumnName = null;
    private String mColumnPrice = null;
    private String mProgramPrice = null;
    /**
     * 3.5 is the rating for code 1, which is also the code used when "star" is missing. Codes
     * outside 1 to 7 keep this value as well.
     */
    private float mStar = 3.5f;
    private String mColumnId = null;
    private String mDescription = null;
    private String mDetailImage = null;
    private ArrayList<VideoItem> mVideoList = new ArrayList<>();
    private ArrayList<BasicItem> mRelatedList = new ArrayList<>();
    private int mVideoItemCount = 0;            /* The count of leading VideoItems in video_list
                                     * whose id is not null */
    private boolean mIsFavorite = false;
    private int mType = 0;

    private String mQrcImageUrl = null;
    private boolean hasPermission = false;


    /**
     * A null argument, or one with no "program" object, leaves every field at its initial value
     * and the video list empty, without padding.
     */
    public ProgramItem(JSONObject jsonObject) {
        if (jsonObject != null) {
            // The outer object is replaced by its "program" child, and every key below is read
            // from that child.
            jsonObject = JsonData.getJSONObject(jsonObject, "program");

            if (jsonObject != null) {
                mId = JsonData.getString(jsonObject, "id", null);
                mName = JsonData.getString(jsonObject, "name", null);
                mColumnName = JsonData.getString(jsonObject, "column_name", null);
                mColumnPrice = JsonData.getString(jsonObject, "column_price", null);
                mProgramPrice = JsonData.getString(jsonObject, "price", null);

                // Codes 1 to 7 map to 3.5, 4.0, 4.5, 5.0, 3.0, 2.5 and 2.0, and toJsonObject
                // reverses this table. For example, code 6 becomes 2.5 and is written back as 6,
                // while an unknown code 9 becomes 3.5 and is written back as 1.
                int star = JsonData.getInt(jsonObject, "star", 1);
                if (star == 1) {
                    mStar = 3.5f;
                } else if (star == 2) {
                    mStar = 4.0f;
                } else if (star == 3) {
                    mStar = 4.5f;
                } else if (star == 4) {
                    mStar = 5.0f;
                } else if (star == 5) {
                    mStar = 3.0f;
                } else if (star == 6) {
                    mStar = 2.5f;
                } else if (star == 7) {
                    mStar = 2.0f;
                }

                mColumnId = JsonData.getString(jsonObject, "column_id", null);
                mDescription = JsonData.getString(jsonObject, "description", null);
                // Only the exact lowercase "<br>" is replaced. "<br/>" or "<BR>" stay in the text.
                if (mDescription != null) {
                    /* Replace "<br>" with "\n" */
                    mDescription = mDescription.replaceAll("<br>", "\n");
                }

                mDetailImage = JsonData.getString(jsonObject, "detail_image", null);
                mIsFavorite = JsonData.getBoolean(jsonObject, "is_favorite", false);
                mType = JsonData.getInt(jsonObject, "type", 0);

                /* Type 1 grants no permission without a login token */
                if (mType == 1 && HttpUtility.getToken() == null) {
                    hasPermission = false;
                } else {
                    // Every other case takes the "has_permission" value, which falls back to false
                    // when it is missing.
                    hasPermission = JsonData.getBoolean(jsonObject, "has_permission", false);
                }

                mQrcImageUrl = JsonData.getString(jsonObject, "qrc_image", null);

                JSONArray arrayObject = JsonData.getJSONArray(jsonObject, "video_list");
                if (arrayObject != null) {
                    for (int i = 0; i < arrayObject.length(); i++) {
                        try {
                            JSONObject itemObject = arrayObject.getJSONObject(i);
                            // An entry that is not a JSON object is logged and skipped, so the
                            // videos after it move up one position.
                            mVideoList.add(new VideoItem(itemObject));
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString() + ", index = " + i + ", video_list");
                        }
                    }
                }

                // Pads the list to 16 entries. A list that already has 16 or more entries keeps
                // its length and is not trimmed. For example, 5 parsed videos get 11
                // VideoItem(null) entries appended.
                if (mVideoList.size() < FIX_NUMS) {
                    int residueSize = FIX_NUMS - mVideoList.size();
                    for (int i = 0; i < residueSize; i++) {
                        mVideoList.add(new VideoItem(null));
                    }
                }

                // Counts only the leading run of items with a non-null id and stops at the first
                // null id. With ids a, null, b the count is 1, not 2.
                for (VideoItem item : mVideoList) {
                    if (item.getId() != null) {
                        mVideoItemCount++;
                    } else {
                        break;
                    }
                }

                // arrayObject is reused for the related array. A missing key leaves mRelatedList
                // empty.
                arrayObject = JsonData.getJSONArray(jsonObject, "related_list");
                if (arrayObject != null) {
                    for (int i = 0; i < arrayObject.length(); i++) {
                        try {
                            JSONObject itemObject = arrayObject.getJSONObject(i);
                            mRelatedList.add(new BasicItem(itemObject, 2));
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString() + ", index = " + i + ", related_list");
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the fields in a "program" key so the constructor can read them back. column_price and
     * price are not written, so they come back null after a round trip. Null strings drop their
     * keys, and the description keeps "\n" rather than "<br>".
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();

        JSONObject programObject = new JSONObject();

        try {
            programObject.put("id", mId);
            programObject.put("name", mName);
            programObject.put("column_name", mColumnName);

            // Starts at code 1, so a rating of 3.5, or any rating not in the table, is written as
            // 1. Exact float comparison holds because mStar is only ever assigned these literals.
            int star = 1;
            if (mStar == 4.0f) {
                star = 2;
            } else if (mStar == 4.5f) {
                star = 3;
            } else if (mStar == 5.0f) {
                star = 4;
            } else if (mStar == 3.0f) {
                star = 5;
            } else if (mStar == 2.5f) {
                star = 6;
            } else if (mStar == 2.0f) {
                star = 7;
            }

            programObject.put("star", star);

            programObject.put("column_id", mColumnId);
            programObject.put("description", mDescription);
            programObject.put("detail_image", mDetailImage);
            programObject.put("is_favorite", mIsFavorite);
            programObject.put("type", mType);

            JSONArray videoArrayObject = new JSONArray();
            // The padding entries are written too, so parsing the output again finds at least 16
            // items and adds no more padding.
            for (VideoItem item : mVideoList) {
                videoArrayObject.put(item.toJsonObject());
            }
            programObject.put("video_list", videoArrayObject);

            JSONArray relatedArrayObject = new JSONArray();
            for (BasicItem item : mRelatedList) {
                relatedArrayObject.put(item.toJsonObject());
            }
            programObject.put("related_list", relatedArrayObject);

            programObject.put("qrc_image", mQrcImageUrl);
            programObject.put("has_permission", hasPermission);

            jsonObject.put("program", programObject);
        } catch (JSONException e) {
            // "program" is put last, so a failure in any earlier put leaves the returned object
            // empty. The failure is only printed.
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

    public String getColumnName() {
        return mColumnName;
    }

    public String getmColumnPrice() {
        return mColumnPrice;
    }

    public void setmColumnPrice(String mColumnPrice) {
        this.mColumnPrice = mColumnPrice;
    }

    public String getmProgramPrice() {
        return mProgramPrice;
    }

    public void setmProgramPrice(String mProgramPrice) {
        this.mProgramPrice = mProgramPrice;
    }

    public float getStar() {
        return mStar;
    }

    public String getColumnId() {
        return mColumnId;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDetailImage() {
        return mDetailImage;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public int getType() {
        return mType;
    }

    /**
     * This count differs from getVideoList().size(), which includes the padding. It covers only
     * the leading entries that have ids.
     */
    public int getVideoItemCount() {
        return mVideoItemCount;
    }

    public void setFavorite(boolean favorite) {
        // Also changes the is_favorite value that toJsonObject writes.
        this.mIsFavorite = favorite;
    }

    public ArrayList<VideoItem> getVideoList() {
        // Returns the live list, padding included, so changes a caller makes to it affect this
        // item.
        return mVideoList;
    }

    public ArrayList<BasicItem> getRelatedList() {
        return mRelatedList;
    }

    public String getmQrcImageUrl() {
        return mQrcImageUrl;
    }

    public void setmQrcImageUrl(String mQrcImageUrl) {
        this.mQrcImageUrl = mQrcImageUrl;
    }

    public boolean isHasPermission() {
        return hasPermission;
    }

    public void setHasPermission(boolean hasPermission) {
        // Overrides the value worked out in the constructor, including the token check for type 1.
        this.hasPermission = hasPermission;
    }
}
