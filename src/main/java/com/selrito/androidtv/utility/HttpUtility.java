package com.selrito.androidtv.utility;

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
    private static final int TIMEOUT = 10000;

    private static String sToken = null;

    public HttpUtility() {
    }

    public static String getToken() {
        return sToken;
    }

    public static void setToken(String token) {
        sToken = token;
    }

    /** The second splash image; the answer's "content" is its URL. */
    public void getSecondStartImage(Handler handler, int what) {
        request(handler, what, "startImageServlet?method=second_image");
    }

    /** Posts the name/value pairs with the session's token to the servlet, in the background. */
    private void request(final Handler handler, final int what, final String servlet, final String... params) {
        final StringBuilder form = new StringBuilder();
        append(form, "token", sToken);
        for (int i = 0; i + 1 < params.length; i += 2) {
            append(form, params[i], params[i + 1]);
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String response = post(HttpURL.SERVER_URL + servlet, form.toString());
                if (handler != null) {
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
        if (form.length() > 0) {
            form.append('&');
        }
        try {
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
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.w(TAG, e.toString() + ", url = " + url);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
