// Stand-in for Facebook's login: the login screen answers with the extra "token".
package com.facebook.login;

import android.app.Activity;
import com.facebook.*;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    public static LoginManager getInstance() { return INSTANCE; }
    public void logOut() { AccessToken.setCurrentAccessToken(null); }
    public void logInWithReadPermissions(Activity activity, java.util.Collection<String> permissions) {
        activity.startActivityForResult(new android.content.Intent("com.facebook.LOGIN").putExtra("permissions", permissions.toString()), 64206);
    }
    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        manager.register(64206, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (!data.hasExtra("token")) {
                callback.onError(new FacebookException());
            } else {
                AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra("token")));
                callback.onSuccess(new LoginResult());
            }
        });
    }
}
