// Stand-in for the Facebook SDK's ShareLinkContent (Facebook is a sign-in service, not rebuilt here).
package com.facebook.share.model;

import android.net.Uri;

/**
 * Holds only a title, link, image and description, whereas the SDK's class extends ShareContent
 * and also carries fields such as a quote and a hashtag.
 */
public final class ShareLinkContent {
    private final String contentTitle;
    private final Uri contentUrl;
    private final Uri imageUrl;
    private final String contentDescription;

    private ShareLinkContent(Builder builder) {
        contentTitle = builder.contentTitle;
        contentUrl = builder.contentUrl;
        imageUrl = builder.imageUrl;
        contentDescription = builder.contentDescription;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public static class Builder {
        private String contentTitle;
        private Uri contentUrl;
        private Uri imageUrl;
        private String contentDescription;

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
