/*
 * Covers the person tab's entries under Robolectric: gold beans, the bean exchange, the product
 * list, orders, the service centre and multi-screen. personTab builds the launcher and
 * MainActivity, optionally signed in, and stores the controller and the person grid in fields that
 * every other helper reads, so it must run first in each test. open clicks a navigation entry on
 * that grid, and start builds the PageActivity the click queued and waits for a given text. Tests
 * then check grids through MainActivityTest.texts, along with toasts, started intents and the
 * server's user record.
 */
package com.selrito.androidtv.ui.activity;

import static com.selrito.androidtv.ui.activity.MainActivityTest.item;
import static com.selrito.androidtv.ui.activity.MainActivityTest.rebind;
import static com.selrito.androidtv.ui.activity.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.VerticalGridView;

import com.selrito.androidtv.ServerTest;
import com.selrito.androidtv.ui.fragment.PersonFragment;
import com.selrito.androidtv.ui.fragment.PersonalInfoFragment;
import com.selrito.androidtv.ui.fragment.ProductListFragment;
import com.syvivel.sports.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.List;

import manager.Tokens;

/** The person tab's pages of the new family: gold beans, exchange, products, orders, service centre, multi-screen. */
public class GoldBeanPagesTest extends ServerTest {
    /**
     * The controller is kept so tests can reach the main activity after starting pages from it.
     */
    private ActivityController<MainActivity> main;
    private VerticalGridView person;

    /** WelcomeActivity → MainActivity's person tab, signed in as that account when it is given. */
    private void personTab(String account) throws Exception {
        // With null no token is set, so the tab shows the logged-out prompt, and the wait below
        // looks for that instead of the bean count.
        if (account != null) {
            server.api.signIn("t1", account);
            Tokens.INSTANCE.setToken("t1");
        }
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(waitFor(welcome::isFinishing, 5000));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        main.get().selectTab(4, true);
        person = main.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PersonFragment).findFirst().get().requireView().findViewById(R.id.base_grid);
        assertTrue(waitFor(() -> texts(person).contains(account == null ? "登录后签到赚金豆" : "当前金豆"), 5000));
    }

    /** Clicks the person page's navigation entry and starts the page it asks for. */
    private Activity open(String entry, String shown) throws Exception {
        // The navigation entries sit at the end of the person list. Selecting the last position
        // attaches them so click() can find them among the grid's children.
        person.setSelectedPosition(person.getAdapter().getItemCount() - 1);
        runFor(300);
        click(person, entry);
        return start(shadowOf(main.get()).getNextStartedActivity(), shown);
    }

    private Activity start(Intent intent, String shown) throws Exception {
        assertEquals(PageActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> texts(page.findViewById(R.id.base_grid)).contains(shown), 5000));
        return page;
    }

    /** Clicks the grid's row that shows that text. */
    private static void click(View grid, String text) {
        // Only attached children are searched. A row holding a view_point_load_more button gets
        // the click on that button, and any other row is clicked itself. If no row matches, it
        // fails and lists the grid's texts.
        ViewGroup rows = (ViewGroup) grid;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                View row = rows.getChildAt(i);
                View button = row.findViewById(R.id.view_point_load_more);
                (button != null ? button : row).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not in " + texts(grid));
    }

    private static VerticalGridView grid(Activity page) {
        return page.findViewById(R.id.base_grid);
    }

    /** The grid's last row is selected, as the D-pad does at the end of the list. */
    private static void toEnd(VerticalGridView grid) throws Exception {
        // The tests use this to reach the end of a list, where the next page of items shows up.
        grid.setSelectedPosition(grid.getAdapter().getItemCount() - 1);
        runFor(300);
    }

    @Test
    public void theGoldBeanPageShowsTheBeansTasksAndHistoryAndEachTaskDoesItsJob() throws Exception {
        personTab("13800138000");
        Activity page = open("我的金豆", "100");
        VerticalGridView grid = grid(page);
        assertEquals("[我的金豆]", texts(page.findViewById(R.id.base_title)).toString());
        // List.of with containsAll checks the level and task rows in any order.
        assertTrue(texts(grid).containsAll(java.util.List.of("LV3", "每日签到  +10", "订购套餐  +100", "观看节目  +5")));

        click(grid, "每日签到  +10");
        // The toast is read without waiting, so the sign-in task answers during the click itself.
        assertEquals("任务已完成", ShadowToast.getTextOfLatestToast());
        click(grid, "订购套餐  +100");
        Intent products = shadowOf(page).getNextStartedActivity();
        // The order task starts a PageActivity whose "fragment" extra names ProductListFragment;
        // the profile task does the same with PersonalInfoFragment.
        assertEquals(ProductListFragment.class.getName(), products.getStringExtra("fragment"));
        click(grid, "分享好友  +20");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(page).getNextStartedActivity().getAction());
        click(grid, "完善资料  +30");
        assertEquals(PersonalInfoFragment.class.getName(), shadowOf(page).getNextStartedActivity().getStringExtra("fragment"));

        // the history comes a page at a time; its more tile brings the next one
        grid.setSelectedPosition(8);
        // At position 8 the first page of history is attached, but the older entry is not yet.
        runFor(300);
        assertTrue(texts(grid).contains("观看节目"));
        assertFalse(texts(grid).contains("注册会员"));
        // The more tile loads the next history page and then disappears from the list.
        click(grid, "更多金豆明细");
        assertTrue(waitFor(() -> texts(grid).contains("注册会员"), 5000));
        assertFalse(texts(grid).contains("更多金豆明细"));

        // watching goes back to the main screen's first tab
        main.get().selectTab(4, true);
        // The main screen is first set to tab 4, so the later move back to the first tab can be
        // observed. Position 3 attaches the watch task's row.
        grid.setSelectedPosition(3);
        runFor(300);
        click(grid, "观看节目  +5");
        // The click finishes the page at once. After runFor, the main screen's first tab must be
        // the selected one.
        assertTrue(page.isFinishing());
        runFor(300);
        assertTrue(main.get().findViewById(R.id.am_mll_title) instanceof ViewGroup
                && ((ViewGroup) main.get().findViewById(R.id.am_mll_title)).getChildAt(0).isSelected());
    }

    @Test
    public void loggedOutTheGoldBeanPageAsksForTheLogin() throws Exception {
        personTab(null);
        Activity page = open("我的金豆", "登录后签到赚金豆");
        click(grid(page), "登录后签到赚金豆");
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        // after the login the page shows the user's beans
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText("13800138000");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_submit).performClick();
        assertTrue(waitFor(login::isFinishing, 5000));
        // The login's result code and intent are handed to the page with receiveResult, as the
        // system would return them. The page then reloads and shows the user's level.
        shadowOf(page).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(waitFor(() -> texts(grid(page)).contains("LV3"), 5000));
    }

    @Test
    public void theExchangeRefusesTooFewBeansAndTakesThemWhenThereAreEnough() throws Exception {
        personTab("13800138000");
        Activity page = open("金豆兑换", "七天体验卡");
        VerticalGridView grid = grid(page);
        toEnd(grid);
        // The dearer card only appears once the end of the list is reached. Refusing it leaves the
        // user's points unchanged at 100.
        assertTrue(waitFor(() -> texts(grid).contains("全站月卡"), 5000));
        click(grid, "全站月卡");
        assertTrue(waitFor(() -> "金豆不足".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(100, server.person.user("13800138000").getInt("points"));

        grid.setSelectedPosition(0);
        runFor(300);
        click(grid, "七天体验卡");
        // The cheaper card costs 50, so 100 - 50 leaves 50 in both the toast and the server
        // record.
        assertTrue(waitFor(() -> "兑换成功，剩余金豆 50".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(50, server.person.user("13800138000").getInt("points"));
    }

    @Test
    public void theProductListLoadsItsNextPageAtTheEnd() throws Exception {
        personTab("13800138000");
        // Navigator.toProductList starts the list straight from the main activity, without going
        // through a person-tab entry.
        helper.Navigator.INSTANCE.toProductList(main.get());
        Activity page = start(shadowOf(main.get()).getNextStartedActivity(), "全站套餐");
        VerticalGridView grid = grid(page);
        assertEquals("[我要订购]", texts(page.findViewById(R.id.base_title)).toString());
        // The product from the next page is absent until the end of the list is reached.
        assertFalse(texts(grid).contains("投篮训练 单课"));
        toEnd(grid);
        assertTrue(waitFor(() -> texts(grid).contains("投篮训练 单课"), 5000));
        click(grid, "投篮训练 单课");
        // its order: the order dialog with that product's prices
        assertTrue(waitFor(() -> {
            Fragment order = ((FragmentActivity) page).getSupportFragmentManager().findFragmentByTag("OrderDialog");
            return order != null && order.getView() != null && texts(order.getView()).containsAll(List.of("投篮训练 单课", "¥ 50 元/3个月"));
        }, 5000));
    }

    @Test
    public void myOrdersListsTheUsersOrdersAndTheEmptyViewForAUserWithNone() throws Exception {
        personTab("13800138000");
        Activity page = open("我的订单", "定位球战术 单课");
        VerticalGridView grid = grid(page);
        assertTrue(texts(grid).contains("支付方式：微信支付"));
        toEnd(grid);
        assertTrue(waitFor(() -> texts(grid).contains("投篮训练 单课"), 5000));

        // Registers a second account through the server's HTTP API, then signs it in with a new
        // token. A fresh page built from a copy of the same intent loads orders for that user and
        // shows the empty view.
        new URL(server.baseUrl() + "api/register?account=13700000000&password=abc").openStream().close();
        server.api.signIn("t2", "13700000000");
        Tokens.INSTANCE.setToken("t2");
        Activity empty = start(new Intent(page.getIntent()), "您还没有订单");
        assertFalse(texts(grid(empty)).contains("定位球战术 单课"));
    }

    @Test
    public void aRecycledOrderCardKeepsItsButtonLabel() throws Exception {
        personTab("13800138000");
        View card = grid(open("我的订单", "定位球战术 单课")).getChildAt(0);
        rebind(card, item(card));
        // The order card rebound with its own item must keep its button label.
        assertEquals("续订", ((TextView) card.findViewById(R.id.mo_tv_xd)).getText().toString());
    }

    @Test
    public void theServiceCentreAndTheMultiScreenPageShowTheirRows() throws Exception {
        personTab(null);
        Activity service = open("客服中心", "金豆有什么用？");
        assertTrue(texts(grid(service)).containsAll(java.util.List.of("订购后在哪里观看？", "意见反馈", "用户协议")));
        toEnd(grid(service));
        // The bottom rows with version and device information only attach after scrolling to the
        // end.
        assertTrue(texts(grid(service)).containsAll(java.util.List.of("当前版本", "V3.3.1.1", "当前设备")));

        Activity screens = open("多屏互动", "手机与电视连同一网络，在手机上选节目即可投到电视");
        // The multi-screen page's adapter holds exactly two items.
        assertEquals(2, grid(screens).getAdapter().getItemCount());
    }
}
