/*
 * Shows the repeat and shuffle switches and loads their state from the "MyPrefs" preferences when
 * the view is built. On each toggle, the new value is written back to the preferences and copied
 * into MainActivity's static isRepeat or isShuffle flag. The preferences object is also stored in
 * MainActivity's static preferences field, and this fragment replaces it every time its view is
 * created.
 */
package com.jalmetec.beat.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.jalmetec.beat.R;
import com.jalmetec.beat.activity.MainActivity;

/**
 * The repeat and shuffle switches, kept under "repeat" and "shuffle" in the MyPrefs preferences
 * that MainActivity reads at the end of each song.
 */
public class SettingsFragment extends Fragment {

    private View view;
    private SwitchCompat swRepeat, swShuffle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        swRepeat = view.findViewById(R.id.sw_repeat);
        swShuffle = view.findViewById(R.id.sw_shuffle);

        MainActivity.preferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // The saved states are applied before the listeners are attached, so restoring them
        // triggers no write back to the preferences.
        swRepeat.setChecked(MainActivity.preferences.getBoolean("repeat", false));
        swShuffle.setChecked(MainActivity.preferences.getBoolean("shuffle", false));

        swRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = MainActivity.preferences.edit();
                editor.putBoolean("repeat", isChecked);
                // commit() writes to storage synchronously on the calling thread, so the value is
                // persisted before the static flag changes on the next line.
                editor.commit();
                // The static flag is kept in step with the stored value, so code reading
                // MainActivity.isRepeat sees the change without reading the preferences again.
                MainActivity.isRepeat = isChecked;
            }
        });
        swShuffle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = MainActivity.preferences.edit();
                editor.putBoolean("shuffle", isChecked);
                editor.commit();
                // Same pairing as for repeat: the value is stored first, then copied to the static
                // shuffle flag.
                MainActivity.isShuffle = isChecked;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Settings");
    }
}
