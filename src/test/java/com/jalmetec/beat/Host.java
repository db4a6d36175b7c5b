package com.jalmetec.beat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalmetec.beat.activity.MainActivity;
import com.koushikdutta.async.http.AsyncSSLSocketMiddleware;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import httpsproxy.HttpsProxy;
import musicapi.MusicApi;
import store.Store;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does the host's part for the tests and the start: as a rule, serves the music API stand-in
 * through the HTTP and HTTPS proxies and the store stand-in through the HTTPS proxy, has the
 * device trust their certificate, and gives the player media info for every song link (the
 * device's player); starts MainActivity as Android does and idles the main looper while its
 * AsyncTasks run.
 */
public final class Host extends ExternalResource {

    /**
     * The file where the music API stand-in stores the feedback it receives.
     */
    public Path feedback;
    public HttpsProxy https;
    public MusicApi api;
    /**
     * The store stand-in's versions, a copy of stubs/store/versions.tsv that a test may rewrite.
     */
    public Path versions;
    public Store store;

    @Override
    protected void before() throws IOException {
        feedback = Files.createTempFile("feedback", ".tsv");
        ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        https = HttpsProxy.startAsProxy();
        // The device trusts the stand-ins' certificate.
        AsyncSSLSocketMiddleware tls = Ion.getDefault(RuntimeEnvironment.getApplication()).getHttpClient().getSSLSocketMiddleware();
        tls.setSSLContext(HttpsProxy.context());
        tls.setTrustManagers(HttpsProxy.trustManagers());
        api = MusicApi.startAsProxy(feedback, https);
        versions = Files.createTempFile("versions", ".tsv");
        Files.copy(Paths.get("stubs", "store", "versions.tsv"), versions, StandardCopyOption.REPLACE_EXISTING);
        store = Store.startAsProxy(versions, https);
    }

    @Override
    protected void after() {
        api.stop();
        store.stop();
        https.stop();
    }

    /**
     * Starts MainActivity and waits until the home screen's banners, headers and last row loaded.
     */
    public static MainActivity startHome() {
        return startHome(Robolectric.buildActivity(MainActivity.class)).get();
    }

    public static ActivityController<MainActivity> startHome(ActivityController<MainActivity> controller) {
        // A new process starts without the list that an earlier test played.
        MainActivity.sharedlist = null;
        MainActivity activity = controller.setup().get();
        idleUntil(() -> ((RecyclerView) activity.findViewById(R.id.recycler_view9)).getAdapter() != null
                && ((TextView) activity.findViewById(R.id.tv_cat_header9)).length() > 0);
        return controller;
    }

    /**
     * Draws the window on each frame, as the screen does, until condition holds: the drawer's and
     * the player panel's slides move on only while they are drawn.
     */
    public static void drawUntil(Activity activity, BooleanSupplier condition) {
        View window = activity.getWindow().getDecorView();
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        idleUntil(() -> {
            window.draw(screen);
            return condition.getAsBoolean();
        });
    }

    /**
     * Runs the main looper and the clock until condition holds, failing after 20 seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advancing the clock also lets the delayed messages of background loopers run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
