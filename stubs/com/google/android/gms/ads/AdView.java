// Stand-in for the AdMob SDK (Google Mobile Ads, not served here): a banner view that shows a solid "AdMob banner" placeholder once a load fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private static final String TAG = "AdMob";
    private static final int PLACEHOLDER_COLOR = 0xFF1B5E20;
    /** AdMob's error code for a load that could not reach the network. */
    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    private String mAdUnitId = null;
    private AdListener mAdListener = null;
    private AdSize mAdSize = null;
    private TextView mLabel = null;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
        requestLayout();
    }

    /** Fills when the ad unit id is set and the device is online; the result is posted to the main looper. */
    public void loadAd(AdRequest request) {
        // Unlike AdMob, which throws IllegalStateException when the ad size or ad unit id is not
        // set before loadAd, this stub reports ERROR_CODE_INVALID_REQUEST for an empty id and
        // ignores a missing size; a set id always fills while online, never reporting no fill.
        final String adUnitId = mAdUnitId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId) || !isOnline()) {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(TextUtils.isEmpty(adUnitId) ? AdRequest.ERROR_CODE_INVALID_REQUEST
                            : ERROR_CODE_NETWORK_ERROR);
                }
                return;
            }
            showPlaceholder();
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
        });
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private void showPlaceholder() {
        if (mLabel != null) {
            return;
        }
        Log.d(TAG, "banner filled: " + mAdUnitId);
        setBackgroundColor(PLACEHOLDER_COLOR);
        mLabel = new TextView(getContext());
        mLabel.setText("AdMob banner");
        mLabel.setTextColor(Color.WHITE);
        mLabel.setGravity(Gravity.CENTER);
        addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAdSize != null) {
            int width = resolveSize(mAdSize.getWidthInPixels(getContext()), widthMeasureSpec);
            int height = resolveSize(mAdSize.getHeightInPixels(getContext()), heightMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
