// Stand-in for Facebook's SharePhotoContent, with one photo.
package com.facebook.share.model;

public class SharePhotoContent extends ShareContent {
    public static class Builder {
        private final SharePhotoContent content = new SharePhotoContent();
        public Builder addPhoto(SharePhoto photo) { content.uri = photo.uri; return this; }
        public SharePhotoContent build() { return content; }
    }
}
