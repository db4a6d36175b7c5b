/*
 * Drives the app's main screen: a navigation drawer and a floating button swap home, search and
 * settings fragments into one content area, while a sliding-up panel shows a mini player and a
 * full player around a single static MediaPlayer. PlaySong is the central path: it saves the queue
 * and current track to the "MyPrefs" preferences, prepares the stream synchronously, starts
 * playback, starts MediaPlayerService and begins a once-a-second seek bar refresh. onCreate,
 * onResume and the play buttons read that saved state back, and onCompletion picks the next index
 * from the repeat and shuffle flags. Phone calls pause playback, and a background task compares
 * the installed version with the store page.
 */
package com.jalmetec.beat.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chibde.visualizer.BarVisualizer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalmetec.beat.R;
import com.jalmetec.beat.fragment.HomeFragment;
import com.jalmetec.beat.fragment.SearchFragment;
import com.jalmetec.beat.fragment.SettingsFragment;
import com.jalmetec.beat.model.SliderOneModel;
import com.jalmetec.beat.network.NetworkAvailablity;
import com.jalmetec.beat.services.MediaPlayerService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Random;

import org.jsoup.Jsoup;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;

/**
 * Listens to the drawer menu and to the MediaPlayer's buffering, completion and error events;
 * onCreate registers the player callbacks on the one player it creates.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Name of the preferences file holding the saved queue, position, mode flags and current track
     * fields; every read and write in this class goes through it.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Reassigned from getSharedPreferences before most reads and writes, each time with
     * MyPREFERENCES, so it always refers to the same file.
     */
    public static SharedPreferences preferences;
    /**
     * Turns the queue into JSON for the "arrayList" preference and parses it back through a
     * TypeToken for ArrayList<SliderOneModel>.
     */
    public static Gson gson;
    /**
     * The one player that every control acts on, created in onCreate and released in onDestroy;
     * being static, it is reachable without an activity reference.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Index into arrayList of the current track, saved as "position". Next and previous wrap it at
     * both ends: with 5 tracks, next from 4 gives 0 and previous from 0 gives 4.
     */
    public static int next = 0;
    /**
     * Holds the JSON string most recently written under "arrayList".
     */
    public static String sharedlist;
    /**
     * Main-thread handler on which seekbarUpdating reposts itself every second; onDestroy removes
     * all of its callbacks.
     */
    public static Handler handler;
    /**
     * Modes read by onCompletion: repeat replays the same index and shuffle picks a random one.
     * Each toggle writes its value to preferences immediately.
     */
    public static boolean isRepeat = false, isShuffle = false;
    /**
     * Current queue, replaced by whatever list PlaySong receives and reloaded from JSON in
     * onCreate, onResume and the mini play button.
     */
    public static ArrayList<SliderOneModel> arrayList;
    /**
     * Mini player bar, hidden while the panel is expanded and shown in every other panel state.
     */
    public static RelativeLayout rlPlaying;
    public static LinearLayout llDragView;
    /**
     * The activity on screen, through which the playback notification plays; null once destroyed.
     */
    public static MainActivity instance;
    private TextView tvSongName, tvSongName1;
    private Button btnPlay;
    private ProgressBar progressBar;
    private ImageView ivThumb, ivAlbumArt;
    private SlidingUpPanelLayout slidingLayout;
    private SeekBar seekBar, seekBar1;
    /**
     * Duration of the prepared track in milliseconds, set right after prepare in PlaySong; the
     * seek and progress arithmetic divides by it.
     */
    public static int length;
    /**
     * Stream link of the current track, restored from "songLink" and set again in PlaySong just
     * before setDataSource.
     */
    private String url = "";
    private FloatingActionButton fab;
    private boolean isfabOpen = false;
    private Dialog dialog1;
    /**
     * currentVersion comes from the package's versionName; latestVersion is filled by
     * GetLatestVersion from the store page and stays null when that fails.
     */
    private String currentVersion = null, latestVersion = null;
    private String[] to = {"support@app.example"};
    private String subject = "Feedback Related Beat Music";
    private String body = "";
    private ArrayList<Uri> arrayListfeedback;
    /**
     * Mirror of the "isPlaying" preference; the full player's play button toggles on this flag
     * rather than on mediaPlayer.isPlaying().
     */
    private boolean isPlaying = false;
    /**
     * Passed to PlaySong as its status and never changed in this class; "1" selects the branch
     * that also updates the thumbnail, titles, notification service and seek bars.
     */
    private String status = "1";
    private ImageView ivShuffle, ivRepeat, ivNext, ivPrevious, ivPlay;
    private BarVisualizer visualizer;
    /**
     * Kept in a field so onDestroy can unregister the same listener that CallReceiver registered.
     */
    private PhoneStateListener phoneStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Set before the rest of setup so the activity is reachable while it lives; onDestroy
        // clears it.
        instance = this;

        // Asks for phone state and record audio together, and only when either is missing; the
        // answer arrives in onRequestPermissionsResult with request code 7.
        if (!CheckingPermissionIsEnabledOrNot()) {
            RequestMultiplePermission();
        }

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rotates the button, then replaces the content with a new SearchFragment on the
                // back stack, so Back returns to the previous screen.
                fab.startAnimation(AnimationUtils.loadAnimation(MainActivity.this,
                        R.anim.rotate_forward));
                Fragment fragment = new SearchFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.fab_open, R.anim.fab_close,
                        R.anim.fab_open, R.anim.fab_close);
                transaction.replace(R.id.content, fragment, "check");
                transaction.addToBackStack(fragmentManager.getClass().getName());
                transaction.commit();
            }
        });
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation icon; syncState draws the icon for the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        llDragView = findViewById(R.id.dragView);
        rlPlaying = findViewById(R.id.rl_playing);
        slidingLayout = findViewById(R.id.sliding_layout);
        seekBar = findViewById(R.id.seekBar);
        ivThumb = findViewById(R.id.iv_thumb);
        tvSongName = findViewById(R.id.tv_song_play_name);
        btnPlay = findViewById(R.id.btn_play);
        progressBar = findViewById(R.id.progressBar);

        // Playing Layout
        tvSongName1 = findViewById(R.id.tv_player_song_name);
        ivAlbumArt = findViewById(R.id.iv_album_art);
        seekBar1 = findViewById(R.id.seekBar_player);
        ivShuffle = findViewById(R.id.iv_player_shuffle);
        ivPrevious = findViewById(R.id.iv_player_previous);
        ivPlay = findViewById(R.id.iv_player_play);
        ivNext = findViewById(R.id.iv_player_next);
        ivRepeat = findViewById(R.id.iv_player_repeat);
        visualizer = findViewById(R.id.visualizer);

        // Placeholder only; the preference read further down replaces this list.
        arrayList = new ArrayList<>();
        handler = new Handler();
        // Listeners are attached once to this player. PlaySong reuses it through stop and reset
        // instead of creating a new one, so they stay attached.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // Progress runs 0 to 99, while seekbarUpdating computes position / length * 100, so a
        // track at its very end gives 100 and the bar stays at its maximum.
        seekBar.setMax(99);
        tvSongName.setSelected(true);
        gson = new Gson();

        // The version check runs only with a connection; without one a toast appears and the rest
        // of setup continues.
        if (NetworkAvailablity.chkStatus(MainActivity.this)) {
            getCurrentVersion();
        } else {
            Toast.makeText(MainActivity.this, "Check Internet Connection !", Toast.LENGTH_SHORT).show();
        }
        try {
            preferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
            Type type = new TypeToken<ArrayList<SliderOneModel>>() {
            }.getType();
            // The list is rebuilt from the "arrayList" preference, which outlives the process. With
            // nothing saved, Gson returns null and arrayList becomes null.
            arrayList = gson.fromJson(preferences.getString("arrayList", null), type);
            // Restores the index, modes and play flag. The thumbnail and title on screen come from
            // the values PlaySong last saved, not from arrayList.
            next = preferences.getInt("position", 0);
            isRepeat = preferences.getBoolean("repeat", false);
            isShuffle = preferences.getBoolean("shuffle", false);
            isPlaying = preferences.getBoolean("isPlaying", false);
            Picasso.with(MainActivity.this).load(MainActivity.preferences.getString("thumb",
                    "")).fit().into(MainActivity.this.ivThumb);
            Picasso.with(MainActivity.this).load(MainActivity.preferences.getString("thumb",
                    "")).fit().into(MainActivity.this.ivAlbumArt);
            tvSongName.setText((MainActivity.preferences.getString("songName", "")));
            url = preferences.getString("songLink", "");
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                            SlidingUpPanelLayout.PanelState newState) {
                // On expansion the mini bar is hidden and the album art is reloaded for the
                // current index; any other state, collapsed or anchored included, shows the mini
                // bar again.
                if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    rlPlaying.setVisibility(View.GONE);
                    Picasso.with(MainActivity.this).load(MainActivity.arrayList.get(MainActivity.next).getThumbnail()).
                            fit().into(MainActivity.this.ivAlbumArt);
                } else {

                    rlPlaying.setVisibility(View.VISIBLE);
                }
            }
        });

        // Tapping the faded area outside the expanded panel collapses it.
        slidingLayout.setFadeOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A track paused part way resumes where it stopped; otherwise PlaySong loads the
                // track at the saved position.
                if (!mediaPlayer.isPlaying()) {
                    try {
                        // Queue and index are reread from preferences before playing, so the list
                        // PlaySong saved last is the one used.
                        preferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                        Type type = new TypeToken<ArrayList<SliderOneModel>>() {
                        }.getType();
                        arrayList = gson.fromJson(preferences.getString("arrayList", null), type);
                        next = preferences.getInt("position", 0);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    // A position above zero means a prepared track was paused partway; start
                    // resumes it and restarts the refresh chain, which stops itself when playback
                    // stops.
                    if (mediaPlayer.getCurrentPosition() > 0) {
                        mediaPlayer.start();
                        btnPlay.setBackgroundResource(R.drawable.ic_pause);
                        ivPlay.setImageResource(R.drawable.ic_pause);
                        seekbarUpdating();
                    } else {
                        PlaySong(next, arrayList, status);
                    }
                } else {
                    mediaPlayer.pause();
                    btnPlay.setBackgroundResource(R.drawable.ic_play);
                    ivPlay.setImageResource(R.drawable.ic_play);
                }
            }
        });
        // A touch moves playback to (length / 100) * progress milliseconds. For a 245,000 ms track
        // at progress 40 that is 2,450 * 40 = 98,000 ms; the integer division drops the remainder,
        // so 245,099 ms also steps by 2,450. Returning false leaves normal SeekBar handling in
        // place.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a playing track is moved; while paused the touch just moves the bar.
                if (mediaPlayer.isPlaying()) {
                    SeekBar sb = (SeekBar) v;
                    int playPositionInMillisecconds = (length / 100) * sb.getProgress();
                    mediaPlayer.seekTo(playPositionInMillisecconds);
                }
                return false;
            }
        });

        // The first screen is a HomeFragment committed without a back stack entry, so Back from it
        // reaches the activity's default behaviour.
        Fragment fragment = new HomeFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content, fragment, "check");
        fragmentTransaction.commit();

        // Call listening and the full player's controls are set up last, once mediaPlayer and
        // every view exist.
        CallReceiver();
        Init();
    }

    /**
     * Wires the full player: the visualizer, the mode icons, its seek bar and the shuffle, repeat,
     * next, previous and play buttons. It relies on mediaPlayer and on the flags loaded from
     * preferences in onCreate.
     */
    private void Init() {
        visualizer.setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        visualizer.setDensity(70);
        // Capturing the player's audio needs RECORD_AUDIO; without it the visualizer is attached
        // once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            visualizer.setPlayer(mediaPlayer);
        }

        // Only the "on" icons are set here; onResume later sets the icons for both states.
        if (isRepeat) {
            ivRepeat.setImageResource(R.drawable.ic_repeat);
        }
        if (isShuffle) {
            ivShuffle.setImageResource(R.drawable.ic_shuffle);
        }

        seekBar1.setMax(99);
        // Same seek mapping as the mini bar: (length / 100) * progress milliseconds, applied only
        // while playing.
        seekBar1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mediaPlayer.isPlaying()) {
                    SeekBar sb = (SeekBar) v;
                    int playPositionInMillisecconds = (length / 100) * sb.getProgress();
                    mediaPlayer.seekTo(playPositionInMillisecconds);
                }
                return false;
            }
        });

        ivShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle commits the new flag synchronously, so onCompletion, which rereads
                // "shuffle" from preferences, sees the change at once.
                if (isShuffle) {
                    preferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("shuffle", false);
                    editor.commit();
                    isShuffle = false;
                    ivShuffle.setImageResource(R.drawable.ic_shuffle_off);
                } else {
                    preferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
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
                // Same pattern as shuffle. onCompletion rereads "repeat" before choosing the next
                // track, and repeat takes priority over shuffle there.
                if (isRepeat) {
                    preferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("repeat", false);
                    editor.commit();
                    isRepeat = false;
                    ivRepeat.setImageResource(R.drawable.ic_repeat_off);
                } else {
                    preferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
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
                // As in onCompletion, next wraps to the start after the last track.
                next++;
                if (next >= arrayList.size()) {
                    next = 0;
                }
                // The panel's album art is loaded here, and PlaySong loads the mini thumbnail.
                Picasso.with(MainActivity.this).load(MainActivity.arrayList.get(next).getThumbnail()).
                        fit().into(MainActivity.this.ivAlbumArt);
                PlaySong(next, arrayList, status);
            }
        });

        ivPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back from the first track wraps to the last: index 0 becomes size - 1.
                next--;
                if (next < 0) {
                    next = arrayList.size() - 1;
                }
                Picasso.with(MainActivity.this).load(MainActivity.arrayList.get(next).getThumbnail()).
                        fit().into(MainActivity.this.ivAlbumArt);
                PlaySong(next, arrayList, status);
            }
        });

        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here goes through PauseSong. Resuming starts a track paused part way
                // where it stopped, and otherwise loads the track through PlaySong.
                if (isPlaying) {
                    preferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isPlaying", false);
                    editor.commit();
                    isPlaying = false;
                    PauseSong();
                    btnPlay.setBackgroundResource(R.drawable.ic_play);
                    ivPlay.setImageResource(R.drawable.ic_play);
                } else {
                    preferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isPlaying", true);
                    editor.commit();
                    isPlaying = true;
                    if (mediaPlayer.getCurrentPosition() > 0) {
                        mediaPlayer.start();
                        seekbarUpdating();
                    } else {
                        PlaySong(next, arrayList, status);
                    }
                    btnPlay.setBackgroundResource(R.drawable.ic_pause);
                    ivPlay.setImageResource(R.drawable.ic_pause);
                }
            }
        });
    }

    /**
     * Makes mArrayList the current queue and position the current index, saves both with the
     * track's thumbnail, name and link, then loads and starts that track. It takes the list as a
     * parameter, so it can start a new queue as well as move within the current one.
     */
    public void PlaySong(int position, ArrayList<SliderOneModel> mArrayList, String status) {
        MainActivity.arrayList = mArrayList;
        next = position;
        // The save runs before the bounds check. An out-of-range position throws inside
        // mArrayList.get and is only logged, and the check below then skips playback.
        try {
            preferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            sharedlist = gson.toJson(mArrayList);
            editor.putString("arrayList", sharedlist);
            editor.putInt("position", position);
            editor.putBoolean("isPlaying", true);
            editor.putString("thumb", mArrayList.get(position).getThumbnail());
            editor.putString("songName", mArrayList.get(position).getSongName());
            editor.putString("songLink", mArrayList.get(position).getSongLink());
            editor.commit();
            isPlaying = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (position < mArrayList.size() && position >= 0) {
            // stop and then reset return the player to its idle state, where setDataSource accepts
            // a new link; reset also drops the previous source.
            mediaPlayer.stop();
            mediaPlayer.reset();
            url = mArrayList.get(position).getSongLink();
            try {
                mediaPlayer.setDataSource(url);
                // prepare is synchronous, so the main thread waits here until the stream is ready
                // or the call fails.
                mediaPlayer.prepare();
            } catch (IOException e) {
                // An unreachable or invalid link leaves the player stopped.
                e.printStackTrace();
                Toast.makeText(MainActivity.this, "Check Internet Connection !", Toast.LENGTH_SHORT).show();
                btnPlay.setBackgroundResource(R.drawable.ic_play);
                ivPlay.setImageResource(R.drawable.ic_play);
                return;
            }
            // The duration is known only after prepare; the seek and progress arithmetic depends
            // on it.
            length = mediaPlayer.getDuration();
            // With "1" the mini bar, both titles and the notification service are updated and the
            // refresh chain starts; any other status only toggles playback.
            if (status.equals("1")) {
                Picasso.with(MainActivity.this).load(mArrayList.get(position).getThumbnail()).
                        fit().into(MainActivity.this.ivThumb);
                tvSongName.setText(mArrayList.get(position).getSongName() + " - " + mArrayList.get(position).getSingers());
                tvSongName1.setText(mArrayList.get(position).getSongName() + " - " + mArrayList.get(position).getSingers());
                Intent i = new Intent(this, MediaPlayerService.class);
                i.setAction("com.marothiatechs.customnotification.action.startforeground");
                startService(i);
                // Right after prepare the player is not playing, so this branch normally starts it
                // and shows the pause icons.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    btnPlay.setBackgroundResource(R.drawable.ic_pause);
                    ivPlay.setImageResource(R.drawable.ic_pause);
                } else {
                    mediaPlayer.pause();
                    btnPlay.setBackgroundResource(R.drawable.ic_play);
                    ivPlay.setImageResource(R.drawable.ic_play);
                }
                seekbarUpdating();
            } else {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer.pause();
                }
            }
        }
    }

    /**
     * Sets both bars to the played percentage and, while playing, posts itself again after 1000
     * ms, so the chain ends once playback pauses or finishes. For example, 61,250 ms into a
     * 245,000 ms track gives 25. Before any track is prepared, length is 0 and 0 / 0 gives NaN,
     * which casts to 0.
     */
    private void seekbarUpdating() {
        seekBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / length) * 100));
        seekBar1.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / length) * 100));
        if (mediaPlayer.isPlaying()) {
            // The loading indicator is hidden as soon as playback is seen running.
            progressBar.setVisibility(View.GONE);
            Runnable progressUpdate = new Runnable() {
                public void run() {
                    seekbarUpdating();
                }
            };
            handler.postDelayed(progressUpdate, 1000);
        }
    }

    /**
     * Pauses without touching the saved isPlaying flag; the full player's play handler writes that
     * flag itself before calling this.
     */
    public void PauseSong() {
        mediaPlayer.pause();
        btnPlay.setBackgroundResource(R.drawable.ic_play);
        ivPlay.setImageResource(R.drawable.ic_play);
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then collapses an expanded or anchored panel, and only
        // after that falls through to the normal behaviour of popping a fragment or leaving.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else
            // if Sliding Layout in expanded state then collapse the sliding layout
            if (slidingLayout != null &&
                    (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else {
                super.onBackPressed();
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updates both bars at once and, if the player is running, schedules the once-a-second
        // refresh.
        seekbarUpdating();
        // Reloads the saved state so that changes written while the activity was away show up in
        // the icons and titles.
        try {
            preferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
            Type type = new TypeToken<ArrayList<SliderOneModel>>() {
            }.getType();
            arrayList = gson.fromJson(preferences.getString("arrayList", null), type);
            next = preferences.getInt("position", 0);
            isRepeat = preferences.getBoolean("repeat", false);
            isShuffle = preferences.getBoolean("shuffle", false);
            isPlaying = preferences.getBoolean("isPlaying", false);
            Picasso.with(MainActivity.this).load(MainActivity.preferences.getString("thumb",
                    "")).fit().into(MainActivity.this.ivThumb);
            Picasso.with(MainActivity.this).load(MainActivity.preferences.getString("thumb",
                    "")).fit().into(MainActivity.this.ivAlbumArt);
            tvSongName.setText((MainActivity.preferences.getString("songName", "")));
            url = preferences.getString("songLink", "");
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Unlike Init, both states set their icons here, so the controls match the saved flags
        // after every return.
        if (isRepeat) {
            ivRepeat.setImageResource(R.drawable.ic_repeat);
        } else {
            ivRepeat.setImageResource(R.drawable.ic_repeat_off);
        }
        if (isShuffle) {
            ivShuffle.setImageResource(R.drawable.ic_shuffle);
        } else {
            ivShuffle.setImageResource(R.drawable.ic_shuffle_off);
        }
        if (isPlaying) {
            ivPlay.setImageResource(R.drawable.ic_pause);
            btnPlay.setBackgroundResource(R.drawable.ic_pause);
        } else {
            ivPlay.setImageResource(R.drawable.ic_play);
            btnPlay.setBackgroundResource(R.drawable.ic_play);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Saves the queue and index last in use so that the next onCreate restores the same
            // track.
            preferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // On destroy, isPlaying is saved as false, and repeat and shuffle as the user last chose.
            sharedlist = gson.toJson(arrayList);
            editor.putString("arrayList", sharedlist);
            editor.putInt("position", next);
            editor.putBoolean("isPlaying", false);
            editor.putBoolean("repeat", isRepeat);
            editor.putBoolean("shuffle", isShuffle);
            // With a null or empty queue this throws; the catch logs it, and nothing from this
            // editor is committed.
            editor.putString("thumb", arrayList.get(next).getThumbnail());
            editor.putString("songName", arrayList.get(next).getSongName());
            editor.putString("songLink", arrayList.get(next).getSongLink());
            editor.commit();
            isPlaying = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Teardown order: stop the notification service, drop pending refresh posts before the
        // player they read is released, then unregister the call listener.
        Intent intent = new Intent(this, MediaPlayerService.class);
        stopService(intent);
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Cleared last, so no code reaches the destroyed activity through the static reference.
        instance = null;
    }

    private void RequestMultiplePermission() {
        // Code 7 is the value onRequestPermissionsResult matches. The result arrays follow this
        // order: phone state first, record audio second.
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{READ_PHONE_STATE, RECORD_AUDIO}, 7);
    }

    @Override
    public void onRequestPermissionsResult(int RC, String per[], int[] PResult) {
        switch (RC) {
            case 7:
                // An empty result array means the request was interrupted, and then nothing is
                // done.
                if (PResult.length > 0) {
                    boolean PhoneStatePermission = PResult[0] == PackageManager.PERMISSION_GRANTED;
                    boolean RecordAudioPermission = PResult[1] == PackageManager.PERMISSION_GRANTED;
                    // Record audio alone is enough to attach the visualizer to the player.
                    if (RecordAudioPermission) {
                        visualizer.setPlayer(mediaPlayer);
                    }
                    if (PhoneStatePermission && RecordAudioPermission) {
                        Toast.makeText(MainActivity.this, "Permission Granted", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MainActivity.this, "Permission Denied", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * True only when both permissions are granted; if either is missing, onCreate requests both.
     */
    public boolean CheckingPermissionIsEnabledOrNot() {
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), READ_PHONE_STATE);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), RECORD_AUDIO);
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SecondPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Home, search and settings each replace the content with a new fragment on the back
        // stack, using the same animations as the floating button.
        if (id == R.id.nav_home) {
            Fragment fragment = new HomeFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.fab_open, R.anim.fab_close,
                    R.anim.fab_open, R.anim.fab_close);
            transaction.replace(R.id.content, fragment, "check");
            transaction.addToBackStack(fragmentManager.getClass().getName());
            transaction.commit();

        } else if (id == R.id.nav_social) {
            Toast.makeText(MainActivity.this, "Coming soon", Toast.LENGTH_SHORT).show();

        } else if (id == R.id.nav_search) {
            Fragment fragment = new SearchFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.fab_open, R.anim.fab_close,
                    R.anim.fab_open, R.anim.fab_close);
            transaction.replace(R.id.content, fragment, "check");
            transaction.addToBackStack(fragmentManager.getClass().getName());
            transaction.commit();

        } else if (id == R.id.nav_music) {
            Toast.makeText(MainActivity.this, "Coming soon", Toast.LENGTH_SHORT).show();

        } else if (id == R.id.nav_settings) {
            Fragment fragment = new SettingsFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.fab_open, R.anim.fab_close,
                    R.anim.fab_open, R.anim.fab_close);
            transaction.replace(R.id.content, fragment, "check");
            transaction.addToBackStack(fragmentManager.getClass().getName());
            transaction.commit();
        } else if (id == R.id.nav_share) {
            // Share sends the store address as plain text to any app that accepts ACTION_SEND.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.jalmetec.beat");
            startActivity(shareIntent);

        } else if (id == R.id.nav_rate_us) {
            ShowRateDialog(MainActivity.this);

        } else if (id == R.id.nav_feedback) {
            startActivity(new Intent(MainActivity.this, FeedbackActivity.class));

        }
        // The drawer closes after every item, and returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is the buffered share of the stream, 0 to 100, shown as secondary progress;
        // against the maximum of 99, 100 fills the bar.
        seekBar.setSecondaryProgress(percent);
        seekBar1.setSecondaryProgress(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Play icons come first; the PlaySong call below switches them back to pause once the next
        // track starts.
        btnPlay.setBackgroundResource(R.drawable.ic_play);
        ivPlay.setImageResource(R.drawable.ic_play);
        try {
            // The modes are reread from preferences, where the toggles commit them.
            preferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
            isRepeat = preferences.getBoolean("repeat", false);
            isShuffle = preferences.getBoolean("shuffle", false);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Order of choice: repeat replays the index, shuffle picks from 0 to size - 1 and can
        // repeat the same track, the last index wraps to 0, and otherwise the index advances. With
        // 5 tracks and both modes off, index 4 goes to 0 and index 2 goes to 3.
        if (isRepeat) {
            PlaySong(next, arrayList, status);
        } else if (isShuffle) {
            // nextInt throws for a bound of 0, so shuffle needs a non-empty queue.
            int max = arrayList.size();
            Random r = new Random();
            int randomNumber = r.nextInt(max);
            next = randomNumber;
            PlaySong(next, arrayList, status);
        } else if (next >= arrayList.size() - 1) {
            next = 0;
            PlaySong(next, arrayList, status);
        } else {
            next++;
            PlaySong(next, arrayList, status);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Builds one log line from the error category and the extra code; what =
        // MEDIA_ERROR_SERVER_DIED with extra -1004 gives "Media Player Error: Server Died (100)
        // -1004".
        StringBuilder msg = new StringBuilder();
        msg.append("Media Player Error: ");
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                msg.append("Not Valid for Progressive Playback");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                msg.append("Server Died");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                msg.append("Unknown");
                break;
            default:
                msg.append(" Non standard (");
                msg.append(what);
                msg.append(")");
        }
        msg.append(" (" + what + ") ");
        msg.append(extra);
        Log.e("error", msg.toString());
        // Returning true marks the error as handled, so the player does not go on to call
        // onCompletion.
        return true;
    }

    private void CallReceiver() {
        // Ringing and an active call both pause a playing track. Returning to idle resumes
        // nothing, so playback stays paused until the user presses play.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    //when Off hook i.e in call
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        // The listener stays registered until onDestroy passes LISTEN_NONE with the same listener.
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void getCurrentVersion() {
        // Reads the installed versionName, then starts GetLatestVersion, whose result is compared
        // with it once the background work finishes.
        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(this.getPackageName(), 0);
            currentVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new GetLatestVersion().execute();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes made by the user seek, and progress is read as seconds here: 30 seeks to
        // 30,000 ms.
        if (fromUser) {
            mediaPlayer.seekTo(progress * 1000);
            seekBar.setProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The dialog cannot be cancelled: only Update, which opens this package's store page through
     * the market scheme, or Later closes it. The shown dialog is kept in dialog1.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("A New Update is Available");

        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalmetec.beat")));
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        dialog1 = builder.show();

    }

    /**
     * Rate opens the store page through the market scheme when the package lookup succeeds, and
     * through the web address when it does not; LATER just closes the dialog.
     */
    private void ShowRateDialog(final Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                .setTitle("Rate application")
                .setMessage("Please, rate the app at PlayMarket")
                .setPositiveButton("RATE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (context != null) {
                            String url = "market://details?id=";
                            try {
                                context.getPackageManager()
                                        .getPackageInfo("com.jalmetec.beat", 0);
                            } catch (final PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                url = "https://play.google.com/store/apps/details?id=";
                            }
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url + context.getPackageName())));
                        }

                    }
                })
                .setNegativeButton("LATER", null);
        alertDialog.show();
    }

    /**
     * Fetches the store page off the main thread and takes the own text of its first
     * softwareVersion element; onPostExecute then runs on the main thread with that result.
     */
    public class GetLatestVersion extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            // Any failure, including first() returning null when the element is missing, is
            // swallowed and leaves latestVersion unchanged, which is null unless an earlier run
            // filled it.
            try {
                //It retrieves the latest version by scraping the content of current version from play store at runtime
                latestVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName()).timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div[itemprop=softwareVersion]")
                        .first()
                        .ownText();
            } catch (Exception e) {
            }
            return latestVersion;
        }

        public boolean isFinished() {
            return true;
        }

        @Override
        protected void onPostExecute(String Latest) {
            super.onPostExecute(Latest);
            // A null result shows nothing. Otherwise any difference from the installed
            // versionName, not only a newer version, raises the update dialog.
            if (Latest != null) {
                if (!currentVersion.equals(latestVersion)) {
                    showUpdateDialog();
                }
            }
        }
    }

}
