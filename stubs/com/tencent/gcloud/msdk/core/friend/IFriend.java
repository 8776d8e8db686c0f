/*
 * STAND-IN for the plug-in host that loads this plug-in (the channel SDK); not rebuilt: only the
 * members the plug-in calls, so that its code runs. See the README.
 */
package com.tencent.gcloud.msdk.core.friend;

import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;

public interface IFriend {
    void share(MSDKFriendReqInfo reqInfo, String seqID, int observerId);

    void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerId);

    void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seqID, int observerId);

    void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerId);

    void queryFriends(String subChannel, int page, int count, boolean isInGame, String seqID, String extra);

    boolean isBackendSupported(int methodID, int type, String seqID);

    boolean needOpenid2Uid(int methodID, MSDKFriendReqInfo reqInfo, String seqID);
}
