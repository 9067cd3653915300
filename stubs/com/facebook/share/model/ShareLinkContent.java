// Stand-in for Facebook's ShareLinkContent.
package com.facebook.share.model;

public class ShareLinkContent extends ShareContent {
    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();
        public Builder setContentUrl(android.net.Uri url) { content.uri = url; return this; }
        public ShareLinkContent build() { return content; }
    }
}
