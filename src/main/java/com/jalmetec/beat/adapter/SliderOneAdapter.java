/*
 * Binds a list of song models to the items of a horizontal row. Each thumbnail is loaded through
 * Picasso and the song name is set on the item. Taps go to an ItemClickListener along with the
 * tapped adapter position. The list is kept by reference, so the caller owns it and must notify
 * the adapter after changing it.
 */
package com.jalmetec.beat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmetec.beat.R;
import com.jalmetec.beat.model.SliderOneModel;
import com.jalmetec.beat.utils.ItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for a horizontal row of songs on the home screen: thumbnail and song name. A tap reports
 * the item's position to the listener.
 */
public class SliderOneAdapter extends RecyclerView.Adapter<SliderOneAdapter.ViewHolder> {

    private Context context;
    /**
     * This is the caller's list object itself, not a copy, so getItemCount and later binds see any
     * changes the caller makes to it.
     */
    private ArrayList<SliderOneModel> arrayList;
    private ItemClickListener listener;

    public SliderOneAdapter(Context context, ArrayList<SliderOneModel> items, ItemClickListener listener) {
        this.context = context;
        arrayList = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_slider, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // fit() scales the image to the ImageView's measured size, so Picasso waits for the view
        // to be laid out before loading into it.
        Picasso.with(context).load(arrayList.get(position).getThumbnail()).fit().into(holder.ivThumb);
        holder.tvName.setText(arrayList.get(position).getSongName());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivThumb;
        private TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.iv_item_slider_thumb);
            tvName = itemView.findViewById(R.id.tv_item_slider_name);
            // The holder is its own click listener and is set once per created holder; it stays
            // correct across rebinds because the position is read only when the click happens.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the item the holder shows at click time, not the one it was
            // first bound to. During a pending layout change it can be RecyclerView.NO_POSITION
            // (-1), and that value is passed on as it is.
            listener.onItemClick(v, getAdapterPosition());
        }
    }
}
