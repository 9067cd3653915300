// Stand-in for Facebook's SharePhoto.
package com.facebook.share.model;

public class SharePhoto extends ShareContent {
    public static class Builder {
        private final SharePhoto photo = new SharePhoto();
        public Builder setImageUrl(android.net.Uri url) { photo.uri = url; return this; }
        public SharePhoto build() { return photo; }
    }
}
