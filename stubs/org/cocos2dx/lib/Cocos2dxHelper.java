// Stand-in for the Cocos2d-x engine's helper, on Android.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.*;

public class Cocos2dxHelper {
    /**
     * Unlike the engine's helper, whose init stores the activity, nothing here sets it; while
     * null, every method but getActivity throws.
     */
    static Activity activity;
    public static Activity getActivity() { return activity; }
    public static String getPackageName() { return activity.getPackageName(); }
    public static float getBatteryLevel() {
        Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery.getIntExtra("level", 0) / (float) battery.getIntExtra("scale", 100);
    }
    public static void vibrate(float duration) { activity.getSystemService(android.os.Vibrator.class).vibrate((long) (duration * 1000)); }
    public static void copyTextToClipboard(String text) { activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(text, text)); }
    public static void setKeepScreenOn(boolean value) {
        int flag = android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        activity.runOnUiThread(() -> activity.getWindow().setFlags(value ? flag : 0, flag));
    }
}
