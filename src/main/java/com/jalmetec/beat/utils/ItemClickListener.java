package com.jalmetec.beat.utils;

import android.view.View;

/**
 * Reports the clicked item's position.
 */

public interface ItemClickListener {
    /**
     * Called when an item is clicked.
     *
     * @param view     the clicked view
     * @param position the clicked item's position
     */
    void onItemClick(View view, int position);
}
