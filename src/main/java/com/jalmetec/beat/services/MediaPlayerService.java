/*
 * Runs a foreground service whose custom notification offers previous, play/pause, next and close
 * buttons for the app's player. onStartCommand dispatches on the intent action. The start action
 * builds the notification and stores main, bigViews and status, and the other actions reuse those
 * fields, so a start must come first. Playback state is shared through MainActivity's static
 * mediaPlayer, arrayList and next index. Each button handler changes bigViews and posts the
 * notification again with the same id so the change appears.
 */
package com.jalmetec.beat.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.RemoteViews;

import com.jalmetec.beat.R;
import com.jalmetec.beat.activity.MainActivity;
import com.jalmetec.beat.utils.Constants;

public class MediaPlayerService extends Service {

    /**
     * Both are built in showNotification; Play, Next and Previous edit bigViews and post status
     * again.
     */
    Notification status;
    RemoteViews bigViews;
    /**
     * This is taken from MainActivity.instance when the notification is built, and the button
     * handlers call PlaySong on it.
     */
    private MainActivity main;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
       // The service is only started, never bound.
       return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Actions that match none of these branches do nothing, nor does the null intent of a
        // restart after the system killed the service.
        if (intent == null) {
            return START_STICKY;
        }
        // Every non-null intent must carry an action, since getAction() is dereferenced directly.
        if (intent.getAction().equals("com.marothiatechs.customnotification.action.startforeground")){
            showNotification();
        }
        else if (intent.getAction().equals("com.marothiatechs.customnotification.action.prev")){
            Previous();
        }
        else if (intent.getAction().equals("com.marothiatechs.customnotification.action.play")){
            Play();
        }
        else if (intent.getAction().equals("com.marothiatechs.customnotification.action.next")){
            Next();
        }
        else if (intent.getAction().equals("com.marothiatechs.customnotification.action.stopforeground")){
            // Playback stops first; then the notification is removed and the service ends.
            Close();
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(){

        main = MainActivity.instance;

        // Two views come from the same layout: views for the collapsed notification and bigViews
        // for the expanded one, and only bigViews is kept for later updates.
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_view);
        bigViews = new RemoteViews(getPackageName(), R.layout.notification_view);

        views.setViewVisibility(R.id.iv_noti_icon, View.VISIBLE);

        bigViews.setImageViewBitmap(R.id.iv_noti_icon,
                Constants.getDefaultAlbumArt(this));
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("com.marothiatechs.customnotification.action.main");
        // All PendingIntents use request code 0, but their intents differ by action, so Android
        // keeps them distinct instead of reusing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Intent previousIntent = new Intent(this, MediaPlayerService.class);
        previousIntent.setAction("com.marothiatechs.customnotification.action.prev");
        previousIntent.putExtra("DO", "Previous");
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, MediaPlayerService.class);
        playIntent.setAction("com.marothiatechs.customnotification.action.play");
        playIntent.putExtra("DO", "Play");
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, MediaPlayerService.class);
        nextIntent.setAction("com.marothiatechs.customnotification.action.next");
        nextIntent.putExtra("DO", "Next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent closeIntent = new Intent(this, MediaPlayerService.class);
        closeIntent.setAction("com.marothiatechs.customnotification.action.stopforeground");
        closeIntent.putExtra("DO", "Close");
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                closeIntent, 0);

        views.setOnClickPendingIntent(R.id.btn_noti_play, pplayIntent);
        bigViews.setOnClickPendingIntent(R.id.btn_noti_play, pplayIntent);

        views.setOnClickPendingIntent(R.id.btn_noti_next, pnextIntent);
        bigViews.setOnClickPendingIntent(R.id.btn_noti_next, pnextIntent);


        views.setOnClickPendingIntent(R.id.btn_noti_previous, ppreviousIntent);
        bigViews.setOnClickPendingIntent(R.id.btn_noti_previous, ppreviousIntent);

        // The view with id reboot carries the close intent.
        views.setOnClickPendingIntent(R.id.reboot, pcloseIntent);
        bigViews.setOnClickPendingIntent(R.id.reboot, pcloseIntent);

        views.setImageViewResource(R.id.btn_noti_play, R.drawable.ic_pause_white);
        bigViews.setImageViewResource(R.id.btn_noti_play, R.drawable.ic_pause_white);

        // The collapsed views keep these placeholder texts; bigViews gets them only briefly before
        // the real song data below.
        views.setTextViewText(R.id.tv_noti_title, "Song Title");
        bigViews.setTextViewText(R.id.tv_noti_title, "Song Title");

        views.setTextViewText(R.id.tv_noti_artist, "Artist Name");
        bigViews.setTextViewText(R.id.tv_noti_artist, "Artist Name");

        bigViews.setTextViewText(R.id.tv_noti_tag, "Album Name");

        // MainActivity.next must be a valid index into MainActivity.arrayList, or get throws.
        bigViews.setTextViewText(R.id.tv_noti_title, MainActivity.arrayList.get(MainActivity.next).getSongName());
        bigViews.setTextViewText(R.id.tv_noti_artist, MainActivity.arrayList.get(MainActivity.next).getSingers());
        bigViews.setTextViewText(R.id.tv_noti_tag, MainActivity.arrayList.get(MainActivity.next).getAlbum());

        // The builder yields a bare notification, and its layouts, flags, icon and tap intent are
        // then set through public fields.
        status = new Notification.Builder(this).build();
        status.contentView = views;
        status.bigContentView = bigViews;

        // As an ongoing event the notification cannot be swiped away.
        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.icon = R.drawable.ic_notification;
        status.contentIntent = pendingIntent;
        // Id 101 is reused on every post, so each update replaces this one notification.
        startForeground(101, status);
    }

    private void Play(){

        // This acts as a toggle: when idle, PlaySong is called for the current index and a pause
        // icon is shown; when playing, the player pauses and a play icon is shown.
        if (!MainActivity.mediaPlayer.isPlaying()) {
            main.PlaySong(MainActivity.next, MainActivity.arrayList, "0");
            bigViews.setImageViewResource(R.id.btn_noti_play, R.drawable.ic_pause_white);
            bigViews.setTextViewText(R.id.tv_noti_title, MainActivity.arrayList.get(MainActivity.next).getSongName());
            bigViews.setTextViewText(R.id.tv_noti_artist, MainActivity.arrayList.get(MainActivity.next).getSingers());
            bigViews.setTextViewText(R.id.tv_noti_tag, MainActivity.arrayList.get(MainActivity.next).getAlbum());
        }
        else {
            MainActivity.mediaPlayer.pause();
            bigViews.setImageViewResource(R.id.btn_noti_play, R.drawable.ic_play_white);
        }
        // Edits to RemoteViews show only once the notification is posted again, so it is re-posted
        // here.
        startForeground(101, status);
    }

    private void Next(){
        // Moves the shared MainActivity.next index forward by one, wrapping to the start after the
        // last song, and plays from there.
        MainActivity.next++;
        // For example, with five songs and next at 4, the increment gives 5, which wraps to 0.
        if (MainActivity.next >= MainActivity.arrayList.size()) {
            MainActivity.next = 0;
        }
        main.PlaySong(MainActivity.next, MainActivity.arrayList, "0");
        bigViews.setImageViewResource(R.id.btn_noti_play, R.drawable.ic_pause_white);
        bigViews.setTextViewText(R.id.tv_noti_title, MainActivity.arrayList.get(MainActivity.next).getSongName());
        bigViews.setTextViewText(R.id.tv_noti_artist, MainActivity.arrayList.get(MainActivity.next).getSingers());
        bigViews.setTextViewText(R.id.tv_noti_tag, MainActivity.arrayList.get(MainActivity.next).getAlbum());
        startForeground(101, status);
    }

    private void Previous(){
        // Moves the shared MainActivity.next index back by one, wrapping to the last song before
        // the first, and plays from there.
        MainActivity.next--;
        if (MainActivity.next < 0) {
            // For example, with five songs and next at 0, the decrement gives -1, which wraps to
            // 4.
            MainActivity.next = MainActivity.arrayList.size() - 1;
        }
        main.PlaySong(MainActivity.next, MainActivity.arrayList, "0");
        bigViews.setImageViewResource(R.id.btn_noti_play, R.drawable.ic_pause_white);
        bigViews.setTextViewText(R.id.tv_noti_title, MainActivity.arrayList.get(MainActivity.next).getSongName());
        bigViews.setTextViewText(R.id.tv_noti_artist, MainActivity.arrayList.get(MainActivity.next).getSingers());
        bigViews.setTextViewText(R.id.tv_noti_tag, MainActivity.arrayList.get(MainActivity.next).getAlbum());
        startForeground(101, status);
    }

    private void Close(){

        // Only the player stops here; onStartCommand removes the notification and stops the
        // service afterwards.
        MainActivity.mediaPlayer.stop();
    }
}
