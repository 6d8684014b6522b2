/*
 * Prepares each Robolectric test: starts a fresh ContentServer, points HttpURL.SERVER_URL at it,
 * resets HttpUtility's static session state and gives ShadowMediaPlayer the clip lengths.
 * Subclasses drive the app and wait with waitFor or runFor, which step the main looper's clock in
 * 50 ms slices with short real sleeps, so that the server's answers on other threads can reach the
 * main thread. Other helpers save an auto-login account, replace the billing endpoints' price
 * lists and walk the order dialog to the pay dialog.
 */
package com.selrito.androidtv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.selrito.androidtv.data.AccountData;
import com.selrito.androidtv.util.HttpURL;
import com.selrito.androidtv.utility.ConfigUtility;
import com.selrito.androidtv.utility.HttpUtility;
import com.syvivel.sports.R;
import com.syvivel.stub.ContentServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Base of the tests: the stub server on 127.0.0.1, and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public abstract class ServerTest {
    /**
     * Length reported for the welcome clip; subclasses can time against it.
     */
    protected static final int WELCOME_CLIP_MILLIS = 1500;
    protected ContentServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for every test, stopped again in stopServer.
        server = ContentServer.start();
        HttpURL.SERVER_URL = server.baseUrl();
        // the app's static session state outlives a test in Robolectric's sandbox
        HttpUtility.setToken(null);
        HttpUtility.setClickable(true);
        // the host's media player knows each clip's length: the welcome clip (raw/welcome.wav)
        // is 1.5 s, the others 1 s
        String clip = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.welcome;
        // Built from the same resource URI the app plays, so equals can match it; that source gets
        // 1500 ms and every other source 1000 ms.
        DataSource welcome = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(clip));
        ShadowMediaPlayer.setMediaInfoProvider(dataSource ->
                new ShadowMediaPlayer.MediaInfo(welcome.equals(dataSource) ? WELCOME_CLIP_MILLIS : 1000, 0));
        // Robolectric's native graphics looks its JNI classes up once, on the thread that first
        // decodes a file, and that fails on a worker thread: decode one here first.
        BitmapFactory.decodeFile("stubs/server/data/images/start_second.png");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Saves the old family's account 13800138000 with that password, to be logged in at the start. */
    protected static void saveAccount(String password) {
        // Reads the stored account and overwrites name, password and auto-login, keeping its other
        // fields.
        AccountData account = ConfigUtility.readCurrentUserAccount(RuntimeEnvironment.getApplication());
        account.setUserName("13800138000");
        account.setPassword(password);
        account.setAutoLogin(true);
        ConfigUtility.saveCurrentUserAccount(RuntimeEnvironment.getApplication(), account);
    }

    /** Makes the billing stub offer that many prices (60 for 30 days) by Alipay, WeChat and points. */
    protected void offerPrices(int ali, int wechat, int points) {
        // Replaces the handlers of these three order methods; the request parameters are ignored.
        server.on("orderServlet", "ali_qrcode", p -> new JSONObject().put("ali_image_list", prices(ali)));
        server.on("orderServlet", "wechat_qrcode", p -> new JSONObject().put("wx_image_list", prices(wechat)));
        server.on("orderServlet", "score_price", p -> new JSONObject().put("jf_image_list", prices(points)));
    }

    /**
     * Builds count identical entries of price 60 and time 30 with an image on the server; a count
     * of 0 gives an empty array.
     */
    private JSONArray prices(int count) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < count; i++) {
            list.put(new JSONObject().put("price", "60").put("time", "30").put("image_url", server.baseUrl() + "images/qrcode_ali.png"));
        }
        return list;
    }

    /** Takes the package that the order dialog offers; returns the pay dialog, its first Alipay code shown. */
    protected static Dialog payForThePackage() throws InterruptedException {
        // Each step waits up to 3000 ms of looper time: the package cell, the pay dialog, then the
        // first Alipay code image.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.price_order_mysalf_content) != null, 3000));
        ShadowDialog.getLatestDialog().findViewById(R.id.price_order_mysalf_content).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pay_container) != null, 3000));
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> ((ImageView) pay.findViewById(R.id.ali_pay_first_2dimage)).getDrawable() != null, 3000));
        return pay;
    }

    /** Runs the main looper (and real time for the network) until the condition holds. */
    protected static boolean waitFor(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        // First moves the looper clock forward until the condition holds or maxMillis is used up.
        advance(condition, maxMillis);
        // a loaded machine answers slower than the clock runs here: give the network up to 5 s of
        // real time more, without moving the clock
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The final check decides the result, so a condition met only at the last idle still
        // counts.
        return condition.getAsBoolean();
    }

    /** Advances the main looper's clock by that much, letting the network answer on the way. */
    protected static void runFor(long millis) throws InterruptedException {
        // The condition is always false, so the clock always moves the full amount: 300 ms are six
        // 50 ms slices with about 60 ms of real sleep.
        advance(() -> false, millis);
    }

    private static void advance(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        // Time moves in 50 ms slices, so amounts round up: 120 ms runs slices at 0, 50 and 100,
        // i.e. 150 ms. A condition already true moves nothing.
        for (long t = 0; t < maxMillis && !condition.getAsBoolean(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives server threads time to post their answers between slices.
            Thread.sleep(10);
        }
    }
}
