/*
 * Drives MainActivity under Robolectric against the content server that ServerTest starts. Each
 * test opens a program's detail page from the column grid and checks its text, its video grid,
 * playback in VideoActivity, related programs, favourites or the purchase dialogs. openDetail is
 * the entry every test uses, and clickVideo, play and reopen then move between screens while
 * latestDialog, grid and text read what is shown. Every wait goes through waitFor or runFor, which
 * advance the main looper so the server's answers can arrive. Assertions on plays, favourites,
 * points and orders read the same server instance the app talks to.
 */
package com.selrito.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.selrito.androidtv.utility.HttpUtility;
import com.syvivel.sports.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The old family's program detail page, its videos and its purchase flow, as MainActivity opens them. */
public class ProgramDetailTest extends ServerTest {
    /**
     * User name that saveAccount stores; the server's plays, points and orders are looked up by
     * it.
     */
    private static final String USER = "13800138000";

    /** Starts MainActivity (logged in when asked) and opens the detail of column 6's program at that position. */
    private MainActivity openDetail(boolean loggedIn, int position) throws Exception {
        // The account must be saved before the activity starts, so that it auto-logs in on launch;
        // the wait below then also requires the token HttpUtility holds after login.
        if (loggedIn) {
            saveAccount("123456");
        }
        // setup() runs create, start and resume in one go.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taking the splash intent off the queue here matters: otherwise clickVideo's
        // getNextStartedActivity would return the splash instead of VideoActivity or null.
        shadowOf(activity).getNextStartedActivity(); // the splash
        // The grid must have more children than position, e.g. at least two for position 1, since
        // getChildAt(position) is null for a cell not yet laid out.
        assertTrue(waitFor(() -> (!loggedIn || HttpUtility.getToken() != null) && grid(activity, R.id.column_program_gridView) != null
                && grid(activity, R.id.column_program_gridView).getChildCount() > position, 3000));
        GridView programs = grid(activity, R.id.column_program_gridView);
        programs.performItemClick(programs.getChildAt(position), position, position);
        // The detail counts as open only when the content container holds
        // ProgramDetailPlayFragment and its video grid has cells.
        assertTrue(waitFor(() -> content(activity) instanceof ProgramDetailPlayFragment
                && grid(activity, R.id.program_list_gridView).getChildCount() > 0, 3000));
        return activity;
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Returns null until the grid has an adapter, so waits that poll it treat an unbound grid as
     * not loaded; callers check for null before reading children.
     */
    private static GridView grid(MainActivity activity, int id) {
        GridView grid = activity.findViewById(id);
        return grid == null || grid.getAdapter() == null ? null : grid;
    }

    /**
     * Throws if the id is absent or the view is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the video cell; returns the VideoActivity it started, or null. */
    private static Intent clickVideo(MainActivity activity, int position) throws Exception {
        GridView videos = grid(activity, R.id.program_list_gridView);
        videos.performItemClick(videos.getChildAt(position), position, position);
        // Gives the click handler and any request it sends time to run; a locked video starts
        // nothing, so the result is then null.
        runFor(300);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * getLatestDialog keeps returning the last dialog even after it is dismissed; filtering on
     * isShowing makes a closed dialog read as null, so waits do not match a dialog that is gone.
     */
    private static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void detailShowsImageNameDescriptionAndVideos() throws Exception {
        MainActivity activity = openDetail(false, 0);
        // Title and description come from the server's catalogue; the description keeps its line
        // break.
        assertEquals("足球入门", text(activity.findViewById(R.id.main_content), R.id.prg_list_title));
        assertEquals("从传球到射门\n十节基础课", text(activity.findViewById(R.id.main_content), R.id.prg_list_description));
        assertEquals("足球课堂", text(activity.findViewById(R.id.main_content), R.id.prg_detail_title));
        // The rating bar container becomes visible only after a later step, so it is waited for
        // rather than asserted at once.
        assertTrue(waitFor(() -> activity.findViewById(R.id.prg_detail_ratingBar_contianer).getVisibility() == View.VISIBLE, 3000));
        assertNotNull(((ImageView) activity.findViewById(R.id.prg_list_icon_imageview)).getDrawable());

        GridView videos = grid(activity, R.id.program_list_gridView);
        assertEquals("第1集", ((TextView) videos.getChildAt(0)).getText().toString());
        assertEquals("第2集", ((TextView) videos.getChildAt(1)).getText().toString());
        // The third cell exists but carries no text, so the grid holds more cells than this
        // program's two named videos.
        assertEquals("", ((TextView) videos.getChildAt(2)).getText().toString());
        // eight rows of cells fill the grid's height
        assertEquals(videos.getHeight() / 8, videos.getChildAt(0).getHeight());
        // Without this bound a grid of height 0 would pass the line above, since 0 / 8 equals 0.
        assertTrue(videos.getChildAt(0).getHeight() >= 40);
    }

    /** Starts the VideoActivity of that intent and lets it ask for the saved position. */
    private static ActivityController<VideoActivity> play(Intent intent) throws Exception {
        // Fails early if the click started some other activity.
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        // The 300 ms let the new player send its request for the saved position and get the
        // answer.
        runFor(300);
        return player;
    }

    @Test
    public void videoZeroPlaysIsLoggedAndResumesFromTheSavedPosition() throws Exception {
        // Logged in, so the play is recorded under USER and a position can be saved for that user.
        MainActivity activity = openDetail(true, 0);
        Intent intent = clickVideo(activity, 0);
        ActivityController<VideoActivity> player = play(intent);
        VideoView video = player.get().findViewById(R.id.video_activity_videoView);
        assertTrue(video.isPlaying());
        // The first play the server recorded, checked as user name and video id together.
        JSONObject play = server.videos.plays().get(0);
        assertEquals(USER + " 1011", play.getString("user_name") + " " + play.getString("video_id"));

        video.seekTo(42000);
        // Closing the player this way runs its pause, stop and destroy callbacks; runFor then lets
        // anything sent while closing reach the server before the same intent is played again.
        player.pause().stop().destroy();
        runFor(300);
        player = play(intent);
        // Replaying the same intent offers to continue; its OK button must resume at the 42000 ms
        // sought before.
        Dialog resume = latestDialog();
        resume.findViewById(R.id.dlg_continue_ok).performClick();
        runFor(100);
        video = player.get().findViewById(R.id.video_activity_videoView);
        assertEquals(42000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
    }

    @Test
    public void theClosedPlayerNoLongerPollsItsBufferingIndicator() throws Exception {
        ActivityController<VideoActivity> player = play(clickVideo(openDetail(false, 0), 0));
        View buffering = player.get().findViewById(R.id.video_activity_bufferring);
        player.pause().stop().destroy();
        // The indicator is hidden after destroy and 300 ms of looper time pass; any poll still
        // scheduled would make it visible again.
        buffering.setVisibility(View.GONE);
        runFor(300);
        // a poll left running would keep the closed screen alive and show the indicator again
        assertEquals(View.GONE, buffering.getVisibility());
    }

    @Test
    public void aPlaybackErrorIsReportedAndClosesThePlayer() throws Exception {
        ActivityController<VideoActivity> player = play(clickVideo(openDetail(false, 0), 0));
        VideoView video = player.get().findViewById(R.id.video_activity_videoView);
        // left to the video view, which shows its error dialog; the dialog's OK sends the completion
        assertFalse(shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        // Firing the completion callback stands in for the dialog's OK, after which the activity
        // must finish.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void lockedVideoAsksToLogInAndItsFreeFirstVideoStopsAfterAMinute() throws Exception {
        // Position 1 is the program whose second video is locked; with nobody logged in the click
        // opens the login/register dialog instead of starting a player.
        MainActivity activity = openDetail(false, 1);
        assertEquals(null, clickVideo(activity, 1));
        assertNotNull(latestDialog().findViewById(R.id.dlg_login_reg_register));
        latestDialog().dismiss();

        Intent intent = clickVideo(activity, 0);
        ActivityController<VideoActivity> player = play(intent);
        VideoView video = player.get().findViewById(R.id.video_activity_videoView);
        // Fires the prepared callback by hand, so the activity's after-prepare handling runs
        // before the seeks below.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        video.seekTo(59000);
        // A real sleep, not looper time: at 59000 ms the free minute is not yet over and the
        // player must still be open.
        Thread.sleep(1500);
        assertFalse(player.get().isFinishing());
        // At 60000 ms the minute is up; the player finishes with RESULT_CODE_VIDEO_DEMO_UNLOGIN.
        video.seekTo(60000);
        assertTrue(waitFor(() -> player.get().isFinishing(), 3000));
        assertEquals(VideoActivity.RESULT_CODE_VIDEO_DEMO_UNLOGIN, shadowOf(player.get()).getResultCode());
        // Hands that result back to MainActivity with the same intent, which must answer by
        // showing the login dialog again.
        shadowOf(activity).receiveResult(intent, VideoActivity.RESULT_CODE_VIDEO_DEMO_UNLOGIN, null);
        runFor(100);
        assertNotNull(latestDialog().findViewById(R.id.dlg_login_reg_register));
    }

    @Test
    public void relatedPageShowsAndOpensRelatedPrograms() throws Exception {
        MainActivity activity = openDetail(false, 0);
        activity.findViewById(R.id.program_related_container).performClick();
        // The related page must list exactly one program for this detail.
        assertTrue(waitFor(() -> content(activity) instanceof ProgramDetailRelatedFragment
                && grid(activity, R.id.prg_list_related_gridView) != null
                && grid(activity, R.id.prg_list_related_gridView).getChildCount() == 1, 3000));
        GridView related = grid(activity, R.id.prg_list_related_gridView);
        related.performItemClick(related.getChildAt(0), 0, 0);
        // Picking it returns to the play fragment, now showing the related program's title.
        assertTrue(waitFor(() -> content(activity) instanceof ProgramDetailPlayFragment
                && "定位球战术".equals(text(activity.findViewById(R.id.main_content), R.id.prg_list_title)), 3000));
    }

    /** The ids of the stub's favourites of the logged-in user. */
    private String favorites() throws Exception {
        // Asks the server directly over HTTP, posting the app's current token, so the check does
        // not depend on the favourite label.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "userServlet?method=favorite_list").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("token=" + HttpUtility.getToken()).getBytes(StandardCharsets.UTF_8));
        JSONArray list = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("data").getJSONArray("favorite_list");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            ids.append(list.getJSONObject(i).getString("id")).append(' ');
        }
        // Ids are joined by spaces and trimmed: favourites 101 and 102 give "101 102", an empty
        // list gives "".
        return ids.toString().trim();
    }

    @Test
    public void favouriteToggleAddsAndRemovesTheFavourite() throws Exception {
        MainActivity activity = openDetail(true, 0);
        TextView favorite = activity.findViewById(R.id.program_favorite_textview);
        favorite.performClick();
        // The label switches to program_favorite_added only after the server answers, hence the
        // wait.
        assertTrue(waitFor(() -> favorite.getText().toString().equals(activity.getString(R.string.program_favorite_added)), 3000));
        assertEquals("101", favorites());
        favorite.performClick();
        assertTrue(waitFor(() -> favorite.getText().toString().equals(activity.getString(R.string.program_favorite)), 3000));
        assertEquals("", favorites());
    }

    @Test
    public void loggedInUserBuysWithPointsAndTheProgramStaysLockedUntilPaid() throws Exception {
        // Logged in, so the locked video opens the order dialog with its two products instead of
        // the login dialog.
        MainActivity activity = openDetail(true, 1);
        assertEquals(null, clickVideo(activity, 1));
        assertTrue(waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.dlg_order_first_product_container) != null, 3000));
        Dialog products = latestDialog();
        assertEquals("定位球战术 单课", text(products.getWindow().getDecorView(), R.id.dlg_order_first_product_title_textview));
        assertEquals("全站套餐", text(products.getWindow().getDecorView(), R.id.dlg_order_second_product_title_textview));
        products.findViewById(R.id.dlg_order_first_product_container).performClick();

        assertTrue(waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.pay_container) != null, 3000));
        Dialog pay = latestDialog();
        // The pay dialog shows the user's balance of 100 points.
        assertEquals("100", text(pay.getWindow().getDecorView(), R.id.pay_score_text_view));
        assertTrue(waitFor(() -> ((ImageView) pay.findViewById(R.id.ali_pay_first_2dimage)).getDrawable() != null
                && ((ImageView) pay.findViewById(R.id.ali_pay_second_2dimage)).getDrawable() != null, 3000));
        assertEquals("￥25元/30天", text(pay.getWindow().getDecorView(), R.id.order_type_title_first));
        // Switching to the points tab replaces the shown prices with point prices, whose second
        // entry loads later and is waited for.
        pay.findViewById(R.id.pay_menu_score_container).performClick();
        assertTrue(waitFor(() -> text(pay.getWindow().getDecorView(), R.id.order_score_title_second).equals("300学分/90天"), 3000));
        assertEquals("100学分/30天", text(pay.getWindow().getDecorView(), R.id.order_score_title_first));

        // 300 points is more than the balance of 100, so a shortage dialog appears and the balance
        // stays 100.
        pay.findViewById(R.id.second_score_payment_container).performClick();
        assertNotNull(latestDialog().findViewById(R.id.dlg_score_shortage_container));
        assertEquals(100, server.pay.pointsOf(USER));
        // 100 points is exactly the balance; paying it leaves 0 and closes the pay dialog.
        pay.findViewById(R.id.first_score_payment_container).performClick();
        assertTrue(waitFor(() -> server.pay.pointsOf(USER) == 0, 3000));
        assertFalse(pay.isShowing());

        // the billing stand-in leaves the order unpaid: the reopened program is still locked,
        // until the test pays the order
        reopen(activity, 1);
        assertEquals(null, clickVideo(activity, 1));
        // Marks the user's first order paid, so the next reopen must let the locked video play.
        server.pay.markPaid(server.pay.ordersOf(USER).get(0).getString("order_id"));
        reopen(activity, 1);
        assertNotNull(clickVideo(activity, 1));
    }

    @Test
    public void payDialogShowsThePricesOfShortLists() throws Exception {
        // No Alipay prices and one each for WeChat and points, so the dialog must cope with an
        // empty list and single-entry lists.
        offerPrices(0, 1, 1);
        MainActivity activity = openDetail(true, 1);
        assertEquals(null, clickVideo(activity, 1));
        assertTrue(waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.dlg_order_first_product_container) != null, 3000));
        latestDialog().findViewById(R.id.dlg_order_first_product_container).performClick();
        assertTrue(waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.pay_container) != null, 3000));
        Dialog pay = latestDialog();
        // The Alipay request is still sent and logged even though its list is empty.
        assertTrue(waitFor(() -> server.requests().contains("orderServlet.ali_qrcode"), 3000));
        runFor(300);
        pay.findViewById(R.id.pay_menu_wechat_container).performClick();
        assertTrue(waitFor(() -> ((ImageView) pay.findViewById(R.id.wechat_pay_first_2dimage)).getDrawable() != null, 3000));
        pay.findViewById(R.id.pay_menu_score_container).performClick();
        // Waits for HttpUtility's clickable flag, which ServerTest resets to true before each
        // test, before reading the points price.
        assertTrue(waitFor(HttpUtility::isClickable, 3000));
        // The single points price is rendered from price 60 and time 30 as set by offerPrices.
        assertEquals("60学分/30天", text(pay.getWindow().getDecorView(), R.id.order_score_title_first));
    }

    /**
     * The back button returns to the column grid before the program at that position is opened
     * again.
     */
    private static void reopen(MainActivity activity, int position) throws Exception {
        activity.findViewById(R.id.program_back_container).performClick();
        GridView programs = activity.findViewById(R.id.column_program_gridView);
        programs.performItemClick(programs.getChildAt(position), position, position);
        // Unlike openDetail, this waits only for the video grid to be bound, then gives 300 ms
        // more for it to fill.
        assertTrue(waitFor(() -> content(activity) instanceof ProgramDetailPlayFragment && grid(activity, R.id.program_list_gridView) != null, 3000));
        runFor(300);
    }
}
