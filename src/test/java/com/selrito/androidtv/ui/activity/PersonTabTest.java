/*
 * Exercises the main screen's person tab and the pages it starts (login, register, personal info)
 * against the ServerTest server. personPage walks WelcomeActivity into MainActivity, checks the
 * tab's red dot, selects the person tab and waits for its grid to fill. It keeps the
 * ActivityController in main so that tests can pause and resume the screen. Login and register
 * share two helpers: submit fills in and submits a LoginActivity, and loginAnswered hands that
 * page's result back to the main screen. Assertions compare the grid's text list with the expected
 * rows and read the server's stored user to confirm what each action changed.
 */
package com.selrito.androidtv.ui.activity;

import static com.selrito.androidtv.ui.activity.MainActivityTest.item;
import static com.selrito.androidtv.ui.activity.MainActivityTest.rebind;
import static com.selrito.androidtv.ui.activity.MainActivityTest.texts;
import com.selrito.androidtv.ui.fragment.PersonFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.selrito.androidtv.ServerTest;
import com.syvivel.sports.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import account.AccountStore;

import manager.Tokens;

public class PersonTabTest extends ServerTest {
    /**
     * Application context, for intents and AccountStore lookups that need no activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept as the controller rather than the activity so that a test can call pause().resume() on
     * the screen.
     */
    private ActivityController<MainActivity> main;

    /** WelcomeActivity finishes into MainActivity, whose person tab is then selected. */
    private VerticalGridView personPage() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(waitFor(welcome::isFinishing, 5000));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        // The red dot on the fourth tab-bar child must be showing before the person tab is opened.
        View dot = ((ViewGroup) main.get().findViewById(R.id.am_mll_title)).getChildAt(3).findViewById(R.id.main_tab_point);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Tab types count from 1 while tab-bar children count from 0, so type 4 is the child 3
        // whose dot was just checked.
        main.get().selectTab(4, true);
        // The person page is found among the fragments by its class; findFirst().get() throws if
        // no PersonFragment exists.
        VerticalGridView grid = main.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PersonFragment).findFirst().get().requireView().findViewById(R.id.base_grid);
        assertTrue(waitFor(() -> !texts(grid).isEmpty(), 5000));
        assertTrue(waitFor(() -> dot.getVisibility() == View.GONE, 5000));   // the page was seen
        return grid;
    }

    /** The login page of that intent with the account and password submitted. */
    private Activity submit(Intent intent, String account, String password) {
        // Works with any LoginActivity intent, so the login, register and standalone cases all
        // share it.
        Activity page = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.login_account)).setText(account);
        ((EditText) page.findViewById(R.id.login_password)).setText(password);
        page.findViewById(R.id.login_submit).performClick();
        return page;
    }

    /** The login page's answer goes back to the main screen that asked for it. */
    private void loginAnswered(Intent intent, Activity page) throws Exception {
        assertTrue(waitFor(page::isFinishing, 5000));
        // Robolectric does not deliver the result by itself, so it is passed to the main screen
        // that started the page.
        shadowOf(main.get()).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void loggedOutThePageOffersLoginAndALoginShowsTheUsersRows() throws Exception {
        VerticalGridView grid = personPage();
        // The logged-out rows: register and login, the sign-in prompt, then the point, exchange,
        // order and service entries.
        assertEquals("[注册, 登录, 登录后签到赚金豆, 我的金豆, 金豆兑换, 我的订单, 客服中心]", texts(grid).toString());

        // logged out, the sign-in tile asks for the login first
        grid.findViewById(R.id.sign_in_parent).performClick();
        // While no token is held, the sign-in tile starts the login page and sends no api/sign_in
        // request.
        assertTrue(shadowOf(main.get()).getNextStartedActivity().getBooleanExtra(LoginActivity.IS_LOGIN, false));
        assertFalse(server.requests().contains("api/sign_in"));

        grid.findViewById(R.id.person_btn_login).performClick();
        Intent login = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Account 13800138000 with password 123456 is a login the server accepts.
        loginAnswered(login, submit(login, "13800138000", "123456"));

        // the user card, the sign-in tile and the play history, then (further down) the favourite and the
        // teacher; each list ends with its "more" entry; a signed-in user also has the coupon tile
        assertTrue(waitFor(() -> texts(grid).contains("篮球入门"), 5000));
        // The account shows masked as 138****8000, and the value 100 with its label appears twice
        // before the first history entry.
        assertEquals("[昵称：小明, 账号：138****8000, LV3, 100, 当前金豆, 100, 当前金豆, 篮球入门]", texts(grid).toString());
        // Selecting position 6 scrolls the favourite and teacher lists into view; runFor(500) lets
        // the scroll and binding finish.
        grid.setSelectedPosition(6);
        runFor(500);
        assertEquals("[瑜伽晨练, 更多, 羽毛球技巧, 更多, 王教练, , ]", texts(grid).toString());
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordIsRefusedWithItsMessage() throws Exception {
        // The login page is built straight from an intent, with no main screen, and submitted with
        // an empty password.
        Activity page = submit(new Intent(app, LoginActivity.class), "13800138000", "");
        TextView message = page.findViewById(R.id.login_message);
        assertEquals("账号和密码不能为空", message.getText().toString());
        // No request is sent at all: the empty field is refused before any server call.
        assertEquals("[]", server.requests().toString());

        ((EditText) page.findViewById(R.id.login_password)).setText("654321");
        // Cleared so the wait below can tell the server's answer apart from the earlier local
        // message.
        message.setText(null);
        page.findViewById(R.id.login_submit).performClick();
        assertTrue(waitFor(() -> message.getText().length() > 0, 5000));
        assertEquals("账号或密码错误", message.getText().toString());
        // A wrong password keeps the page open and stores no token.
        assertFalse(page.isFinishing());
        assertNull(Tokens.INSTANCE.getToken());
    }

    /** The user signed in before; WelcomeActivity renews the token. */
    private VerticalGridView signedInPersonPage() throws Exception {
        // The server knows token t1 for the account, and it is stored locally before the welcome
        // screen runs.
        server.api.signIn("t1", "13800138000");
        Tokens.INSTANCE.setToken("t1");
        VerticalGridView grid = personPage();
        // Waits for the user card, which only appears once the token is accepted.
        assertTrue(waitFor(() -> texts(grid).contains("昵称：小明"), 5000));
        return grid;
    }

    @Test
    public void theDailySignInEarnsPointsOnce() throws Exception {
        VerticalGridView grid = signedInPersonPage();
        TextView points = grid.findViewById(R.id.sign_in_point_number);
        assertEquals("100", points.getText().toString());

        grid.findViewById(R.id.sign_in_parent).performClick();
        // A successful sign-in adds 10 points, so 100 becomes 110 both on the tile and in the
        // server's user record.
        assertTrue(waitFor(() -> "110".contentEquals(points.getText()), 5000));
        assertEquals("签到成功，获得10金豆", ShadowToast.getTextOfLatestToast());
        assertEquals(110, server.person.user("13800138000").getInt("points"));

        grid.findViewById(R.id.sign_in_parent).performClick();
        // A second sign-in on the same day is refused with a toast, and the points stay at 110
        // everywhere.
        assertTrue(waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(110, server.person.user("13800138000").getInt("points"));
        assertEquals("110", points.getText().toString());
    }

    @Test
    public void personalInfoBindsNicknameAndPhoneChangesTheAvatarAndLogsOut() throws Exception {
        VerticalGridView grid = signedInPersonPage();
        // Kept so the test can check, after the logout, that the server no longer knows this
        // token.
        String token = Tokens.INSTANCE.getToken();
        grid.findViewById(R.id.person_info_parent).performClick();
        // The info row starts a PageActivity; it is built from the intent the main screen
        // recorded.
        Activity page = Robolectric.buildActivity(PageActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        View info = page.findViewById(R.id.base_grid);
        assertTrue(waitFor(() -> texts(info).contains("小明"), 5000));
        assertEquals("[个人信息]", texts(page.findViewById(R.id.base_title)).toString());

        // an empty nickname is refused; the dialog stays
        page.findViewById(R.id.piv_tv_nick_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with an empty input shows 输入不能为空 and leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText("阿明");
        // A non-empty nickname is saved on the server, shown on the page, and closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> texts(info).contains("阿明"), 5000));
        assertFalse(dialog.isShowing());
        assertEquals("阿明", server.person.user("13800138000").getString("nick_name"));

        page.findViewById(R.id.piv_tv_name_btn).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText("13900000000");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Binding a phone updates both the local AccountStore and the server's user record.
        assertTrue(waitFor(() -> "13900000000".equals(AccountStore.Companion.get(app).getPhone()), 5000));
        assertEquals("13900000000", server.person.user("13800138000").getString("phone"));

        page.findViewById(R.id.r_header3).performClick();
        // The third avatar choice stores header_5x_3.png as the user's head_portrait.
        assertTrue(waitFor(() -> server.person.user("13800138000").optString("head_portrait").equals("header_5x_3.png"), 5000));

        page.findViewById(R.id.piv_tv_logout).performClick();
        // Logging out finishes the page at once, clears the local token and signs the token out on
        // the server.
        assertTrue(page.isFinishing());
        assertNull(Tokens.INSTANCE.getToken());
        assertTrue(waitFor(() -> !server.api.isSignedIn(token), 5000));
        // Pausing and resuming the main screen makes the person page show the logged-out rows
        // again.
        main.pause().resume();
        assertTrue(waitFor(() -> texts(grid).contains("注册"), 5000));
        assertEquals("[注册, 登录, 登录后签到赚金豆, 我的金豆, 金豆兑换, 我的订单, 客服中心]", texts(grid).toString());
    }

    @Test
    public void theSignInTileRecycledAfterALoginShowsThePoints() throws Exception {
        View tile = personPage().findViewById(R.id.sign_in_parent);
        View points = tile.findViewById(R.id.sign_in_point_number);
        // Logged out, the tile's point number is invisible.
        assertEquals(View.INVISIBLE, points.getVisibility());
        Tokens.INSTANCE.setToken("t1");
        // Rebinding the same item after a token is set makes the points visible, so binding reads
        // the login state each time it runs.
        rebind(tile, item(tile));
        assertEquals(View.VISIBLE, points.getVisibility());
    }

    @Test
    public void aRecycledPersonalInfoRowKeepsItsButtonLabels() throws Exception {
        signedInPersonPage().findViewById(R.id.person_info_parent).performClick();
        Activity page = Robolectric.buildActivity(PageActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ViewGroup info = page.findViewById(R.id.base_grid);
        assertTrue(waitFor(() -> texts(info).contains("小明"), 5000));
        View row = info.getChildAt(0);
        // Rebinding the first info row with its own item must leave every button label non-empty.
        rebind(row, item(row));
        for (int id : new int[] {R.id.piv_tv_nick_btn, R.id.piv_tv_name_btn, R.id.piv_tv_logout, R.id.header1}) {
            assertTrue(((TextView) row.findViewById(id)).length() > 0);
        }
    }

    @Test
    public void theRegisterButtonMakesANewAccountAndLogsIn() throws Exception {
        VerticalGridView grid = personPage();
        grid.findViewById(R.id.person_btn_register).performClick();
        Intent register = shadowOf(main.get()).getNextStartedActivity();
        // The register intent opens the same login page, whose title reads 注册; the new account is
        // 13700000000 with password abc.
        Activity page = submit(register, "13700000000", "abc");
        assertEquals("注册", ((TextView) page.findViewById(R.id.login_page_title)).getText().toString());
        loginAnswered(register, page);

        assertTrue(waitFor(() -> texts(grid).contains("账号：137****0000"), 5000));
        // The new account shows masked on the person page, and the server stores the password as
        // typed.
        assertEquals("abc", server.person.user("13700000000").optString("password"));
    }

    @Test
    public void theVersionRowOffersTheUpgradeOnlyWhenTheServersVersionIsNewer() throws Exception {
        VerticalGridView grid = personPage();
        // The version row is the last item, so the grid is scrolled to it first.
        grid.setSelectedPosition(grid.getAdapter().getItemCount() - 1);
        runFor(300);
        View version = grid.getChildAt(grid.getChildCount() - 1);
        assertEquals("[检查更新]", texts(version).toString());
        version.performClick();
        // While the server's version is not newer, a click only shows the 已是最新版本 toast and no
        // dialog.
        assertTrue(waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Setting the server's version_number to 3400 makes it newer, so the next click shows the
        // upgrade dialog with the version name in its message.
        server.api.data().getJSONObject("info_version").put("version_number", "3400").put("version_name", "V3.4.0.0");
        version.performClick();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("新版本：V3.4.0.0\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsShowsTheLoginCard() throws Exception {
        Tokens.INSTANCE.setToken("stale");
        // Built without the welcome screen, so the stale token reaches the person page unchanged.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().selectTab(4, true);
        View grid = main.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PersonFragment).findFirst().get().requireView().findViewById(R.id.base_grid);
        assertTrue(waitFor(() -> !texts(grid).isEmpty(), 5000));
        assertEquals("[注册, 登录, 登录后签到赚金豆, 我的金豆, 金豆兑换, 我的订单, 客服中心]", texts(grid).toString());
        // The person_data request is made with the stale token; it leaves the token cleared and
        // the logged-out rows shown.
        assertTrue(server.requests().contains("api/person_data"));
        assertNull(Tokens.INSTANCE.getToken());
    }
}
