// Stand-in for the Cocos2d-x engine's activity.
package org.cocos2dx.lib;

public abstract class Cocos2dxActivity extends android.app.Activity {
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only records the activity.
        Cocos2dxHelper.activity = this;
    }
}
