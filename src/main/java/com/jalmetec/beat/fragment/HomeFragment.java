/*
 * Builds the home screen of a music app: a rotating banner pager at the top and nine horizontal
 * song rows, each with a header and a view-all link. When the network check passes, onCreateView
 * binds the views and starts three background loads: banners, category names and the first song
 * row. Every song-row task but the last starts the next row's task when it finishes, so rows one
 * to nine load one after another, and a null response or a detached fragment ends that chain. The
 * banner load and the first-row load share one progress dialog. A Timer started after the banners
 * arrive advances the pager until onDestroyView cancels it. View-all links open
 * SingleCategoryFragment, and song taps go to MainActivity.PlaySong.
 */
package com.jalmetec.beat.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmetec.beat.R;
import com.jalmetec.beat.activity.MainActivity;
import com.jalmetec.beat.adapter.SliderOneAdapter;
import com.jalmetec.beat.model.CategoryModel;
import com.jalmetec.beat.model.SliderOneModel;
import com.jalmetec.beat.network.HttpHandler;
import com.jalmetec.beat.network.NetworkAvailablity;
import com.jalmetec.beat.utils.CirclePageIndicator;
import com.jalmetec.beat.utils.ItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Root of the inflated fragment_home layout; every view lookup in onCreateView goes through
     * it, and it is the value onCreateView returns.
     */
    private View view;
    private ViewPager vpBanner;
    private CirclePageIndicator vpIndicator;
    /**
     * Banner image URLs from the last successful banner load, null until then. The pager adapter
     * holds this same array, and the timer reads its length to wrap around, so rotation may only
     * start after it is assigned.
     */
    private String[] slidesArray;
    /**
     * Drives banner rotation. PagerTimer creates it and onDestroyView cancels it. It stays null
     * when no banner load has succeeded, which is why onDestroyView checks for null.
     */
    private Timer timer;
    /**
     * Row-one songs. Because it is static, one list serves every HomeFragment instance: each
     * onCreateView replaces it with a new list, and the row-one click handler reads the field at
     * tap time, so it passes whichever list the field holds then.
     */
    public static ArrayList<SliderOneModel> arrayList1;
    /**
     * Song lists for rows two to nine. Each is filled by its own loader task and handed to
     * MainActivity.PlaySong when an item in that row is tapped.
     */
    private ArrayList<SliderOneModel> arrayList2, arrayList3, arrayList4, arrayList5, arrayList6, arrayList7, arrayList8, arrayList9;
    /**
     * Category entries in response order, padded to nine so the header lookups at indexes 0 to 8
     * cannot run past the end.
     */
    private ArrayList<CategoryModel> catArrayList;
    /**
     * Scratch reference reused by every song loader. Each loop pass assigns a fresh
     * SliderOneModel, so no two list slots hold the same object. All loaders write it in
     * onPostExecute on the UI thread, so they do not race.
     */
    private SliderOneModel model1;
    /**
     * Scratch reference for LoadCategories; a new CategoryModel is assigned for every entry that
     * is added.
     */
    private CategoryModel catModel;
    private RecyclerView recyclerView1, recyclerView2, recyclerView3, recyclerView4, recyclerView5, recyclerView6, recyclerView7, recyclerView8, recyclerView9;
    /**
     * One progress dialog that LoadBanner and LoadCatOneSongs both show in onPreExecute. Each
     * dismisses it when it completes, so it disappears when the first of those two loads finishes,
     * not when both have.
     */
    private ProgressDialog dialog;
    /**
     * Only a temporary holder. onCreateView assigns a fresh LinearLayoutManager before each
     * RecyclerView, because a LayoutManager may be attached to one RecyclerView only. The field
     * ends up pointing at row nine's manager.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Reassigned by each song loader. Each RecyclerView keeps its own adapter, so once the chain
     * has run, this field refers only to the last row that was set.
     */
    private SliderOneAdapter adapter;
    /**
     * Category headers, filled by LoadCategories by list position: header n gets the n-th category
     * returned.
     */
    private TextView tvCatHeader1, tvCatHeader2, tvCatHeader3, tvCatHeader4, tvCatHeader5, tvCatHeader6, tvCatHeader7, tvCatHeader8, tvCatHeader9;
    /**
     * View-all links. onClick maps each one to a fixed category id for SingleCategoryFragment.
     */
    private TextView tvViewAll1, tvViewAll2, tvViewAll3, tvViewAll4, tvViewAll5, tvViewAll6, tvViewAll7, tvViewAll8, tvViewAll9;

    /**
     * Binds every view, gives each row a horizontal layout, creates fresh data lists and the
     * dialog, then starts loading. The fragment manager calls it again when the fragment returns
     * from the back stack, so every section is fetched anew each time the view is rebuilt.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        view = inflater.inflate(R.layout.fragment_home, container, false);

        // These lookups rely on fragment_home declaring each id. A missing id gives null, which
        // fails at the first method call on that view further down.
        vpBanner = view.findViewById(R.id.vp_home_banner);
        vpIndicator = view.findViewById(R.id.page_indicator);
        tvCatHeader1 = view.findViewById(R.id.tv_cat_header1);
        tvCatHeader2 = view.findViewById(R.id.tv_cat_header2);
        tvCatHeader3 = view.findViewById(R.id.tv_cat_header3);
        tvCatHeader4 = view.findViewById(R.id.tv_cat_header4);
        tvCatHeader5 = view.findViewById(R.id.tv_cat_header5);
        tvCatHeader6 = view.findViewById(R.id.tv_cat_header6);
        tvCatHeader7 = view.findViewById(R.id.tv_cat_header7);
        tvCatHeader8 = view.findViewById(R.id.tv_cat_header8);
        tvCatHeader9 = view.findViewById(R.id.tv_cat_header9);
        tvViewAll1 = view.findViewById(R.id.tv_cat_view_all_1);
        tvViewAll2 = view.findViewById(R.id.tv_cat_view_all_2);
        tvViewAll3 = view.findViewById(R.id.tv_cat_view_all_3);
        tvViewAll4 = view.findViewById(R.id.tv_cat_view_all_4);
        tvViewAll5 = view.findViewById(R.id.tv_cat_view_all_5);
        tvViewAll6 = view.findViewById(R.id.tv_cat_view_all_6);
        tvViewAll7 = view.findViewById(R.id.tv_cat_view_all_7);
        tvViewAll8 = view.findViewById(R.id.tv_cat_view_all_8);
        tvViewAll9 = view.findViewById(R.id.tv_cat_view_all_9);

        recyclerView1 = view.findViewById(R.id.recycler_view1);
        recyclerView2 = view.findViewById(R.id.recycler_view2);
        recyclerView3 = view.findViewById(R.id.recycler_view3);
        recyclerView4 = view.findViewById(R.id.recycler_view4);
        recyclerView5 = view.findViewById(R.id.recycler_view5);
        recyclerView6 = view.findViewById(R.id.recycler_view6);
        recyclerView7 = view.findViewById(R.id.recycler_view7);
        recyclerView8 = view.findViewById(R.id.recycler_view8);
        recyclerView9 = view.findViewById(R.id.recycler_view9);

        // Horizontal and not reversed, so items scroll sideways with the first song at the start
        // edge. Each row gets its own new instance, because a manager cannot be shared.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView1.setLayoutManager(layoutManager);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView2.setLayoutManager(layoutManager);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView3.setLayoutManager(layoutManager);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView4.setLayoutManager(layoutManager);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView5.setLayoutManager(layoutManager);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView6.setLayoutManager(layoutManager);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView7.setLayoutManager(layoutManager);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView8.setLayoutManager(layoutManager);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView9.setLayoutManager(layoutManager);

        // The lists and the dialog must exist before the execute calls below. onPreExecute runs
        // synchronously inside execute, where it clears a list or shows the dialog.
        arrayList1 = new ArrayList<>();
        arrayList2 = new ArrayList<>();
        arrayList3 = new ArrayList<>();
        arrayList4 = new ArrayList<>();
        arrayList5 = new ArrayList<>();
        arrayList6 = new ArrayList<>();
        arrayList7 = new ArrayList<>();
        arrayList8 = new ArrayList<>();
        arrayList9 = new ArrayList<>();
        catArrayList = new ArrayList<>();

        // Only the message is set here; the loaders show and dismiss the dialog.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");

        // When offline at creation, no request is made and this code does not retry later. The
        // view-all links below are still wired, so they can open category screens.
        if (NetworkAvailablity.chkStatus(getActivity())) {
            // Banners and categories load independently of the rows. Only row one is started here;
            // rows two to nine are started by the row before them.
            new LoadBanner().execute();
            new LoadCategories().execute();
            new LoadCatOneSongs().execute();
        } else {
            Toast.makeText(getActivity(), "Check Internet Connection !", Toast.LENGTH_SHORT).show();
        }

        // All nine links share this fragment's onClick, which tells them apart by view id.
        tvViewAll1.setOnClickListener(this);
        tvViewAll2.setOnClickListener(this);
        tvViewAll3.setOnClickListener(this);
        tvViewAll4.setOnClickListener(this);
        tvViewAll5.setOnClickListener(this);
        tvViewAll6.setOnClickListener(this);
        tvViewAll7.setOnClickListener(this);
        tvViewAll8.setOnClickListener(this);
        tvViewAll9.setOnClickListener(this);
        return view;
    }

    /**
     * Starts a Timer that advances the banner every five seconds, the first time five seconds
     * after the call. The TimerTask runs on the Timer's own thread, so it only posts to the pager,
     * and the posted Runnable runs on the UI thread, where the ViewPager may be touched. Call it
     * once per view: a second call replaces the field, and onDestroyView then cancels only the
     * newer Timer.
     */
    private void PagerTimer() {
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // View.post queues the Runnable on the UI thread's message queue. The pager itself
                // is never touched from the timer thread.
                vpBanner.post(new Runnable() {
                    @Override
                    public void run() {
                        // no banners means nothing to rotate
                        if (slidesArray.length > 0) {
                            // Wraps back to the first page: with 4 slides and page 3 showing, (3 +
                            // 1) % 4 = 0, so the pager returns to page 0.
                            vpBanner.setCurrentItem((vpBanner.getCurrentItem() + 1) % slidesArray.length);
                        }
                    }
                });
            }
        };
        // A new Timer is made on each call, because a cancelled Timer cannot schedule again;
        // onDestroyView's cancel stops this one together with its thread.
        timer = new Timer();
        timer.schedule(task, 5000, 5000);
    }

    /**
     * Opens SingleCategoryFragment for the tapped row. The id each link sends matches the id its
     * row's loader requests (rows one to nine use 1, 2, 3, 5, 6, 7, 8, 9 and 10), so the full list
     * shows the same category as the row. Replacing the content container destroys this fragment's
     * view, which stops the banner timer; going back recreates the view and reloads every section.
     */
    @Override
    public void onClick(View v) {
        // Built before the switch and shared by all cases. A click from a view not listed here
        // leaves it unused, and nothing happens.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            // Link one sends id 1, the same id LoadCatOneSongs requests.
            case R.id.tv_cat_view_all_1:
                bundle.putString("id", "1");
                Fragment fragment = new SingleCategoryFragment();
                fragment.setArguments(bundle);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replace takes this fragment's view out of the container. Because the transaction
                // goes on the back stack, the fragment instance is kept so that back navigation
                // can restore it.
                fragmentTransaction.replace(R.id.content, fragment, "check");
                // The entry name is the FragmentManager's class name, which is the same for every
                // link, so back-stack entries cannot be told apart by name.
                fragmentTransaction.addToBackStack(fragmentManager.getClass().getName());
                // commit is asynchronous; the swap happens on a later pass of the main thread,
                // after onClick has returned.
                fragmentTransaction.commit();
                break;
            // Link two sends id 2, matching LoadCatTwoSongs.
            case R.id.tv_cat_view_all_2:
                bundle.putString("id", "2");
                Fragment fragment2 = new SingleCategoryFragment();
                fragment2.setArguments(bundle);

                FragmentManager fragmentManager2 = getFragmentManager();
                FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
                fragmentTransaction2.replace(R.id.content, fragment2, "check");
                fragmentTransaction2.addToBackStack(fragmentManager2.getClass().getName());
                fragmentTransaction2.commit();
                break;
            // Link three sends id 3, matching LoadCatThreeSongs.
            case R.id.tv_cat_view_all_3:
                bundle.putString("id", "3");
                Fragment fragment3 = new SingleCategoryFragment();
                fragment3.setArguments(bundle);

                FragmentManager fragmentManager3 = getFragmentManager();
                FragmentTransaction fragmentTransaction3 = fragmentManager3.beginTransaction();
                fragmentTransaction3.replace(R.id.content, fragment3, "check");
                fragmentTransaction3.addToBackStack(fragmentManager3.getClass().getName());
                fragmentTransaction3.commit();
                break;
            // Link four sends id 5, matching LoadCatFourSongs. From here on, each link's id is one
            // more than its position: link nine sends 10.
            case R.id.tv_cat_view_all_4:
                bundle.putString("id", "5");
                Fragment fragment4 = new SingleCategoryFragment();
                fragment4.setArguments(bundle);

                FragmentManager fragmentManager4 = getFragmentManager();
                FragmentTransaction fragmentTransaction4 = fragmentManager4.beginTransaction();
                fragmentTransaction4.replace(R.id.content, fragment4, "check");
                fragmentTransaction4.addToBackStack(fragmentManager4.getClass().getName());
                fragmentTransaction4.commit();
                break;
            case R.id.tv_cat_view_all_5:
                bundle.putString("id", "6");
                Fragment fragment5 = new SingleCategoryFragment();
                fragment5.setArguments(bundle);

                FragmentManager fragmentManager5 = getFragmentManager();
                FragmentTransaction fragmentTransaction5 = fragmentManager5.beginTransaction();
                fragmentTransaction5.replace(R.id.content, fragment5, "check");
                fragmentTransaction5.addToBackStack(fragmentManager5.getClass().getName());
                fragmentTransaction5.commit();
                break;
            case R.id.tv_cat_view_all_6:
                bundle.putString("id", "7");
                Fragment fragment6 = new SingleCategoryFragment();
                fragment6.setArguments(bundle);

                FragmentManager fragmentManager6 = getFragmentManager();
                FragmentTransaction fragmentTransaction6 = fragmentManager6.beginTransaction();
                fragmentTransaction6.replace(R.id.content, fragment6, "check");
                fragmentTransaction6.addToBackStack(fragmentManager6.getClass().getName());
                fragmentTransaction6.commit();
                break;
            case R.id.tv_cat_view_all_7:
                bundle.putString("id", "8");
                Fragment fragment7 = new SingleCategoryFragment();
                fragment7.setArguments(bundle);

                FragmentManager fragmentManager7 = getFragmentManager();
                FragmentTransaction fragmentTransaction7 = fragmentManager7.beginTransaction();
                fragmentTransaction7.replace(R.id.content, fragment7, "check");
                fragmentTransaction7.addToBackStack(fragmentManager7.getClass().getName());
                fragmentTransaction7.commit();
                break;
            case R.id.tv_cat_view_all_8:
                bundle.putString("id", "9");
                Fragment fragment8 = new SingleCategoryFragment();
                fragment8.setArguments(bundle);

                FragmentManager fragmentManager8 = getFragmentManager();
                FragmentTransaction fragmentTransaction8 = fragmentManager8.beginTransaction();
                fragmentTransaction8.replace(R.id.content, fragment8, "check");
                fragmentTransaction8.addToBackStack(fragmentManager8.getClass().getName());
                fragmentTransaction8.commit();
                break;
            case R.id.tv_cat_view_all_9:
                bundle.putString("id", "10");
                Fragment fragment9 = new SingleCategoryFragment();
                fragment9.setArguments(bundle);

                FragmentManager fragmentManager9 = getFragmentManager();
                FragmentTransaction fragmentTransaction9 = fragmentManager9.beginTransaction();
                fragmentTransaction9.replace(R.id.content, fragment9, "check");
                fragmentTransaction9.addToBackStack(fragmentManager9.getClass().getName());
                fragmentTransaction9.commit();
                break;
        }
    }

    /**
     * Resets the activity title each time this fragment resumes, including on return from
     * SingleCategoryFragment. It also shows the activity's playing bar once MainActivity.arrayList
     * is non-null.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Beat");
        // The bar is only ever made visible here, never hidden, so it stays as it is while the
        // list is null.
        if (MainActivity.arrayList != null) {
            MainActivity.rlPlaying.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs both when onClick's replace takes this fragment off screen and on final teardown.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner timer ends with the view it rotates; a new view starts its own.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Last link of the row chain. It loads category 10 into row nine and starts no further task,
     * so when it finishes, song loading for this view is complete.
     */
    private class LoadCatNineSongs extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears on the UI thread before the request starts, so the list holds only the newest
            // response.
            arrayList9.clear();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpHandler sh = new HttpHandler();
            // Category id 10 is the last path segment; the ninth view-all link sends the same id.
            String link = "http://music-api.example/music/admin_api/view_songs_id/10";
            // replaceAll takes a regex, and a single space matches literally, so each space
            // becomes %20 and every other character stays as it is.
            String url = link.replaceAll(" ", "%20");
            // Blocking network call on the AsyncTask worker thread. onPostExecute treats a null
            // return as no connection.
            String jsonStr = sh.makeServiceCall(url);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The fragment may have been removed while the request ran. Returning here avoids
            // working with a null activity and detached views.
            if (!isAdded()) {
                return;
            }
            // Row nine has no successor to skip, so a failure here only shows the toast.
            if (result == null) {
                Toast.makeText(getActivity(), "Check Internet Connection !", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    // optString turns a JSON boolean into its text, so both true and the string
                    // "true" pass. A missing status fails the check, and the row stays empty.
                    final String status = json.optString("status");

                    if (status.equals("true")) {
                        // getJSONArray throws when result is missing or is not an array. The catch
                        // below then only logs the error.
                        JSONArray array = json.getJSONArray("result");

                        // An empty result array adds no items, but the adapter below is still set,
                        // giving an empty row.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // Every field is read with optString, so a missing key blanks only
                            // that field instead of rejecting the whole entry.
                            String song_id = obj.optString("song_id");
                            String song_name = obj.optString("song_name");
                            String thumbnail = obj.optString("thumbnail");
                            String song_link = obj.optString("song_link");
                            String cat_id = obj.optString("cat_id");
                            String singers = obj.optString("singers");
                            String actors = obj.optString("actors");
                            String album = obj.optString("album");
                            String tags = obj.optString("tags");
                            String year = obj.optString("year");
                            String song_created_date = obj.optString("song_created_date");
                            String cat_name = obj.optString("cat_name");

                            model1 = new SliderOneModel();
                            model1.setSongId(song_id);
                            model1.setSongName(song_name);
                            model1.setThumbnail(thumbnail);
                            model1.setSongLink(song_link);
                            model1.setCatId(cat_id);
                            model1.setSingers(singers);
                            model1.setActors(actors);
                            model1.setAlbum(album);
                            model1.setTags(tags);
                            model1.setYear(year);
                            model1.setSongCreatedDate(song_created_date);
                            model1.setCatName(cat_name);
                            arrayList9.add(model1);
                        }

                        // The click handler reads arrayList9 at tap time and passes the tapped
                        // position, an index into that list, to MainActivity.PlaySong. The cast
                        // requires the host activity to be MainActivity.
                        adapter = new SliderOneAdapter(getActivity(), arrayList9, new ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                MainActivity mainActivity = (MainActivity) getActivity();
                                MainActivity.rlPlaying.setVisibility(View.VISIBLE);
                                mainActivity.PlaySong(position, arrayList9, "1");
                            }
                        });
                        recyclerView9.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads category 9 into row eight, then starts LoadCatNineSongs whatever the JSON said: after
     * success, after a status other than true, and after a parse error. Only a null response or a
     * detached fragment stops the chain here, and then row nine is never requested.
     */
    private class LoadCatEightSongs extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            arrayList8.clear();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpHandler sh = new HttpHandler();
            String link = "http://music-api.example/music/admin_api/view_songs_id/9";
            String url = link.replaceAll(" ", "%20");
            String jsonStr = sh.makeServiceCall(url);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Returning early here also skips starting row nine, so a fragment removed mid-load
            // stops the rest of the chain.
            if (!isAdded()) {
                return;
            }
            if (result == null) {
                Toast.makeText(getActivity(), "Check Internet Connection !", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    final String status = json.optString("status");

                    if (status.equals("true")) {
                        JSONArray array = json.getJSONArray("result");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String song_id = obj.optString("song_id");
                            String song_name = obj.optString("song_name");
                            String thumbnail = obj.optString("thumbnail");
                            String song_link = obj.optString("song_link");
                            String cat_id = obj.optString("cat_id");
                            String singers = obj.optString("singers");
                            String actors = obj.optString("actors");
                            String album = obj.optString("album");
                            String tags = obj.optString("tags");
                            String year = obj.optString("year");
                            String song_created_date = obj.optString("song_created_date");
                            String cat_name = obj.optString("cat_name");

                            model1 = new SliderOneModel();
                            model1.setSongId(song_id);
                            model1.setSongName(song_name);
                            model1.setThumbnail(thumbnail);
                            model1.setSongLink(song_link);
                            model1.setCatId(cat_id);
                            model1.setSingers(singers);
                            model1.setActors(actors);
                            model1.setAlbum(album);
                            model1.setTags(tags);
                            model1.setYear(year);
                            model1.setSongCreatedDate(song_created_date);
                            model1.setCatName(cat_name);
                            arrayList8.add(model1);
                        }

                        adapter = new SliderOneAdapter(getActivity(), arrayList8, new ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                MainActivity mainActivity = (MainActivity) getActivity();
                                MainActivity.rlPlaying.setVisibility(View.VISIBLE);
                                mainActivity.PlaySong(position, arrayList8, "1");
                            }
                        });
                        recyclerView8.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // The next row is started only after this row's adapter is set, so rows
                        // fill top to bottom with at most one song request in flight.
                        new LoadCatNineSongs().execute();

                    } else {
                        new LoadCatNineSongs().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Starting the next row after a parse error keeps one malformed response from
                    // leaving all later rows unloaded.
                    new LoadCatNineSongs().execute();
                }
            }
        }
    }

    /**
     * Row seven, category 8, handing on to LoadCatEightSongs in the same way. Example: if this
     * response is null, the toast appears once, and rows eight and nine are never requested, so
     * they stay empty for this view.
     */
    private class LoadCatSevenSongs extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            arrayList7.clear();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpHandler sh = new HttpHandler();
            // Requests category 8; the seventh view-all link sends the same id.
            String link = "http://music-api.example/music/admin_api/view_songs_id/8";
            String url = link.replaceAll(" ", "%20");
            String jsonStr = sh.makeServiceCall(url);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isAdded()) {
                return;
            }
            if (result == null) {
                Toast.makeText(getActivity(), "Check Internet Connection !", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    final String status = json.optString("status");

                    if (status.equals("true")) {
                        JSONArray array = json.getJSONArray("result");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String song_id = obj.optString("song_id");
                            String song_name = obj.optString("song_name");
                            String thumbnail = obj.optString("thumbnail");
                            String song_link = obj.optString("song_link");
                            String cat_id = obj.optString("cat_id");
                            String singers = obj.optString("singers");
                            String actors = obj.optString("actors");
                            String album = obj.optString("album");
                            String tags = obj.optString("tags");
                            String year = obj.optString("year");
                            String song_created_date = obj.optString("song_created_date");
                            String cat_name = obj.optString("cat_name");

                            model1 = new SliderOneModel();
                            model1.setSongId(song_id);
                            model1.setSongName(song_name);
                            model1.setThumbnail(thumbnail);
                            model1.setSongLink(song_link);
                            model1.setCatId(cat_id);
                            model1.setSingers(singers);
                            model1.setActors(actors);
                            model1.setAlbum(album);
                            model1.setTags(tags);
                            model1.setYear(year);
                            model1.setSongCreatedDate(song_created_date);
                            model1.setCatName(cat_name);
                            arrayList7.add(model1);
                        }

                        adapter = new SliderOneAdapter(getActivity(), arrayList7, new ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                MainActivity mainActivity = (MainActivity) getActivity();
                                MainActivity.rlPlaying.setVisibility(View.VISIBLE);
                                mainActivity.PlaySong(position, arrayList7, "1");
                            }
                        });
                        recyclerView7.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        new LoadCatEightSongs().execute();

                    } else {
                        new LoadCatEightSongs().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new LoadCatEightSongs().execute();
                }
            }
        }
    }

    /**
     * Row six, category 7. It follows the same pattern and starts LoadCatSevenSongs on every
     * outcome except a null response or a detached fragment.
     */
    private class LoadCatSixSongs extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            arrayList6.clear();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpHandler sh = new HttpHandler();
            String link = "http://music-api.example/music/admin_api/view_songs_id/7";
            String url = link.replaceAll(" ", "%20");
            String jsonStr = sh.makeServiceCall(url);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isAdded()) {
                return;
            }
            // A null response here ends the chain, so rows seven to nine are not requested for
            // this view.
            if (result == null) {
                Toast.makeText(getActivity(), "Check Internet Connection !", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    final String status = json.optString("status");

                    if (status.equals("true")) {
                        JSONArray array = json.getJSONArray("result");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String song_id = obj.optString("song_id");
                            String song_name = obj.optString("song_name");
                            String thumbnail = obj.optString("thumbnail");
                            String song_link = obj.optString("song_link");
                            String cat_id = obj.optString("cat_id");
                            String singers = obj.optString("singers");
                            String actors = obj.optString("actors");
                            String album = obj.optString("album");
                            String tags = obj.optString("tags");
                            String year = obj.optString("year");
                            String song_created_date = obj.optString("song_created_date");
                            String cat_name = obj.optString("cat_name");

                            model1 = new SliderOneModel();
                            model1.setSongId(song_id);
                            model1.setSongName(song_name);
                            model1.setThumbnail(thumbnail);
                            model1.setSongLink(song_link);
                            model1.setCatId(cat_id);
                            model1.setSingers(singers);
                            model1.setActors(actors);
                            model1.setAlbum(album);
                            model1.setTags(tags);
                            model1.setYear(year);
                            model1.setSongCreatedDate(song_created_date);
                            model1.setCatName(cat_name);
                            arrayList6.add(model1);
                        }

                        adapter = new SliderOneAdapter(getActivity(), arrayList6, new ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                MainActivity mainActivity = (MainActivity) getActivity();
                                MainActivity.rlPlaying.setVisibility(View.VISIBLE);
                                // The string "1" is passed for every row, whichever category the
                                // list holds.
                                mainActivity.PlaySong(position, arrayList6, "1");
                            }
                        });
                        recyclerView6.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        new LoadCatSevenSongs().execute();

                    } else {
                        new LoadCatSevenSongs().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new LoadCatSevenSongs().execute();
                }
            }
        }
    }

    /**
     * Row five, category 6, then LoadCatSixSongs.
     */
    private class LoadCatFiveSongs extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            arrayList5.clear();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpHandler sh = new HttpHandler();
            String link = "http://music-api.example/music/admin_api/view_songs_id/6";
            String url = link.replaceAll(" ", "%20");
            String jsonStr = sh.makeServiceCall(url);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Like every loader, it checks isAdded before touching views or getActivity().
            if (!isAdded()) {
                return;
            }
            if (result == null) {
                Toast.makeText(getActivity(), "Check Internet Connection !", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    final String status = json.optString("status");

                    if (status.equals("true")) {
                        JSONArray array = json.getJSONArray("result");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String song_id = obj.optString("song_id");
                            String song_name = obj.optString("song_name");
                            String thumbnail = obj.optString("thumbnail");
                            String song_link = obj.optString("song_link");
                            String cat_id = obj.optString("cat_id");
                            String singers = obj.optString("singers");
                            String actors = obj.optString("actors");
                            String album = obj.optString("album");
                            String tags = obj.optString("tags");
                            String year = obj.optString("year");
                            String song_created_date = obj.optString("song_created_date");
                            String cat_name = obj.optString("cat_name");

                            model1 = new SliderOneModel();
                            model1.setSongId(song_id);
                            model1.setSongName(song_name);
                            model1.setThumbnail(thumbnail);
                            model1.setSongLink(song_link);
                            model1.setCatId(cat_id);
                            model1.setSingers(singers);
                            model1.setActors(actors);
                            model1.setAlbum(album);
                            model1.setTags(tags);
                            model1.setYear(year);
                            model1.setSongCreatedDate(song_created_date);
                            model1.setCatName(cat_name);
                            arrayList5.add(model1);
                        }

                        adapter = new SliderOneAdapter(getActivity(), arrayList5, new ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                MainActivity mainActivity = (MainActivity) getActivity();
                                MainActivity.rlPlaying.setVisibility(View.VISIBLE);
                                mainActivity.PlaySong(position, arrayList5, "1");
                            }
                        });
                        recyclerView5.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        new LoadCatSixSongs().execute();

                    } else {
                        new LoadCatSixSongs().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new LoadCatSixSongs().execute();
                }
            }
        }
    }

    /**
     * Row four, which requests category 5; no row in this fragment requests category 4. It then
     * starts LoadCatFiveSongs.
     */
    private class LoadCatFourSongs extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            arrayList4.clear();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpHandler sh = new HttpHandler();
            String link = "http://music-api.example/music/admin_api/view_songs_id/5";
            String url = link.replaceAll(" ", "%20");
            String jsonStr = sh.makeServiceCall(url);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isAdded()) {
                return;
            }
            // Once a response is null, later rows are not attempted, so the toast shows at most
            // once per song chain.
            if (result == null) {
                Toast.makeText(getActivity(), "Check Internet Connection !", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    final String status = json.optString("status");

                    if (status.equals("true")) {
                        JSONArray array = json.getJSONArray("result");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String song_id = obj.optString("song_id");
                            String song_name = obj.optString("song_name");
                            String thumbnail = obj.optString("thumbnail");
                            String song_link = obj.optString("song_link");
                            String cat_id = obj.optString("cat_id");
                            String singers = obj.optString("singers");
                            String actors = obj.optString("actors");
                            String album = obj.optString("album");
                            String tags = obj.optString("tags");
                            String year = obj.optString("year");
                            String song_created_date = obj.optString("song_created_date");
                            String cat_name = obj.optString("cat_name");

                            model1 = new SliderOneModel();
                            model1.setSongId(song_id);
                            model1.setSongName(song_name);
                            model1.setThumbnail(thumbnail);
                            model1.setSongLink(song_link);
                            model1.setCatId(cat_id);
                            model1.setSingers(singers);
                            model1.setActors(actors);
                            model1.setAlbum(album);
                            model1.setTags(tags);
                            model1.setYear(year);
                            model1.setSongCreatedDate(song_created_date);
                            model1.setCatName(cat_name);
                            arrayList4.add(model1);
                        }

                        adapter = new SliderOneAdapter(getActivity(), arrayList4, new ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                MainActivity mainActivity = (MainActivity) getActivity();
                                MainActivity.rlPlaying.setVisibility(View.VISIBLE);
                                mainActivity.PlaySong(position, arrayList4, "1");
                            }
                        });
                        recyclerView4.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        new LoadCatFiveSongs().execute();

                    } else {
                        new LoadCatFiveSongs().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new LoadCatFiveSongs().execute();
                }
            }
        }
    }

    /**
     * Row three, category 3, then LoadCatFourSongs.
     */
    private class LoadCatThreeSongs extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs inside execute on the UI thread, which here means during row two's
            // onPostExecute.
            arrayList3.clear();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpHandler sh = new HttpHandler();
            String link = "http://music-api.example/music/admin_api/view_songs_id/3";
            String url = link.replaceAll(" ", "%20");
            String jsonStr = sh.makeServiceCall(url);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isAdded()) {
                return;
            }
            if (result == null) {
                Toast.makeText(getActivity(), "Check Internet Connection !", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    final String status = json.optString("status");

                    if (status.equals("true")) {
                        JSONArray array = json.getJSONArray("result");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String song_id = obj.optString("song_id");
                            String song_name = obj.optString("song_name");
                            String thumbnail = obj.optString("thumbnail");
                            String song_link = obj.optString("song_link");
                            String cat_id = obj.optString("cat_id");
                            String singers = obj.optString("singers");
                            String actors = obj.optString("actors");
                            String album = obj.optString("album");
                            String tags = obj.optString("tags");
                            String year = obj.optString("year");
                            String song_created_date = obj.optString("song_created_date");
                            String cat_name = obj.optString("cat_name");

                            model1 = new SliderOneModel();
                            model1.setSongId(song_id);
                            model1.setSongName(song_name);
                            model1.setThumbnail(thumbnail);
                            model1.setSongLink(song_link);
                            model1.setCatId(cat_id);
                            model1.setSingers(singers);
                            model1.setActors(actors);
                            model1.setAlbum(album);
                            model1.setTags(tags);
                            model1.setYear(year);
                            model1.setSongCreatedDate(song_created_date);
                            model1.setCatName(cat_name);
                            arrayList3.add(model1);
                        }

                        adapter = new SliderOneAdapter(getActivity(), arrayList3, new ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                MainActivity mainActivity = (MainActivity) getActivity();
                                MainActivity.rlPlaying.setVisibility(View.VISIBLE);
                                mainActivity.PlaySong(position, arrayList3, "1");
                            }
                        });
                        recyclerView3.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        new LoadCatFourSongs().execute();

                    } else {
                        new LoadCatFourSongs().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new LoadCatFourSongs().execute();
                }
            }
        }
    }

    /**
     * Row two, category 2, started by LoadCatOneSongs and starting LoadCatThreeSongs.
     */
    private class LoadCatTwoSongs extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            arrayList2.clear();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpHandler sh = new HttpHandler();
            String link = "http://music-api.example/music/admin_api/view_songs_id/2";
            String url = link.replaceAll(" ", "%20");
            String jsonStr = sh.makeServiceCall(url);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isAdded()) {
                return;
            }
            if (result == null) {
                Toast.makeText(getActivity(), "Check Internet Connection !", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    final String status = json.optString("status");

                    if (status.equals("true")) {
                        JSONArray array = json.getJSONArray("result");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String song_id = obj.optString("song_id");
                            String song_name = obj.optString("song_name");
                            String thumbnail = obj.optString("thumbnail");
                            String song_link = obj.optString("song_link");
                            String cat_id = obj.optString("cat_id");
                            String singers = obj.optString("singers");
                            String actors = obj.optString("actors");
                            String album = obj.optString("album");
                            String tags = obj.optString("tags");
                            String year = obj.optString("year");
                            String song_created_date = obj.optString("song_created_date");
                            String cat_name = obj.optString("cat_name");

                            model1 = new SliderOneModel();
                            model1.setSongId(song_id);
                            model1.setSongName(song_name);
                            model1.setThumbnail(thumbnail);
                            model1.setSongLink(song_link);
                            model1.setCatId(cat_id);
                            model1.setSingers(singers);
                            model1.setActors(actors);
                            model1.setAlbum(album);
                            model1.setTags(tags);
                            model1.setYear(year);
                            model1.setSongCreatedDate(song_created_date);
                            model1.setCatName(cat_name);
                            arrayList2.add(model1);
                        }

                        adapter = new SliderOneAdapter(getActivity(), arrayList2, new ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                MainActivity mainActivity = (MainActivity) getActivity();
                                MainActivity.rlPlaying.setVisibility(View.VISIBLE);
                                mainActivity.PlaySong(position, arrayList2, "1");
                            }
                        });
                        recyclerView2.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        new LoadCatThreeSongs().execute();

                    } else {
                        new LoadCatThreeSongs().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new LoadCatThreeSongs().execute();
                }
            }
        }
    }

    /**
     * First row and head of the chain, started from onCreateView. It shares the progress dialog
     * with LoadBanner: it shows the dialog in onPreExecute and dismisses it on every outcome
     * except a detached fragment. After that it starts LoadCatTwoSongs unless the response was
     * null.
     */
    private class LoadCatOneSongs extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            arrayList1.clear();
            // If LoadBanner has already shown the dialog, this shows the same single dialog again,
            // so no second dialog appears.
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpHandler sh = new HttpHandler();
            String link = "http://music-api.example/music/admin_api/view_songs_id/1";
            String url = link.replaceAll(" ", "%20");
            String jsonStr = sh.makeServiceCall(url);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isAdded()) {
                return;
            }
            // A null response dismisses the dialog but does not start row two, so rows two to nine
            // stay empty for this view.
            if (result == null) {
                dialog.dismiss();
                dialog.hide();
                Toast.makeText(getActivity(), "Check Internet Connection !", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    final String status = json.optString("status");

                    if (status.equals("true")) {
                        JSONArray array = json.getJSONArray("result");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String song_id = obj.optString("song_id");
                            String song_name = obj.optString("song_name");
                            String thumbnail = obj.optString("thumbnail");
                            String song_link = obj.optString("song_link");
                            String cat_id = obj.optString("cat_id");
                            String singers = obj.optString("singers");
                            String actors = obj.optString("actors");
                            String album = obj.optString("album");
                            String tags = obj.optString("tags");
                            String year = obj.optString("year");
                            String song_created_date = obj.optString("song_created_date");
                            String cat_name = obj.optString("cat_name");

                            model1 = new SliderOneModel();
                            model1.setSongId(song_id);
                            model1.setSongName(song_name);
                            model1.setThumbnail(thumbnail);
                            model1.setSongLink(song_link);
                            model1.setCatId(cat_id);
                            model1.setSingers(singers);
                            model1.setActors(actors);
                            model1.setAlbum(album);
                            model1.setTags(tags);
                            model1.setYear(year);
                            model1.setSongCreatedDate(song_created_date);
                            model1.setCatName(cat_name);
                            arrayList1.add(model1);
                        }

                        // The dialog closes before the row is bound, so the row appears just as
                        // the dialog goes.
                        dialog.dismiss();
                        dialog.hide();

                        adapter = new SliderOneAdapter(getActivity(), arrayList1, new ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                MainActivity mainActivity = (MainActivity) getActivity();
                                MainActivity.rlPlaying.setVisibility(View.VISIBLE);
                                // Row one's list is the static field, read at tap time rather than
                                // captured when the handler was built.
                                mainActivity.PlaySong(position, arrayList1, "1");
                            }
                        });
                        recyclerView1.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        new LoadCatTwoSongs().execute();

                    } else {
                        dialog.dismiss();
                        dialog.hide();
                        // Even when the status is not true, row two still loads, and row one
                        // remains an empty RecyclerView with no adapter.
                        new LoadCatTwoSongs().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    dialog.hide();
                    new LoadCatTwoSongs().execute();
                }
            }
        }
    }

    /**
     * Fetches category names for the nine headers. It has no onPreExecute, shows no dialog and
     * starts no other task, so the song chain neither waits for it nor depends on it.
     */
    private class LoadCategories extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            HttpHandler sh = new HttpHandler();
            String link = "http://music-api.example/music/admin_api/view_category";
            String url = link.replaceAll(" ", "%20");
            String jsonStr = sh.makeServiceCall(url);

            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isAdded()) {
                return;
            }
            // On a null response, no retry is made; the headers keep whatever text the layout gave
            // them.
            if (result == null) {
                Toast.makeText(getActivity(), "Check Internet Connection !", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    final String status = json.optString("status");

                    // A status other than true also leaves every header with its layout text.
                    if (status.equals("true")) {
                        JSONArray array = json.getJSONArray("result");
                        // Entries are appended in response order, and that order, not cat_id,
                        // decides which header gets which name.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String cat_id = obj.optString("cat_id");
                            String cat_name = obj.optString("cat_name");

                            catModel = new CategoryModel();
                            catModel.setCatId(cat_id);
                            catModel.setCatName(cat_name);
                            catArrayList.add(catModel);
                        }
                        // Headers without a category stay empty.
                        while (catArrayList.size() < 9) {
                            // With 6 categories returned, three blank models are added, so indexes
                            // 6, 7 and 8 are valid. With 12 returned, this loop adds nothing, and
                            // entries 9 to 11 are never shown.
                            catArrayList.add(new CategoryModel());
                        }

                        // Header n is not matched to row n's songs by id: row four loads category
                        // 5, yet its header shows the fourth category returned.
                        tvCatHeader1.setText(catArrayList.get(0).getCatName());
                        tvCatHeader2.setText(catArrayList.get(1).getCatName());
                        tvCatHeader3.setText(catArrayList.get(2).getCatName());
                        tvCatHeader4.setText(catArrayList.get(3).getCatName());
                        tvCatHeader5.setText(catArrayList.get(4).getCatName());
                        tvCatHeader6.setText(catArrayList.get(5).getCatName());
                        tvCatHeader7.setText(catArrayList.get(6).getCatName());
                        tvCatHeader8.setText(catArrayList.get(7).getCatName());
                        tvCatHeader9.setText(catArrayList.get(8).getCatName());

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches banner image URLs, then builds the pager, starts rotation and binds the indicator,
     * in that order. It shows the shared progress dialog and closes it on every outcome except a
     * detached fragment.
     */
    private class LoadBanner extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpHandler sh = new HttpHandler();
            String link = "http://music-api.example/music/admin_api/view_banners";
            String url = link.replaceAll(" ", "%20");
            String jsonStr = sh.makeServiceCall(url);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isAdded()) {
                return;
            }
            // After a null response, the pager gets no adapter and no timer is started, so timer
            // stays null for onDestroyView.
            if (result == null) {
                dialog.dismiss();
                dialog.hide();
                Toast.makeText(getActivity(), "Check Internet Connection !", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    final String status = json.optString("status");

                    if (status.equals("true")) {
                        JSONArray array = json.getJSONArray("result");

                        // Sized from the response, so the pager and the timer's modulo use the
                        // same count. An empty array gives length 0, which the check in the
                        // timer's Runnable skips.
                        slidesArray = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String banner_image = obj.optString("banner_image");
                            slidesArray[i] = banner_image;
                        }

                        dialog.dismiss();
                        dialog.hide();
                        // A new adapter for each load. It holds the array it was given, so
                        // reassigning slidesArray later would not reach an adapter that is already
                        // set.
                        PagerAdapter adapter = new CustomPagerAdapter(getActivity(), slidesArray);
                        vpBanner.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // Started here because this is the first point where slidesArray is set
                        // and the pager has its pages.
                        PagerTimer();
                        // Bound last, so the indicator is attached to a pager that already has
                        // this load's pages.
                        vpIndicator.setViewPager(vpBanner);

                    } else {
                        dialog.dismiss();
                        dialog.hide();
                        // A status other than true gives no adapter and no timer, so the banner
                        // area stays empty and onDestroyView finds timer null.
                        Toast.makeText(getActivity(), "Banner data not found !", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A parse error also leaves the pager empty and the timer unstarted; unlike
                    // the other failures, it shows no toast.
                    e.printStackTrace();
                    dialog.dismiss();
                    dialog.hide();
                }
            }
        }
    }

    /**
     * Builds one page per banner URL from pager_item and loads each image with Picasso. The
     * inflated page root is itself the key object returned to ViewPager, and isViewFromObject and
     * destroyItem both depend on that.
     */
    private class CustomPagerAdapter extends PagerAdapter {

        private Context context1;
        private LayoutInflater inflater;
        private String[] slideArray;

        /**
         * Keeps the given array by reference and gets the inflater from the context. LoadBanner
         * builds it only after its isAdded check, so getActivity() supplies a non-null context.
         */
        public CustomPagerAdapter(Context context, String[] slidesArray) {
            context1 = context;
            slideArray = slidesArray;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The page count equals the number of banners; there are zero pages when the response
            // array was empty.
            return slideArray.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check against the key returned by instantiateItem. The cast requires
            // pager_item's root to be a RelativeLayout.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // attachToRoot is false so that the layout params come from container while the view
            // is added by hand below.
            View view = inflater.inflate(R.layout.pager_item, container, false);
            ImageView iv_slide = view.findViewById(R.id.iv_slider);
            // fit() scales the image to the ImageView's bounds, so Picasso waits until the view
            // has been measured before decoding.
            Picasso.with(context1).load(slideArray[position]).fit().into(iv_slide);
            // ViewPager requires the adapter to add the page to container before returning its
            // key.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes a page that ViewPager no longer keeps near the current one. The cast matches
            // the RelativeLayout root checked in isViewFromObject.
            container.removeView((RelativeLayout) object);
        }
    }
}
