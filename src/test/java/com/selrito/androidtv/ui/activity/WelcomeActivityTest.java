/*
 * Runs WelcomeActivity against the stub server and checks where it leads. It should finish into
 * MainActivity, carrying over a deep link's or the extras' item fields after the clip and a single
 * start-up request. It should keep the server's background, exit intercept, notice and renewed
 * token. A newer server version should hold it on an upgrade dialog until OK. A token the server
 * doesn't know should be dropped while the charge flag stays. With the server down it should still
 * open main. main() is the shared end check every test goes through.
 */
package com.selrito.androidtv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.content.DialogInterface;

import com.selrito.androidtv.ServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import config.ConfigManager;
import manager.Tokens;
import store.UserPrefs;

public class WelcomeActivityTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private WelcomeActivity start(Intent intent) {
        // setClass points even an action-and-data deep link at WelcomeActivity.
        return Robolectric.buildActivity(WelcomeActivity.class, intent.setClass(app, WelcomeActivity.class)).setup().get();
    }

    /** The MainActivity intent the launcher finished into. */
    private Intent main(WelcomeActivity activity) throws Exception {
        // The launcher has to finish within 5000 ms. Only then is its next started activity read,
        // and it must be MainActivity.
        assertTrue(waitFor(activity::isFinishing, 5000));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void playsTheClipThenKeepsTheServersStartUpDataAndOpensMain() throws Exception {
        // The list holds two entries, type "8" and then type "50". The check below expects the
        // "50" entry's content, not the first entry's.
        server.api.data().put("exit_intercept_list", new JSONArray()
                .put(new JSONObject().put("item_type", "8").put("item_content", "2001"))
                .put(new JSONObject().put("item_type", "50").put("item_content", "https://example.com/exit")));
        // The stub server and the app's prefs share the token "t1", so the start-up request can
        // renew it.
        server.api.signIn("t1");
        UserPrefs.Companion.getInstance(app).setToken("t1");
        WelcomeActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("sports://open?item_type=50&item_content=https%3A%2F%2Fexample.com%2Fa&item_ext=x")));

        // 300 ms before the clip ends, no request has been sent yet.
        runFor(WELCOME_CLIP_MILLIS - 300);
        assertEquals("[]", server.requests().toString());   // the clip plays first
        Intent main = main(activity);
        assertEquals("[api/enter_app_data]", server.requests().toString());
        assertEquals("50", main.getStringExtra("item_type"));
        assertEquals("https://example.com/a", main.getStringExtra("item_content"));
        assertEquals("x", main.getStringExtra("item_ext"));

        // The background image from the start-up data is saved under the files directory.
        assertTrue(new File(app.getFilesDir(), "background/background.png").isFile());
        assertEquals("https://example.com/exit", ConfigManager.Companion.getInstance(app).getExitIntercept().getItem_content());
        // The notice is kept in the "intercept" preferences under "notice".
        assertTrue(app.getSharedPreferences("intercept", 0).getString("notice", "").contains("新课程已上线"));
        // the server renewed the token
        String token = Tokens.INSTANCE.getToken();
        assertNotEquals("t1", token);
        assertTrue(server.api.isSignedIn(token));
    }

    @Test
    public void offersTheUpgradeWhenTheServersVersionIsNewer() throws Exception {
        // Setting version_number to "3400" makes the server's version the newer one, so the
        // upgrade dialog must appear.
        server.api.data().getJSONObject("info_version").put("version_number", "3400");
        WelcomeActivity activity = start(new Intent());

        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // While the dialog shows, the launcher doesn't finish. Only the positive button moves it
        // on to main.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main(activity);
    }

    @Test
    public void aRefusedTokenIsForgottenButTheChargeStays() throws Exception {
        UserPrefs prefs = UserPrefs.Companion.getInstance(app);
        // The stub server never signed "old" in, so start-up answers is_login_succ false.
        prefs.setToken("old");
        prefs.setCharge(true);
        main(start(new Intent()));
        assertNull(Tokens.INSTANCE.getToken());
        // The charge flag survives losing the token.
        assertTrue(prefs.getCharge());
    }

    @Test
    public void withoutTheServerItStillOpensMain() throws Exception {
        server.stop();
        // Without the server, the item_type extra "8" is still carried to main.
        assertEquals("8", main(start(new Intent().putExtra("item_type", "8"))).getStringExtra("item_type"));
        // No start-up data arrived, so no exit intercept is kept.
        assertNull(ConfigManager.Companion.getInstance(app).getExitIntercept());
    }
}
