package com.jalmetec.beat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalmetec.beat.R;

/**
 * Shared values of the player.
 */
public class Constants {

    /**
     * The album art shown when a song has none of its own.
     */
    public static Bitmap getDefaultAlbumArt(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_album_art);
    }
}
