/*
 * Extends the Unity player activity. On creation it publishes itself in static fields, records the
 * orientation, and initialises ads, payment, both analytics modules and Facebook share, in that
 * order. Start and stop are reported to analytics. Every activity result goes first to payment and
 * then to the Facebook listener.
 */
package com.games.gp.sdks;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.analysis.Analystics;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.games.gp.sdks.pay.Payment;
import com.games.gp.sdks.share.FacebookShareManager;
import com.games.gp.sdks.share.OnResultListener;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: starts the SDK's modules and hands them the activity results.
 */
public class SDKMainActivity extends UnityPlayerActivity {
    /**
     * Holds the most recently created instance. Nothing here clears it.
     */
    public static SDKMainActivity mainAct = null;
    private OnResultListener mFacebookListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are set before the modules start. GPSDK.getUid returns "" while Global.gameContext
        // is null, and BaseNet's requests send that uid.
        mainAct = this;
        Global.gameContext = this;
        // Read once, at creation. A later rotation does not update the flag.
        GPSDK.staIshorizontal = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        AdSDKApi.checkIsDebugMode();
        AdSDKApi.initAd(this);
        Payment.InitPay(this);
        Analystics.Init(this);
        FirebaseAnalystics.Init(this);
        mFacebookListener = FacebookShareManager.Init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analystics.StartActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analystics.StopActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Payment.HandleActivityResult(requestCode, resultCode, data);
        if (mFacebookListener != null) {
            // The listener gets every result, whatever its request code, always with true.
            mFacebookListener.OnResult(true, new ActivityResultData(requestCode, resultCode, data));
        }
    }
}
