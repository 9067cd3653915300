// Stand-in for Play services' AdvertisingIdClient: an id made once per install and kept.
package com.google.android.gms.ads.identifier;

public class AdvertisingIdClient {
    public static class Info {
        private final String id;
        Info(String id) { this.id = id; }
        public String getId() { return id; }
    }
    public static Info getAdvertisingIdInfo(android.content.Context context) {
        android.content.SharedPreferences preferences = context.getSharedPreferences("adid", 0);
        if (!preferences.contains("id")) preferences.edit().putString("id", java.util.UUID.randomUUID().toString()).commit();
        return new Info(preferences.getString("id", null));
    }
}
