/*
 * Filters the songs in HomeFragment.arrayList1 as the user types and lists the matches. Tapping a
 * match hands the filtered list and the tapped position to MainActivity.PlaySong. The result list
 * is created once per view and given to SearchResultAdapter. Each keystroke empties and refills
 * that same list in place, then notifies the adapter.
 */
package com.jalmetec.beat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.jalmetec.beat.R;
import com.jalmetec.beat.activity.MainActivity;
import com.jalmetec.beat.adapter.SearchResultAdapter;
import com.jalmetec.beat.model.SliderOneModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Searches the home screen's first row (HomeFragment.arrayList1) by song name or singers, ignoring
 * case; tapping a result plays it.
 */
public class SearchFragment extends Fragment {

    private View view;
    private EditText etSearch;
    private ListView lvResults;
    private ArrayList<SliderOneModel> arrayList;
    private SearchResultAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search, container, false);
        etSearch = view.findViewById(R.id.et_search);
        lvResults = view.findViewById(R.id.lv_search);

        // The list handed to the adapter here is never replaced; onTextChanged only clears and
        // refills it, then calls notifyDataSetChanged.
        arrayList = new ArrayList<>();
        adapter = new SearchResultAdapter(getActivity(), arrayList);
        lvResults.setAdapter(adapter);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box shows no results.
                arrayList.clear();
                // Lowercasing with Locale.ROOT keeps matching independent of the device language;
                // for example, typing "BALL" becomes "ball" and matches a song named "Gold
                // Ballad".
                String text = s.toString().toLowerCase(Locale.ROOT);
                if (!text.isEmpty()) {
                    // The home screen's static list is read again on every keystroke, so the
                    // results reflect whatever the home screen loaded last.
                    for (SliderOneModel model : HomeFragment.arrayList1) {
                        if (model.getSongName().toLowerCase(Locale.ROOT).contains(text)
                                || model.getSingers().toLowerCase(Locale.ROOT).contains(text)) {
                            arrayList.add(model);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainActivity activity = (MainActivity) getActivity();
                // The position indexes the filtered list, not the home list, which is why the
                // filtered list is passed along with it.
                activity.PlaySong(position, arrayList, "1");
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the title in onResume restores it each time this fragment comes back to the
        // front, for example after a back-stack pop.
        getActivity().setTitle("Search");
    }
}
