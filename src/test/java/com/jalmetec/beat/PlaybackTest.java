/*
 * Drives playback from the first home row and checks the player state MainActivity keeps in static
 * fields: mediaPlayer, the index next, arrayList and handler. The row holds three songs, so index
 * i plays song i + 1 under SONGS, and Host gives every song 180 s, which finishSong uses to reach
 * a song's end. Taps come from the player panel, the mini player button, a hand-built
 * PlayerFragment, MediaPlayerService intents and the shortcut notification. Each path must wrap
 * between index 2 and 0, and shuffle, repeat and the position are read back from the MyPrefs
 * preferences.
 */
package com.jalmetec.beat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalmetec.beat.activity.MainActivity;
import com.jalmetec.beat.fragment.HomeFragment;
import com.jalmetec.beat.fragment.PlayerFragment;
import com.jalmetec.beat.services.MediaPlayerService;
import com.jalmetec.beat.utils.CustomNotification;
import com.jalmetec.beat.utils.HelperActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private static final String SONGS = "http://music-api.example/songs/";
    /**
     * Prefix of the actions MediaPlayerService is sent here: next, prev, play and stopforeground
     * are appended to it.
     */
    private static final String ACTION = "com.marothiatechs.customnotification.action.";

    @Rule
    public final Host host = new Host();

    /**
     * Starts the home screen and taps the song at position of the first row (songs 1, 2 and 3).
     */
    static MainActivity playFirstRow(int position) {
        MainActivity activity = Host.startHome();
        RecyclerView row = activity.findViewById(R.id.recycler_view1);
        // findViewHolderForAdapterPosition returns null for an item that isn't laid out, so
        // position must be one the row has bound; the tests use 0 to 2.
        row.findViewHolderForAdapterPosition(position).itemView.performClick();
        return activity;
    }

    private static int icon(MainActivity activity, int id) {
        // The shadow drawable records the resource it was loaded from, so the image is compared by
        // its R.drawable id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int buttonIcon(MainActivity activity) {
        // The mini player's button shows its state in its background, not in an image.
        return shadowOf(activity.findViewById(R.id.btn_play).getBackground()).getCreatedFromResId();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static SharedPreferences prefs() {
        // The private MyPrefs file where the app saves shuffle, repeat and the played position,
        // read here to check what a tap saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Lets the playing song reach its end (180 s), as the device's player does.
     */
    private static void finishSong() {
        // 181 s passes the 180 s that Host's media info gives every song, so the shadow player
        // completes and the app's end-of-song handling runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
    }

    @Test
    public void playerPanelPlaysPausesStepsAndSavesShuffleAndRepeat() {
        // Index 1 plays song 2, Road Ballad.
        MainActivity activity = playFirstRow(1);
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        // Tapping the mini player expands the panel; the slide moves only while drawn, and once
        // expanded the mini player bar is hidden.
        activity.findViewById(R.id.rl_playing).performClick();
        Host.drawUntil(activity, () -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_playing).getVisibility());
        assertEquals("Road Ballad - Meera Nair, Omar Haddad", text(activity.findViewById(R.id.tv_player_song_name)));

        // Ten seconds of play before the pause let the resume be checked against a position of at
        // least 10000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        activity.findViewById(R.id.iv_player_play).performClick();
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, icon(activity, R.id.iv_player_play));
        assertEquals(R.drawable.ic_play, buttonIcon(activity));
        activity.findViewById(R.id.iv_player_play).performClick();
        HomeScreenTest.assertPlaying(SONGS + "2.mp3");
        assertTrue(MainActivity.mediaPlayer.getCurrentPosition() >= 10000);
        assertEquals(R.drawable.ic_pause, icon(activity, R.id.iv_player_play));
        assertEquals(R.drawable.ic_pause, buttonIcon(activity));

        activity.findViewById(R.id.iv_player_next).performClick();
        assertEquals(2, MainActivity.next);
        HomeScreenTest.assertPlaying(SONGS + "3.mp3");
        assertEquals("Bloom Tune - John Cole", text(activity.findViewById(R.id.tv_player_song_name)));
        // Two steps back go from 2 to 1 to 0; one more wraps to the last index, 2, and next from 2
        // wraps to 0, as the list holds three songs.
        activity.findViewById(R.id.iv_player_previous).performClick();
        activity.findViewById(R.id.iv_player_previous).performClick();
        assertEquals(0, MainActivity.next);
        HomeScreenTest.assertPlaying(SONGS + "1.mp3");
        activity.findViewById(R.id.iv_player_previous).performClick();
        assertEquals(2, MainActivity.next);
        HomeScreenTest.assertPlaying(SONGS + "3.mp3");
        activity.findViewById(R.id.iv_player_next).performClick();
        assertEquals(0, MainActivity.next);
        HomeScreenTest.assertPlaying(SONGS + "1.mp3");

        // Each tap flips shuffle or repeat, changes its icon and saves the flag at once, so the
        // preference is read right after the click.
        activity.findViewById(R.id.iv_player_shuffle).performClick();
        assertEquals(R.drawable.ic_shuffle, icon(activity, R.id.iv_player_shuffle));
        assertTrue(prefs().getBoolean("shuffle", false));
        activity.findViewById(R.id.iv_player_shuffle).performClick();
        assertEquals(R.drawable.ic_shuffle_off, icon(activity, R.id.iv_player_shuffle));
        assertFalse(prefs().getBoolean("shuffle", true));
        activity.findViewById(R.id.iv_player_repeat).performClick();
        assertEquals(R.drawable.ic_repeat, icon(activity, R.id.iv_player_repeat));
        assertTrue(prefs().getBoolean("repeat", false));
        activity.findViewById(R.id.iv_player_repeat).performClick();
        assertEquals(R.drawable.ic_repeat_off, icon(activity, R.id.iv_player_repeat));
        assertFalse(prefs().getBoolean("repeat", true));
    }

    @Test
    public void miniPlayerButtonPausesThenResumesTheSavedPosition() {
        // Index 2 plays song 3, the last of the row.
        MainActivity activity = playFirstRow(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        activity.findViewById(R.id.btn_play).performClick();
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, buttonIcon(activity));
        assertEquals(R.drawable.ic_play, icon(activity, R.id.iv_player_play));

        // Overwriting next while paused shows that resuming does not read it: next comes back as 2
        // and song 3 goes on from past 10 s.
        MainActivity.next = 0;
        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(2, MainActivity.next);
        HomeScreenTest.assertPlaying(SONGS + "3.mp3");
        assertTrue(MainActivity.mediaPlayer.getCurrentPosition() >= 10000);
        assertEquals(R.drawable.ic_pause, buttonIcon(activity));
    }

    @Test
    public void playerScreenStepsWrapsAndResumesWithItsProgress() {
        MainActivity activity = playFirstRow(2);
        // The player screen is built by hand with the home screen's first list and index 2, then
        // committed at once so its view exists for the taps below.
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("arrayList", HomeFragment.arrayList1);
        arguments.putInt("position", 2);
        PlayerFragment fragment = new PlayerFragment();
        fragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitNow();
        View screen = fragment.getView();
        // On this screen next wraps from index 2 to 0 and previous wraps from 0 back to 2, and the
        // title line follows the song.
        screen.findViewById(R.id.iv_player_next).performClick();
        assertEquals(0, MainActivity.next);
        HomeScreenTest.assertPlaying(SONGS + "1.mp3");
        assertEquals("Dream Song - Vikram Das", text(screen.findViewById(R.id.tv_player_song_name)));
        screen.findViewById(R.id.iv_player_previous).performClick();
        assertEquals(2, MainActivity.next);
        HomeScreenTest.assertPlaying(SONGS + "3.mp3");
        assertEquals("Bloom Tune - John Cole", text(screen.findViewById(R.id.tv_player_song_name)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        screen.findViewById(R.id.iv_player_play).performClick();
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        screen.findViewById(R.id.iv_player_play).performClick();
        HomeScreenTest.assertPlaying(SONGS + "3.mp3");
        assertTrue(MainActivity.mediaPlayer.getCurrentPosition() >= 10000);
        // 20 s of 180 s is 11 %.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // 20000 × 100 / 180000 is 11.1, so the bar counts whole percent.
        assertEquals(11, ((SeekBar) screen.findViewById(R.id.seekBar_player)).getProgress());
    }

    @Test
    public void anAppStartedAgainPlaysTheSavedList() {
        // Playing index 1 leaves the list and the index in the preferences.
        playFirstRow(1);
        // A new process holds only what the preferences kept.
        MainActivity.sharedlist = null;
        MainActivity.arrayList = null;
        // Built directly, without waiting for the home rows, so the mini player has only what was
        // saved to play from.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(1, MainActivity.next);
        HomeScreenTest.assertPlaying(SONGS + "2.mp3");
    }

    @Test
    public void anUnreachableSongSaysSoAndStartsNothing() {
        // The exception is set before the tap: when the app sets song 3 as the source, the shadow
        // player throws IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(SONGS + "3.mp3"), new IOException("unreachable"));
        MainActivity activity = playFirstRow(2);
        assertEquals("Check Internet Connection !", ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, buttonIcon(activity));
        // The failed song also starts no playback service, so the queue of started services stays
        // empty.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void closingTheAppReleasesThePlayer() {
        // The controller form of startHome hands back the controller, so the test can take the
        // activity through pause, stop and destroy.
        ActivityController<MainActivity> controller = Host.startHome(Robolectric.buildActivity(MainActivity.class));
        RecyclerView row = controller.get().findViewById(R.id.recycler_view1);
        row.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The player is held before destroy so the check reaches it even if the static field
        // changes.
        MediaPlayer player = MainActivity.mediaPlayer;
        controller.pause().stop().destroy();
        // END is the shadow's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // No message 0 is left waiting on the shared handler once the activity is gone.
        assertFalse(MainActivity.handler.hasMessages(0));
    }

    @Test
    public void endOfSongRepeatsShufflesWrapsOrPlaysTheNext() {
        playFirstRow(0);
        // Song 1 ends and index 1 plays song 2.
        finishSong();
        HomeScreenTest.assertPlaying(SONGS + "2.mp3");

        // With next set to the last index, the end of the song wraps to index 0.
        MainActivity.next = 2;
        finishSong();
        assertEquals(0, MainActivity.next);
        HomeScreenTest.assertPlaying(SONGS + "1.mp3");

        // With shuffle on, five ends each pick an index from 0 to 2, and the song played must
        // match the list entry at that index.
        prefs().edit().putBoolean("shuffle", true).commit();
        for (int i = 0; i < 5; i++) {
            finishSong();
            assertTrue(MainActivity.next >= 0 && MainActivity.next < 3);
            HomeScreenTest.assertPlaying(MainActivity.arrayList.get(MainActivity.next).getSongLink());
        }

        // Repeat wins over shuffle, which stays on: the same index plays again.
        prefs().edit().putBoolean("repeat", true).commit();
        int position = MainActivity.next;
        finishSong();
        assertEquals(position, MainActivity.next);
        HomeScreenTest.assertPlaying(SONGS + (position + 1) + ".mp3");
    }

    @Test
    public void playbackNotificationServiceActsOnTheSharedPlayer() {
        MainActivity activity = playFirstRow(1);
        // Robolectric only records startService, so the service is built and run by hand with the
        // intent the tap sent.
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        ServiceController<MediaPlayerService> controller = Robolectric.buildService(MediaPlayerService.class, start);
        MediaPlayerService service = controller.create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The service goes to the foreground with notification 101, whose small view uses
        // notification_view.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(R.layout.notification_view, notification.contentView.getLayoutId());
        Context context = RuntimeEnvironment.getApplication();
        // The big view's RemoteViews are inflated into real views to read the title and artist.
        View big = notification.bigContentView.apply(context, new FrameLayout(context));
        assertEquals("Road Ballad", text(big.findViewById(R.id.tv_noti_title)));
        assertEquals("Meera Nair, Omar Haddad", text(big.findViewById(R.id.tv_noti_artist)));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing all notifications first shows that the next action posts notification 101 anew.
        manager.cancelAll();
        // withIntent swaps the controller's intent, so each startCommand delivers one action; next
        // goes from 1 to 2 and the index is saved under position.
        controller.withIntent(new Intent(activity, MediaPlayerService.class).setAction(ACTION + "next")).startCommand(0, 2);
        assertEquals(2, MainActivity.next);
        HomeScreenTest.assertPlaying(SONGS + "3.mp3");
        assertEquals(2, prefs().getInt("position", -1));
        assertNotNull(shadowOf(manager).getNotification(101));
        big = shadowOf(manager).getNotification(101).bigContentView.apply(context, new FrameLayout(context));
        assertEquals("Bloom Tune", text(big.findViewById(R.id.tv_noti_title)));
        assertEquals("John Cole", text(big.findViewById(R.id.tv_noti_artist)));
        // The next button's pending intent only queues a service start, so the same action is then
        // delivered by hand.
        big.findViewById(R.id.btn_noti_next).performClick();
        assertEquals(ACTION + "next", shadowOf(activity.getApplication()).getNextStartedService().getAction());
        controller.withIntent(new Intent(activity, MediaPlayerService.class).setAction(ACTION + "next")).startCommand(0, 3);
        // From index 2 next wraps to 0; prev then wraps from 0 to 2 and steps down to 1.
        assertEquals(0, MainActivity.next);
        HomeScreenTest.assertPlaying(SONGS + "1.mp3");
        controller.withIntent(new Intent(activity, MediaPlayerService.class).setAction(ACTION + "prev")).startCommand(0, 3);
        assertEquals(2, MainActivity.next);
        controller.withIntent(new Intent(activity, MediaPlayerService.class).setAction(ACTION + "prev")).startCommand(0, 3);
        assertEquals(1, MainActivity.next);
        HomeScreenTest.assertPlaying(SONGS + "2.mp3");
        // play toggles: the first pauses, the second resumes song 2.
        controller.withIntent(new Intent(activity, MediaPlayerService.class).setAction(ACTION + "play")).startCommand(0, 4);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        controller.withIntent(new Intent(activity, MediaPlayerService.class).setAction(ACTION + "play")).startCommand(0, 5);
        HomeScreenTest.assertPlaying(SONGS + "2.mp3");

        // stopforeground pauses the song, takes the service out of the foreground and stops it.
        controller.withIntent(new Intent(activity, MediaPlayerService.class).setAction(ACTION + "stopforeground")).startCommand(0, 6);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // A restart after the system killed the service comes with no intent.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 7));
    }

    /**
     * Taps the shortcut notification's button and runs HelperActivity with the intent it sends.
     */
    private static void tapShortcut(Notification notification, int button) {
        Context context = RuntimeEnvironment.getApplication();
        // The notification's big view is inflated and its button clicked, which fires its pending
        // intent.
        View view = notification.bigContentView.apply(context, new FrameLayout(context));
        view.findViewById(button).performClick();
        // The started activity is taken from the application's queue, and HelperActivity is then
        // run with it; it must finish itself during setup.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HelperActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(HelperActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void shortcutNotificationButtonsPlayPauseAndStep() {
        playFirstRow(1);
        Context context = RuntimeEnvironment.getApplication();
        // Constructing CustomNotification posts the shortcut notification with id 548853.
        new CustomNotification(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(548853);

        // The play button toggles pause and resume; next steps from 1 to 2 and wraps to 0, and
        // previous wraps from 0 to 2.
        tapShortcut(notification, R.id.btn_noti_play);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        tapShortcut(notification, R.id.btn_noti_play);
        HomeScreenTest.assertPlaying(SONGS + "2.mp3");
        tapShortcut(notification, R.id.btn_noti_next);
        assertEquals(2, MainActivity.next);
        HomeScreenTest.assertPlaying(SONGS + "3.mp3");
        tapShortcut(notification, R.id.btn_noti_next);
        assertEquals(0, MainActivity.next);
        HomeScreenTest.assertPlaying(SONGS + "1.mp3");
        tapShortcut(notification, R.id.btn_noti_previous);
        assertEquals(2, MainActivity.next);
        HomeScreenTest.assertPlaying(SONGS + "3.mp3");
    }

    @Test
    public void ringingCallPausesThroughTheActivityListener() {
        playFirstRow(0);
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The pause follows the state change at once, with no broadcast sent, so it comes from a
        // listener registered with the telephony service.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertFalse(MainActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void ringingCallPausesThroughPhoneStateReceiver() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The call rings before the song starts, so only the receiver's listener can pause it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        playFirstRow(0);
        // The call that was already ringing when the song started did not stop it.
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // The broadcast is delivered on the main looper, so the looper is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void settingsSwitchesShowAndSaveRepeatAndShuffle() {
        // Shuffle is saved before the start, so the settings screen must show it on.
        prefs().edit().putBoolean("shuffle", true).commit();
        MainActivity activity = playFirstRow(0);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Host.idleUntil(() -> activity.findViewById(R.id.sw_repeat) != null);
        assertEquals("Settings", activity.getTitle().toString());
        SwitchCompat repeat = activity.findViewById(R.id.sw_repeat);
        SwitchCompat shuffle = activity.findViewById(R.id.sw_shuffle);
        assertFalse(repeat.isChecked());
        assertTrue(shuffle.isChecked());

        // Each switch click saves at once; with repeat on and shuffle off, the end of song 1 plays
        // index 0 again.
        repeat.performClick();
        shuffle.performClick();
        assertTrue(prefs().getBoolean("repeat", false));
        assertFalse(prefs().getBoolean("shuffle", true));
        finishSong();
        assertEquals(0, MainActivity.next);
        HomeScreenTest.assertPlaying(SONGS + "1.mp3");
    }

    @Test
    public void permissionsAreAskedAtStartAndAnswered() {
        // Built without startHome, as only the permission request made while starting is checked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 7 asks for phone state and audio recording, in that order.
        assertEquals(7, request.requestCode);
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};
        assertEquals(Arrays.asList(permissions), Arrays.asList(request.requestedPermissions));

        // The same code answered with all granted gives Permission Granted; one denial among them
        // gives Permission Denied.
        activity.onRequestPermissionsResult(7, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(7, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
    }
}
