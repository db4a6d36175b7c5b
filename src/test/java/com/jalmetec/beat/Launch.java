package com.jalmetec.beat;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalmetec.beat.activity.MainActivity;
import com.jalmetec.beat.fragment.HomeFragment;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app: `mvn test -Dtest=Launch`. Serves the music API and store stand-ins, starts
 * MainActivity, lets the home screen load, prints what it shows (with the title of a dialog that
 * shows) and saves a screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Rule
    public final Host host = new Host();

    @Test
    public void launch() throws IOException {
        MainActivity activity = Host.startHome();
        // Gives Picasso time to load the thumbnails and banners.
        long end = System.currentTimeMillis() + 2000;
        // Each pass of idleUntil runs 20 ms of looper time and sleeps 20 ms, so this takes about
        // 50 passes, well inside its 20 s limit.
        Host.idleUntil(() -> System.currentTimeMillis() > end);

        System.out.println("Title: " + activity.getTitle());
        System.out.println("Screen: " + activity.getSupportFragmentManager().findFragmentById(R.id.content).getClass().getSimpleName());
        ViewPager banner = activity.findViewById(R.id.vp_home_banner);
        System.out.println("Banners: " + banner.getAdapter().getCount());
        // Row and header ids are looked up by name, recycler_view1 to recycler_view9 and
        // tv_cat_header1 to tv_cat_header9; a missing name gives id 0, and the findViewById that
        // follows then yields null.
        for (int n = 1; n <= 9; n++) {
            int header = activity.getResources().getIdentifier("tv_cat_header" + n, "id", activity.getPackageName());
            int row = activity.getResources().getIdentifier("recycler_view" + n, "id", activity.getPackageName());
            RecyclerView recyclerView = activity.findViewById(row);
            StringBuilder songs = new StringBuilder();
            // Only the items the RecyclerView has laid out are counted, not the adapter's whole
            // list.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                songs.append(i == 0 ? "" : ", ").append(((TextView) recyclerView.getChildAt(i).findViewById(R.id.tv_item_slider_name)).getText());
            }
            System.out.println(((TextView) activity.findViewById(header)).getText() + ": " + songs);
        }

        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also keeps dialogs that were dismissed, so only those still showing
            // are printed.
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.alertTitle)).getText());
            }
        }

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }
}
