/*
 * Player screen for a song list passed in as arguments. It drives the media player and shared
 * state held as statics on MainActivity. MainActivity.next is the current index: the fragment sets
 * it from the "position" argument, moves it with wrap-around on next and previous, and passes it
 * to MainActivity.PlaySong, which plays the song. The repeat and shuffle flags live in the
 * "MyPrefs" preferences, are reloaded on creation and in onResume, and are written back by the
 * toggles. A seek bar scaled 0 to 99 follows playback through a handler loop that reposts itself
 * every second, and the bar visualizer attaches to the shared player only if RECORD_AUDIO is
 * granted.
 */
package com.jalmetec.beat.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chibde.visualizer.BarVisualizer;
import com.jalmetec.beat.R;
import com.jalmetec.beat.activity.MainActivity;
import com.jalmetec.beat.model.SliderOneModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import static android.Manifest.permission.RECORD_AUDIO;

public class PlayerFragment extends Fragment implements MediaPlayer.OnBufferingUpdateListener {

    private View view;
    private BarVisualizer visualizer;
    private ImageView ivBack, ivAlbumArt, ivPrevious, ivNext, ivPlay, ivShuffle, ivRepeat;
    private TextView tvSongName;
    private SeekBar seekBar;
    private MainActivity activity;
    private String position;
    private ArrayList<SliderOneModel> arrayList;
    /**
     * Local play/pause toggle state. It is never read back from the media player, so it can differ
     * from MainActivity.mediaPlayer.isPlaying().
     */
    private boolean isPlaying = true;
    /**
     * Mirrored into the "repeat" and "shuffle" preference keys on every toggle, and reloaded from
     * them in onCreateView and onResume.
     */
    public boolean isRepeat = false, isShuffle = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_player, container, false);
        // The preferences are read before Init so the repeat and shuffle icons set there match the
        // stored flags. A RuntimeException is logged, and the flags then keep their default of
        // false.
        try {
            MainActivity.preferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            isRepeat = MainActivity.preferences.getBoolean("repeat", false);
            isShuffle = MainActivity.preferences.getBoolean("shuffle", false);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        Init();
        return view;
    }

    private void Init() {
        ivBack = view.findViewById(R.id.iv_back_player);
        tvSongName = view.findViewById(R.id.tv_player_song_name);
        ivAlbumArt = view.findViewById(R.id.iv_album_art);
        seekBar = view.findViewById(R.id.seekBar_player);
        ivPrevious = view.findViewById(R.id.iv_player_previous);
        ivPlay = view.findViewById(R.id.iv_player_play);
        ivNext = view.findViewById(R.id.iv_player_next);
        ivShuffle = view.findViewById(R.id.iv_player_shuffle);
        ivRepeat = view.findViewById(R.id.iv_player_repeat);
        visualizer = view.findViewById(R.id.visualizer);

        // The cast requires the host activity to be MainActivity, because PlaySong and PauseSong
        // are called on it.
        activity = (MainActivity) getActivity();
        arrayList = new ArrayList<>();

        visualizer.setColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        visualizer.setDensity(70);
        // Capturing the player's audio needs RECORD_AUDIO, which MainActivity asks for.
        if (ContextCompat.checkSelfPermission(getActivity(), RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            visualizer.setPlayer(MainActivity.mediaPlayer);
        }
        // Only the on state swaps the icon. When a flag is false, the image from the layout stays
        // in place.
        if (isRepeat) {
            ivRepeat.setImageResource(R.drawable.ic_repeat);
        }
        if (isShuffle) {
            ivShuffle.setImageResource(R.drawable.ic_shuffle);
        }

        // The arguments must hold "arrayList" and a valid "position". The index is written to the
        // shared MainActivity.next before any lookup, so an out-of-range value throws on the first
        // get.
        arrayList = getArguments().getParcelableArrayList("arrayList");
        MainActivity.next = getArguments().getInt("position");
        getActivity().setTitle(arrayList.get(MainActivity.next).getSongName() + " - " + arrayList.get(MainActivity.next).getSingers());
        tvSongName.setSelected(true);

        Picasso.with(getActivity()).load(arrayList.get(MainActivity.next).getThumbnail()).fit().into(ivAlbumArt);
        tvSongName.setText(arrayList.get(MainActivity.next).getSongName() + " - " + arrayList.get(MainActivity.next).getSingers());

        // Progress is a percentage on a 0 to 99 scale, so 25% of the song is progress 25.
        seekBar.setMax(99);
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (MainActivity.mediaPlayer.isPlaying()) {
                    SeekBar sb = (SeekBar) v;
                    // Converts progress back to milliseconds, dividing by 100 first in integer
                    // math. For a length of 245000 ms and progress 50, that is 2450 * 50 = 122500
                    // ms, and any length under 100 ms gives 0. The seek happens only while
                    // playing. Returning false lets the SeekBar still handle the touch itself.
                    int playPositionInMillisecconds = (MainActivity.length / 100) * sb.getProgress();
                    MainActivity.mediaPlayer.seekTo(playPositionInMillisecconds);
                }
                return false;
            }
        });

        ivShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch saves the new value with commit(), which writes synchronously, then
                // updates the field and the icon. The repeat toggle below follows the same
                // pattern.
                if (isShuffle) {
                    MainActivity.preferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = MainActivity.preferences.edit();
                    editor.putBoolean("shuffle", false);
                    editor.commit();
                    isShuffle = false;
                    ivShuffle.setImageResource(R.drawable.ic_shuffle_off);
                } else {
                    MainActivity.preferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = MainActivity.preferences.edit();
                    editor.putBoolean("shuffle", true);
                    editor.commit();
                    isShuffle = true;
                    ivShuffle.setImageResource(R.drawable.ic_shuffle);
                }
            }
        });
        ivRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRepeat) {
                    MainActivity.preferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = MainActivity.preferences.edit();
                    editor.putBoolean("repeat", false);
                    editor.commit();
                    isRepeat = false;
                    ivRepeat.setImageResource(R.drawable.ic_repeat_off);
                } else {
                    MainActivity.preferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = MainActivity.preferences.edit();
                    editor.putBoolean("repeat", true);
                    editor.commit();
                    isRepeat = true;
                    ivRepeat.setImageResource(R.drawable.ic_repeat);
                }
            }
        });

        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index moves, wrapping to the start after the last song, before the title,
                // song name, album art and PlaySong, all of which read the new value.
                MainActivity.next++;
                if (MainActivity.next >= arrayList.size()) {
                    MainActivity.next = 0;
                }
                getActivity().setTitle(arrayList.get(MainActivity.next).getSongName() + " - " + arrayList.get(MainActivity.next).getSingers());
                tvSongName.setText(arrayList.get(MainActivity.next).getSongName() + " - " + arrayList.get(MainActivity.next).getSingers());
                Picasso.with(getActivity()).load(arrayList.get(MainActivity.next).getThumbnail()).fit().into(ivAlbumArt);
                activity.PlaySong(MainActivity.next, arrayList, "1");
            }
        });

        ivPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.next--;
                // Stepping back from index 0 wraps to the last song: with 5 songs, index 0 goes to
                // 4.
                if (MainActivity.next < 0) {
                    MainActivity.next = arrayList.size() - 1;
                }
                getActivity().setTitle(arrayList.get(MainActivity.next).getSongName() + " - " + arrayList.get(MainActivity.next).getSingers());
                tvSongName.setText(arrayList.get(MainActivity.next).getSongName() + " - " + arrayList.get(MainActivity.next).getSingers());
                Picasso.with(getActivity()).load(arrayList.get(MainActivity.next).getThumbnail()).fit().into(ivAlbumArt);
                activity.PlaySong(MainActivity.next, arrayList, "1");
            }
        });

        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPlaying starts true, so the first tap pauses. Resuming starts a song paused part
                // way where it stopped, else calls PlaySong with the current index, and restarts
                // the progress loop.
                if (isPlaying) {
                    isPlaying = false;
                    activity.PauseSong();
                    ivPlay.setImageResource(R.drawable.ic_play);
                } else {
                    isPlaying = true;
                    if (MainActivity.mediaPlayer.getCurrentPosition() > 0) {
                        MainActivity.mediaPlayer.start();
                    } else {
                        activity.PlaySong(MainActivity.next, arrayList, "1");
                    }
                    ivPlay.setImageResource(R.drawable.ic_pause);
                    seekbarUpdating();
                }
            }
        });
    }

    /**
     * Progress is the current position divided by the length as a float, times 100: 61250 of
     * 245000 ms gives 0.25, so progress 25. The method reposts itself to MainActivity.handler
     * every 1000 ms while the player is playing, and stops reposting once the player is not
     * playing.
     */
    private void seekbarUpdating() {
        seekBar.setProgress((int) (((float) MainActivity.mediaPlayer.getCurrentPosition() / MainActivity.length) * 100));
        if (MainActivity.mediaPlayer.isPlaying()) {
            Runnable progressUpdate = new Runnable() {
                public void run() {
                    seekbarUpdating();
                }
            };
            MainActivity.handler.postDelayed(progressUpdate, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the progress loop when the screen returns, then reloads the flags from
        // preferences with the same RuntimeException handling as onCreateView. The repeat and
        // shuffle icons are not refreshed here.
        seekbarUpdating();
        try {
            MainActivity.preferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            isRepeat = MainActivity.preferences.getBoolean("repeat", false);
            isShuffle = MainActivity.preferences.getBoolean("shuffle", false);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The buffered percent, 0 to 100, is shown as secondary progress on the same 0 to 99
        // scale, so 100 fills the bar.
        seekBar.setSecondaryProgress(percent);
    }
}
