// Stand-in for AppsFlyer: an organic install, opened by the intent's link; the id is kept per install.
package com.appsflyer;

import android.content.*;
import java.util.Collections;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private AppsFlyerConversionListener listener;
    public static AppsFlyerLib getInstance() { return INSTANCE; }
    public void init(String devKey, AppsFlyerConversionListener listener, Context context) { this.listener = listener; }
    public void setCustomerUserId(String id) { android.util.Log.i("AppsFlyer", "customer user id " + id); }
    public void start(Context context) {
        listener.onConversionDataSuccess(Collections.singletonMap("af_status", "Organic"));
        android.net.Uri link = ((android.app.Activity) context).getIntent().getData();
        if (link != null) listener.onAppOpenAttribution(Collections.singletonMap("link", link.toString()));
    }
    public String getAppsFlyerUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("appsflyer", 0);
        if (!preferences.contains("uid")) preferences.edit().putString("uid", System.currentTimeMillis() + "-" + System.nanoTime()).commit();
        return preferences.getString("uid", null);
    }
}
