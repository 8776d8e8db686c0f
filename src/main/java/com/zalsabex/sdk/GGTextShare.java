/*
 * An immutable share message that only Builder can create, since the constructor is private. The
 * builder requires the thumbnail bytes and the app id up front; every other field is optional and
 * chained on before build().
 */
package com.zalsabex.sdk;

/** A game message sent to a session of the platform's app; data is the thumbnail as PNG bytes. */
public class GGTextShare {
    public final byte[] data;
    public final int appId;
    public final String title;
    public final int scene;
    public final String desc;
    public final String mediaTag;
    public final String url;

    /**
     * Reads each field from the builder once, so setter calls made on the same builder afterwards
     * don't change this object, and build() can be called again to make another.
     */
    private GGTextShare(Builder builder) {
        data = builder.data;
        appId = builder.appId;
        title = builder.title;
        scene = builder.scene;
        desc = builder.desc;
        mediaTag = builder.mediaTag;
        url = builder.url;
    }

    public static class Builder {
        private final byte[] data;
        private final int appId;
        private String title;
        private int scene;
        private String desc;
        private String mediaTag;
        private String url;

        /**
         * Only data and appId are required; title, desc, mediaTag and url stay null, and scene
         * stays 0, unless their setters run.
         */
        public Builder(byte[] data, int appId) {
            this.data = data;
            this.appId = appId;
        }

        /**
         * Each setter returns the builder so calls chain, e.g. new Builder(png,
         * 1).setTitle(t).setScene(2).build(); calling a setter twice keeps the second value.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setScene(int scene) {
            this.scene = scene;
            return this;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder setMediaTag(String mediaTag) {
            this.mediaTag = mediaTag;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public GGTextShare build() {
            return new GGTextShare(this);
        }
    }
}
