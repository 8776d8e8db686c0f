package com.zalsabex.sdk.facebook;

/** What is shared to Facebook; data holds the image's bytes when an image is shared. */
public class FBPostItem {
    public final String title;
    public final String caption;
    public final String desc;
    public final String link;
    public final String imagePath;
    public byte[] data;

    public FBPostItem(String title, String caption, String desc, String link, String imagePath) {
        this.title = title;
        this.caption = caption;
        this.desc = desc;
        this.link = link;
        this.imagePath = imagePath;
    }
}
