// Stand-in for the Facebook Audience Network SDK (not served here): a banner view that shows a solid "Facebook banner" placeholder once a load fills.
package com.facebook.ads;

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

public class AdView extends FrameLayout implements Ad {
    private static final String TAG = "FBAudienceNetwork";
    private static final int PLACEHOLDER_COLOR = 0xFF29487D;
    /** Audience Network's error code for a load that could not reach the network. */
    private static final int NETWORK_ERROR_CODE = 1000;

    private final String mPlacementId;
    private final AdSize mAdSize;
    private AdListener mAdListener = null;
    private TextView mLabel = null;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId;
        mAdSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /** Fills when the placement id is set and the device is online; the result is posted to the main looper. */
    public void loadAd() {
        // With a placement id and a network connection, a load always fills in this stub, while
        // Audience Network loads can also fail, for example with AdError.NO_FILL.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(mPlacementId) || !isOnline()) {
                if (mAdListener != null) {
                    mAdListener.onError(this, TextUtils.isEmpty(mPlacementId)
                            ? new AdError(AdError.INTERNAL_ERROR_CODE, "Empty placement id")
                            : new AdError(NETWORK_ERROR_CODE, "Network Error"));
                }
                return;
            }
            showPlaceholder();
            if (mAdListener != null) {
                mAdListener.onAdLoaded(this);
            }
        });
    }

    @Override
    public String getPlacementId() {
        return mPlacementId;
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
        Log.d(TAG, "banner filled: " + mPlacementId);
        setBackgroundColor(PLACEHOLDER_COLOR);
        mLabel = new TextView(getContext());
        mLabel.setText("Facebook banner");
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
