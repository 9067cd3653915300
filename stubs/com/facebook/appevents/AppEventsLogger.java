// Stand-in for Facebook's AppEventsLogger: writes each event with its values to the Android log.
package com.facebook.appevents;

import android.os.Bundle;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(android.content.Context context) { return new AppEventsLogger(); }
    public void logEvent(String name) { logEvent(name, null); }
    public void logEvent(String name, Bundle parameters) { android.util.Log.i("AppEventsLogger", name + " " + parameters); }
    public void logEvent(String name, double valueToSum, Bundle parameters) { logEvent(name + " " + valueToSum, parameters); }
    public void logPurchase(java.math.BigDecimal amount, java.util.Currency currency) { logEvent("purchase " + amount + " " + currency); }
}
