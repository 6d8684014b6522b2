/*
 * Reads and writes one private SharedPreferences file. On read the account is copied field by
 * field into a new AccountData, and on save it is written back in a single apply. The session id
 * and the device id go through getOrMake, which writes a value only when the key has none, so
 * later calls return the first value stored. Channel, category and box mark are only read in this
 * class, and each gives "0" when unset.
 */
package com.selrito.androidtv.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.selrito.androidtv.data.AccountData;

import java.util.UUID;

/**
 * The old family's saved settings: the current account and the device's marks, kept in the
 * app's SharedPreferences.
 */
public class ConfigUtility {
    /**
     * Every key below lives in this one file, opened in private mode.
     */
    private static final String PREFS_NAME = "atv_config";

    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String KEY_BG_IMAGE_ID = "bg_image_id";
    private static final String KEY_BG_MUSIC_ON = "bg_music_on";
    private static final String KEY_COME_FROM_LOGIN = "come_from_login";
    private static final String KEY_COME_FROM = "come_from";
    private static final String KEY_PROGRAM_ID = "program_id";
    private static final String KEY_PAYMENT_TYPE = "payment_type";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_TV_BOX_MARK = "tv_box_mark";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The saved account; a fresh one (no user, no auto login) when nothing is saved. */
    public static AccountData readCurrentUserAccount(Context context) {
        SharedPreferences prefs = getPreferences(context);
        AccountData account = new AccountData();
        // An absent key falls back to its default: null for the name and password, false for the
        // flags, 0 for the ints, and an empty string for the other strings.
        account.setUserName(prefs.getString(KEY_USER_NAME, null));
        account.setPassword(prefs.getString(KEY_PASSWORD, null));
        account.setAutoLogin(prefs.getBoolean(KEY_AUTO_LOGIN, false));
        account.setBgImageId(prefs.getInt(KEY_BG_IMAGE_ID, 0));
        account.setBgMusic(prefs.getBoolean(KEY_BG_MUSIC_ON, false));
        account.setCome_from_login(prefs.getString(KEY_COME_FROM_LOGIN, ""));
        account.setComeFrom(prefs.getString(KEY_COME_FROM, ""));
        account.setProgramId(prefs.getString(KEY_PROGRAM_ID, ""));
        account.setPaymentType(prefs.getInt(KEY_PAYMENT_TYPE, 0));
        return account;
    }

    public static void saveCurrentUserAccount(Context context, AccountData account) {
        // apply writes in the background and returns at once. A null string given to putString
        // removes that key, so the next read gives the default.
        getPreferences(context).edit()
                .putString(KEY_USER_NAME, account.getUserName())
                .putString(KEY_PASSWORD, account.getPassword())
                .putBoolean(KEY_AUTO_LOGIN, account.isAutoLogin())
                .putInt(KEY_BG_IMAGE_ID, account.getBgImageId())
                .putBoolean(KEY_BG_MUSIC_ON, account.isBgMusicOn())
                .putString(KEY_COME_FROM_LOGIN, account.getCome_from_login())
                .putString(KEY_COME_FROM, account.getComeFrom())
                .putString(KEY_PROGRAM_ID, account.getProgramId())
                .putInt(KEY_PAYMENT_TYPE, account.getPaymentType())
                .apply();
    }

    /** The session id sent with each login; made once and kept. */
    public static String getCurrentUserSessionId(Context context) {
        // The UUID without its dashes is 32 hex characters; it is stored only when no session id
        // exists yet.
        return getOrMake(context, KEY_SESSION_ID, UUID.randomUUID().toString().replace("-", ""));
    }

    /** The device's id: the Android id, or a random one where the device has none; kept once made. */
    public static String getDeviceIDOrMAC(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or zero-length Android id is replaced by a random 32-character hex id.
        if (androidId == null || androidId.length() == 0) {
            androidId = UUID.randomUUID().toString().replace("-", "");
        }
        // A stored id wins over the current Android id, so the first value ever stored stays even
        // if the Android id later changes.
        return getOrMake(context, KEY_DEVICE_ID, androidId);
    }

    public static String getChannel(Context context) {
        return getPreferences(context).getString(KEY_CHANNEL, "0");
    }

    public static String getCategory(Context context) {
        return getPreferences(context).getString(KEY_CATEGORY, "0");
    }

    public static String getTVBoxMark(Context context) {
        return getPreferences(context).getString(KEY_TV_BOX_MARK, "0");
    }

    private static String getOrMake(Context context, String key, String newValue) {
        SharedPreferences prefs = getPreferences(context);
        String value = prefs.getString(key, null);
        // Only a missing key counts as unset; a stored value is returned as it is.
        if (value == null) {
            value = newValue;
            prefs.edit().putString(key, value).apply();
        }
        return value;
    }
}
