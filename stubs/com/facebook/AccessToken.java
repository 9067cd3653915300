// Stand-in for Facebook's AccessToken: the extras that the login screen answered with.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    final android.os.Bundle extras;
    public AccessToken(android.os.Bundle extras) { this.extras = extras; }
    public String getToken() { return extras.getString("token"); }
    public static AccessToken getCurrentAccessToken() { return current; }
    public static void setCurrentAccessToken(AccessToken token) { current = token; }
}
