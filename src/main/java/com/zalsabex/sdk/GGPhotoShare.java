/*
 * An immutable description of an image share. The Builder takes the scene, image path and app id
 * in its constructor, and its chainable setters add the media tag, message action and message
 * extension. build copies these values into public final fields, which
 * GGPlatform.GGSendMediaToSession reads into the share intent.
 */
package com.zalsabex.sdk;

/** An image sent to a session of the platform's app. */
public class GGPhotoShare {
    public final int scene;
    public final String imagePath;
    public final int appId;
    public final String mediaTag;
    public final String messageAction;
    public final String messageExt;

    private GGPhotoShare(Builder builder) {
        scene = builder.scene;
        imagePath = builder.imagePath;
        appId = builder.appId;
        mediaTag = builder.mediaTag;
        messageAction = builder.messageAction;
        messageExt = builder.messageExt;
    }

    public static class Builder {
        private final int scene;
        private final String imagePath;
        private final int appId;
        /**
         * These optional fields stay null unless a setter is called, and GGSendMediaToSession puts
         * them into the intent as they are.
         */
        private String mediaTag;
        private String messageAction;
        private String messageExt;

        public Builder(int scene, String imagePath, int appId) {
            this.scene = scene;
            this.imagePath = imagePath;
            this.appId = appId;
        }

        public Builder setMediaTag(String mediaTag) {
            this.mediaTag = mediaTag;
            return this;
        }

        public Builder setMessageAction(String messageAction) {
            this.messageAction = messageAction;
            return this;
        }

        public Builder setMessageExt(String messageExt) {
            this.messageExt = messageExt;
            return this;
        }

        public GGPhotoShare build() {
            return new GGPhotoShare(this);
        }
    }
}
