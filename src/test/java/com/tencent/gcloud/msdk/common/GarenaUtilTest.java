/*
 * Checks that getLoginPlatformByChannel turns each of five sub-channel names into its own
 * SessionProvider. It also checks that a name outside them, here "Email", gives UNKNOWN rather
 * than an error.
 */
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
}
