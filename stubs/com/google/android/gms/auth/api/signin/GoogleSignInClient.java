// Stand-in for Google sign-in's GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {
    public android.content.Intent getSignInIntent() { return new android.content.Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN"); }
}
