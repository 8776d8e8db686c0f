/*
 * STAND-IN for the plug-in host that loads this plug-in (the channel SDK); not rebuilt: only the
 * members the plug-in calls, so that its code runs. See the README.
 */
package com.tencent.gcloud.msdk.core;

import com.tencent.gcloud.msdk.api.MSDKRet;

/** A host call answers through exactly one of these: onNotify with the data, or onResult with an error. */
public abstract class MSDKInnerCallback<T> {
    protected String seqID;

    public MSDKInnerCallback() {
    }

    public MSDKInnerCallback(String seqID) {
        this.seqID = seqID;
    }

    public abstract void onNotify(T data);

    public abstract void onResult(MSDKRet ret);
}
