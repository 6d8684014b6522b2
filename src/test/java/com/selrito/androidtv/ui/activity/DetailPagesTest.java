/*
 * Drives the app under Robolectric from the launcher into MainActivity, then into PageActivity
 * instances started from list rows. It checks the program detail, teacher, favourite, play
 * history, theme, topic and card pages against their lists and against the server's record of the
 * user. The helpers chain together: main or signedInMain builds the launcher and the main screen,
 * row or rowAt scrolls a leanback grid until a child is attached, and open presses OK on that row
 * and builds the PageActivity the press queued. Every text check goes through
 * MainActivityTest.texts, which flattens visible TextViews in layout order. Expected strings
 * therefore depend on row order and include empty visible labels as "".
 */
package com.selrito.androidtv.ui.activity;

import static com.selrito.androidtv.ui.activity.MainActivityTest.item;
import static com.selrito.androidtv.ui.activity.MainActivityTest.press;
import static com.selrito.androidtv.ui.activity.MainActivityTest.rebind;
import static com.selrito.androidtv.ui.activity.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.selrito.androidtv.ServerTest;
import com.selrito.androidtv.mvp.data.TeacherDetailData;
import com.selrito.androidtv.mvp.data.UserCard;
import com.syvivel.sports.R;

import com.selrito.androidtv.ui.fragment.PersonFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import manager.Tokens;
import store.ThemeStore;

/** The pages that the new family's lists open: program detail, teacher, favourites, play history, theme, cards. */
public class DetailPagesTest extends ServerTest {
    /**
     * The account signedInMain signs in. The delete, follow and card tests read this same user's
     * lists back from server.person, so the two must match.
     */
    private static final String ACCOUNT = "13800138000";

    /** The launcher finishes into MainActivity; its recommend list is loaded. */
    private Activity main() throws Exception {
        // The launcher must finish before its next started intent exists. MainActivity is built
        // from that intent rather than bare, so it receives whatever the launcher passes on.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(waitFor(welcome::isFinishing, 5000));
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        // The wait for a recommend-list title ensures the first page has loaded, so callers can
        // search its rows right away.
        assertTrue(waitFor(() -> texts(main.findViewById(R.id.base_grid)).contains("足球基础"), 5000));
        return main;
    }

    /** The user signed in before; the launcher renews the token. */
    private Activity signedInMain() throws Exception {
        // The server must know the token for this account and the client must hold it before
        // main() builds the launcher. Only then do the launcher's renewal and later requests
        // belong to ACCOUNT.
        server.api.signIn("t1", ACCOUNT);
        Tokens.INSTANCE.setToken("t1");
        return main();
    }

    /** The row of the page's list that shows that text, scrolled to. */
    private static View row(Activity page, String text) throws Exception {
        return row((VerticalGridView) page.findViewById(R.id.base_grid), text);
    }

    /**
     * Selects each adapter position from 0 in turn so the grid attaches it, because only attached
     * children can be searched; runFor(100) lets that layout pass run. It returns the first
     * attached child whose texts contain the text, which may be a neighbour of the selected
     * position. For example, with the text on position 3, positions 0 to 3 are selected until an
     * attached child matches. If no row matches, it fails and lists the grid's texts.
     */
    private static View row(VerticalGridView grid, String text) throws Exception {
        for (int position = 0; position < grid.getAdapter().getItemCount(); position++) {
            grid.setSelectedPosition(position);
            runFor(100);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (texts(grid.getChildAt(i)).contains(text)) {
                    return grid.getChildAt(i);
                }
            }
        }
        throw new AssertionError(text + " not in " + texts(grid));
    }

    /** OK on the row of that text; the page it starts, set up. */
    private static Activity open(Activity from, String text) throws Exception {
        return open(from, row(from, text));
    }

    private static Activity open(Activity from, View row) throws Exception {
        // Focus is taken from touch so that the OK key reaches this row and not whatever view held
        // focus before.
        row.requestFocusFromTouch();
        press(from, KeyEvent.KEYCODE_DPAD_CENTER);
        // getNextStartedActivity takes the intent the press queued. Every row opened here must
        // start PageActivity, so the assert fails early if the row starts anything else.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PageActivity.class, intent).setup().get();
    }

    /** A program's detail page, opened from its card in the recommend list. */
    private Activity detail(Activity main, String program, String firstVideo) throws Exception {
        Activity detail = open(main, program);
        // The first video title only appears once the detail data has arrived. The title bar must
        // then hold the program name as its single text.
        assertTrue(waitFor(() -> texts(detail.findViewById(R.id.base_grid)).contains(firstVideo), 5000));
        assertEquals("[" + program + "]", texts(detail.findViewById(R.id.base_title)).toString());
        return detail;
    }

    @Test
    public void okOnAProgramCardShowsItsVideosAndAVideoPlays() throws Exception {
        Activity detail = detail(signedInMain(), "羽毛球技巧", "第1集 发球");
        // The player card is looked up once because the lambdas below read it after the click.
        View card = detail.findViewById(R.id.fvv_fl_parent);
        // the player card, the videos, the teacher (name, description)
        assertEquals("[, 第1集 发球, 第2集 扣杀, 王教练, 国家一级篮球教练\n执教十年, ]", texts(detail.findViewById(R.id.base_grid)).toString());

        // The row is focused and OK is pressed, following the remote's path rather than a plain
        // click.
        View episode = row(detail, "第2集 扣杀");
        episode.requestFocusFromTouch();
        press(detail, KeyEvent.KEYCODE_DPAD_CENTER);
        // The player card's label names the chosen episode once playback begins.
        assertTrue(waitFor(() -> texts(card).contains("正在播放：扣杀"), 5000));
        // the player started: the cover gives way to the video
        assertTrue(waitFor(() -> card.findViewById(R.id.cover_group).getVisibility() == View.INVISIBLE, 5000));
        // The chosen episode's row shows its icon while it plays.
        assertEquals(View.VISIBLE, episode.findViewById(R.id.vlv_iv_icon).getVisibility());
        // the play leads the user's play history
        assertEquals("[\"2003\",\"2001\",\"2004\"]", server.person.user(ACCOUNT).getJSONArray("plays").toString());
    }

    @Test
    public void aVideoPastTheFreeOneAsksToBuyAndDoesNotPlay() throws Exception {
        // main() here runs without signing in.
        Activity detail = detail(main(), "足球基础", "第1集 颠球");
        View card = detail.findViewById(R.id.fvv_fl_parent);
        // Only the first four texts are compared: the player card's empty label, the free tag and
        // the two episode titles.
        assertEquals("[, 免费, 第1集 颠球, 第2集 射门]", texts(detail.findViewById(R.id.base_grid)).subList(0, 4).toString());

        // A plain click is enough to trigger the purchase check. It brings up the toast, the
        // order_products request and the dialog tagged OrderDialog.
        row(detail, "第2集 射门").performClick();
        assertTrue(waitFor(() -> "购买后才能观看".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(server.requests().contains("api/order_products"));
        assertTrue(((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("OrderDialog") != null);
        // The player card's current-video label stays empty because nothing started playing.
        assertEquals("", ((TextView) card.findViewById(R.id.curr_video_name)).getText().toString());
    }

    @Test
    public void aRelatedProgramOpensItsDetail() throws Exception {
        Activity detail = detail(main(), "篮球入门", "第1集 运球");
        // A related program row on one detail opens a second PageActivity, whose grid and title
        // belong to that program.
        Activity related = open(detail, "羽毛球技巧");
        assertTrue(waitFor(() -> texts(related.findViewById(R.id.base_grid)).contains("第2集 扣杀"), 5000));
        assertEquals("[羽毛球技巧]", texts(related.findViewById(R.id.base_title)).toString());
    }

    /** The item at that position of the list, scrolled to. */
    private static View rowAt(VerticalGridView grid, int position) throws Exception {
        // Unlike row(), this finds the row by adapter position. Selecting the position makes the
        // grid attach it, and findViewByPosition returns only a view that is attached after
        // runFor(100).
        grid.setSelectedPosition(position);
        runFor(100);
        return grid.getLayoutManager().findViewByPosition(position);
    }

    /** OK on the whole list's entry; the row's delete action takes the program out of the server's list. */
    private void delete(Activity main, View more, String program, String list, String left) throws Exception {
        // more is the person-tab row that opens the whole list. The wait makes sure the program's
        // row exists before row() searches for it.
        Activity page = open(main, more);
        assertTrue(waitFor(() -> texts(page.findViewById(R.id.base_grid)).contains(program), 5000));
        // ccm_tv_right is the row's right-hand action. It gets focus first and its label is
        // checked before it is clicked.
        TextView delete = row(page, program).findViewById(R.id.ccm_tv_right);
        delete.requestFocusFromTouch();
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        assertTrue(waitFor(() -> !texts(page.findViewById(R.id.base_grid)).contains(program), 5000));
        // After the row disappears, the user's server list under key list must equal left exactly.
        // For example, the plays go from two ids to ["2001"].
        assertEquals(left, server.person.user(ACCOUNT).getJSONArray(list).toString());
    }

    /** The signed-in user's person tab, loaded. */
    private VerticalGridView personTab(MainActivity main) throws Exception {
        // selectTab(4, true) shows the person tab. Its grid lives in PersonFragment's view, so the
        // fragment is found among the activity's fragments. The wait for a program title ensures
        // the history and favourite rows have loaded, since callers pick rows by position.
        main.selectTab(4, true);
        VerticalGridView person = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PersonFragment).findFirst().get().requireView().findViewById(R.id.base_grid);
        assertTrue(waitFor(() -> texts(person).contains("篮球入门"), 5000));
        return person;
    }

    @Test
    public void aPlayAndAFavouriteAreDeletedFromTheirWholeLists() throws Exception {
        MainActivity main = (MainActivity) signedInMain();
        VerticalGridView person = personTab(main);
        // user card, sign-in, coupons, two plays and their "more", a favourite and its "more"
        View plays = rowAt(person, 5);
        assertEquals("[更多]", texts(plays).toString());
        // Deleting one of the two plays leaves only the other id in the user's plays.
        delete(main, plays, "瑜伽晨练", "plays", "[\"2001\"]");
        // Deleting the only favourite empties the user's favourites list.
        delete(main, rowAt(person, 7), "羽毛球技巧", "favorites", "[]");
    }

    @Test
    public void aProgramsTeacherOpensAndIsFollowedThenUnfollowed() throws Exception {
        Activity detail = detail(signedInMain(), "足球基础", "第1集 颠球");
        // The teacher row on the program detail opens the teacher's page.
        Activity teacher = open(detail, "李教练");
        assertTrue(waitFor(() -> texts(teacher.findViewById(R.id.base_grid)).contains("瑜伽与足球体能教练"), 5000));
        // The full grid reads: the name, the follow label, the description, the teacher's program
        // titles and a trailing empty label.
        assertEquals("[李教练, 关注, 瑜伽与足球体能教练, 足球基础, 瑜伽晨练, ]", texts(teacher.findViewById(R.id.base_grid)).toString());

        // The same view toggles the follow state. The first click puts the teacher's id at the
        // head of the user's teachers, giving ["302","301"]; the second click removes it again,
        // leaving only the teacher followed before.
        View follow = teacher.findViewById(R.id.td_tv_guanzhu);
        follow.performClick();
        assertTrue(waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("[\"302\",\"301\"]", server.person.user(ACCOUNT).getJSONArray("teachers").toString());
        follow.performClick();
        assertTrue(waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("[\"301\"]", server.person.user(ACCOUNT).getJSONArray("teachers").toString());
    }

    @Test
    public void theFollowedTeachersMoreEntryListsThemAndOpensOne() throws Exception {
        MainActivity main = (MainActivity) signedInMain();
        // Position 9 of the signed-in person tab is the followed teachers' more entry; it also
        // holds two empty labels.
        View more = rowAt(personTab(main), 9);
        assertEquals("[更多, , ]", texts(more).toString());
        Activity teachers = open(main, more);
        assertTrue(waitFor(() -> texts(teachers.findViewById(R.id.base_grid)).contains("王教练"), 5000));
        // The list page's title names the list, and one of its rows opens that teacher's page.
        assertEquals("[关注的老师]", texts(teachers.findViewById(R.id.base_title)).toString());
        Activity teacher = open(teachers, "王教练");
        assertTrue(waitFor(() -> texts(teacher.findViewById(R.id.base_grid)).contains("篮球入门"), 5000));
    }

    @Test
    public void aCardCodeIsRedeemedAndAnEmptyOrUnknownOneIsRefused() throws Exception {
        MainActivity main = (MainActivity) signedInMain();
        // Position 2 of the person tab is the coupons entry, which opens the card page.
        Activity cards = open(main, rowAt(personTab(main), 2));
        View grid = cards.findViewById(R.id.base_grid);
        // The empty-list text shows that loading has finished. The code input and its button sit
        // in the grid's first row.
        assertTrue(waitFor(() -> texts(grid).contains("暂无卡券"), 5000));
        EditText input = grid.findViewById(R.id.clci_etv_input);
        View ok = grid.findViewById(R.id.clci_tv_okbtn);

        // only letters and digits are typed: spaces give an empty code, which is not sent
        input.setText("  ");
        ok.performClick();
        runFor(200);
        // runFor(200) gives any request time to go out, so the missing redeem_card path shows the
        // blank code was never sent.
        assertFalse(server.requests().contains("api/redeem_card"));
        // An unknown code does reach the server, and the refusal comes back as a toast.
        input.setText("NOPE1");
        ok.performClick();
        assertTrue(waitFor(() -> "卡券码无效".equals(ShadowToast.getTextOfLatestToast()), 5000));

        input.setText("vip 2026");
        // The field filters text as it is set, so the space is dropped immediately.
        assertEquals("vip2026", input.getText().toString());
        ok.performClick();
        assertTrue(waitFor(() -> texts(grid).contains("使用期限：2027-12-31"), 5000));
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // The card stored for the user carries the code in capitals, even though lower case was
        // typed.
        assertEquals("VIP2026", server.person.user(ACCOUNT).getJSONArray("cards").getJSONObject(0).getString("number"));
    }

    /** The list creates a second holder of the row at that position with the row's presenter and binds it. */
    private static RecyclerView.ViewHolder secondHolder(VerticalGridView grid, int position) {
        // Calls the adapter's create and bind directly, using the attached holder's view type. Two
        // holders then show the same item at once, while the new one is never attached to the
        // grid. This exposes presenters that keep state shared between holders.
        ItemBridgeAdapter adapter = (ItemBridgeAdapter) grid.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(grid, grid.findViewHolderForAdapterPosition(position).getItemViewType());
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void recyclingTheFirstPlayerCardKeepsTheSharedPlayerPlayingOnTheSecond() throws Exception {
        VerticalGridView grid = detail(signedInMain(), "羽毛球技巧", "第1集 发球").findViewById(R.id.base_grid);
        // A one-element array lets the lambda record the shadow of the media player created after
        // this point.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // The listener is installed before the click so that it captures the player the click
        // creates.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        first.itemView.performClick();
        // The player must reach STARTED before a second holder of the card is created.
        assertTrue(waitFor(() -> player[0] != null && player[0].getState() == ShadowMediaPlayer.State.STARTED, 5000));
        // Binding a second holder to position 0 and then recycling the first must leave the shared
        // player out of END.
        secondHolder(grid, 0);
        ((ItemBridgeAdapter) grid.getAdapter()).onViewRecycled(first);
        assertNotEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    /** The signed-in user's card page, showing that text. */
    private VerticalGridView cards(String shown) throws Exception {
        MainActivity main = (MainActivity) signedInMain();
        // Position 2 of the person tab opens the coupon page. The wait for the given text proves
        // which list state has loaded.
        VerticalGridView grid = open(main, rowAt(personTab(main), 2)).findViewById(R.id.base_grid);
        assertTrue(waitFor(() -> texts(grid).contains(shown), 5000));
        return grid;
    }

    @Test
    public void aSecondHolderOfTheCodeInputAlsoRedeems() throws Exception {
        // The second holder is bound but detached. Its own button must still send the redeem
        // request.
        View input = secondHolder(cards("暂无卡券"), 0).itemView;
        ((EditText) input.findViewById(R.id.clci_etv_input)).setText("VIP2026");
        input.findViewById(R.id.clci_tv_okbtn).performClick();
        assertTrue(waitFor(() -> server.requests().contains("api/redeem_card"), 5000));
    }

    @Test
    public void recycledCardRowsKeepTheOkLabelAndAUsableCardIsNotGrey() throws Exception {
        // The user gets one used card before the page loads. The list then shows that card as
        // unavailable, and cards() waits on that text.
        server.person.user(ACCOUNT).put("cards", new JSONArray().put(new JSONObject().put("number", "OLD1")
                .put("image", "").put("time_finish", "2020-01-01").put("is_used", "1")));
        VerticalGridView grid = cards("不可用");
        View input = rowAt(grid, 0);
        // Unbinding and rebinding the input row with its own item, as recycling does, must leave
        // the ok label in place.
        rebind(input, item(input));
        assertEquals("兑换", ((TextView) input.findViewById(R.id.clci_tv_okbtn)).getText().toString());
        View card = rowAt(grid, 1);
        // A card with is_used "0", bound into the row that showed the used card, must end with no
        // colour filter on its image.
        rebind(card, new UserCard("NEW1", "", "2030-01-01", "0", false));
        assertNull(((ImageView) card.findViewById(R.id.clc_iv_bg)).getColorFilter());
    }

    @Test
    public void aFavouriteRowShowsItsVerticalImage() throws Exception {
        MainActivity main = (MainActivity) signedInMain();
        Activity page = open(main, rowAt(personTab(main), 7));
        assertTrue(waitFor(() -> texts(page.findViewById(R.id.base_grid)).contains("羽毛球技巧"), 5000));
        // The image view's tag holds the address of the loaded image. Its ending shows the
        // favourite row chose the vertical image.
        Object image = row(page, "羽毛球技巧").findViewById(R.id.ccm_iv_image).getTag();
        assertTrue(String.valueOf(image).endsWith("/program_vert.png"));
    }

    @Test
    public void aTeacherCardRecycledForATeacherWithFewerProgramsHidesTheOthers() throws Exception {
        Activity teacher = open(detail(main(), "足球基础", "第1集 颠球"), "李教练");
        assertTrue(waitFor(() -> texts(teacher.findViewById(R.id.base_grid)).contains("瑜伽晨练"), 5000));
        View card = rowAt(teacher.findViewById(R.id.base_grid), 0);
        TeacherDetailData data = (TeacherDetailData) item(card);
        // The card is rebuilt from the same teacher info but with only the first of its programs.
        rebind(card, new TeacherDetailData(null, null, data.getTeacher_base_info(), 0, data.getProgram_list().subList(0, 1)));
        // The second program slot must be GONE, and the follow label reset, after binding the
        // shorter data.
        assertEquals(View.GONE, card.findViewById(R.id.program2).getVisibility());
        assertEquals("关注", ((TextView) card.findViewById(R.id.td_tv_guanzhu)).getText().toString());
    }

    /** The page that a link of that item type opens through the launcher. */
    private Activity linked(String query) throws Exception {
        // A VIEW intent with the sports scheme goes to the launcher, which passes it through
        // MainActivity. MainActivity then starts the PageActivity that the query's item_type
        // picks.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("sports://open?" + query))).setup().get();
        assertTrue(waitFor(welcome::isFinishing, 5000));
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        // The first activity MainActivity starts must be the linked page.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(PageActivity.class, opened).setup().get();
    }

    /** The theme page that a link of item type 9 opens. */
    private Activity themePage() throws Exception {
        Activity page = linked("item_type=9");
        VerticalGridView grid = page.findViewById(R.id.base_grid);
        // Three attached children means every theme tile is laid out, and checked() counts only
        // attached children.
        assertTrue(waitFor(() -> grid.getChildCount() == 3, 5000));
        return page;
    }

    /**
     * Returns the index of the only tile whose selected mark is visible: -1 when none is, -2 when
     * more than one is. For example, visible marks on tiles 0 and 2 set the result to 0 and then
     * to -2.
     */
    private static int checked(Activity themes) {
        VerticalGridView grid = themes.findViewById(R.id.base_grid);
        int checked = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.tc_iv_selected).getVisibility() == View.VISIBLE) {
                checked = checked == -1 ? i : -2;
            }
        }
        return checked;
    }

    @Test
    public void aThemeIsPickedAndKept() throws Exception {
        Activity themes = themePage();
        assertEquals("[主题]", texts(themes.findViewById(R.id.base_title)).toString());
        // The first tile is checked before anything is picked.
        assertEquals(0, checked(themes));

        // OK on the third tile checks it and stores theme style 2 in ThemeStore, which is what the
        // reopened page reads.
        View third = rowAt(themes.findViewById(R.id.base_grid), 2);
        third.requestFocusFromTouch();
        press(themes, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(2, checked(themes));
        assertEquals(2, ThemeStore.Companion.get(themes).getThemeStyle());

        // the theme is kept: the page opened again checks it
        assertEquals(2, checked(themePage()));
    }

    @Test
    public void aRecycledThemeTileKeepsItsOkLabel() throws Exception {
        // Rebinding a tile with its own item must keep the tile's ok label.
        View tile = rowAt(themePage().findViewById(R.id.base_grid), 1);
        rebind(tile, item(tile));
        assertEquals("按OK键使用", ((TextView) tile.findViewById(R.id.ptv_tv_okbtn)).getText().toString());
    }

    @Test
    public void aTopicsSmallVideoPlaysOnItsCardAndAnotherTileOpensItsProgram() throws Exception {
        // item_type 7 with item_content 1 links to a topic page whose grid holds three tiles.
        Activity topic = linked("item_type=7&item_content=1");
        VerticalGridView grid = topic.findViewById(R.id.base_grid);
        assertTrue(waitFor(() -> grid.getChildCount() == 3, 5000));
        assertEquals("[篮球专题]", texts(topic.findViewById(R.id.base_title)).toString());

        // Tile 1 plays its small video on the topic's player card, which the now-playing label
        // shows.
        rowAt(grid, 1).performClick();
        assertTrue(waitFor(() -> texts(topic.findViewById(R.id.fvv_fl_parent)).contains("正在播放：运球"), 5000));
        // Tile 2 instead starts its program's page. Its intent carries the program and column ids
        // as string extras.
        rowAt(grid, 2).performClick();
        Intent program = shadowOf(topic).getNextStartedActivity();
        assertEquals("2003", program.getStringExtra("program_id"));
        assertEquals("11", program.getStringExtra("column_id"));
    }
}
