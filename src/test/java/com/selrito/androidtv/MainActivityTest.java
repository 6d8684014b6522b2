/*
 * Checks MainActivity's start-up and tab bar against the stub server. The tests cover the splash
 * and first column, the fragment each tab opens, the program detail, leaving the app with the back
 * key, pushed payment failures, the saved login, and the self-update download and install. The
 * shared start() builds the activity and lets the main looper run briefly, and it leaves the
 * splash intent queued for tests that inspect started activities. content() and programCount()
 * read the fragment in main_content and the size of its grid. Where a test needs different server
 * answers, it edits the stub's catalogue before start(), and results are polled with waitFor
 * because answers arrive asynchronously.
 */
package com.selrito.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selrito.androidtv.info.NewFragment;
import com.selrito.androidtv.person.LoginFragment;
import com.selrito.androidtv.utility.HttpUtility;
import com.syvivel.sports.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

public class MainActivityTest extends ServerTest {

    private MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the tasks posted during setup run before the tests begin asserting.
        runFor(100);
        return activity;
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private static int programCount(MainActivity activity) {
        GridView grid = activity.findViewById(R.id.column_program_gridView);
        // Returns -1 while there is no grid or no adapter, so polls for a count of 2 or 3 cannot
        // pass on a page that is still empty.
        return grid == null || grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
    }

    @Test
    public void startsOnColumnSixUnderTheSplash() throws Exception {
        MainActivity activity = start();
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartAnimationActivity.class.getName(), splash.getComponent().getClassName());

        // The two programs and the column name come from the stub's answer for the start column.
        assertTrue(waitFor(() -> content(activity) instanceof ProgramListFragment && programCount(activity) == 2, 3000));
        assertEquals("足球课堂", ((TextView) activity.findViewById(R.id.column_name_textview)).getText().toString());
        // The category tab is marked selected as the default tab.
        assertTrue(activity.findViewById(R.id.tab_category).isSelected());
        // Start-up must have reported the device and asked for the last version.
        assertTrue(server.requests().contains("deviceServlet.submit"));
        assertTrue(server.requests().contains("versionServlet.last_version"));
    }

    @Test
    public void eachTabOpensItsFragment() throws Exception {
        MainActivity activity = start();
        assertTrue(waitFor(() -> content(activity) instanceof ProgramListFragment, 3000));

        activity.findViewById(R.id.tab_hot).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof HotFragment && programCount(activity) == 3, 3000));
        activity.findViewById(R.id.tab_person).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof LoginFragment, 2000));
        activity.findViewById(R.id.tab_information).performClick();
        // the tabs take clicks again once the page's clip has been answered
        assertTrue(waitFor(() -> content(activity) instanceof NewFragment && HttpUtility.isClickable(), 2000));
        activity.findViewById(R.id.tab_category).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof ProgramListFragment
                && !(content(activity) instanceof HotFragment) && programCount(activity) == 2, 3000));
    }

    @Test
    public void aTabStillOpensItsPageWhenTheLastPagesViewIsGone() throws Exception {
        MainActivity activity = start();
        assertTrue(waitFor(() -> content(activity) instanceof ProgramListFragment, 3000));
        activity.findViewById(R.id.tab_information).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof NewFragment && HttpUtility.isClickable(), 2000));
        // another navigation takes the information page's view away
        activity.getSupportFragmentManager().beginTransaction().detach(content(activity)).commitNow();
        activity.findViewById(R.id.tab_hot).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof HotFragment, 2000));
    }

    @Test
    public void choosingAProgramOpensItsDetail() throws Exception {
        MainActivity activity = start();
        assertTrue(waitFor(() -> programCount(activity) == 2, 3000));
        GridView grid = activity.findViewById(R.id.column_program_gridView);
        // Child 0 exists only once the grid has been laid out, which the wait for two programs
        // precedes.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(waitFor(() -> content(activity) instanceof ProgramDetailPlayFragment, 3000));
        assertTrue(server.requests().contains("programServlet.detail"));
    }

    @Test
    public void backOnTheHotTabAsksToExit() throws Exception {
        MainActivity activity = start();
        // the start's column answer would replace a page opened before it
        assertTrue(waitFor(() -> content(activity) instanceof ProgramListFragment, 3000));
        activity.findViewById(R.id.tab_hot).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof HotFragment, 2000));
        // The token is set only so the test can check that leaving the app clears it.
        HttpUtility.setToken("t");

        // Both the down and the up event are sent, so the test works whichever of the two opens
        // the exit dialog.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        runFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Confirming finishes the activity and drops the token, as the next two assertions show.
        dialog.findViewById(R.id.dlg_exit_ok).performClick();
        assertTrue(activity.isFinishing());
        assertNull(HttpUtility.getToken());
    }

    @Test
    public void pushedPayFailureShowsItsDialog() throws Exception {
        MainActivity activity = start();
        // The broadcast uses the push SDK's action with the payload ORDER_FAILED, and is limited
        // to the app's package.
        Intent push = new Intent("com.igexin.sdk.action.PUSH_MESSAGE").putExtra("payload", "ORDER_FAILED")
                .setPackage(activity.getPackageName());
        activity.sendBroadcast(push);
        runFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dlg_pay_failed_content), ((TextView) dialog
                .findViewById(R.id.dlg_pay_result_content_textview)).getText().toString());
        // After 3 s the result dialog has closed by itself.
        runFor(3000);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void savedAccountLogsInAndKeepsTheToken() throws Exception {
        saveAccount("123456");
        start();
        assertTrue(waitFor(() -> HttpUtility.getToken() != null, 3000));
        // userOf maps the token back to an account, which shows the token belongs to the saved
        // account.
        assertEquals("13800138000", server.userOf(HttpUtility.getToken()));
    }

    @Test
    public void wrongSavedPasswordGetsNoToken() throws Exception {
        saveAccount("654321");
        start();
        assertTrue(waitFor(() -> server.requests().contains("userServlet.login"), 3000));
        // After the login request has been seen, the answer gets 500 ms to arrive, and no token
        // follows it.
        runFor(500);
        assertNull(HttpUtility.getToken());
    }

    @Test
    public void newerVersionIsDownloadedButAForeignPackageIsNotInstalled() throws Exception {
        // Raising the catalogue's version number above the app's makes start-up fetch the package.
        server.catalogue().getJSONObject("version").put("version_number", "3312");
        MainActivity activity = start();
        shadowOf(activity).getNextStartedActivity(); // the splash
        assertTrue(waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("apk/")), 3000));
        String path = server.requests().stream().filter(r -> r.startsWith("apk/")).findFirst().get();
        // The download path is built from HttpUtility's channel and category ids.
        assertEquals("apk/" + HttpUtility.getChannelID() + "/" + HttpUtility.getCategoryID() + "/AndroidTV.apk", path);

        File apk = new File(activity.getFilesDir(), "AndroidTV.apk");
        // No archive information is registered for the file, so the check fails: the downloaded
        // file is deleted and the progress dialog is closed again.
        assertTrue(waitFor(() -> !apk.exists() && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing(), 3000));
        // No install activity follows the splash that the test already consumed.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aVerifiedUpdateIsInstalledFromTheAppsOwnFiles() throws Exception {
        server.catalogue().getJSONObject("version").put("version_number", "3312");
        // the device's package parser: the archive, wherever it is written, is this app with its certificates
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        // The archive and the installed app are given the same signatures, so the signature
        // comparison passes.
        archive.signatures = new Signature[] {new Signature("0a0b0c")};
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures = archive.signatures;
        // The archive is registered under both external storage and the app's files, so the check
        // passes wherever the file is written, and the assertion below pins where it was written.
        for (File dir : new File[] {Environment.getExternalStorageDirectory(), app.getFilesDir()}) {
            packages.setPackageArchiveInfo(new File(dir, "AndroidTV.apk").getPath(), archive);
        }
        MainActivity activity = start();
        assertTrue(waitFor(() -> Intent.ACTION_VIEW.equals(shadowOf(activity).peekNextStartedActivity().getAction()), 3000));
        // a file on shared storage could be replaced by another app between the check and the install
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The install intent points at the app's FileProvider under the "upgrade" path, not at a
        // file path.
        assertEquals("content://" + app.getPackageName() + ".fileprovider/upgrade/AndroidTV.apk", install.getDataString());
        // Without the read grant, the installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void sameVersionIsNotDownloaded() throws Exception {
        start();
        assertTrue(waitFor(() -> server.requests().contains("versionServlet.last_version"), 3000));
        runFor(500);
        // With an unchanged version, no request for an apk path was ever made.
        assertFalse(server.requests().stream().anyMatch(r -> r.startsWith("apk/")));
    }

    @Test
    public void columnErrorShowsTheMessageAndTabsStillWork() throws Exception {
        // Removing the first column makes the start column's lookup fail with the server's
        // message.
        server.catalogue().getJSONArray("columns").remove(0);
        MainActivity activity = start();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null, 3000));
        assertEquals("栏目不存在", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dlg_common_content_textview)).getText().toString());
        activity.findViewById(R.id.tab_hot).performClick();
        assertTrue(waitFor(() -> content(activity) instanceof HotFragment, 2000));
    }
}
