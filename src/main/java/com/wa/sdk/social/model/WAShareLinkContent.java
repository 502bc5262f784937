/*
 * Share content made of a content URI, a description and an image URI, built through the nested
 * Builder and fixed once built.
 */
package com.wa.sdk.social.model;

import android.net.Uri;

public class WAShareLinkContent extends WAShareContent {

    private final Uri contentUri;
    private final String contentDescription;
    private final Uri imageUri;

    /**
     * Private so that only Builder.build creates instances. It copies the builder's current
     * values, so later changes to the builder do not reach an object already built.
     */
    private WAShareLinkContent(Builder builder) {
        contentUri = builder.contentUri;
        contentDescription = builder.contentDescription;
        imageUri = builder.imageUri;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public static class Builder {
        private Uri contentUri;
        private String contentDescription;
        private Uri imageUri;

        public Builder setContentUri(Uri contentUri) {
            this.contentUri = contentUri;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setImageUri(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        /**
         * Checks nothing: any field never set stays null in the result, and one builder can build
         * several objects.
         */
        public WAShareLinkContent build() {
            return new WAShareLinkContent(this);
        }
    }
}
