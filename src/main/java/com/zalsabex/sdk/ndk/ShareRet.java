package com.zalsabex.sdk.ndk;

/** The outcome of a link sent to the platform's app: flag is a GGErrorCode code. */
public class ShareRet {
    public int flag;
    public String desc;

    public ShareRet(int flag, String desc) {
        this.flag = flag;
        this.desc = desc;
    }
}
