/*
 * Process-wide cache of decoded drawable bitmaps, keyed by resource id. getInstance lazily builds
 * one shared helper around the first Context passed in. loadBitmap returns the cached bitmap for
 * an id it has seen before; otherwise it decodes the resource at full size and stores it.
 */
package com.melvetia.music.player.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BitmapHelper {
    /**
     * Shared instance. Later getInstance calls ignore their context argument until clear() sets
     * this back to null.
     */
    private static BitmapHelper instance = null;
    private Context mContext;

    /**
     * Entries are only ever appended, and each lookup scans the list from the start.
     */
    private List<BitmapHolder> bitmapHolders = new ArrayList<>();

    private BitmapHelper(Context context) {
        mContext = context;
    }

    public static BitmapHelper getInstance(Context context) {
        if(instance == null) {
            instance = new BitmapHelper(context);
        }
        return instance;
    }

    public void clear() {
        instance = null;
    }

    public Bitmap loadBitmap(int drawableChoice) {
        for(BitmapHolder bitmapHolder : bitmapHolders) {
            if(bitmapHolder.drawableId == drawableChoice) {
                return bitmapHolder.bitmap;
            }
        }

        // Decode the full bitmap and cache it by resource id
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        // Decodes the full pixels rather than running a bounds-only pass.
        bmpFactoryOptions.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                drawableChoice,
                bmpFactoryOptions);

        Log.d("loadBitmap FINISH", "resultWidth = " + bitmap.getWidth() + ", resultHeight = " + bitmap.getHeight());

        BitmapHolder bitmapHolder = new BitmapHolder();
        bitmapHolder.bitmap = bitmap;
        bitmapHolder.drawableId = drawableChoice;
        bitmapHolders.add(bitmapHolder);

        return bitmap;
    }

    class BitmapHolder {
        public int drawableId;
        public Bitmap bitmap;
    }
}
