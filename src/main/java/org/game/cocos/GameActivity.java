/*
 * Loads JsBridge's strings right after the engine's onCreate and passes every activity result to
 * both DeviceHelper and SdkManager, each acting only on its own request codes; initSdk is the
 * static entry that starts the SDKs.
 */
package org.game.cocos;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import app.analytics.*;

/** The game's activity. */
public class GameActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JsBridge.registerStrings();
    }

    public static void initSdk() {
        SdkManager.getInstance().initSdk();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DeviceHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
