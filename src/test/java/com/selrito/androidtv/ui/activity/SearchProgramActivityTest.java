/*
 * Exercises SearchProgramActivity against the stub server by pressing OK on its on-screen keyboard
 * keys, which are found by their labels. After each key the test waits for the loading view to go
 * away. It then checks the result grid, the hint, label and empty views, the requests the server
 * logged, the toasts and the activity that is started next. Every helper reads the activity field
 * that start() sets, so start() must run before any of them. addPrograms() edits the server's data
 * and is called before start() in the tests that use it.
 */
package com.selrito.androidtv.ui.activity;

import static com.selrito.androidtv.ui.activity.MainActivityTest.focus;
import static com.selrito.androidtv.ui.activity.MainActivityTest.press;
import static com.selrito.androidtv.ui.activity.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrito.androidtv.ServerTest;
import com.syvivel.sports.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchProgramActivityTest extends ServerTest {
    private SearchProgramActivity activity;

    private SearchProgramActivity start() {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and the keyboard's keys exist as children before the first key() call.
        activity = Robolectric.buildActivity(SearchProgramActivity.class).setup().get();
        return activity;
    }

    /** Adds programs "NBA 第1集" ... to the stub's first column. */
    private void addPrograms(int count) throws Exception {
        // Walks to the programs of the first child of the first column and appends to whatever is
        // already there. Entry i gets the id "30"+i, so i=1 gives "301" and i=12 gives "3012".
        JSONArray programs = server.api.data().getJSONArray("columns").getJSONObject(0)
                .getJSONArray("children").getJSONObject(0).getJSONArray("programs");
        for (int i = 1; i <= count; i++) {
            programs.put(new JSONObject().put("program_id", "30" + i).put("program_name", "NBA 第" + i + "集").put("image_vert", "program_vert.png"));
        }
    }

    /** Focuses the on-screen key or the view and presses OK. */
    private void ok(View view) {
        // Focus is moved first because the press is sent to the activity as a whole, so only the
        // focused view can take the OK.
        view.requestFocusFromTouch();
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private View key(char key) {
        RecyclerView keyboard = activity.findViewById(R.id.search_key_rv);
        // Only children that are currently attached are scanned, so a key that is scrolled out of
        // the keyboard list counts as missing.
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            // Each child is cast to TextView, and the key matches only when its whole text equals
            // the single character.
            if (((TextView) keyboard.getChildAt(i)).getText().toString().equals(String.valueOf(key))) {
                return keyboard.getChildAt(i);
            }
        }
        // Failing here names the missing key instead of failing later on a null view.
        throw new AssertionError("no key " + key);
    }

    private void type(String keys) throws InterruptedException {
        for (char key : keys.toCharArray()) {
            // type("NB") presses N, waits, then presses B and waits, which sends two searches: "N"
            // and then "NB".
            ok(key(key));
            searched();
        }
    }

    /** Waits until the search's loading spinner is hidden: each query's answer comes before the next key. */
    private void searched() throws InterruptedException {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The loading view counts as gone when content holds no second child or that child is
        // GONE, so this relies on the loading view being added as content's second child. The
        // boolean from waitFor is asserted, so a spinner still shown after 5000 ms fails the test.
        assertTrue(waitFor(() -> content.getChildCount() < 2 || content.getChildAt(1).getVisibility() == View.GONE, 5000));
    }

    private String results() {
        // The texts come back as a list string, "[a, b]", or "[]" when the grid is empty.
        return texts(activity.findViewById(R.id.search_result_rv)).toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void typingSearchesTheStubAndShowsTheResultsFourARow() throws Exception {
        addPrograms(6);
        start();
        type("NB");
        assertEquals("NB", ((TextView) activity.findViewById(R.id.search_input_tv)).getText().toString());
        // The results fill in asynchronously, so the test waits for the last program before
        // comparing the whole list.
        assertTrue(waitFor(() -> results().contains("NBA 第6集"), 5000));
        assertEquals("[NBA 第1集, NBA 第2集, NBA 第3集, NBA 第4集, NBA 第5集, NBA 第6集]", results());
        // a search for each key (the old results' last row may also ask for a next page on a loaded machine)
        assertTrue(server.requests().size() >= 2 && server.requests().stream().allMatch("api/search_program"::equals));
        RecyclerView list = activity.findViewById(R.id.search_result_rv);
        // The first and fourth cards share a top edge, and the fifth starts lower at the first
        // card's left edge, which together prove four cards per row.
        assertEquals(list.getChildAt(0).getTop(), list.getChildAt(3).getTop());
        assertTrue(list.getChildAt(4).getTop() > list.getChildAt(3).getTop());
        assertEquals(list.getChildAt(0).getLeft(), list.getChildAt(4).getLeft());
        // Once the query has text, the hint image hides and the result label shows.
        assertEquals(View.GONE, visibility(R.id.search_hint_img));
        assertEquals(View.VISIBLE, visibility(R.id.search_label_tv));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageThenShowsNoMoreData() throws Exception {
        addPrograms(25);
        start();
        type("N");
        RecyclerView list = activity.findViewById(R.id.search_result_rv);
        // The first page holds 20 of the 25 programs. The wait also requires laid-out children,
        // because the next line focuses child 0.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 20 && list.getChildCount() > 0, 5000));
        list.getChildAt(0).requestFocusFromTouch();
        // Up to 8 DOWN presses, stopping at the first toast. At four per row, 20 items fill 5 rows
        // and 25 fill 7, so 8 presses pass the end after the next page has loaded.
        for (int i = 0; i < 8 && ShadowToast.getTextOfLatestToast() == null; i++) {
            press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
            runFor(300);
        }
        assertEquals(25, list.getAdapter().getItemCount());
        // The toast reads "no more data", and the count of 25 shows the extra page was added and
        // nothing after it.
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteClearAndCloseWork() throws Exception {
        start();
        type("YM");
        assertTrue(waitFor(() -> results().equals("[羽毛球技巧]"), 5000));

        View delete = activity.findViewById(R.id.search_delete_group);
        // Delete drops the last character, turning "YM" into "Y", and the delete label turns black
        // while there is text to delete.
        ok(delete);
        assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.search_delete_tv)).getCurrentTextColor());
        assertEquals("Y", ((TextView) activity.findViewById(R.id.search_input_tv)).getText().toString());
        assertTrue(waitFor(() -> results().equals("[羽毛球技巧, 瑜伽晨练]"), 5000));

        // Clear empties the input and the grid at once, and the delete label goes white.
        ok(activity.findViewById(R.id.search_clear_group));
        assertEquals("", ((TextView) activity.findViewById(R.id.search_input_tv)).getText().toString());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.search_result_rv)).getAdapter().getItemCount());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.search_delete_tv)).getCurrentTextColor());
        ok(delete);   // nothing left to delete: no request
        // The three requests are "Y", "YM" and "Y" again after the delete. Neither clear nor the
        // second delete sends one.
        assertEquals(3, server.requests().size());

        ok(activity.findViewById(R.id.search_close));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyQueryShowsTheHintAndNoResultTheEmptyView() throws Exception {
        start();
        // Before any query, the hint shows and the label is hidden.
        assertEquals(View.VISIBLE, visibility(R.id.search_hint_img));
        assertEquals(View.GONE, visibility(R.id.search_label_tv));
        type("X");
        // "X" matches nothing, so the empty group shows while the grid stays empty.
        assertTrue(waitFor(() -> visibility(R.id.search_empty_group) == View.VISIBLE, 5000));
        assertEquals("[]", results());
        assertEquals(View.GONE, visibility(R.id.search_hint_img));

        type("Z");   // "XZ" matches nothing either; "Z" alone finds a program
        // The first delete turns "XZ" into "X" and searches again. The second empties the query,
        // which brings the hint back.
        ok(activity.findViewById(R.id.search_delete_group));
        searched();
        ok(activity.findViewById(R.id.search_delete_group));
        assertEquals(View.VISIBLE, visibility(R.id.search_hint_img));
        assertEquals(View.GONE, visibility(R.id.search_label_tv));
        type("Z");
        assertTrue(waitFor(() -> results().equals("[足球基础]"), 5000));
        // Once results arrive, the empty group hides again.
        assertEquals(View.GONE, visibility(R.id.search_empty_group));
    }

    @Test
    public void aQueryClearedBeforeItsAnswerArrivesShowsNoResults() throws Exception {
        start();
        // No searched() here, so the clear below happens while the "Y" request may still be on its
        // way.
        ok(key('Y'));
        ok(activity.findViewById(R.id.search_clear_group));
        // The server has to log the "Y" request before the test checks that its answer is ignored.
        assertTrue(waitFor(() -> server.requests().size() == 1, 5000));
        // the late answer for "Y" stays off the list of the blank query
        assertFalse(waitFor(() -> !results().equals("[]"), 1000));
        searched();
        assertEquals(View.VISIBLE, visibility(R.id.search_hint_img));
    }

    @Test
    public void okOnAResultOpensTheProgram() throws Exception {
        start();
        type("Z");
        RecyclerView list = activity.findViewById(R.id.search_result_rv);
        assertTrue(waitFor(() -> results().equals("[足球基础]"), 5000));
        ok(list.getChildAt(0));
        // OK on a result leaves focus on that card while the detail page is started.
        assertEquals(list.getChildAt(0), focus(activity));
        // the program's detail page
        assertEquals("2002", shadowOf(activity).getNextStartedActivity().getStringExtra("program_id"));
        // Waits half a second so that a wrongly sent next-page request or toast would show up
        // before the checks.
        runFor(500);
        assertEquals(1, server.requests().size());   // a partial first page asks for no next page
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSearchHidesTheLoadingAndKeepsTheResults() throws Exception {
        start();
        type("Z");
        assertTrue(waitFor(() -> results().equals("[足球基础]"), 5000));
        // With the server stopped, the next search fails.
        server.stop();
        // A failed search must still hide the loading view, or the wait in searched() fails. The
        // typed key stays in the input and the old results stay on the grid.
        type("Q");   // searched() checks that the loading is hidden
        assertEquals("ZQ", ((TextView) activity.findViewById(R.id.search_input_tv)).getText().toString());
        assertEquals("[足球基础]", results());
    }
}
