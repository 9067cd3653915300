// Stand-in for Facebook's app-events logger: it logs each event.
package com.facebook.appevents;

import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(android.content.Context context) { return new AppEventsLogger(); }
    /**
     * Only logs; Facebook's queues events for upload.
     */
    public void logEvent(String name, Bundle params) { Log.i("AppEventsLogger", name + " " + params); }
    public void logEvent(String name, double value, Bundle params) { Log.i("AppEventsLogger", name + " " + value + " " + params); }
}
