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

/**
 * Notification with a fixed ID for the playback shortcut buttons.
 */
public class CustomNotification extends Notification {
    /**
     * The same ID is used to post and to cancel, so a second notify replaces the shown
     * notification.
     */
    private static final int NOTIFICATION_ID = 548853;

    private Context context;
    private NotificationManager notificationManager;

    /**
     * bigContentView needs Jelly Bean; the custom layout shows only when expanded.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public CustomNotification(Context context) {
        this.context = context;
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
        // Ongoing keeps the notification from being swiped away; notificationCancel removes it.
        notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Each button needs its own request code: PendingIntent matching ignores extras, so a shared
     * code would reuse one intent and its DO value.
     */
    public void setListeners(RemoteViews view) {
        Intent fB = new Intent(context, HelperActivity.class);
        fB.putExtra("DO", "Play");
        PendingIntent fbapp = PendingIntent.getActivity(context, 0, fB, 0);
        view.setOnClickPendingIntent(R.id.btn_noti_play, fbapp);

        Intent gplus = new Intent(context, HelperActivity.class);
        gplus.putExtra("DO", "Previous");
        PendingIntent gapp = PendingIntent.getActivity(context, 4, gplus, 0);
        view.setOnClickPendingIntent(R.id.btn_noti_previous, gapp);

        Intent twit = new Intent(context, HelperActivity.class);
        twit.putExtra("DO", "Next");
        PendingIntent tapp = PendingIntent.getActivity(context, 1, twit, 0);
        view.setOnClickPendingIntent(R.id.btn_noti_next, tapp);

        Intent reboot = new Intent(context, HelperActivity.class);
        // Sends an action and no extras, which HelperActivity ignores after reloading state.
        reboot.setAction("com.marothiatechs.customnotification.action.stopforeground");
        PendingIntent rapp = PendingIntent.getActivity(context, 5, reboot, 0);
        view.setOnClickPendingIntent(R.id.reboot, rapp);

    }

    public void notificationCancel() {
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
