// Stand-in for Facebook's ShareContent: the link or image to share.
package com.facebook.share.model;

public abstract class ShareContent { public android.net.Uri uri; }
