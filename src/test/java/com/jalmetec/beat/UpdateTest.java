/*
 * Tests the update check that runs when `MainActivity` starts. The test writes a package version
 * into `host.versions` and waits for the update `AlertDialog`. The positive button must open the
 * store page and close the dialog; the negative one must only close it. Without a different
 * version, no dialog may appear once the store has been asked.
 */
package com.jalmetec.beat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.jalmetec.beat.activity.MainActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Rule
    public final Host host = new Host();

    /**
     * Shown dialogs accumulate across activities within one test, so the second activity's dialog
     * is number 2.
     */
    private static List<AlertDialog> updateDialogs() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof AlertDialog).map(dialog -> (AlertDialog) dialog).toList();
    }

    /**
     * Waits until the count-th update dialog shows, checks its title and returns it.
     */
    private static AlertDialog updateDialog(int count) {
        Host.idleUntil(() -> updateDialogs().size() == count);
        AlertDialog dialog = updateDialogs().get(count - 1);
        assertEquals("A New Update is Available", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        return dialog;
    }

    @Test
    public void anotherStoreVersionOffersTheUpdate() throws IOException {
        // "1.1" differs from the app's own version, so an update should be offered.
        Files.writeString(host.versions, "com.jalmetec.beat\t1.1\n");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = updateDialog(1);
        // The permission request started before.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.jalmetec.beat", intent.getDataString());
        assertFalse(dialog.isShowing());

        // A new activity repeats the check and shows a second dialog.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = updateDialog(2);
        shadowOf(later).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The negative button starts no activity.
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void theAppsOwnVersionShowsNoDialog() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // First waits until the store received this package's details request, proving the check
        // ran.
        Host.idleUntil(() -> host.store.requests().contains("GET /store/apps/details?id=com.jalmetec.beat"));
        // Then idles another 500 ms, so that a dialog shown after the reply would be caught by the
        // assertion below.
        long end = System.currentTimeMillis() + 500;
        Host.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(List.of(), updateDialogs());
    }
}
