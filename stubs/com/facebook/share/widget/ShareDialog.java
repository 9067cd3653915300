// Stand-in for Facebook's ShareDialog: its screen gets the content's uri and answers with the result.
package com.facebook.share.widget;

import android.app.Activity;
import com.facebook.*;
import com.facebook.share.Sharer;

public class ShareDialog {
    private final Activity activity;
    public ShareDialog(Activity activity) { this.activity = activity; }
    public void show(com.facebook.share.model.ShareContent content) { activity.startActivityForResult(new android.content.Intent("com.facebook.SHARE", content.uri), 64207); }
    public void registerCallback(CallbackManager manager, FacebookCallback<Sharer.Result> callback) {
        manager.register(64207, (resultCode, data) -> { if (resultCode == Activity.RESULT_OK) callback.onSuccess(new Sharer.Result()); else callback.onCancel(); });
    }
}
