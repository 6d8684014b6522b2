/*
 * Drives MainActivity under Robolectric through its Information tab, against the stub server that
 * ServerTest provides. Each test checks one part of the tab: that each menu entry swaps the
 * fragment in main_content and starts that page's clip, that free programs are listed and handed
 * to VideoFreeActivity, and that ordering needs a login. Every test begins with openInformation,
 * which turns off touch mode, takes the splash intent out of the started-activity queue, and waits
 * until the tab's first page is shown and HttpUtility accepts clicks again. Server answers arrive
 * asynchronously, so the tests poll with waitFor instead of assuming a delay. The stub's catalogue
 * is edited before the activity starts, and its request log is read afterwards.
 */
package com.selrito.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.selrito.androidtv.ui.activity.MainActivityTest.press;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.selrito.androidtv.info.AboutFragment;
import com.selrito.androidtv.info.CategoryFragment;
import com.selrito.androidtv.info.ExperienceFragment;
import com.selrito.androidtv.info.MemberRightFragment;
import com.selrito.androidtv.info.MemberScoreFragment;
import com.selrito.androidtv.info.NewFragment;
import com.selrito.androidtv.info.SchoolFragment;
import com.selrito.androidtv.utility.HttpUtility;
import com.syvivel.sports.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Set;

/** The old MainActivity's Information tab: its menu, pages, clips and the free experience programs. */
public class InformationTabTest extends ServerTest {

    /** The old MainActivity on its Information tab. */
    private MainActivity openInformation() throws InterruptedException {
        // a TV has no touch screen: its keys move the focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // setup() runs create, start and resume, so the views and the first fragment exist before
        // the waits below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The splash has to be consumed here, because later tests read getNextStartedActivity
        // expecting the player's intent, and they would otherwise get the splash first.
        shadowOf(activity).getNextStartedActivity(); // the splash
        // Waiting for the column page first keeps its late answer from replacing the page that the
        // tab click opens.
        assertTrue(waitFor(() -> content(activity) instanceof ProgramListFragment, 3000));
        activity.findViewById(R.id.tab_information).performClick();
        // the menu takes clicks again once the page's clip has been answered
        assertTrue(waitFor(() -> content(activity) instanceof NewFragment && HttpUtility.isClickable(), 2000));
        return activity;
    }

    /**
     * Returns whichever fragment occupies main_content, or null when none does; every page
     * assertion reads it.
     */
    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Returns false instead of throwing while the page's view is not inflated yet, so it can be
     * polled inside waitFor; START is the shadow's state after start() was called.
     */
    private static boolean playing(MainActivity activity, int videoViewId) {
        View videoView = activity.findViewById(videoViewId);
        return videoView != null && shadowOf((VideoView) videoView).getCurrentVideoState() == ShadowVideoView.START;
    }

    @Test
    public void newSchoolAndCategoryPlayTheirClip() throws Exception {
        MainActivity activity = openInformation();
        assertTrue(waitFor(() -> playing(activity, R.id.info_new_videoView), 2000));
        VideoView newVideo = activity.findViewById(R.id.info_new_videoView);
        // The expected address is built from the stub's base URL, so the check holds whatever port
        // the stub runs on.
        assertEquals(server.baseUrl() + "videos/info.mp4", shadowOf(newVideo).getVideoURIString());

        activity.findViewById(R.id.info_menu_textView_school).performClick();
        // The wait ends only once the new page has replaced the old one and has also started its
        // own clip.
        assertTrue(waitFor(() -> content(activity) instanceof SchoolFragment && playing(activity, R.id.info_school_videoView), 2000));
        // the page left blacks out its clip
        assertEquals(Color.BLACK, ((ColorDrawable) newVideo.getBackground()).getColor());
        activity.findViewById(R.id.info_menu_textView_category).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof CategoryFragment && playing(activity, R.id.info_category_videoView), 2000));
        // The request log holds keys of the form "servlet.method"; this one shows the pages asked
        // infoServlet for their video.
        assertTrue(server.requests().contains("infoServlet.video"));
    }

    @Test
    public void experienceListsTheFreeProgramsAndPlaysOne() throws Exception {
        MainActivity activity = openInformation();
        activity.findViewById(R.id.info_menu_textView_experience).performClick();
        // Waiting for isClickable as well as the fragment means the program list's answer has
        // arrived, so the child count below is final.
        assertTrue(waitFor(() -> content(activity) instanceof ExperienceFragment && HttpUtility.isClickable(), 2000));
        LinearLayout list = activity.findViewById(R.id.info_experience_program_container);
        // The count and the label at index 1 follow from the stub's catalogue, so changing its
        // free programs changes both.
        assertEquals(3, list.getChildCount());
        assertEquals("篮球运球", ((TextView) list.getChildAt(1)).getText().toString());

        // The row is chosen with focus and DPAD_CENTER, the path a remote control takes, rather
        // than with performClick.
        list.getChildAt(1).requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoFreeActivity.class.getName(), intent.getComponent().getClassName());
        // The extra carries the clip address with the chosen program's id as a query parameter.
        assertEquals(server.baseUrl() + "videos/info.mp4?program_id=201", intent.getStringExtra("url"));

        // Building the player from the captured intent is how the test gets a controller for the
        // activity that MainActivity asked to start.
        ActivityController<VideoFreeActivity> player = Robolectric.buildActivity(VideoFreeActivity.class, intent).setup();
        ShadowVideoView video = shadowOf((VideoView) player.get().findViewById(R.id.video_activity_videoView));
        // The player appends "&df=3" to the existing query, so ".../info.mp4?program_id=201"
        // becomes ".../info.mp4?program_id=201&df=3"; this only forms a valid query because the
        // extra already contains a "?".
        assertEquals(intent.getStringExtra("url") + "&df=3", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // the clip ends: the player closes
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void aFreePlayerLeftBeforeAMinuteStopsItsPollAndItsScoreTimer() throws Exception {
        // The player is started directly with only the url extra, without passing through
        // MainActivity.
        Intent intent = new Intent().putExtra("url", server.baseUrl() + "videos/info.mp4?program_id=201");
        ActivityController<VideoFreeActivity> player = Robolectric.buildActivity(VideoFreeActivity.class, intent).setup();
        // These are the threads alive before preparation, so the thread started by onPrepared can
        // be found as the difference.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Robolectric never prepares media by itself, so the listener is fired by hand to reach
        // the state in which the player's timer runs.
        shadowOf((VideoView) player.get().findViewById(R.id.video_activity_videoView)).getOnPreparedListener().onPrepared(new MediaPlayer());
        // java.util.Timer names its threads "Timer-N", which the filter relies on; get() throws if
        // onPrepared started no such thread.
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer")).findFirst().get();
        // The view is kept before destroy, so its visibility can still be read once the activity
        // is gone.
        View buffering = player.get().findViewById(R.id.video_activity_bufferring);
        // Walks the whole closing lifecycle; the player must cancel both its poll and its timer in
        // these callbacks.
        player.pause().stop().destroy();
        // The indicator is hidden by hand, so any poll that runs later and shows it again becomes
        // visible as a change.
        buffering.setVisibility(View.GONE);
        runFor(300);
        // Waits at most 2 s for the timer thread to end, so a timer that is still running makes
        // the assertion fail instead of hanging the test.
        timer.join(2000);
        // either one left running would keep the closed screen alive
        assertEquals(View.GONE, buffering.getVisibility());
        assertFalse(timer.isAlive());
    }

    @Test
    public void experienceErrorLeavesTheListEmptyAndTheMenuWorking() throws Exception {
        // Pricing every program at "10" leaves the stub with no free program, which drives the
        // experience page into its error answer.
        JSONArray programs = server.catalogue().getJSONArray("programs");
        for (int i = 0; i < programs.length(); i++) {
            programs.getJSONObject(i).put("price", "10");
        }
        MainActivity activity = openInformation();
        activity.findViewById(R.id.info_menu_textView_experience).performClick();
        // The error arrives as a dialog, and the next assertion reads the server's message from
        // it.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null, 2000));
        assertEquals("暂无体验节目", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dlg_common_content_textview)).getText().toString());
        // The failed answer added no rows to the list.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.info_experience_program_container)).getChildCount());
        // Opening another page shows the menu still responds after the error.
        activity.findViewById(R.id.info_menu_textView_school).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof SchoolFragment, 2000));
    }

    @Test
    public void memberRightsAndScoreSwitch() throws Exception {
        MainActivity activity = openInformation();
        activity.findViewById(R.id.info_menu_member_benefit).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof MemberRightFragment, 2000));
        // isSelected marks the active entry of the member page's own menu, which is separate from
        // focus.
        assertTrue(activity.findViewById(R.id.member_menu_right_container).isSelected());

        // the pages ask for focus before they are attached, which Robolectric's detached views
        // (in touch mode by the framework's default) refuse: the test puts it where they ask
        activity.findViewById(R.id.info_menu_member_benefit).requestFocus();
        // From the tab's menu item, the first right press moves the focus into the member menu and
        // onto its rights entry.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(activity.findViewById(R.id.member_menu_right_container).isFocused());
        // A second right press reaches the score entry, and center opens it.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(waitFor(() -> content(activity) instanceof MemberScoreFragment, 2000));
        assertTrue(activity.findViewById(R.id.member_menu_score_container).isSelected());

        // The focus is set explicitly before the keys, as for the first switch.
        activity.findViewById(R.id.member_menu_score_container).requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(waitFor(() -> content(activity) instanceof MemberRightFragment, 2000));
        assertTrue(activity.findViewById(R.id.member_menu_right_container).isSelected());
    }

    @Test
    public void orderAsksALoggedOutUserToLogIn() throws Exception {
        MainActivity activity = openInformation();
        activity.findViewById(R.id.info_menu_textView_about).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof AboutFragment, 2000));
        // No account was saved, so there is no token when the order button is pressed.
        activity.findViewById(R.id.info_menu_order_button).performClick();
        runFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.dlg_login_reg_login) != null);
        // No request starting with orderServlet reached the stub, so the login dialog replaced the
        // order flow entirely.
        assertTrue(server.requests().stream().noneMatch(r -> r.startsWith("orderServlet")));
    }

    @Test
    public void orderShowsALoggedInUserTheWholeSitePackageThenThePayDialog() throws Exception {
        // "123456" is the password the stub accepts; MainActivityTest shows that "654321" gets no
        // token.
        saveAccount("123456");
        MainActivity activity = openInformation();
        // Waiting for both the token and the click lock means the order button is pressed only
        // after the saved login has finished.
        assertTrue(waitFor(() -> HttpUtility.getToken() != null && HttpUtility.isClickable(), 3000));
        activity.findViewById(R.id.info_menu_order_button).performClick();
        // getLatestDialog can still be an older dialog, so the wait polls for the package dialog's
        // own view.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.price_order_mysalf_content) != null, 3000));
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals("全站套餐", ((TextView) sure.findViewById(R.id.dlg_order_package_title_textview)).getText().toString());
        sure.findViewById(R.id.price_order_mysalf_content).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pay_container) != null, 3000));
        // The package shown came from orderServlet.family_package_products.
        assertTrue(server.requests().contains("orderServlet.family_package_products"));
    }

    @Test
    public void payDialogShowsThePricesOfShortLists() throws Exception {
        // Compared with PersonTabTest's offerPrices(1, 1, 0), whose first points row pays nothing,
        // the last count here gives the points list one priced row, so the second row has no
        // price.
        offerPrices(1, 0, 1);
        saveAccount("123456");
        MainActivity activity = openInformation();
        assertTrue(waitFor(() -> HttpUtility.getToken() != null && HttpUtility.isClickable(), 3000));
        activity.findViewById(R.id.info_menu_order_button).performClick();
        Dialog pay = payForThePackage();
        pay.findViewById(R.id.pay_menu_wechat_container).performClick();
        // Each payment tab asks for its prices, so the test waits for that answer before switching
        // tabs or reading labels.
        assertTrue(waitFor(HttpUtility::isClickable, 3000));
        pay.findViewById(R.id.pay_menu_score_container).performClick();
        assertTrue(waitFor(HttpUtility::isClickable, 3000));
        assertEquals("60学分/30天", ((TextView) pay.findViewById(R.id.order_score_title_first)).getText().toString());
        // the row without a price pays nothing
        pay.findViewById(R.id.second_score_payment_container).performClick();
        // The lock is checked right after the click with no wait, so a clickable state shows no
        // request was started, and the dialog stays open.
        assertTrue(HttpUtility.isClickable() && pay.isShowing());
    }
}
