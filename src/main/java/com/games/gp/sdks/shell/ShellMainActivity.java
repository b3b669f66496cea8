/*
 * Launcher activity that sets the ad SDK's flag to send the shell's show log, opens
 * SDKMainActivity, and then finishes so only the game activity stays open.
 */
package com.games.gp.sdks.shell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.ad.AdSDKApi;

/**
 * The launcher: asks for the shell's show log and opens the game's activity.
 */
public class ShellMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdSDKApi.needSendShellShowLog = true;
        startActivity(new Intent(this, SDKMainActivity.class));
        finish();
    }
}
