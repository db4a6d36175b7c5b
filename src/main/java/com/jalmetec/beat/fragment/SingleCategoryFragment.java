/*
 * Shows the songs of one category as a list and hands a tapped song to the host activity for
 * playback. The view is built first and the category id is read from the arguments, and then, if
 * the network is available, LoadSongsData fetches the song JSON on a worker thread. Its UI-thread
 * callback parses the JSON into SliderOneModel rows inside the shared arrayList, binds a
 * SingleCategoryAdapter and sets the activity title from the category name. The click listener
 * passes that same list object and the tapped position to MainActivity.PlaySong, so the rows and
 * the played list stay aligned.
 */
package com.jalmetec.beat.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalmetec.beat.R;
import com.jalmetec.beat.activity.MainActivity;
import com.jalmetec.beat.adapter.SingleCategoryAdapter;
import com.jalmetec.beat.model.SliderOneModel;
import com.jalmetec.beat.network.HttpHandler;
import com.jalmetec.beat.network.NetworkAvailablity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleCategoryFragment extends Fragment {

    private View view;
    private ListView lvSongs;
    private String id = "";
    private SliderOneModel model;
    private ArrayList<SliderOneModel> arrayList;
    private SingleCategoryAdapter adapter;

    public SingleCategoryFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_single_category, container, false);

        // The fragment must be created with arguments holding "id", because getArguments() returns
        // null otherwise and getString would throw.
        id = getArguments().getString("id");

        lvSongs = view.findViewById(R.id.lv_single_cat);

        // The task later clears and refills this same list object, which the click listener also
        // passes on.
        arrayList = new ArrayList<>();

        // With no network no task starts, so the list stays empty and only a toast appears.
        if (NetworkAvailablity.chkStatus(getActivity())){
            new LoadSongsData().execute();
        }
        else {
            Toast.makeText(getActivity(), "Check Internet Connection !", Toast.LENGTH_SHORT).show();
        }

        lvSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This cast requires the host to be MainActivity; position indexes arrayList
                // because the adapter is built over that list.
                MainActivity activity = (MainActivity)getActivity();
                activity.PlaySong(position, arrayList, "1");
            }
        });

        return view;
    }

    /**
     * doInBackground runs on a worker thread and returns the raw response, while onPostExecute
     * runs on the UI thread, where touching views is allowed.
     */
    private class LoadSongsData extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... strings) {
            HttpHandler sh = new HttpHandler();

            // Spaces in the id become %20 so the path stays a valid URL, for example "a b" becomes
            // "a%20b".
            String url = ("http://music.example/music/admin_api/view_songs_id/"+id).replaceAll(" ","%20");

            String jsonStr = sh.makeServiceCall(url);

            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Nothing is shown once the user has left this screen.
            if (!isAdded()) {
                return;
            }

            // A null response is treated as a connection failure.
            if (result == null){
                Toast.makeText(getActivity(), "Check Internet Connection !", Toast.LENGTH_SHORT).show();
            }
            else {
                try {
                    // The list is cleared before parsing, so a repeated load replaces the rows
                    // instead of appending duplicates.
                    arrayList.clear();

                    JSONObject json = new JSONObject(result);
                    // optString gives "" when status is absent, which falls to the empty-list
                    // branch; the && short-circuits, so "result" is read only after a true status.
                    String status = json.optString("status");

                    // A success without songs also counts as an empty list.
                    if (status.equals("true") && json.getJSONArray("result").length() > 0){
                        JSONArray array = json.getJSONArray("result");
                        for (int i=0; i<array.length(); i++){
                            JSONObject obj = array.getJSONObject(i);
                            // Each optString returns "" for a missing field instead of throwing.
                            String songId = obj.optString("song_id");
                            String songName = obj.optString("song_name");
                            String thumbnail = obj.optString("thumbnail");
                            String songLink = obj.optString("song_link");
                            String catId = obj.optString("cat_id");
                            String singers = obj.optString("singers");
                            String actors = obj.optString("actors");
                            String album = obj.optString("album");
                            String tags = obj.optString("tags");
                            String year = obj.optString("year");
                            String songCreatedDate = obj.optString("song_created_date");
                            String catName = obj.optString("cat_name");

                            // A new model is made for each row, so the list never holds the same
                            // object twice.
                            model = new SliderOneModel();

                            model.setSongId(songId);
                            model.setSongName(songName);
                            model.setThumbnail(thumbnail);
                            model.setSongLink(songLink);
                            model.setCatId(catId);
                            model.setSingers(singers);
                            model.setActors(actors);
                            model.setAlbum(album);
                            model.setTags(tags);
                            model.setYear(year);
                            model.setCatName(catName);

                            arrayList.add(model);
                        }

                        // A fresh adapter is built over the filled list on each successful load.
                        adapter = new SingleCategoryAdapter(getActivity(), arrayList);
                        lvSongs.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        // The branch requires at least one song, so index 0 always exists here.
                        getActivity().setTitle(arrayList.get(0).getCatName());
                    }
                    else {
                        Toast.makeText(getActivity(), "List empty", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a true status without a "result" array, lands here and is
                    // only logged, which leaves the list cleared and shows no toast.
                    e.printStackTrace();
                }
            }
        }
    }

}
