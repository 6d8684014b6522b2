/*
 * Drives the Person tab of MainActivity against the stub server. It covers registration step by
 * step, the logged-in menu pages (account points, orders, recent plays and their players), the pay
 * dialog, and settings that survive a restart. start() turns off touch mode, consumes the splash
 * and waits for the column page, and openPerson() adds the saved login and opens the favourites
 * page. call() posts straight to the stub as the logged-in user, so a test can seed points, orders
 * or play logs before the app reads them. The helpers rows, text, dialogText and visible read
 * results back; all except text return null or false while a view is missing, so they can be
 * polled inside waitFor.
 */
package com.selrito.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.selrito.androidtv.person.FavoriteFragment;
import com.selrito.androidtv.person.LoginFragment;
import com.selrito.androidtv.person.MemberAccountScoreFragment;
import com.selrito.androidtv.person.OrderFragment;
import com.selrito.androidtv.person.RecentFragment;
import com.selrito.androidtv.person.SettingFragment;
import com.selrito.androidtv.person.RegisterFragment;
import com.selrito.androidtv.utility.ConfigUtility;
import com.selrito.androidtv.utility.HttpUtility;
import com.syvivel.sports.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The old MainActivity's Person tab: registration and the pages of its menu, on the stub. */
public class PersonTabTest extends ServerTest {
    /**
     * The account that the saved login uses; the stub's points and orders are looked up under it.
     */
    private static final String USER = "13800138000";

    private MainActivity start() throws InterruptedException {
        // a TV has no touch screen: its keys move the focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity(); // the splash
        // the menu takes clicks once the column's page has come
        assertTrue(waitFor(() -> content(activity) instanceof ProgramListFragment && HttpUtility.isClickable(), 3000));
        return activity;
    }

    /** MainActivity with the saved account logged in, on its Person tab. */
    private MainActivity openPerson() throws Exception {
        // "123456" is the saved password that the stub accepts.
        saveAccount("123456");
        MainActivity activity = start();
        // The wait for the token comes before the tab click, because a logged-out user gets
        // LoginFragment there instead of the favourites.
        assertTrue(waitFor(() -> HttpUtility.getToken() != null, 3000));
        activity.findViewById(R.id.tab_person).performClick();
        // the menu takes clicks once the favourites have come
        assertTrue(waitFor(() -> content(activity) instanceof FavoriteFragment && HttpUtility.isClickable(), 3000));
        return activity;
    }

    /** Calls the stub as the logged-in user; returns the answer's data. */
    private JSONObject call(String servletAndMethod, String form) throws Exception {
        // servletAndMethod already holds the "?method=" query, as in
        // "scoreServlet?method=add_for_scan", and the form goes in the POST body.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + servletAndMethod).openConnection();
        connection.setDoOutput(true);
        // The token comes from HttpUtility, so this only acts as the user after the login; before
        // it the body would carry "token=null".
        connection.getOutputStream().write(("token=" + HttpUtility.getToken() + "&" + form).getBytes(StandardCharsets.UTF_8));
        // The answer must be JSON with a "data" object, or getJSONObject throws and the test
        // fails.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
    }

    /** The rows the list shows, or null before it has an adapter. */
    private static List<String> rows(MainActivity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // Returning null here, rather than an empty list, lets callers tell a list that has not
        // loaded from one that loaded empty.
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is the item's String.valueOf, so the assertions compare the adapter items'
            // toString text.
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** The text of that view in the newest showing dialog that holds it, or null. */
    private static String dialogText(int id) {
        // Walks from the newest dialog backwards and skips dismissed ones, so an older dialog that
        // is still showing can answer when newer ones lack the view.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && dialog.findViewById(id) instanceof TextView) {
                return ((TextView) dialog.findViewById(id)).getText().toString();
            }
        }
        return null;
    }

    private static boolean visible(MainActivity activity, int id) {
        // A missing view and a view that is INVISIBLE or GONE both count as not visible.
        return activity.findViewById(id) != null && activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Types the account and moves the focus on, which checks it with the server. */
    private static void enterAccount(MainActivity activity, String account) {
        EditText edit = activity.findViewById(R.id.person_register_account_edit);
        edit.requestFocus();
        // Setting the text alone starts no check, and the focus must be in the field first for
        // moving it away to count as leaving the field.
        edit.setText(account);
        activity.findViewById(R.id.person_register_agreement_checkBox).requestFocus();
    }

    @Test
    public void registrationGoesThroughItsStepsAndLogsIn() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.tab_person).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof LoginFragment, 2000));
        activity.findViewById(R.id.member_menu_register_container).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof RegisterFragment, 2000));

        // an empty field, then a taken account
        activity.findViewById(R.id.person_phonenum_submit_btn).performClick();
        // The empty-field error appears at once, before any request is made.
        assertEquals(activity.getString(R.string.register_error_no_name), dialogText(R.id.error_message_display_view));
        // Three seconds pass so that this error dialog is gone before the next account is entered.
        runFor(3000);
        enterAccount(activity, "13800138000");
        // The stub already holds "13800138000", the same account as USER, so it is refused as
        // taken.
        assertTrue(waitFor(() -> activity.getString(R.string.dlg_reg_account_exist).equals(dialogText(R.id.error_message_display_view)), 3000));
        runFor(3000);

        // a free e-mail address gets a code, and the resend label counts down
        String account = "new.user@example.com";
        enterAccount(activity, account);
        assertTrue(waitFor(() -> server.requests().contains("userServlet.name_exists") && HttpUtility.isClickable(), 3000));
        // The extra 300 ms lets the answer to the name check settle before the submit button is
        // pressed.
        runFor(300);
        activity.findViewById(R.id.person_phonenum_submit_btn).performClick();
        assertTrue(waitFor(() -> visible(activity, R.id.person_register_activation_code_input_container), 3000));
        assertEquals(account, ((TextView) activity.findViewById(R.id.person_register_phonenum_sended)).getText().toString());
        // The stub keeps the code it sent, so the test reads it directly.
        String code = server.accounts.lastActivationCode();
        TextView timer = activity.findViewById(R.id.person_register_activation_code_input_timecount);
        // Advancing the main looper by 91 s, one past the 90 s countdown, lets the label switch to
        // its resend text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertEquals("重新验证", timer.getText().toString());

        // a wrong code is refused, the right one leads to the password
        EditText codeEdit = activity.findViewById(R.id.person_register_activation_code_edit);
        // The wrong code always differs from the real one: it is "000000", unless that is the real
        // code, in which case it is "111111".
        codeEdit.setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.person_activation_code_submit_btn).performClick();
        assertTrue(waitFor(() -> "验证码错误".equals(dialogText(R.id.dlg_common_content_textview)), 3000));
        codeEdit.setText(code);
        activity.findViewById(R.id.person_activation_code_submit_btn).performClick();
        assertTrue(waitFor(() -> visible(activity, R.id.person_register_password_input_container), 3000));

        ((EditText) activity.findViewById(R.id.person_register_password_input)).setText("4321");
        activity.findViewById(R.id.person_password_submit_btn).performClick();
        assertTrue(waitFor(() -> visible(activity, R.id.person_register_success_container), 3000));
        activity.findViewById(R.id.person_success_submit_btn).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof FavoriteFragment, 3000));
        // The newly registered account is the one that is now logged in.
        assertEquals(account, server.userOf(HttpUtility.getToken()));
    }

    @Test
    public void leavingTheActivationStepStopsItsCountdown() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.tab_person).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof LoginFragment, 2000));
        activity.findViewById(R.id.member_menu_register_container).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof RegisterFragment, 2000));
        enterAccount(activity, "new.user@example.com");
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 3000));
        activity.findViewById(R.id.person_phonenum_submit_btn).performClick();
        assertTrue(waitFor(() -> visible(activity, R.id.person_register_activation_code_input_container), 3000));
        // The reset button leaves the register page, and the tab returns to LoginFragment.
        activity.findViewById(R.id.person_activation_code_reset_btn).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof LoginFragment, 2000));
        // the 90 s the page counted down pass without it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
    }

    @Test
    public void payDialogShowsThePricesOfShortLists() throws Exception {
        // With a points count of 0 there is no points price, which the row click below relies on.
        offerPrices(1, 1, 0);
        MainActivity activity = openPerson();
        activity.findViewById(R.id.person_menu_order_button).performClick();
        Dialog pay = payForThePackage();
        pay.findViewById(R.id.pay_menu_wechat_container).performClick();
        // The WeChat tab's QR image only gets a drawable once its answer has arrived, which makes
        // it a usable wait condition.
        assertTrue(waitFor(() -> ((ImageView) pay.findViewById(R.id.wechat_pay_first_2dimage)).getDrawable() != null, 3000));
        pay.findViewById(R.id.pay_menu_score_container).performClick();
        assertTrue(waitFor(HttpUtility::isClickable, 3000));
        // no points price: the first row pays nothing
        pay.findViewById(R.id.first_score_payment_container).performClick();
        // The lock is checked right after the click with no wait, so a clickable state shows no
        // request was started, and the dialog stays open.
        assertTrue(HttpUtility.isClickable() && pay.isShowing());
    }

    @Test
    public void accountPageShowsTheStubsPoints() throws Exception {
        MainActivity activity = openPerson();
        // A scan of program 102 adds points for the user at the stub before the page reads them.
        call("scoreServlet?method=add_for_scan", "program_id=102");
        activity.findViewById(R.id.person_menu_textView_person_info_update).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof MemberAccountScoreFragment
                && text(activity, R.id.person_account_points_textview).equals("可用学分：" + server.pay.pointsOf(USER)), 3000));
        assertEquals(110, server.pay.pointsOf(USER));
        assertEquals("账号：" + USER, text(activity, R.id.person_account_name_textview));
        assertTrue(HttpUtility.isClickable());
    }

    @Test
    public void orderListShowsTheUsersOrdersAndItsCancelButtonAsks() throws Exception {
        MainActivity activity = openPerson();
        // One order is created for product 1 and then marked paid, and the list must then show two
        // rows with the unpaid one first.
        call("orderServlet?method=ali_qrcode", "product_id=1");
        server.pay.markPaid(server.pay.ordersOf(USER).get(0).getString("order_id"));
        activity.findViewById(R.id.person_menu_textView_order).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof OrderFragment && rows(activity, R.id.person_order_listview) != null
                && rows(activity, R.id.person_order_listview).size() == 2, 3000));
        assertEquals(Arrays.asList("定位球战术 单课　￥60元　90天　未支付", "定位球战术 单课　￥25元　30天　已支付"),
                rows(activity, R.id.person_order_listview));

        activity.findViewById(R.id.person_order_cancel_btn).performClick();
        // Confirming the cancel dialog shows a notice, and the stub still holds both orders
        // afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_order_package_ok).performClick();
        assertEquals(activity.getString(R.string.dlg_order_cancel_content), dialogText(R.id.dlg_order_cancel_title_textview));
        assertEquals(2, server.pay.ordersOf(USER).size());
    }

    /** Opens the recent page once the stub has logged those plays of the user. */
    private MainActivity openRecent(String... videoIds) throws Exception {
        MainActivity activity = openPerson();
        for (String videoId : videoIds) {
            // Each call logs one play of that video for the user at the stub.
            call("userPlayServlet?method=add_log", "video_id=" + videoId);
        }
        activity.findViewById(R.id.person_menu_textView_recent).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof RecentFragment && rows(activity, R.id.person_recent_listview) != null
                && rows(activity, R.id.person_recent_listview).size() > 0, 3000));
        return activity;
    }

    /** Chooses the row; returns the VideoRecActivity it starts, which has asked for its video. */
    private static ActivityController<VideoRecActivity> playRow(MainActivity activity, int position) throws Exception {
        ListView list = activity.findViewById(R.id.person_recent_listview);
        // The child at that position must already be laid out for the click to reach the row.
        list.performItemClick(list.getChildAt(position), position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoRecActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoRecActivity> player = Robolectric.buildActivity(VideoRecActivity.class, intent).setup();
        // The player's request for its video gets 300 ms to be answered before the controller is
        // returned.
        runFor(300);
        return player;
    }

    @Test
    public void recentListShowsPlaysPlaysOneAndDeletesOne() throws Exception {
        // Three logs give two rows: the repeated video appears once, and the last one played comes
        // first.
        MainActivity activity = openRecent("1012", "2011", "1012");
        assertEquals(Arrays.asList("足球入门 第2集", "篮球运球 第1集"), rows(activity, R.id.person_recent_listview));

        // A saved position of 42 s for video 2011 makes its player offer to continue from there.
        call("programVideoServlet?method=set_play_time", "video_id=2011&seconds=42");
        ActivityController<VideoRecActivity> player = playRow(activity, 1);
        assertEquals("2011", player.getIntent().getStringExtra("VId"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_continue_ok).performClick();
        runFor(100);
        VideoView video = player.get().findViewById(R.id.video_activity_videoView);
        // Continuing resumes at the saved 42 s, which is 42000 ms.
        assertEquals(42000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
        // The player is closed before the test goes back to the list.
        player.pause().stop().destroy();

        ListView list = activity.findViewById(R.id.person_recent_listview);
        // The long click is fired through the listener directly, and its confirm dialog deletes
        // row 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_order_package_ok).performClick();
        assertTrue(waitFor(() -> rows(activity, R.id.person_recent_listview).size() == 1, 3000));
        assertEquals("篮球运球 第1集", rows(activity, R.id.person_recent_listview).get(0));
        assertEquals(activity.getString(R.string.dlg_delect_recent_success), dialogText(R.id.dlg_order_package_content_textview));
        // The stub no longer holds any play of video 1012.
        assertFalse(server.videos.plays().stream().anyMatch(play -> play.optString("video_id").equals("1012")));
    }

    @Test
    public void theClosedRecentPlayerNoLongerPollsItsBufferingIndicator() throws Exception {
        ActivityController<VideoRecActivity> player = playRow(openRecent("2011"), 0);
        View buffering = player.get().findViewById(R.id.video_activity_bufferring);
        // The player is closed, and then the indicator is hidden by hand so that any later poll
        // would show it again.
        player.pause().stop().destroy();
        buffering.setVisibility(View.GONE);
        runFor(300);
        // a poll left running would keep the closed screen alive and show the indicator again
        assertEquals(View.GONE, buffering.getVisibility());
    }

    @Test
    public void lockedRecentPlayIsOfferedForOrder() throws Exception {
        // The user may not play video 1022, so its player finishes at once with
        // RESULT_CODE_VIDEO_DEMO_NOPERMISSION.
        MainActivity activity = openRecent("1022");
        ActivityController<VideoRecActivity> player = playRow(activity, 0);
        assertTrue(player.get().isFinishing());
        assertEquals(VideoRecActivity.RESULT_CODE_VIDEO_DEMO_NOPERMISSION, shadowOf(player.get()).getResultCode());
        // Robolectric does not deliver results between activities, so the result is handed to
        // MainActivity by hand.
        shadowOf(activity).receiveResult(player.getIntent(), VideoRecActivity.RESULT_CODE_VIDEO_DEMO_NOPERMISSION, null);
        assertTrue(waitFor(() -> "定位球战术 单课".equals(dialogText(R.id.dlg_order_package_title_textview)), 3000));

        // the pay dialog's back button takes the recent page's way back to the products
        ShadowDialog.getLatestDialog().findViewById(R.id.price_order_mysalf_content).performClick();
        assertTrue(waitFor(() -> dialogText(R.id.order_type_title) != null, 3000));
        // The products calls are counted before back is pressed, so the wait below can see exactly
        // one new request.
        int productCalls = (int) server.requests().stream().filter("orderServlet.products"::equals).count();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_pay_back).performClick();
        assertTrue(waitFor(() -> server.requests().stream().filter("orderServlet.products"::equals).count() == productCalls + 1
                && "定位球战术 单课".equals(dialogText(R.id.dlg_order_package_title_textview)), 3000));
    }

    /** The colour of the main container's background, which shows through the pages. */
    private static int backgroundColour(MainActivity activity) {
        // Reads the top-left pixel of the background bitmap; this throws ClassCastException if the
        // background is not a BitmapDrawable.
        return ((BitmapDrawable) activity.findViewById(R.id.main_container).getBackground()).getBitmap().getPixel(0, 0);
    }

    private static MediaPlayer music() throws Exception {
        // The music player is MainActivity's static field sPlayer, read by reflection; null means
        // no music is playing.
        Field player = MainActivity.class.getDeclaredField("sPlayer");
        player.setAccessible(true);
        return (MediaPlayer) player.get(null);
    }

    @Test
    public void settingsChangeTheBackgroundAndTheMusicAndKeepThem() throws Exception {
        // The controller is kept so the activity can be destroyed later, before a new one is
        // started.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(waitFor(() -> content(activity) instanceof ProgramListFragment && HttpUtility.isClickable(), 3000));
        activity.findViewById(R.id.tab_person).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof LoginFragment && HttpUtility.isClickable(), 2000));
        activity.findViewById(R.id.person_menu_textView_setting).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof SettingFragment, 2000));
        // background_02's top-left pixel is the expected colour; the check that the default
        // differs from it keeps the later equality meaningful.
        int third = BitmapFactory.decodeResource(activity.getResources(), R.drawable.background_02).getPixel(0, 0);
        assertNotEquals(third, backgroundColour(activity));
        assertNull(music());

        activity.findViewById(R.id.person_setting_background_2).performClick();
        activity.findViewById(R.id.person_setting_music_on).performClick();
        assertEquals(third, backgroundColour(activity));
        assertTrue(music().isPlaying());
        assertTrue(activity.findViewById(R.id.person_setting_background_2).isSelected());

        // both hold after a restart
        controller.pause().stop().destroy();
        // Destroying the activity leaves the static player null.
        assertNull(music());
        // The new activity must restore the background and the music from what was saved.
        MainActivity restarted = start();
        assertEquals(third, backgroundColour(restarted));
        assertTrue(music().isPlaying());

        restarted.findViewById(R.id.tab_person).performClick();
        assertTrue(waitFor(() -> content(restarted) instanceof LoginFragment, 2000));
        restarted.findViewById(R.id.person_menu_textView_setting).performClick();
        assertTrue(waitFor(() -> content(restarted) instanceof SettingFragment, 2000));
        restarted.findViewById(R.id.person_setting_music_off).performClick();
        assertNull(music());
        // Turning the music off is also saved in the current account's config.
        assertFalse(ConfigUtility.readCurrentUserAccount(restarted).isBgMusicOn());
    }
}
