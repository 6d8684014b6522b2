/*
 * Sends form-encoded POSTs to servlet paths under HttpURL.SERVER_URL. Static setters fill the
 * token and the device fields. Every public call goes through request, which builds the form from
 * the token, the device id and the call's own name/value pairs, then hands post to a background
 * executor without waiting. post returns the body for any status, error statuses included, and
 * request wraps that text in a Message that runs on the Handler's thread. Instances hold no state
 * of their own, so every instance sends with the same session.
 */
package com.selrito.androidtv.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selrito.androidtv.util.HttpURL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The old family's server calls. Each request runs in the background and answers the given
 * Handler with a Message of the given code whose Bundle holds the answer's text under "response"
 * (null when the server could not be reached). The session state is static.
 */
public class HttpUtility {
    private static final String TAG = "ATV_HttpUtility";
    /**
     * Used for both the connect and the read timeout, in milliseconds, so a server that does not
     * answer gives null after about ten seconds in either stage.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Once set, it leads every form as the token field; while null the field is left out.
     */
    private static String sToken = null;
    private static String sPrivateFilePath = null;
    /**
     * Sent as decimal text with the device submit and the exit calls.
     */
    private static long sStartTime = 0;
    private static String sClientID = null;
    private static String sDeviceManufacturer = null;
    private static String sDeviceModel = null;
    private static String sChannelID = null;
    private static String sCategoryID = null;
    private static String sTvBoxMark = null;
    /**
     * Sent as device_id in every form while it is not null.
     */
    private static String sDeviceID = null;
    /* One request from a click at a time: set false before it, true again when its answer is handled */
    private static boolean sClickable = true;

    public HttpUtility() {
    }

    public static String getToken() {
        return sToken;
    }

    public static void setToken(String token) {
        sToken = token;
    }

    public static boolean isClickable() {
        return sClickable;
    }

    public static void setClickable(boolean clickable) {
        sClickable = clickable;
    }

    public static void setPrivateFilePath(String path) {
        sPrivateFilePath = path;
    }

    public static void setStartTime(long startTime) {
        sStartTime = startTime;
    }

    public static void setClientID(String clientID) {
        sClientID = clientID;
    }

    /**
     * Read only by deviceMacIDSubmit; a null value leaves its field out of the form.
     */
    public static void setsDeviceManufacturer(String manufacturer) {
        sDeviceManufacturer = manufacturer;
    }

    public static void setsDeviceModel(String model) {
        sDeviceModel = model;
    }

    public static String getChannelID() {
        return sChannelID;
    }

    public static void setChannelID(String channelID) {
        sChannelID = channelID;
    }

    public static String getCategoryID() {
        return sCategoryID;
    }

    public static void setCategoryID(String categoryID) {
        sCategoryID = categoryID;
    }

    public static void setTvBoxMark(String tvBoxMark) {
        sTvBoxMark = tvBoxMark;
    }

    public static void setDeviceID(String deviceID) {
        sDeviceID = deviceID;
    }

    /** Tells the server about this box; sent once at start. */
    public void deviceMacIDSubmit(Handler handler, int what) {
        // The static fields are read when this call runs, so their setters must run first; any
        // still null are left out.
        request(handler, what, "deviceServlet?method=submit",
                "manufacturer", sDeviceManufacturer, "model", sDeviceModel, "channel_id", sChannelID,
                "category_id", sCategoryID, "tv_box_mark", sTvBoxMark, "client_id", sClientID,
                "start_time", String.valueOf(sStartTime));
    }

    /** Tells the server the app is leaving. */
    public void exitApplication(Handler handler, int what) {
        // Carries the same sStartTime that deviceMacIDSubmit sends.
        request(handler, what, "deviceServlet?method=exit", "start_time", String.valueOf(sStartTime));
    }

    /** The newest version: "version_number" and the package's "url". */
    public void getLastAppVersion(Handler handler, int what) {
        request(handler, what, "versionServlet?method=last_version");
    }

    /** Logs in; the answer holds the session's "token". */
    public void userLogin(Handler handler, int what, String userName, String passwordMd5, String sessionId) {
        // The parameter is named for an MD5 hex digest, such as CommonUtility.generateMd5 gives,
        // and it is sent unchanged. The token in the answer is not stored here; only setToken
        // makes later requests carry it.
        request(handler, what, "userServlet?method=login",
                "user_name", userName, "password", passwordMd5, "session_id", sessionId);
    }

    public void userNameExists(Handler handler, int what, String userName) {
        request(handler, what, "userServlet?method=name_exists", "user_name", userName);
    }

    /** Asks the server to send an activation code to the phone number or e-mail address. */
    public void requestActivationCode(Handler handler, int what, String userName) {
        request(handler, what, "userServlet?method=request_activation_code", "user_name", userName);
    }

    public void validateActivationCode(Handler handler, int what, String userName, String code) {
        request(handler, what, "userServlet?method=validate_activation_code", "user_name", userName, "code", code);
    }

    public void userRegister(Handler handler, int what, String userName, String passwordMd5) {
        request(handler, what, "userServlet?method=register", "user_name", userName, "password", passwordMd5);
    }

    /** The user's info: "user_info" with "available_points". */
    public void getUserInfoServlet(Handler handler, int what) {
        request(handler, what, "userInfoServlet?method=get_user_info");
    }

    /** A column's programs: "column" and its "program_list". */
    public void getProgramListByColumnId(Context context, Handler handler, int what, String columnId) {
        request(handler, what, "programServlet?method=list_by_column", "column_id", columnId);
    }

    /** The hot programs: "program_list". */
    public void getHotProgramList(Handler handler, int what) {
        request(handler, what, "programServlet?method=hot_list");
    }

    /**
     * The free experience programs. The answer is not enveloped: "return_code", "return_msg" and
     * "program_list" stand at its top, as entity.ExperienceData reads them.
     */
    public void getExperienceProgramList(Handler handler, int what) {
        request(handler, what, "experienceServlet?method=program_list");
    }

    /** The clip of an information page ("new", "school", "category"): its "url". */
    public void getInfoVideo(Handler handler, int what, String page) {
        request(handler, what, "infoServlet?method=video", "page", page);
    }

    /** The columns: "column_list". */
    public void getColumnList(Handler handler, int what) {
        request(handler, what, "columnServlet?method=list");
    }

    /** One program: "program" with its videos and related programs. */
    public void getProgramById(Handler handler, int what, String programId) {
        request(handler, what, "programServlet?method=detail", "program_id", programId);
    }

    /** "related_list" of a program. */
    public void getRelatedPrograms(Handler handler, int what, String programId, String columnId) {
        request(handler, what, "programServlet?method=related", "program_id", programId, "column_id", columnId);
    }

    /** The user's favourites: "favorite_list" of {id, name}. */
    public void getUserFavoriteServlet(Handler handler, int what) {
        request(handler, what, "userServlet?method=favorite_list");
    }

    /** flag "1" removes the program from the favourites, "0" adds it. */
    public void setFavoriteStatus(Handler handler, int what, String programId, String flag) {
        request(handler, what, "favoriteServlet?method=set_status", "program_id", programId, "flag", flag);
    }

    /** The user's recent plays: "play_list" of {play_id, video_id, program_id, program_name, video_index}, newest first. */
    public void getUserPlayServlet(Handler handler, int what) {
        request(handler, what, "userPlayServlet?method=list");
    }

    public void deleteUserPlayServlet(Handler handler, int what, String playId) {
        request(handler, what, "userPlayServlet?method=delete", "play_id", playId);
    }

    public void setVideoPlayLog(Handler handler, int what, String videoId) {
        request(handler, what, "userPlayServlet?method=add_log", "video_id", videoId);
    }

    public void getProgramVideoServlet(Handler handler, int what, String videoId) {
        request(handler, what, "programVideoServlet?method=get_video", "video_id", videoId);
    }

    public void getProgramVideoPlayTime(Handler handler, int what, String videoId) {
        request(handler, what, "programVideoServlet?method=get_play_time", "video_id", videoId);
    }

    /** Saves how far the video was watched. */
    public void setProgramVideoServlet(Handler handler, int what, String videoId, String seconds) {
        request(handler, what, "programVideoServlet?method=set_play_time", "video_id", videoId, "seconds", seconds);
    }

    public void addScoreForScan(Handler handler, int what, String programId) {
        request(handler, what, "scoreServlet?method=add_for_scan", "program_id", programId);
    }

    public void getSystemById(Handler handler, int what, int systemId) {
        // The int id is sent as its decimal text.
        request(handler, what, "systemServlet?method=get_by_id", "system_id", String.valueOf(systemId));
    }

    /** "product_list" of a program and the user's "last_order_type". */
    public void getProducts(Handler handler, int what, String programId) {
        request(handler, what, "orderServlet?method=products", "program_id", programId);
    }

    /** The user's orders: "order_list", newest first. */
    public void getUserOrderServlet(Handler handler, int what) {
        request(handler, what, "orderServlet?method=list");
    }

    public void getFamilyPackageProducts(Handler handler, int what) {
        request(handler, what, "orderServlet?method=family_package_products");
    }

    /** "ali_image_list": the Alipay QR code of each price of the product. */
    public void getPayQRCodeAli(Handler handler, int what, String productId) {
        request(handler, what, "orderServlet?method=ali_qrcode", "product_id", productId);
    }

    /** "wx_image_list": the WeChat QR code of each price of the product. */
    public void getPayQRCodeWechat(Handler handler, int what, String productId) {
        request(handler, what, "orderServlet?method=wechat_qrcode", "product_id", productId);
    }

    /** "jf_image_list": the product's prices in points. */
    public void getPayPriceByScore(Handler handler, int what, String productId) {
        request(handler, what, "orderServlet?method=score_price", "product_id", productId);
    }

    public void payByScore(Handler handler, int what, int payType, String time, String productId, int score) {
        // Both ints go out as decimal text; time is sent as given.
        request(handler, what, "orderServlet?method=pay_by_score", "pay_type", String.valueOf(payType),
                "time", time, "product_id", productId, "score", String.valueOf(score));
    }

    /** The second splash image; the answer's "content" is its URL. */
    public void getSecondStartImage(Handler handler, int what) {
        request(handler, what, "startImageServlet?method=second_image");
    }

    /** Posts the name/value pairs with the session's token to the servlet, in the background. */
    private void request(final Handler handler, final int what, final String servlet, final String... params) {
        // The form is built on the caller's thread, so the token and device id sent are the ones
        // at call time, even if they change before the post runs.
        final StringBuilder form = new StringBuilder();
        // token and device_id lead every form, and append skips either one when it is null.
        append(form, "token", sToken);
        append(form, "device_id", sDeviceID);
        // params alternate name and value. With an odd count the last name has no value and is
        // dropped: (a, 1, b) sends only a=1. A pair with a null value is dropped as well.
        for (int i = 0; i + 1 < params.length; i += 2) {
            append(form, params[i], params[i + 1]);
        }
        // The shared AsyncTask pool runs the post away from the calling thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // An error status still gives its body text here; only an I/O failure gives null.
                String response = post(HttpURL.SERVER_URL + servlet, form.toString());
                // With a null handler the request is still sent, but its answer is dropped.
                if (handler != null) {
                    // obtainMessage sets this Handler as the target and what as the code, so
                    // sendMessage delivers the message on the Handler's looper thread.
                    Message msg = handler.obtainMessage(what);
                    Bundle data = new Bundle();
                    data.putString("response", response);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private static void append(StringBuilder form, String name, String value) {
        if (value == null) {
            return;
        }
        // An & goes only between pairs, so the form never starts with one.
        if (form.length() > 0) {
            form.append('&');
        }
        try {
            // Only the values are URL-encoded; the names are appended as given, so they must
            // already be form-safe.
            form.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String post(String url, String form) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Writing a body makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the stream ends the request body before the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws for status 400 and above, so those bodies come from
            // getErrorStream, which may be null.
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read gives -1, and with no stream the body stays empty. Example: 5000
            // bytes arrive as 4096 and then 904.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8, whatever charset the server names.
            return body.toString("UTF-8");
        } catch (IOException e) {
            // A failure is only logged with its URL; the caller gets null.
            Log.w(TAG, e.toString() + ", url = " + url);
            return null;
        } finally {
            if (connection != null) {
                // disconnect runs after success and failure alike, once the body is read.
                connection.disconnect();
            }
        }
    }
}
