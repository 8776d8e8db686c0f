/*
 * STAND-IN for the plug-in host that loads this plug-in (the channel SDK); not rebuilt: only the
 * members the plug-in calls, so that its code runs. See the README.
 */
package com.tencent.gcloud.msdk.api.friend;

/** A share or send request; type 10000 text, 10001 link, 10002 image, 10003 request, 10005 video. */
public class MSDKFriendReqInfo {
    public int type;
    public String user;
    public String title;
    public String desc;
    public String link;
    public String thumbPath;
    public String imagePath;
    public String mediaPath;
    public String extraJson;

    @Override
    public String toString() {
        return "MSDKFriendReqInfo{type=" + type + ", user='" + user + "', title='" + title + "', desc='" + desc
                + "', link='" + link + "', thumbPath='" + thumbPath + "', imagePath='" + imagePath
                + "', mediaPath='" + mediaPath + "', extraJson=" + extraJson + "}";
    }
}
