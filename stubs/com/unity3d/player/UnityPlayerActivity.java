// Stand-in for Unity's player activity (the engine is not rebuilt): a plain activity whose
// content is one dark view standing for the game's screen.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A blank coloured view stands where Unity's activity hosts the running game.
        View game = new View(this);
        game.setBackgroundColor(0xFF1B2A49);
        setContentView(game);
    }
}
