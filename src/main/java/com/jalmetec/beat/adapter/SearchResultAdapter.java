/*
 * List adapter that shows search results as rows, each holding a circular thumbnail and a "song -
 * singers" label. Every row is read straight from the list passed to the constructor, which the
 * adapter keeps by reference rather than copying.
 */
package com.jalmetec.beat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmetec.beat.R;
import com.jalmetec.beat.model.SliderOneModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SliderOneModel> arrayList;

    public SearchResultAdapter(Context context, ArrayList<SliderOneModel> searchArrayList) {
        this.context = context;
        arrayList = searchArrayList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Count and items both come from the shared list, so a position from getCount is valid
        // only while the caller leaves that list unchanged.
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id, so an id follows the slot and not the song when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used. With a null parent, the
        // root layout params in the item XML are not applied.
        final View view = inflater.inflate(R.layout.item_search_list, null);
        CircleImageView ivIcon = view.findViewById(R.id.iv_item_search_icon);
        TextView tvName = view.findViewById(R.id.tv_item_search_name);

        // Picasso loads the thumbnail URL asynchronously, and fit() scales the image to the view's
        // measured size.
        Picasso.with(context).load(arrayList.get(position).getThumbnail()).fit().into(ivIcon);
        tvName.setText(arrayList.get(position).getSongName() + " - " + arrayList.get(position).getSingers());

        return view;
    }
}
