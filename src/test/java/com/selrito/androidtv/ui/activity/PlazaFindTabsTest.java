/*
 * Checks the plaza and find pages of the main screen's ViewPager2, reached by key presses on the
 * tab bar after WelcomeActivity finishes into MainActivity. start puts focus on the first tab,
 * grid looks up a page's list by fragment class, and plazaTile waits until the plaza list has four
 * items and the wanted tile's image has loaded. Tab types count from 1, while tab-bar children and
 * pager items count from 0, so type 2 matches child 1 and pager item 1.
 */
package com.selrito.androidtv.ui.activity;

import static com.selrito.androidtv.ui.activity.MainActivityTest.item;
import static com.selrito.androidtv.ui.activity.MainActivityTest.press;
import static com.selrito.androidtv.ui.activity.MainActivityTest.rebind;
import static com.selrito.androidtv.ui.activity.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrito.androidtv.ServerTest;
import com.selrito.androidtv.ui.fragment.FindFragment;
import com.selrito.androidtv.ui.fragment.PlazaFragment;
import com.selrito.androidtv.ui.widget.MainTabLayout;
import com.syvivel.sports.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/** The plaza and find tabs of the main screen, reached from the launcher. */
public class PlazaFindTabsTest extends ServerTest {
    private MainActivity activity;
    private MainTabLayout tabs;

    /** The launcher finishes into MainActivity, which starts with the recommend tab focused. */
    private void start() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)).setup().get();
        assertTrue(waitFor(welcome::isFinishing, 5000));
        Intent main = shadowOf(welcome).getNextStartedActivity();
        activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        tabs = activity.findViewById(R.id.am_mll_title);
        // Focus starts on the first tab so that the right presses below move along the tab bar.
        tabs.getChildAt(0).requestFocusFromTouch();
    }

    /** The list of the tab's page. */
    private ViewGroup grid(Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.requireView().findViewById(R.id.base_grid);
            }
        }
        // Fails with the page's class name if no fragment of that class was created.
        throw new AssertionError(page.getName());
    }

    private ViewGroup plazaTile(int position) throws Exception {
        ViewGroup grid = grid(PlazaFragment.class);
        // The plaza must hold exactly four items, and the wanted tile's image must be loaded,
        // before the tile is returned.
        assertTrue(waitFor(() -> ((RecyclerView) grid).getAdapter().getItemCount() == 4
                && ((ImageView) grid.getChildAt(position).findViewById(R.id.fiv_iv_image)).getDrawable() != null, 5000));
        return (ViewGroup) grid.getChildAt(position);
    }

    @Test
    public void movingRightOnTheTabBarShowsThePlazaThenTheFindPage() throws Exception {
        start();
        ViewPager2 pager = activity.findViewById(R.id.mainPagerContainer);

        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // One press right moves to type 2 and pager item 1.
        assertEquals(2, tabs.getCurrentType());
        assertEquals(1, pager.getCurrentItem());
        // the head tile, then the ranked programs with their badges
        assertEquals(View.GONE, plazaTile(0).findViewById(R.id.riv_iv_image).getVisibility());
        assertNotNull(((ImageView) plazaTile(1).findViewById(R.id.riv_iv_image)).getDrawable());

        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(3, tabs.getCurrentType());
        ViewGroup find = grid(FindFragment.class);
        assertTrue(waitFor(() -> texts(find).size() == 6, 5000));
        // Each of the two users gives three texts: name, an empty text and level.
        assertEquals("[小林, , Lv3, 阿杰, , Lv5]", texts(find).toString());

        // the message tab opens no page: it keeps its red dot but takes neither focus nor selection
        assertEquals(View.VISIBLE, tabs.getChildAt(4).findViewById(R.id.main_tab_point).getVisibility());
        // The message tab keeps its dot but cannot take focus, and selectTab(5) leaves the current
        // type at 3.
        assertFalse(tabs.getChildAt(4).isFocusable());
        activity.selectTab(5, true);
        assertEquals(3, tabs.getCurrentType());
    }

    @Test
    public void okOnARecommendTileOpensItsTarget() throws Exception {
        start();
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);

        plazaTile(1).requestFocusFromTouch();
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // OK on the first ranked tile starts a page for program 2001.
        assertEquals("2001", shadowOf(activity).getNextStartedActivity().getStringExtra("program_id"));

        // program "0" is the home page: the recommend tab
        plazaTile(0).requestFocusFromTouch();
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // The head tile switches to type 1 and gives focus to the first tab instead of starting a
        // page.
        assertEquals(1, tabs.getCurrentType());
        assertTrue(tabs.getChildAt(0).isFocused());
    }

    @Test
    public void theHeadTileRecycledForARankedTileShowsItsBadge() throws Exception {
        start();
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        View head = plazaTile(0);
        // The head tile is rebound with a ranked tile's item, so binding must set the badge's
        // visibility in both directions.
        rebind(head, item(plazaTile(1)));
        assertEquals(View.VISIBLE, head.findViewById(R.id.riv_iv_image).getVisibility());
    }

    @Test
    public void upFromAPageAsksMainActivityForItsTab() throws Exception {
        start();
        activity.selectTab(3, true);
        ViewGroup find = grid(FindFragment.class);
        // Waits until both user rows are laid out.
        assertTrue(waitFor(() -> find.getChildCount() == 2, 5000));
        find.getChildAt(0).requestFocusFromTouch();

        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(3, tabs.getCurrentType());
        // Up from the page focuses the tab of type 3, which is bar child 2.
        assertTrue(tabs.getChildAt(2).isFocused());
    }

    @Test
    public void anErrorAnswerForATabsRowsLeavesTheTabBarWorking() throws Exception {
        // An empty recommend_list makes the plaza request come back without usable rows.
        server.plaza.data().put("recommend_list", new JSONArray());
        start();

        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(waitFor(() -> server.requests().contains("api/plaza_list"), 5000));
        runFor(300);
        // After the answer, the plaza list is left with no items.
        assertEquals(0, ((RecyclerView) grid(PlazaFragment.class)).getAdapter().getItemCount());
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The tab bar still moves on, and the find page loads its users as usual.
        assertEquals(3, tabs.getCurrentType());
        ViewGroup find = grid(FindFragment.class);
        assertTrue(waitFor(() -> texts(find).contains("阿杰"), 5000));
    }
}
