/*
 * Checks the native search screen against the test server: its hot-scenic and theme chips, the
 * theme refetch, live results while typing, dropping of stale searches, and the empty result when
 * the server is stopped. openSearch starts the app, taps the discovery page's search link and
 * waits until the seeded chips are built; the other helpers read the screen back. Changes to
 * shared server state are undone in finally blocks so the later tests see the seeded data.
 */
package com.android.suitaqu;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.suitaqu.ui.ActivityMain;
import com.android.suitaqu.ui.FragmentDetail;
import com.android.suitaqu.ui.FragmentMain;
import com.android.suitaqu.ui.FragmentNormalWeb;
import com.android.suitaqu.ui.FragmentSearch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SuitaquServer;

import static com.android.suitaqu.TestSupport.idle;
import static com.android.suitaqu.TestSupport.lastUrl;
import static com.android.suitaqu.TestSupport.top;
import static com.android.suitaqu.TestSupport.view;
import static com.android.suitaqu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private ActivityMain mActivity;
    private FragmentSearch mSearch;

    /** Starts the app and opens the search screen from the discovery tab's link. */
    private void openSearch() throws Exception {
        mActivity = TestSupport.startApp().get();
        Fragment discovery = top(mActivity).getChildFragmentManager().getFragments().get(0);
        assertTrue(TestSupport.tapLink(discovery, "stqnative://search"));
        mSearch = (FragmentSearch) top(mActivity);
        // Waits for both chip rows to fill, 5 hot scenics and 3 themes, so every test begins after
        // the initial loads.
        waitFor(() -> chips(R.id.currentHot) == 5 && chips(R.id.themePlay) == 3);
    }

    private int chips(int id) {
        // Child count of a chip row, one child per chip.
        return TestSupport.<ViewGroup>view(mSearch, id).getChildCount();
    }

    private void type(String text) {
        TestSupport.<EditText>view(mSearch, R.id.searchEdit).setText(text);
    }

    /** The names in the result list, as shown. */
    private String results() {
        idle(100);
        RecyclerView list = view(mSearch, R.id.recycler);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // Child 1 of each row holds the name; names are joined with spaces and trimmed, e.g.
            // 南江湖 南宫山.
            names.append(((TextView) row.getChildAt(1)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    private boolean shown(int id) {
        return view(mSearch, id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensWithHotScenicsAndThemesRefetchesThemesAndBackCloses() throws Exception {
        openSearch();
        ViewGroup hot = view(mSearch, R.id.currentHot);
        int first = mSearch.getResources().getColor(R.color.search_hot_first);
        assertEquals("南江湖", ((TextView) hot.getChildAt(0)).getText().toString());
        for (int i = 0; i < 5; i++) {
            // Only the first three hot chips use the search_hot_first colour; the remaining two
            // must not.
            assertEquals(i < 3, ((TextView) hot.getChildAt(i)).getCurrentTextColor() == first);
        }
        // a theme added on the server shows after a refetch
        SuitaquServer server = TestSupport.server();
        JSONArray themes;
        // The server's data is changed while holding the server object's monitor.
        synchronized (server) {
            themes = server.data().getJSONArray("themes");
            themes.put(new JSONObject().put("id", 9).put("name", "新主题"));
        }
        try {
            view(mSearch, R.id.refetch).performClick();
            // While refetching, the button is hidden and the progress shown; both flip back once
            // the fourth theme chip is built.
            assertTrue(!shown(R.id.refetch) && shown(R.id.refetchProgress));
            waitFor(() -> chips(R.id.themePlay) == 4);
            assertTrue(shown(R.id.refetch) && !shown(R.id.refetchProgress));
        } finally {
            synchronized (server) {
                // Index 3 is the theme added above; it is removed even when the checks fail.
                themes.remove(3);
            }
        }
        view(mSearch, R.id.back).performClick();
        idle(500);
        assertTrue(top(mActivity) instanceof FragmentMain);
    }

    @Test
    public void typingListsTheMatchingScenicsAndATapOpensItsDetail() throws Exception {
        openSearch();
        type("南");
        waitFor(() -> shown(R.id.searchContent));
        // Typing 南 lists two matching scenics in server order; the second row is opened below.
        assertEquals("南江湖 南宫山", results());
        assertTrue(!shown(R.id.recomend) && !shown(R.id.progress));

        RecyclerView list = view(mSearch, R.id.recycler);
        list.getChildAt(1).performClick();
        idle(500);
        assertTrue(top(mActivity) instanceof FragmentDetail);
        // The second result opens the detail page of scenic 103.
        assertEquals("file:///android_asset/web/detail.html#scenic_id=103", lastUrl(top(mActivity)));
    }

    @Test
    public void hotScenicAndThemeOpenTheirPages() throws Exception {
        openSearch();
        TestSupport.<ViewGroup>view(mSearch, R.id.currentHot).getChildAt(1).performClick();
        idle(500);
        assertEquals("file:///android_asset/web/detail.html#scenic_id=102", lastUrl(top(mActivity)));

        // Pops the detail page so the search screen is on top again for the theme tap.
        mActivity.getSupportFragmentManager().popBackStackImmediate();
        TestSupport.<ViewGroup>view(mSearch, R.id.themePlay).getChildAt(2).performClick();
        idle(500);
        assertTrue(top(mActivity) instanceof FragmentNormalWeb);
        // The third theme chip opens zhuti.html with id 3 in FragmentNormalWeb; startsWith allows
        // further parameters after the id.
        assertTrue(lastUrl(top(mActivity)).startsWith("file:///android_asset/web/zhuti.html#id=3"));
    }

    @Test
    public void aNewerSearchCancelsTheOlderAndClearingShowsTheRecommendations() throws Exception {
        openSearch();
        final int[] changes = {0};
        // Counts full data changes of the results adapter, i.e. how many searches delivered a
        // list.
        TestSupport.<RecyclerView>view(mSearch, R.id.recycler).getAdapter()
                .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        changes[0]++;
                    }
                });
        type("南");
        type("飞");
        // After background work settles, only the newer search for 飞 has delivered, so the adapter
        // changed once.
        TestSupport.awaitBg();
        assertEquals("飞渡峡", results());
        assertEquals(1, changes[0]);

        // clearing drops the pending search and brings the recommendations back
        type("南");
        // Clearing right after typing drops the pending search: the count stays at 1 and the
        // recommendations show again.
        type("");
        TestSupport.awaitBg();
        idle(100);
        assertEquals(1, changes[0]);
        assertTrue(shown(R.id.recomend) && !shown(R.id.searchContent) && !shown(R.id.progress));
    }

    @Test
    public void withTheServerStoppedTheSearchEndsWithAnEmptyList() throws Exception {
        openSearch();
        // With the server stopped the search fails, yet the screen shows an empty result list,
        // hides the progress and stays on top.
        TestSupport.stopServer();
        try {
            type("南");
            waitFor(() -> shown(R.id.searchContent));
            assertEquals(0, TestSupport.<RecyclerView>view(mSearch, R.id.recycler).getAdapter().getItemCount());
            assertTrue(!shown(R.id.progress) && !shown(R.id.recomend));
            assertTrue(top(mActivity) == mSearch);
        } finally {
            TestSupport.server();
        }
    }
}
