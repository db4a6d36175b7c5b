/*
 * Starts `MainActivity` with no test rule and checks that it opens on the home fragment under the
 * title "Beat".
 */
package com.jalmetec.beat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalmetec.beat.activity.MainActivity;
import com.jalmetec.beat.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheHomeScreen() {
        // `setup` drives the activity through create, start and resume before the checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
        assertEquals("Beat", activity.getTitle().toString());
    }
}
