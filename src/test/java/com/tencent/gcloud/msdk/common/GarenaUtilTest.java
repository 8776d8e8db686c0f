package com.tencent.gcloud.msdk.common;

import static org.junit.Assert.assertEquals;

import com.zalsabex.sdk.GGLoginSession.SessionProvider;

import org.junit.Test;

public class GarenaUtilTest {

    @Test
    public void subChannelsMapToTheirProviders() {
        assertEquals(SessionProvider.GARENA, GarenaUtil.getLoginPlatformByChannel("Garena"));
        assertEquals(SessionProvider.FACEBOOK, GarenaUtil.getLoginPlatformByChannel("Facebook"));
        assertEquals(SessionProvider.LINE, GarenaUtil.getLoginPlatformByChannel("Line"));
        assertEquals(SessionProvider.GOOGLE, GarenaUtil.getLoginPlatformByChannel("Google"));
        assertEquals(SessionProvider.GUEST, GarenaUtil.getLoginPlatformByChannel("Guest"));
        assertEquals(SessionProvider.UNKNOWN, GarenaUtil.getLoginPlatformByChannel("Email"));
    }

    @Test
    public void platformTypesMapToChannelIds() {
        int[][] pairs = {{1, 10}, {6, 14}, {14, 5}, {8, 6}, {3, 4}, {10, 15}, {4, 3}, {11, 9}, {13, 11}, {2, -1}};
        for (int[] pair : pairs) {
            assertEquals(pair[1], GarenaUtil.GetChannelFromGGPlatform(pair[0]));
        }
        assertEquals(GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_FACEBOOK_ID,
                GarenaUtil.GetChannelFromGGPlatform(SessionProvider.FACEBOOK.getValue()));
    }

    @Test
    public void linksNeedAnHttpScheme() {
        assertEquals(true, GarenaUtil.isLinkFormCorrect("https://a.test"));
        assertEquals(true, GarenaUtil.isLinkFormCorrect("http://a.test"));
        assertEquals(false, GarenaUtil.isLinkFormCorrect("ftp://a.test"));
        assertEquals(false, GarenaUtil.isLinkFormCorrect(""));
    }
}
