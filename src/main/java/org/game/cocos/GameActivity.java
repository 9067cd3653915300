package org.game.cocos;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import app.analytics.DeviceHelper;
import app.analytics.JsBridge;
import app.analytics.SdkManager;

/** The game's activity: it fills JsBridge's table and hands screen results to the helpers. */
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
