// Stand-in for the AdMob SDK (Google Mobile Ads, not served here): banner sizes in dp, turned into pixels with the display density.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    private static final int FULL_WIDTH = -1;
    private static final int AUTO_HEIGHT = -2;

    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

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

    /** Auto height follows the screen height: 32 dp up to 400 dp, 50 dp up to 720 dp, 90 dp above. */
    int getHeightInPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int height = mHeight;
        if (height == AUTO_HEIGHT) {
            float screenDp = dm.heightPixels / dm.density;
            height = screenDp <= 400 ? 32 : (screenDp <= 720 ? 50 : 90);
        }
        return Math.round(height * dm.density);
    }
}
