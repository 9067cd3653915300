// Stand-in for Facebook's LoginResult.
package com.facebook.login;

public class LoginResult {
    public com.facebook.AccessToken getAccessToken() { return com.facebook.AccessToken.getCurrentAccessToken(); }
}
