// Stand-in for Google sign-in: its screen answers with the extra "id"; the last account is remembered.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    private static GoogleSignInAccount last;
    public static GoogleSignInClient getClient(android.app.Activity activity, GoogleSignInOptions options) { return new GoogleSignInClient(); }
    public static GoogleSignInAccount getLastSignedInAccount(android.content.Context context) { return last; }
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // A never-succeeding task; Google's fails with an ApiException.
        if (data == null || !data.hasExtra("id")) return new Task<>(null);
        return new Task<>(last = new GoogleSignInAccount(data.getStringExtra("id")));
    }
}
