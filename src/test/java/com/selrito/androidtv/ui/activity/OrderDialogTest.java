/*
 * Drives the order dialog against the ServerTest server. Each test walks WelcomeActivity into
 * MainActivity and opens the dialog through Launcher.startOrder with a product, column, program or
 * product-id list. It then reads the dialog's views back as text lists through
 * MainActivityTest.texts. The completion callback passed to startOrder writes into the paid field,
 * so null there means no payment outcome was reported yet. AppConfig is one shared object, so a
 * test that changes the pay method relies on the @After hook to restore SCAN. Order creation, the
 * QR code, payment polling and login are checked through the server's recorded requests and
 * orders.
 */
package com.selrito.androidtv.ui.activity;

import static com.selrito.androidtv.ui.activity.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.ServerTest;
import com.selrito.androidtv.ui.dialog.OrderDialog;
import com.syvivel.sports.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import config.AppConfig;
import config.PayMethod;
import kotlin.Unit;
import manager.Tokens;
import util.Launcher;

/** The order dialog, opened over the main screen through Launcher.startOrder as the product list opens it. */
public class OrderDialogTest extends ServerTest {
    /**
     * Set by startMain; open uses its fragment manager to find the dialog by tag.
     */
    private MainActivity main;
    /**
     * Boxed so that null can mean the callback never ran; the callback in open writes true or
     * false here.
     */
    private Boolean paid;

    /**
     * Runs after every test so that a switch to PayMethod.COMMON cannot carry into the next test
     * through the shared AppConfig.
     */
    @After
    public void resetPayMethod() {
        AppConfig.INSTANCE.getConfig().setPayMethod(PayMethod.SCAN);
    }

    private void startMain() throws Exception {
        // The welcome screen must finish first, because the intent it starts is the one
        // MainActivity is built from.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Waits up to 5000 ms; if the welcome screen never finishes, the assertion fails the test
        // instead of letting it hang.
        assertTrue(waitFor(welcome::isFinishing, 5000));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
    }

    /**
     * The product-list path, with no column or program.
     */
    private OrderDialog open(String productId, String productIds) throws Exception {
        return open(productId, null, null, productIds);
    }

    private OrderDialog open(String productId, String columnId, String programId, String productIds) throws Exception {
        Launcher.INSTANCE.startOrder(main, productId, columnId, programId, productIds, success -> {
            paid = success;
            return Unit.INSTANCE;
        });
        // Lets queued work run so the dialog fragment is attached before it is looked up by its
        // tag.
        runFor(100);
        OrderDialog dialog = (OrderDialog) main.getSupportFragmentManager().findFragmentByTag("OrderDialog");
        // The dialog is only returned once its first price row has cards, that is once its
        // products have loaded, so callers can read the rows without waiting again.
        assertTrue(waitFor(() -> !cards(dialog, R.id.dialog_order_products_1).isEmpty(), 5000));
        return dialog;
    }

    /**
     * Texts of one price row, in child order.
     */
    private static List<String> cards(OrderDialog dialog, int row) {
        return texts(dialog.requireView().findViewById(row));
    }

    /**
     * Joins both package names with a space; a program's dialog gives its column's package first,
     * then 全站会员.
     */
    private static String names(OrderDialog dialog) {
        return ((TextView) dialog.requireView().findViewById(R.id.dialog_order_name_1)).getText() + " "
                + ((TextView) dialog.requireView().findViewById(R.id.dialog_order_name_2)).getText();
    }

    private static boolean shown(OrderDialog dialog, int id) {
        return dialog.requireView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theDialogShowsTheStubsProductsAndTheirPriceCards() throws Exception {
        startMain();
        OrderDialog dialog = open(null, "11,12");
        // The whole dialog in view order: the first package's name, description and three cards,
        // then the second package's, then the auto-renew label and the logged-out login prompt,
        // ending with an empty text.
        assertEquals("[篮球会员, 篮球栏目全部课程, ¥ 19 元/1个月, ¥ 60 元/3个月, ¥ 198 元/12个月, "
                + "全站会员, 全部课程随意看, ¥ 49 元/1个月, ¥ 168 元/3个月, 自动续费, 登录后订购, ]", texts(dialog.requireView()).toString());
        assertTrue(shown(dialog, R.id.dialog_order_package_2));
        ImageView image = dialog.requireView().findViewById(R.id.dialog_order_img_1);
        // The package image loads asynchronously, so the test waits for a drawable.
        assertTrue(waitFor(() -> image.getDrawable() != null, 5000));
        // with two products the focus goes to the second one's first price
        View second = ((ViewGroup) dialog.requireView().findViewById(R.id.dialog_order_products_2)).getChildAt(0);
        assertTrue(waitFor(second::isFocused, 1000));
        dialog.dismiss();

        // a program's dialog (as its detail page opens it) offers its column's products and the whole-site ones
        dialog = open(null, "11", "2002", null);
        // Column 11 with program 2002 names 热门会员 first; column 12 with program 2004 below names
        // 最新会员, so the first package changes with the column and program asked for.
        assertEquals("热门会员 全站会员", names(dialog));
        // Dismissed first so that the tag lookup in the next open cannot return this dialog.
        dialog.dismiss();
        assertEquals("最新会员 全站会员", names(open(null, "12", "2004", null)));
    }

    @Test
    public void autoRenewTogglesTheMonthlyPriceWhereThePayMethodAllowsIt() throws Exception {
        startMain();
        // A single product id leaves the second package row hidden.
        OrderDialog dialog = open("11", null);
        assertFalse(shown(dialog, R.id.dialog_order_package_2));
        assertTrue(shown(dialog, R.id.dialog_order_auto_group));
        View toggle = dialog.requireView().findViewById(R.id.auto_renew_btn);
        // With SCAN, renewal starts on and the month card shows 19. One click turns it off and the
        // card shows 25, while the 60 and 198 cards stay the same; a second click brings back 19.
        toggle.performClick();
        assertEquals("[¥ 25 元/1个月, ¥ 60 元/3个月, ¥ 198 元/12个月]", cards(dialog, R.id.dialog_order_products_1).toString());
        toggle.performClick();
        assertEquals("[¥ 19 元/1个月, ¥ 60 元/3个月, ¥ 198 元/12个月]", cards(dialog, R.id.dialog_order_products_1).toString());
        dialog.dismiss();

        // a method without renewal hides the toggle and offers the one-off month
        AppConfig.INSTANCE.getConfig().setPayMethod(PayMethod.COMMON);
        // COMMON shows no auto-renew group, and its month card is the 25 one that the toggled-off
        // state showed under SCAN.
        dialog = open("11", null);
        assertFalse(shown(dialog, R.id.dialog_order_auto_group));
        assertEquals("[¥ 25 元/1个月, ¥ 60 元/3个月, ¥ 198 元/12个月]", cards(dialog, R.id.dialog_order_products_1).toString());
    }

    @Test
    public void loggedOutItOffersTheLoginAndLoggedInItShowsTheMaskedPhone() throws Exception {
        startMain();
        OrderDialog dialog = open("11", null);
        assertTrue(shown(dialog, R.id.dialog_order_login_group));
        assertFalse(shown(dialog, R.id.dialog_order_user_group));

        // The server's phone for the account is changed before the login, so the masked number
        // below comes from server data and not from the typed account.
        server.person.user("13800138000").put("phone", "13912345678");
        dialog.requireView().findViewById(R.id.dialog_order_login).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        // The login intent asks for login mode through the IS_LOGIN extra.
        assertTrue(login.getBooleanExtra(LoginActivity.IS_LOGIN, false));
        Activity page = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) page.findViewById(R.id.login_account)).setText("13800138000");
        ((EditText) page.findViewById(R.id.login_password)).setText("123456");
        page.findViewById(R.id.login_submit).performClick();
        assertTrue(waitFor(page::isFinishing, 5000));
        // Robolectric does not deliver the finished page's result on its own, so it is handed to
        // the main screen by hand.
        shadowOf(main).receiveResult(login, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // the login closes the dialog; opened again, it shows the account's phone
        runFor(100);
        // After the result, the dialog is no longer among the main screen's fragments.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("OrderDialog"));

        dialog = open("11", null);
        assertFalse(shown(dialog, R.id.dialog_order_login_group));
        // 13912345678 shows as 139****5678: the first three and the last four digits are kept.
        assertEquals("[139****5678]", texts(dialog.requireView().findViewById(R.id.dialog_order_user_group)).toString());
    }

    @Test
    public void choosingAPriceCreatesAnUnpaidOrderWithItsQrCodeUntilTheBillingServicePaysIt() throws Exception {
        // Signed in on the server and holding the same token locally, so the order is made for
        // account 13800138000.
        server.api.signIn("t1", "13800138000");
        Tokens.INSTANCE.setToken("t1");
        startMain();
        OrderDialog dialog = open("11", null);
        ((ViewGroup) dialog.requireView().findViewById(R.id.dialog_order_products_1)).getChildAt(0).performClick();
        // Order creation is asynchronous; the test waits until the server has recorded one.
        assertTrue(waitFor(() -> !server.orders.orders().isEmpty(), 5000));
        JSONObject order = server.orders.orders().get(0);
        // Field by field: account, product 11, price 19 from the first card, time 30, is_renew
        // true because SCAN starts with renewal on, pay_type 1, status unpaid.
        assertEquals("13800138000 11 19 30 true 1 unpaid", order.getString("account") + " " + order.getString("product_id") + " "
                + order.getString("price") + " " + order.getString("time") + " " + order.getBoolean("is_renew") + " "
                + order.getString("pay_type") + " " + order.getString("status"));

        // the QR code shows, and the billing stand-in answers unpaid
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != dialog.getDialog(), 5000));
        // The QR dialog is found as the latest shown dialog once that is no longer the order
        // dialog's own.
        Dialog qrCode = ShadowDialog.getLatestDialog();
        // The image is the content view's first child; waiting for its drawable waits until the
        // code image is set.
        assertTrue(waitFor(() -> qrCode.isShowing() && ((ImageView) ((ViewGroup) qrCode.findViewById(android.R.id.content)).getChildAt(0)).getDrawable() != null, 5000));
        assertEquals("请扫码支付 ¥19", shadowOf(qrCode).getTitle().toString());
        // Seven seconds is enough for the pay-result poll to ask at least once, and the order is
        // still unpaid, so both dialogs stay and paid stays null.
        runFor(7000);
        assertTrue(server.requests().contains("api/pay_result"));
        assertTrue(qrCode.isShowing());
        assertTrue(dialog.isAdded());
        assertNull(paid);

        // only the billing service's confirmation (a test's own call) pays it
        server.orders.markPaid(order.getString("order_id"));
        // Once the server marks the order paid, the next poll reports success: the callback gets
        // true, a toast shows and the QR dialog closes.
        assertTrue(waitFor(() -> Boolean.TRUE.equals(paid), 5000));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertFalse(qrCode.isShowing());
    }

    @Test
    public void aPriceTappedAgainAfterTheAutoRenewToggleWhileTheOrderRunsMakesNoSecondOrder() throws Exception {
        server.api.signIn("t1", "13800138000");
        Tokens.INSTANCE.setToken("t1");
        startMain();
        OrderDialog dialog = open("11", null);
        ViewGroup prices = dialog.requireView().findViewById(R.id.dialog_order_products_1);
        // The first tap starts an order that has not finished yet.
        prices.getChildAt(0).performClick();
        // the toggle rebuilds the price cards while the first order is still being made
        dialog.requireView().findViewById(R.id.auto_renew_btn).performClick();
        // The toggle has rebuilt the row, so index 0 is now a new card; this tap must not start a
        // second order while the first one is still running.
        prices.getChildAt(0).performClick();
        assertTrue(waitFor(() -> !server.orders.orders().isEmpty(), 5000));
        // Leaves time for a second order to arrive before the count is checked.
        runFor(1000);
        assertEquals(1, server.orders.orders().size());
    }

    @Test
    public void aFailedOrderCreationShowsItsError() throws Exception {
        startMain();
        // No token is set, so the server refuses any order from this dialog.
        OrderDialog dialog = open("11", null);
        // logged out, the server refuses the order
        ((ViewGroup) dialog.requireView().findViewById(R.id.dialog_order_products_1)).getChildAt(1).performClick();
        // Tapping the 3-month card ends in the 订单创建失败 toast, with no recorded order and no
        // callback.
        assertTrue(waitFor(() -> "订单创建失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(server.orders.orders().isEmpty());
        assertNull(paid);
        // the error closes the dialog, and it opens again
        runFor(100);
        // The failure also removes the dialog.
        assertFalse(dialog.isAdded());
        // A new open fills the same three cards, so the failure does not stop the dialog from
        // opening again.
        assertEquals("[¥ 19 元/1个月, ¥ 60 元/3个月, ¥ 198 元/12个月]", cards(open("11", null), R.id.dialog_order_products_1).toString());
    }
}
