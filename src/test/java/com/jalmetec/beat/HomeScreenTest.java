/*
 * Starts MainActivity against the stub music API held by the Host rule and checks the home screen
 * end to end. It covers the banner pager and its dots, and nine category headers with their song
 * rows. It also covers playback from a row or from a category's full list, empty and abandoned
 * category loads, fewer categories, and closing during loading. It checks the banner timer thread
 * and the behaviour with no network or an unreachable API. Playback is read through the
 * Robolectric shadow of MainActivity's static mediaPlayer, and saved state through the "MyPrefs"
 * preferences. Many steps wait with Host.idleUntil, on a condition or a half-second deadline,
 * because the screen fills from background requests.
 */
package com.jalmetec.beat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmetec.beat.activity.MainActivity;
import com.jalmetec.beat.fragment.SingleCategoryFragment;
import com.jalmetec.beat.services.MediaPlayerService;
import com.jalmetec.beat.utils.CirclePageIndicator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import musicapi.MusicApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * HEADERS[i] and SONGS[i] are the expected title and song count for header and row i + 1; the
     * counts add up to 24 songs.
     */
    private static final String[] HEADERS = {"Top Hits", "Romantic", "Party", "Devotional", "Classical", "Pop", "Rock", "Jazz", "Indie"};
    private static final int[] SONGS = {3, 3, 2, 3, 3, 2, 3, 3, 2};

    @Rule
    public final Host host = new Host();

    /**
     * Resolves numbered ids such as "recycler_view" + n by name at runtime, so one loop can reach
     * all nine views. getIdentifier returns 0 for an unknown name.
     */
    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    static void assertPlaying(String songLink) {
        // Both sides go through DataSource.toDataSource, so they match only when the player was
        // given exactly this link string.
        assertEquals(DataSource.toDataSource(songLink), shadowOf(MainActivity.mediaPlayer).getDataSource());
        assertTrue(MainActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void homeShowsBannersCategoriesAndTheirSongs() {
        MainActivity activity = Host.startHome();
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.vp_home_banner)).getAdapter().getCount());
        // The dot count equals the banner count because the indicator reads its count from the
        // pager's adapter.
        assertEquals(3, ((CirclePageIndicator) activity.findViewById(R.id.page_indicator)).getCount());
        for (int n = 1; n <= 9; n++) {
            assertEquals(HEADERS[n - 1], ((TextView) activity.findViewById(id(activity, "tv_cat_header" + n))).getText().toString());
            RecyclerView row = activity.findViewById(id(activity, "recycler_view" + n));
            assertEquals(SONGS[n - 1], row.getAdapter().getItemCount());
        }
        RecyclerView row3 = activity.findViewById(R.id.recycler_view3);
        // Row 3 is "Party". getChildAt indexes laid-out children, not adapter positions, so child
        // 1 is the second item only while the row starts at its first item.
        assertEquals("Gold Ballad", ((TextView) row3.getChildAt(1).findViewById(R.id.tv_item_slider_name)).getText().toString());
    }

    @Test
    public void tappingASongInARowPlaysIt() {
        MainActivity activity = Host.startHome();
        RecyclerView row = activity.findViewById(R.id.recycler_view2);
        // This taps the second song of row 2, the "Romantic" category.
        row.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertPlaying("http://music-api.example/songs/5.mp3");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_playing).getVisibility());
        assertEquals("Flame Ballad - Omar Haddad", ((TextView) activity.findViewById(R.id.tv_song_play_name)).getText().toString());
        SharedPreferences prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // The saved position is 1, the index within the tapped row, not among all songs.
        assertEquals(1, prefs.getInt("position", -1));
        assertEquals("Flame Ballad", prefs.getString("songName", null));
        assertEquals("http://music-api.example/images/thumb3.png", prefs.getString("thumb", null));
        assertEquals("http://music-api.example/songs/5.mp3", prefs.getString("songLink", null));
        // Robolectric records the service start instead of running the service; its class and
        // action string are checked as they stand.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.marothiatechs.customnotification.action.startforeground", service.getAction());
    }

    @Test
    public void viewAllListsTheCategoryAndPlaysATappedSong() {
        MainActivity activity = Host.startHome();
        // "View all" for the third category opens the Party list, which should hold that
        // category's two songs.
        activity.findViewById(R.id.tv_cat_view_all_3).performClick();
        // The list view and its adapter appear only after the fragment's background request
        // answers.
        Host.idleUntil(() -> activity.findViewById(R.id.lv_single_cat) != null
                && ((ListView) activity.findViewById(R.id.lv_single_cat)).getAdapter() != null);

        ListView list = activity.findViewById(R.id.lv_single_cat);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Party", activity.getTitle().toString());
        // performItemClick with position 1 stands in for tapping the second list row.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertPlaying("http://music-api.example/songs/8.mp3");
    }

    @Test
    public void aCategoryWithoutSongsToastsListEmpty() {
        MainActivity activity = Host.startHome();
        // 4 is no category; 11 is one that has no songs yet.
        for (String id : new String[]{"4", "11"}) {
            // Resetting lets each pass wait for its own "List empty" toast, not the one left by
            // the previous pass.
            ShadowToast.reset();
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            SingleCategoryFragment fragment = new SingleCategoryFragment();
            fragment.setArguments(bundle);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, "check").commit();
            Host.idleUntil(() -> "List empty".equals(ShadowToast.getTextOfLatestToast()));
            // Each id must actually be requested, even though both cases end in the same toast.
            assertTrue(host.api.requests().contains("GET /music/admin_api/view_songs_id/" + id));
        }
    }

    @Test
    public void leavingACategoryBeforeItLoadsShowsNothing() {
        MainActivity activity = Host.startHome();
        String request = "GET /music/admin_api/view_songs_id/3";
        // The baseline excludes earlier requests for category 3, such as the one made while
        // filling the home rows.
        int requests = Collections.frequency(host.api.requests(), request);
        activity.findViewById(R.id.tv_cat_view_all_3).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The category is popped right away, before its answer can arrive.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The test first waits for the new request to reach the server, then another 500 ms so the
        // late answer can land. A title still reading "Beat" shows that answer neither opened nor
        // retitled anything.
        Host.idleUntil(() -> Collections.frequency(host.api.requests(), request) > requests);
        long end = System.currentTimeMillis() + 500;
        Host.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals("Beat", activity.getTitle().toString());
    }

    @Test
    public void fewerThanNineCategoriesLeaveTheLastHeadersEmpty() throws IOException {
        Path folder = Files.createTempDirectory("music-api");
        Files.copy(Paths.get("stubs", "music-api", "songs.tsv"), folder.resolve("songs.tsv"));
        Files.copy(Paths.get("stubs", "music-api", "banners.tsv"), folder.resolve("banners.tsv"));
        // Only the first eight lines of categories.tsv are kept, so header 9 has no data.
        Files.write(folder.resolve("categories.tsv"), Files.readAllLines(Paths.get("stubs", "music-api", "categories.tsv")).subList(0, 8));
        host.api.stop();
        host.api = new MusicApi(folder, host.feedback);
        // http.proxyPort is the JVM's standard HTTP proxy port property; pointing it at the new
        // server routes the app's plain HTTP requests there.
        System.setProperty("http.proxyPort", String.valueOf(host.api.port()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Header 8 filling marks that the category load has finished.
        Host.idleUntil(() -> ((TextView) activity.findViewById(R.id.tv_cat_header8)).length() > 0);
        assertEquals("Jazz", ((TextView) activity.findViewById(R.id.tv_cat_header8)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_cat_header9)).getText().toString());
    }

    @Test
    public void leavingTheAppWhileHomeLoadsDropsTheAnswers() {
        // The requests wait until the app has closed.
        PausedExecutorService requests = new PausedExecutorService();
        // AsyncTask work now goes to the paused executor, so no request runs until runAll.
        ShadowPausedAsyncTask.overrideExecutor(requests);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // The queued requests run only after the activity has been destroyed, and idling the main
        // looper then delivers their results.
        requests.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The banner and first-category requests must arrive, but category 2 must never be
        // requested, so results delivered after destroy must not start further loading.
        assertTrue(host.api.requests().containsAll(List.of("GET /music/admin_api/view_banners", "GET /music/admin_api/view_songs_id/1")));
        assertFalse(host.api.requests().contains("GET /music/admin_api/view_songs_id/2"));
    }

    private static Set<Thread> timers() {
        // java.util.Timer names its threads "Timer-" plus a serial number. Comparing snapshots
        // taken before and after isolates the timers this test starts.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void homeKeepsOneBannerTimerAfterComingBack() {
        Set<Thread> before = timers();
        MainActivity activity = Host.startHome();
        // The button opens search (et_search appears), and back returns to home, so the home
        // screen is shown twice.
        activity.findViewById(R.id.fab).performClick();
        Host.idleUntil(() -> activity.findViewById(R.id.et_search) != null);
        activity.onBackPressed();
        Host.idleUntil(() -> activity.findViewById(R.id.vp_home_banner) != null
                && ((ViewPager) activity.findViewById(R.id.vp_home_banner)).getAdapter() != null);
        long end = System.currentTimeMillis() + 500;
        Host.idleUntil(() -> System.currentTimeMillis() > end);
        Set<Thread> started = timers();
        started.removeAll(before);
        // Exactly one new Timer thread must remain, so showing home a second time must not leave
        // two banner timers running.
        assertEquals(1, started.size());
    }

    @Test
    public void withoutConnectionHomeToastsAndRequestsNothing() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NetworkAvailablity.chkStatus returns false.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity.sharedlist = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        long end = System.currentTimeMillis() + 500;
        Host.idleUntil(() -> System.currentTimeMillis() > end);

        assertEquals("Check Internet Connection !", ShadowToast.getTextOfLatestToast());
        // An earlier test's banner timer can still fetch banner images here: only API calls count.
        assertEquals(List.of(), host.api.requests().stream().filter(request -> request.contains(" /music/admin_api/")).toList());
    }

    @Test
    public void anUnreachableApiToastsCheckInternetConnection() {
        // With the server stopped, HttpHandler's GET fails and returns null. The expected result
        // is the same toast as with no network, and row 1 never gets an adapter.
        host.api.stop();
        MainActivity.sharedlist = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idleUntil(() -> "Check Internet Connection !".equals(ShadowToast.getTextOfLatestToast()));
        // A null adapter shows row 1 was never populated.
        assertEquals(null, ((RecyclerView) activity.findViewById(R.id.recycler_view1)).getAdapter());
    }
}
