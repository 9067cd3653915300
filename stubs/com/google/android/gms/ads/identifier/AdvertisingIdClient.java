// Stand-in for Play services' AdvertisingIdClient.
package com.google.android.gms.ads.identifier;

public class AdvertisingIdClient {
    private static final Info INFO = new Info();
    public static class Info {
        private final String id = java.util.UUID.randomUUID().toString();
        public String getId() { return id; }
    }
    /**
     * No checked exceptions, unlike Play services.
     */
    public static Info getAdvertisingIdInfo(android.content.Context context) { return INFO; }
}
