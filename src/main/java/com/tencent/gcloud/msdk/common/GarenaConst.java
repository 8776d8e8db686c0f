/*
 * Shared constants for the GGPlatform integration: the request code that GarenaLifeCycleObserver
 * routes to payment, the extraJson key, sub-channel names mapped to providers by
 * GarenaUtil.getLoginPlatformByChannel, config keys read through IT.getConfig, and login field
 * names.
 */
package com.tencent.gcloud.msdk.common;

public class GarenaConst {

    public static final String GARENA_OFFICIAL_SITE = "https://www.garena.sg/";

    /**
     * Compared against requestCode, not resultCode, in GarenaLifeCycleObserver.onActivityResult.
     */
    public static final int GARENA_PAY_RESULT_CODE = 0x1232;

    public static final String EXTRA_KEY_GAME_DATA = "game_data";

    public static final String SUB_CHANNEL_NAME = "subChannel";

    public static class Channel {
        public static final String MSDK_GARENA_CHANNEL = "Garena";
        /**
         * Also what GarenaUtil.GetChannelFromGGPlatform returns for platform type 1.
         */
        public static final int MSDK_GARENA_CHANNEL_ID = 10;
        public static final String MSDK_GARENA_SUB_CHANNEL_GARENA = "Garena";
        public static final String MSDK_GARENA_SUB_CHANNEL_GAME_FRIEND = "GameFriends";
        public static final String MSDK_GARENA_SUB_CHANNEL_GUEST = "Guest";
        public static final String MSDK_GARENA_SUB_CHANNEL_GOOGLE = "Google";
        public static final String MSDK_GARENA_SUB_CHANNEL_ZALSABEX = "ZalsaBex";
        public static final String MSDK_GARENA_SUB_CHANNEL_FACEBOOK = "Facebook";
        /**
         * Returned by GarenaUtil.GetChannelFromGGPlatform for platform type 3.
         */
        public static final int MSDK_GARENA_SUB_CHANNEL_FACEBOOK_ID = 4;
        public static final String MSDK_GARENA_SUB_CHANNEL_LINE = "Line";

        public static final String MSDK_GARENA_SUB_CHANNEL_EMAIL = "Email";

        /**
         * Package name that GarenaUtil.checkFBMessengerInstalled looks for.
         */
        public static final String MSDK_GARENA_SUB_CHANNEL_FACEBOOK_PACKAGE = "com.facebook.orca";
    }

    /**
     * Package-private keys, readable only by classes in this package such as GarenaUtil.
     */
    public static class Config {
        static final String MSDK_GARENA_DEBUG = "Garena";
        static final String MSDK_GARENA_APP_SDK_KEY = "GARENA_APP_SDK_KEY";

        static final String MSDK_GARENA_APP_SDK_ASSIGN_ID = "GARENA_APP_SDK_ASSIGN_ID";
        static final String MSDK_GARENA_DEBUG_LOG_ENABLE = "GARENA_DEBUG_LOG_ENABLE";

        static final String MSDK_GARENA_LOGIN_TITLE = "GARENA_LOGIN_TITLE";
        /**
         * Empty default shared by the login title, app id and app key lookups, so an unset key
         * comes back as an empty string that GarenaUtil.initialize treats as missing.
         */
        static final String MSDK_GARENA_DEFAULT_LOGIN_TITLE = "";
    }

    public static class LoginField {
        public static final String MSDK_GARENA_SUB_CHANNEL_ID = "sub_channelid";
        public static final String MSDK_GARENA_SUB_CHANNEL_INFO = "sub_channel_info";
        public static final String MSDK_GARENA_UID = "uid";
        public static final String MSDK_GARENA_TOKEN = "token";

        public static final String MSDK_GARENA_SUB_CHANNEL_ACCESS_TOKEN = "access_token";
    }

}
