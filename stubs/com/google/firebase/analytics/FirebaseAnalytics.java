// Stand-in for Firebase Analytics: it logs each event.
package com.google.firebase.analytics;

import android.content.Context;
import com.google.android.gms.tasks.Task;

public class FirebaseAnalytics {
    private static final String APP_INSTANCE_ID = java.util.UUID.randomUUID().toString().replace("-", "");
    /**
     * A new object per call; Firebase gives a singleton.
     */
    public static FirebaseAnalytics getInstance(Context context) { return new FirebaseAnalytics(); }
    public void logEvent(String name, android.os.Bundle params) { android.util.Log.i("FirebaseAnalytics", name + " " + params); }
    public Task<String> getAppInstanceId() { return new Task<>(APP_INSTANCE_ID); }
}
