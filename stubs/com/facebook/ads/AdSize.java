// Stand-in for the Facebook Audience Network SDK (not served here): banner sizes in dp, turned into pixels with the display density.
package com.facebook.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    private static final int FULL_WIDTH = -1;

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(FULL_WIDTH, 50);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(300, 250);

    private final int mWidth;
    private final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** Full width is the screen width. */
    int getWidthInPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (mWidth == FULL_WIDTH) {
            return dm.widthPixels;
        }
        return Math.round(mWidth * dm.density);
    }

    int getHeightInPixels(Context context) {
        return Math.round(mHeight * context.getResources().getDisplayMetrics().density);
    }
}
