// Stand-in for Firebase Analytics: logs each event to the Android log; the id is kept per install.
package com.google.firebase.analytics;

import android.content.Context;
import com.google.android.gms.tasks.Task;

public class FirebaseAnalytics {
    private final android.content.SharedPreferences preferences;
    private FirebaseAnalytics(Context context) { preferences = context.getSharedPreferences("firebase", 0); }
    public static FirebaseAnalytics getInstance(Context context) { return new FirebaseAnalytics(context); }
    public void logEvent(String name, android.os.Bundle params) { android.util.Log.i("FirebaseAnalytics", name + " " + params); }
    public Task<String> getAppInstanceId() {
        if (!preferences.contains("id")) preferences.edit().putString("id", java.util.UUID.randomUUID().toString()).commit();
        return new Task<>(preferences.getString("id", null));
    }
}
