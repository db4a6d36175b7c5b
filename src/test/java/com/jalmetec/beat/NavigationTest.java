package com.jalmetec.beat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;

import com.jalmetec.beat.activity.FeedbackActivity;
import com.jalmetec.beat.activity.MainActivity;
import com.jalmetec.beat.fragment.HomeFragment;
import com.jalmetec.beat.fragment.SearchFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.jalmetec.beat";

    @Rule
    public final Host host = new Host();

    /**
     * Opens the drawer, taps the item and waits until the drawer has closed.
     */
    private static void tapDrawerItem(MainActivity activity, int item) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // With animation off the drawer is open at once, before the item is tapped.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // If the drawer never closes, drawUntil fails after 20 s.
        Host.drawUntil(activity, () -> !drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() {
        MainActivity activity = Host.startHome();
        activity.findViewById(R.id.fab).performClick();
        // The search screen is opened first so that the home item has a different screen to
        // replace.
        Host.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SearchFragment);
        tapDrawerItem(activity, R.id.nav_home);
        Host.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);

        tapDrawerItem(activity, R.id.nav_share);
        // getNextStartedActivity takes the intent off the queue, so each later call sees only
        // intents started after it.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(STORE_LINK, share.getStringExtra(Intent.EXTRA_TEXT));

        tapDrawerItem(activity, R.id.nav_rate_us);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog hands its button click to the main looper as a message, so the looper is
        // idled before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.jalmetec.beat", rate.getDataString());

        tapDrawerItem(activity, R.id.nav_social);
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts keeps the first Coming soon from passing the second check.
        ShadowToast.reset();
        tapDrawerItem(activity, R.id.nav_music);
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());

        tapDrawerItem(activity, R.id.nav_feedback);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheDrawerThenCollapsesThePlayerThenLeaves() {
        // A song is played first so the player panel is shown and can be expanded.
        MainActivity activity = PlaybackTest.playFirstRow(0);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        Host.drawUntil(activity, () -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED);
        drawer.openDrawer(GravityCompat.START, false);

        // Back works in layers: the first press only closes the drawer and leaves the panel
        // expanded, the second collapses the panel, the third finishes the activity.
        activity.onBackPressed();
        Host.drawUntil(activity, () -> !drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        Host.drawUntil(activity, () -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackIgnoresSystemBackAndLeavesByItsBackIcon() {
        // Built on its own, without the home screen, since only its back handling is checked.
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.iv_feedbck_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
