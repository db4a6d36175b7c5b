/*
 * Runs a playback command from the notification buttons without showing a screen. On creation it
 * reloads the saved song list and position from shared preferences into MainActivity's static
 * fields. It then reads the "DO" extra and plays, pauses, steps back or steps forward by calling
 * PlaySong on MainActivity.instance, which must already be set.
 */
package com.jalmetec.beat.utils;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.jalmetec.beat.activity.MainActivity;
import com.jalmetec.beat.model.SliderOneModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class HelperActivity extends Activity {

    private HelperActivity activity;
    private MainActivity main;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is shown: the activity closes once it has run the command.
        finish();

        activity= this;
        main=MainActivity.instance;
        try {

            // Any RuntimeException during the reload is caught and printed. If parsing throws, the
            // earlier static list is kept and the command still runs.
            MainActivity.preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            Type type = new TypeToken<ArrayList<SliderOneModel>>() {
            }.getType();
            MainActivity.arrayList = MainActivity.gson.fromJson(MainActivity.preferences.getString("arrayList", null), type);
            MainActivity.next = MainActivity.preferences.getInt("position", 0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // The notification's reboot button sends an intent without extras
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        String what = (String) extras.get("DO");

        if ("Play".equals(what)){
            // Acts as a toggle: a player that is not playing restarts from the saved position,
            // read again from preferences to match the latest saved state, while a playing one is
            // paused.
            if (!MainActivity.mediaPlayer.isPlaying()) {
                try {

                    MainActivity.preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                    Type type = new TypeToken<ArrayList<SliderOneModel>>() {
                    }.getType();
                    MainActivity.arrayList = MainActivity.gson.fromJson(MainActivity.preferences.getString("arrayList", null), type);
                    MainActivity.next = MainActivity.preferences.getInt("position", 0);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                main.PlaySong(MainActivity.next, MainActivity.arrayList, "0");

            } else {
                MainActivity.mediaPlayer.pause();
            }



        }else if ("Previous".equals(what)){
            // Moves the index by one, wrapping at either end of the list, and plays it at once.
            MainActivity.next=MainActivity.next-1;
            if (MainActivity.next < 0) {
                // For example, with five songs, a position of 0 becomes -1 and wraps to 4.
                MainActivity.next = MainActivity.arrayList.size() - 1;
            }
            main.PlaySong(MainActivity.next, MainActivity.arrayList, "0");



        }else if ("Next".equals(what)){
            MainActivity.next=MainActivity.next+1;
            // For example, with five songs, a position of 4 becomes 5, which equals the size, so
            // it wraps to 0.
            if (MainActivity.next >= MainActivity.arrayList.size()) {
                MainActivity.next = 0;
            }

            main.PlaySong(MainActivity.next, MainActivity.arrayList, "0");
        }

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }




}
