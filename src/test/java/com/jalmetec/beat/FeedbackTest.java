/*
 * Checks the feedback form against the stub server reached through the Host rule. A blank name
 * must stop the submit with a field error and send no POST. A full form must show a dialog, send
 * exactly one POST, and close the dialog. After that, host.feedback is expected to hold the three
 * values as one tab-separated line.
 */
package com.jalmetec.beat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.jalmetec.beat.activity.FeedbackActivity;

import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * JUnit applies this rule around each test method, and the test reads host.api and
     * host.feedback from it.
     */
    @Rule
    public final Host host = new Host();

    @Test
    public void feedbackChecksTheFieldsThenSendsThem() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.et_feed_name);
        ((EditText) activity.findViewById(R.id.et_feed_email)).setText("ann@mail.example");
        ((EditText) activity.findViewById(R.id.et_feed_message)).setText("More jazz, please");
        name.setText("   ");
        activity.findViewById(R.id.btn_feed_submit).performClick();
        assertEquals("Please enter your Full Name", name.getError().toString());
        // Idling for 500 ms gives any request the click might have started time to reach the
        // server before the POST requests are counted.
        long end = System.currentTimeMillis() + 500;
        Host.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(List.of(), host.api.requests().stream().filter(request -> request.contains("POST ")).toList());

        name.setText("Ann Lee");
        activity.findViewById(R.id.btn_feed_submit).performClick();
        // ShadowDialog.getLatestDialog returns the last dialog shown, here the one opened by the
        // submit.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The checks below read what the server received, so they wait until the dialog has
        // closed.
        Host.idleUntil(() -> !dialog.isShowing());
        List<String> lines = Files.readAllLines(host.feedback);
        assertEquals(List.of("Ann Lee\tann@mail.example\tMore jazz, please"), lines);
        // The form travels over TLS only.
        assertEquals(List.of("HTTPS POST /music/admin_api/feedback/"), host.api.requests().stream().filter(request -> request.contains("POST ")).toList());
        assertFalse(dialog.isShowing());
    }
}
