// Stand-in for the Facebook SDK's ShareLinkContent (a sign-in service, not served here): the link
// and title that ShareDialog hands to the system share sheet. The share sheet has no place for a
// description, so the builder does not keep it.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

    private final Uri contentUrl;
    private final String contentTitle;

    private ShareLinkContent(Uri contentUrl, String contentTitle) {
        this.contentUrl = contentUrl;
        this.contentTitle = contentTitle;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public static final class Builder {

        private Uri contentUrl;
        private String contentTitle;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        /**
         * Dropped here, unlike the Facebook SDK, whose builder keeps the description.
         */
        public Builder setContentDescription(String contentDescription) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl, contentTitle);
        }
    }
}
