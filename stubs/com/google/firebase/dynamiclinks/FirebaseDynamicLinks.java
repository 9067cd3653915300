// Stand-in for Firebase Dynamic Links: the deep link is the opening link's "link" parameter.
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {
    public static FirebaseDynamicLinks getInstance() { return new FirebaseDynamicLinks(); }
    public Task<PendingDynamicLinkData> getDynamicLink(android.content.Intent intent) {
        String link = intent.getData() == null ? null : intent.getData().getQueryParameter("link");
        return new Task<>(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
    }
}
