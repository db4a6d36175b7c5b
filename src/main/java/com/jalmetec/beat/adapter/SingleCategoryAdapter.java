/*
 * List adapter for a category's songs. Each row shows a thumbnail, the song name and, on a
 * separate tag line, the singers. Rows are read directly from the caller's list, which the adapter
 * keeps by reference.
 */
package com.jalmetec.beat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmetec.beat.R;
import com.jalmetec.beat.model.SliderOneModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SingleCategoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SliderOneModel> arrayList;

    public SingleCategoryAdapter(Context context, ArrayList<SliderOneModel> items) {
        this.context = context;
        arrayList = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so ids are not tied to particular songs.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and ignores convertView. Because the parent is null, root
        // layout params from the item XML are not applied.
        View view = inflater.inflate(R.layout.item_single, null);
        ImageView ivThumb = view.findViewById(R.id.iv_item_single_thumb);
        TextView tvName = view.findViewById(R.id.tv_item_single_name);
        TextView tvTag = view.findViewById(R.id.tv_item_single_tag);

        // The thumbnail loads asynchronously through Picasso, and fit() sizes it to the ImageView
        // once the view is measured.
        Picasso.with(context).load(arrayList.get(position).getThumbnail()).fit().into(ivThumb);
        tvName.setText(arrayList.get(position).getSongName());
        tvTag.setText(arrayList.get(position).getSingers());

        return view;
    }
}
