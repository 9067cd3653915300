// Stand-in for AppsFlyer: an organic install; the opening link is the app-open attribution.
package com.appsflyer;

import android.content.Context;
import java.util.Collections;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private final String uid = System.currentTimeMillis() + "-" + System.nanoTime();
    private AppsFlyerConversionListener listener;
    public static AppsFlyerLib getInstance() { return INSTANCE; }
    /**
     * Ignores the dev key, unlike AppsFlyer.
     */
    public void init(String devKey, AppsFlyerConversionListener listener, Context context) { this.listener = listener; }
    public void setCustomerUserId(String id) { android.util.Log.i("AppsFlyer", "customer user id " + id); }
    public String getAppsFlyerUID(Context context) { return uid; }
    /**
     * Answers at once with fixed data; AppsFlyer answers later.
     */
    public void start(Context context) {
        listener.onConversionDataSuccess(Collections.singletonMap("af_status", "Organic"));
        android.net.Uri link = ((android.app.Activity) context).getIntent().getData();
        if (link != null) listener.onAppOpenAttribution(Collections.singletonMap("link", link.toString()));
    }
}
