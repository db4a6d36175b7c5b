/*
 * Checks search from the home screen, reached both from the floating action button and from the
 * drawer's search item. Each query is typed into the search field, and the list's rows are read
 * back through `search` and `row`. The expected names and singers come from the music data the app
 * loads. One test also clicks a result and checks which song link starts playing.
 */
package com.jalmetec.beat;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmetec.beat.activity.MainActivity;
import com.jalmetec.beat.fragment.SearchFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public final Host host = new Host();

    /**
     * The adapter is read right after `setText` with no idling, so these tests rely on the list
     * refiltering at once.
     */
    private static ListView search(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
        return activity.findViewById(R.id.lv_search);
    }

    /**
     * Asks the adapter for a fresh view with no recycled one, so the text read is exactly what it
     * binds at that position.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_item_search_name)).getText().toString();
    }

    @Test
    public void fabSearchMatchesNameOrSingerOfTheFirstRowAndPlaysAResult() {
        MainActivity activity = Host.startHome();
        activity.findViewById(R.id.fab).performClick();
        // Opening the fragment is asynchronous, so the test idles until the content container
        // holds `SearchFragment` before checking the title.
        Host.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SearchFragment);
        assertEquals("Search", activity.getTitle().toString());

        // Upper-case "BALL" still finds "Road Ballad", so matching ignores case.
        ListView list = search(activity, "BALL");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Road Ballad - Meera Nair, Omar Haddad", row(list, 0));
        // "o" is in every name of the first row; "john" only in a singer's.
        assertEquals(3, search(activity, "o").getAdapter().getCount());
        // "john" matches only the singer John Cole. Clicking row 0 must then start song 3's link.
        list = search(activity, "john");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bloom Tune - John Cole", row(list, 0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        HomeScreenTest.assertPlaying("http://music-api.example/songs/3.mp3");

        // Songs of the other rows are not searched.
        assertEquals(0, search(activity, "Flame").getAdapter().getCount());
        // An empty query yields no rows rather than every row.
        assertEquals(0, search(activity, "").getAdapter().getCount());
    }

    @Test
    public void drawerSearchOpensTheSearch() {
        MainActivity activity = Host.startHome();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_search, 0);
        Host.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SearchFragment);
        // Checks that this entry leads to the same working search.
        assertEquals(1, search(activity, "dream").getAdapter().getCount());
    }
}
