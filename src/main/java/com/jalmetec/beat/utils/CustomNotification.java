/*
 * Posts a single ongoing notification whose expanded view is a custom layout with play, previous,
 * next and close buttons, each of which opens HelperActivity. The constructor builds and posts it
 * at once, calling setListeners on the layout first so the buttons are wired before it is shown.
 * notificationCancel later removes it through the same manager and the same fixed ID.
 */
package com.jalmetec.beat.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.widget.RemoteViews;

import com.jalmetec.beat.R;

public class CustomNotification extends Notification {
    /**
     * Because this ID is fixed, a new instance replaces the posted notification instead of adding
     * a second one, and cancel can find it.
     */
    private static final int NOTIFICATION_ID = 548853;

    private Context context;
    private NotificationManager notificationManager;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public CustomNotification(Context context) {
        this.context = context;
        // Kept in a field because notificationCancel needs the manager after construction.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence tickerText = "Shortcuts";
        long when = System.currentTimeMillis();
        Notification notification = new Notification.Builder(context).getNotification();
        notification.when = when;
        notification.tickerText = tickerText;
        notification.icon = R.drawable.ic_notification;
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
        setListeners(contentView);
        notification.bigContentView = contentView;
        // The ongoing flag stops the user from clearing the notification, so it stays until
        // notificationCancel runs.
        notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void setListeners(RemoteViews view) {
        Intent playIntent = new Intent(context, HelperActivity.class);
        playIntent.putExtra("DO", "Play");
        // Each button gets its own request code (0, 4, 1 and 5). Intents that differ only in
        // extras count as equal, so with one shared code every button would get the same
        // PendingIntent and carry the first button's command.
        PendingIntent pplayIntent = PendingIntent.getActivity(context, 0, playIntent, 0);
        view.setOnClickPendingIntent(R.id.btn_noti_play, pplayIntent);

        Intent previousIntent = new Intent(context, HelperActivity.class);
        previousIntent.putExtra("DO", "Previous");
        PendingIntent ppreviousIntent = PendingIntent.getActivity(context, 4, previousIntent, 0);
        view.setOnClickPendingIntent(R.id.btn_noti_previous, ppreviousIntent);

        Intent nextIntent = new Intent(context, HelperActivity.class);
        nextIntent.putExtra("DO", "Next");
        PendingIntent pnextIntent = PendingIntent.getActivity(context, 1, nextIntent, 0);
        view.setOnClickPendingIntent(R.id.btn_noti_next, pnextIntent);

        Intent closeIntent = new Intent(context, HelperActivity.class);
        // This sets an action but no "DO" extra, so HelperActivity reloads the saved state and
        // then returns without running a command.
        closeIntent.setAction("com.marothiatechs.customnotification.action.stopforeground");
        PendingIntent pcloseIntent = PendingIntent.getActivity(context, 5, closeIntent, 0);
        view.setOnClickPendingIntent(R.id.reboot, pcloseIntent);

    }

    public void notificationCancel() {
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
