/*
 * Holds one LINE share request, built in steps. The Builder fixes the PostType when it is created,
 * and each setter stores one value and returns the same builder for chaining. build then copies
 * the values into public final fields, so later builder calls leave a built item unchanged. Values
 * the caller never sets stay null.
 */
package com.zalsabex.sdk.line;

/** What is shared to LINE: a message with a link, or an image file. */
public class LinePostItem {

    public enum PostType {
        TEXT_LINK,
        IMAGE
    }

    public final PostType type;
    public final String message;
    public final String link;
    public final String imagePath;

    private LinePostItem(Builder builder) {
        type = builder.type;
        message = builder.message;
        link = builder.link;
        imagePath = builder.imagePath;
    }

    public static class Builder {
        private final PostType type;
        private String message;
        private String link;
        private String imagePath;

        public Builder(PostType type) {
            this.type = type;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder link(String link) {
            this.link = link;
            return this;
        }

        public Builder imagePath(String imagePath) {
            this.imagePath = imagePath;
            return this;
        }

        public LinePostItem build() {
            return new LinePostItem(this);
        }
    }
}
