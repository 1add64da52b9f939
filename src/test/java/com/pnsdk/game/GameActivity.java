/*
 * Plays the host game: each onCreate starts the SDK with app id 1001, key-1001, channel googleplay
 * and language en.
 */
package com.pnsdk.game;

import android.app.Activity;
import android.os.Bundle;

import app.sdk.core.SdkManager;

/** The game's own activity, as a game embeds the SDK: it starts the SDK when created. */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkManager.init(this, "1001", "key-1001", "googleplay", "en");
    }
}
