/*
 * Tests the main screen's tabs, its recommend list, D-pad focus moves and back handling. It also
 * holds the static helpers the other page tests import: press imitates how the window handles a
 * key, texts flattens visible text, and item and rebind reach a leanback row's holder. press first
 * offers the key to the activity and moves focus itself only when the DOWN event is unhandled,
 * then always sends the UP event; this is what makes D-pad walking work under Robolectric. The
 * walking tests need touch mode off so that the window keeps focus on views.
 */
package com.selrito.androidtv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager2.widget.ViewPager2;

import com.selrito.androidtv.ServerTest;
import com.selrito.androidtv.mvp.adapter.MainPagerAdapter;
import com.selrito.androidtv.mvp.data.ExitIntercept;
import com.selrito.androidtv.ui.widget.MainTabLayout;
import com.syvivel.sports.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import common.RxBus;
import event.TabEvent;
import manager.Tokens;
import store.InterceptStore;

public class MainActivityTest extends ServerTest {

    /** A key as the window handles it: the focused views first, then focus moves in its direction. */
    public static void press(Activity activity, int code) {
        // dispatchKeyEvent returns false when no view consumed the DOWN event, and only then does
        // focus move. Any key other than right, left or up maps to FOCUS_DOWN, so an unhandled OK
        // searches downward.
        if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))) {
            int direction = code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : code == KeyEvent.KEYCODE_DPAD_LEFT
                    ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : View.FOCUS_DOWN;
            View next = focus(activity).focusSearch(direction);
            // When no view lies in that direction, focus stays where it was.
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        // The UP event is sent whether or not DOWN was handled, so views that act on key release
        // also get it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    public static View focus(Activity activity) {
        // Returns null when nothing in the window has focus.
        return activity.getWindow().getDecorView().findFocus();
    }

    /** The texts shown in the view, in order. */
    static List<String> texts(View view) {
        // Walks depth-first with children in index order. A TextView counts only when it is itself
        // VISIBLE, while a ViewGroup's children are walked whatever the group's own visibility. An
        // EditText is a TextView, so typed text is included, and empty visible labels add "".
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The row's holder unbound and bound to that item, as the list does when it recycles the row. */
    static void rebind(View row, Object item) {
        // The row must be a direct child of the RecyclerView. The presenter unbinds the inner
        // holder before binding the item, as recycling does, so any state a bind leaves behind
        // becomes visible.
        ItemBridgeAdapter.ViewHolder holder = (ItemBridgeAdapter.ViewHolder) ((RecyclerView) row.getParent()).getChildViewHolder(row);
        holder.getPresenter().onUnbindViewHolder(holder.getViewHolder());
        holder.getPresenter().onBindViewHolder(holder.getViewHolder(), item);
    }

    /** The item that the row shows. */
    static Object item(View row) {
        // Reads the item from the leanback bridge holder of a row attached directly to its
        // RecyclerView.
        return ((ItemBridgeAdapter.ViewHolder) ((RecyclerView) row.getParent()).getChildViewHolder(row)).getItem();
    }

    private MainActivity start() throws Exception {
        // Built directly, without the launcher; the wait looks for a recommend-list title.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View grid = activity.findViewById(R.id.base_grid);
        assertTrue(waitFor(() -> texts(grid).contains("羽毛球技巧"), 5000));
        return activity;
    }

    @Test
    public void showsTheRecommendListAndFocusedLabelsSwitchTheirPrograms() throws Exception {
        MainActivity activity = start();
        View grid = activity.findViewById(R.id.base_grid);
        assertEquals("[新, 篮球入门, 免费, 足球基础, 羽毛球技巧]", texts(grid).toString());
        // Only one program_list request has been made so far, for the current label's programs.
        assertEquals(1, Collections.frequency(server.requests(), "api/program_list"));

        // the first label is the current child column; the second one takes the focus
        ((ViewGroup) grid).getChildAt(0).requestFocusFromTouch();
        // RIGHT from the first label moves focus to the view with id 12. That label's programs
        // replace the list through a second program_list request.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(12, focus(activity).getId());
        assertTrue(waitFor(() -> texts(grid).contains("瑜伽晨练"), 5000));
        assertEquals("[新, 瑜伽晨练]", texts(grid).toString());
        assertEquals(2, Collections.frequency(server.requests(), "api/program_list"));
    }

    @Test
    public void dpadAndTabEventsMoveBetweenTabs() throws Exception {
        MainActivity activity = start();
        MainTabLayout tabs = activity.findViewById(R.id.am_mll_title);
        assertEquals("[推荐, 广场, 发现, 我的, 消息]", texts(tabs).toString());
        tabs.getChildAt(0).requestFocusFromTouch();

        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Two RIGHT presses from the first tab reach type 3 and focus child 2: tab types count
        // from 1 while child indices count from 0.
        assertEquals(3, tabs.getCurrentType());
        assertTrue(tabs.getChildAt(2).isFocused());

        // A TabEvent posted on RxBus switches to type 1 and moves focus to child 0 before post
        // returns.
        RxBus.getInstance().post(new TabEvent(1));
        assertEquals(1, tabs.getCurrentType());
        assertTrue(tabs.getChildAt(0).isFocused());
        // runFor(500) lets the first page settle before DOWN enters its list.
        runFor(500);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(11, focus(activity).getId());   // the first child label of the list
    }

    @Test
    public void backOnTheFirstTabOpensTheExitIntercept() throws Exception {
        // An exit intercept stored before start makes BACK on the first tab open its link instead
        // of finishing.
        InterceptStore.Companion.getInstance(RuntimeEnvironment.getApplication()).setExitIntercept(new ExitIntercept("50", "https://example.com/exit"));
        MainActivity activity = start();

        press(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/exit", opened.getDataString());
    }

    @Test
    public void backGoesToTheFirstTabThenLeaves() throws Exception {
        MainActivity activity = start();
        MainTabLayout tabs = activity.findViewById(R.id.am_mll_title);
        // From tab 3, the first BACK returns to type 1 and the second finishes the activity
        // without starting anything.
        activity.selectTab(3, true);

        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(1, tabs.getCurrentType());
        assertFalse(activity.isFinishing());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The view of the main screen's page under that tab. */
    private static ViewGroup page(MainActivity activity, int tab) {
        ViewPager2 pager = activity.findViewById(R.id.mainPagerContainer);
        // Tab types start at 1 while MainPagerAdapter's fragments are indexed from 0, hence tab -
        // 1.
        return (ViewGroup) ((MainPagerAdapter) pager.getAdapter()).getFragment(tab - 1).requireView();
    }

    /** Whether the focus is in the first item of the page's list. */
    private static boolean onFirstItem(MainActivity activity, int tab) {
        RecyclerView grid = page(activity, tab).findViewById(R.id.base_grid);
        return grid.getLayoutManager().findViewByPosition(0).hasFocus();
    }

    /** DOWN from the tab, LEFT/RIGHT past the first row's ends, then UP back to the tab. */
    private void walkPage(MainActivity activity, int tab) throws Exception {
        // Expects focus on the tab before it runs. DOWN lands on item 0, LEFT at the left end
        // stays there, four RIGHT presses must keep focus inside the page, and UP returns to that
        // same tab with its type unchanged.
        MainTabLayout tabs = activity.findViewById(R.id.am_mll_title);
        ViewGroup grid = page(activity, tab).findViewById(R.id.base_grid);
        assertTrue(waitFor(() -> grid.getChildCount() > 0, 5000));
        // runFor(300) lets the attached items finish layout before the first key.
        runFor(300);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(onFirstItem(activity, tab));
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(onFirstItem(activity, tab));
        for (int i = 0; i < 4; i++) {
            press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
            runFor(300);
            assertTrue(page(activity, tab).hasFocus());
        }
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(tabs.getChildAt(tab - 1).isFocused());
        assertEquals(tab, tabs.getCurrentType());
    }

    @Test
    public void dpadFocusStaysOnTheShownPageAndGoesBackToItsTab() throws Exception {
        // the remote's keys only: out of touch mode the window gives the first tab the focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        try {
            // The launcher's intent is kept so that a second MainActivity can be built from it
            // after signing in.
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            assertTrue(waitFor(welcome::isFinishing, 5000));
            Intent intent = shadowOf(welcome).getNextStartedActivity();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // After walkPage returns focus to tab n-1, one RIGHT moves it to tab n before that
            // page is walked.
            for (int tab = 1; tab <= 4; tab++) {
                if (tab > 1) {
                    press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
                }
                walkPage(activity, tab);
            }

            // logged in, the person page's first item is the user card
            server.api.signIn("t1", "13800138000");
            Tokens.INSTANCE.setToken("t1");
            activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // Three RIGHT presses move from the first tab to the fourth, the person tab.
            for (int i = 0; i < 3; i++) {
                press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
            }
            MainActivity main = activity;
            // The masked account text shows the user card has loaded as the page's first item.
            assertTrue(waitFor(() -> texts(page(main, 4)).contains("账号：138****8000"), 5000));
            walkPage(activity, 4);
        } finally {
            // Touch mode belongs to the instrumentation, so it is restored even when an assertion
            // fails, keeping other tests in touch mode.
            InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        }
    }
}
