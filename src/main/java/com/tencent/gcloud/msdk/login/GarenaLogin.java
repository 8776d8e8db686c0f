/*
 * Logs a player in, auto-logs them in or logs them out by driving GGPlatform and GGLoginSession,
 * and reports results back through IT.onPluginRetCallback tagged with the caller's seqID. login
 * either reuses the stored session or builds a new one for the requested sub-channel. It then
 * starts a plain login or, for methodID 113, a clear-then-bind flow. Each SDK flow ends in
 * MSDKGarenaSessionCallBack, which maps status and error codes to an MSDKLoginRet failure or
 * passes a usable session to notifyLoginParams. notifyLoginParams packs open ids and tokens into
 * JSON for the plugin result.
 */
package com.tencent.gcloud.msdk.login;

import com.zalsabex.sdk.AuthMode;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.SDKConstants;
import com.zalsabex.sdk.SessionStatus;
import com.zalsabex.sdk.facebook.FBClient;
import com.garena.pay.android.GGErrorCode;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.common.GarenaConst;
import com.tencent.gcloud.msdk.common.GarenaConst.Channel;
import com.tencent.gcloud.msdk.common.GarenaConst.LoginField;
import com.tencent.gcloud.msdk.common.GarenaUtil;
import com.tencent.gcloud.msdk.core.login.AutoLoginInterface;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.Arrays;

import org.json.JSONObject;

public class GarenaLogin implements AutoLoginInterface, LoginInterface {
    private final String GARENA_LOGIN_REPORT_TYPE = "GarenaLogin";

    /**
     * GarenaUtil.initialize runs in the constructor, so it has always run on this instance before
     * login can read the app id, app key or channel-to-platform mapping from GarenaUtil.
     */
    public GarenaLogin(String seqID) {
        MSDKLog.d("[ " + seqID + "]  Garena Login initialize start ");

        GarenaUtil.initialize(seqID);
    }

    @Override
    public void login(final MSDKLoginParams params) {
        MSDKLog.d("[ " + params.seqID + " ] loginType = " + params.methodID + ", subChannel = " + params.subChannel + ", login with permissions = " +
                params.permissions + ", extra = " + params.extraJson);

        // Stays false only when a stored session exists, getCurrentSession returns an object, and
        // that session's platform equals the one mapped from params.subChannel.
        boolean isNeedNewSession = false;
        GGLoginSession nowSession = null;

        if (GGPlatform.getLastLoginSession(MSDKPlatform.getActivity())) {
            nowSession = GGLoginSession.getCurrentSession();
            // The short-circuit || keeps getPlatform from being called on a null session. Example:
            // a stored session whose platform value differs from the mapped value of the new
            // subChannel makes the comparison true, so a new session is built.
            isNeedNewSession = (nowSession == null || nowSession.getPlatform().intValue() != GarenaUtil.getLoginPlatformByChannel(params.subChannel).getValue());
            if (!isNeedNewSession) {
                MSDKLog.d("[ " + params.seqID + " ] subChannel is same as last session, no need to create new session");
            }
        } else {
            isNeedNewSession = true;
        }

        if (isNeedNewSession) {
            // The builder is final so the clear-session callbacks below can still set a request
            // code and build it once the clear has finished.
            final GGLoginSession.Builder builder = new GGLoginSession.Builder(MSDKPlatform.getActivity())
                    .setApplicationId(GarenaUtil.getGarenaAppID())
                    .setApplicationKey(GarenaUtil.getGarenaAppKey())
                    .setAuthMode(AuthMode.LEGACY_ENABLED); // 设置认证模式
            // Each known sub-channel selects a session provider, and three of them also set a
            // fixed request code. An unknown value reports code 11 and returns before anything is
            // initialized.
            switch (params.subChannel) {
                case Channel.MSDK_GARENA_SUB_CHANNEL_GUEST:
                    builder.setSessionProvider(GGLoginSession.SessionProvider.GUEST);
                    break;
                case Channel.MSDK_GARENA_SUB_CHANNEL_FACEBOOK:
                    // The earlier FBClient session is cleared before a new FACEBOOK provider
                    // session is configured.
                    FBClient.clearSession(MSDKPlatform.getActivity());
                    builder.setSessionProvider(GGLoginSession.SessionProvider.FACEBOOK)
                            .setRequestCode(56227);

                    // Permissions arrive as one comma-separated string; for example
                    // "email,public_profile" becomes a two-entry list for SDKConstants. A null or
                    // empty string leaves SDKConstants untouched.
                    if (params.permissions != null && params.permissions.length() > 0) {
                        String[] array = params.permissions.split(",");
                        // split drops trailing empty strings, so input made only of commas, such
                        // as ",,", yields an empty array and is skipped by this check.
                        if (array.length > 0) {
                            SDKConstants.setFacebookLoginPermissions(Arrays.asList(array));
                            MSDKLog.d("[ " + params.seqID + " ] set facebook permissions : " + Arrays.toString(array));
                        }
                    }
                    break;
                case Channel.MSDK_GARENA_SUB_CHANNEL_EMAIL:
                    builder.setSessionProvider(GGLoginSession.SessionProvider.EMAIL)
                            .setRequestCode(56233);
                    break;
                case Channel.MSDK_GARENA_SUB_CHANNEL_LINE:
                    builder.setSessionProvider(GGLoginSession.SessionProvider.LINE);
                    break;
                case Channel.MSDK_GARENA_SUB_CHANNEL_GARENA:
                    builder.setSessionProvider(GGLoginSession.SessionProvider.GARENA);
                    break;
                case Channel.MSDK_GARENA_SUB_CHANNEL_GOOGLE:
                    builder.setSessionProvider(GGLoginSession.SessionProvider.GOOGLE)
                            .setRequestCode(56230);
                    break;
                default:
                    MSDKLog.e("[ " + params.seqID + " ] unknown sub channel " + params.subChannel);
                    IT.onPluginRetCallback(101, new MSDKLoginRet(params.methodID, 11, "unknown sub channel " + params.subChannel, 11, "unknown sub channel " + params.subChannel), params.seqID);
                    return;
            }

            // For methodID 113 the session that was current before this call is kept as
            // lastSession and passed to the callback. notifyLoginParams can then report its open
            // id and token next to the new session's.
            if (params.methodID == 113) {
                final GGLoginSession lastSession = nowSession;
                // A GUEST session leads to clearing third-party sessions and request code 56300;
                // any other or null session leads to clearing the app-platform bind session and
                // code 56301. In both cases building, initializing and the bind request happen
                // only inside onComplete, after the clear has finished.
                if (nowSession != null && nowSession.getPlatform().intValue() == GGLoginSession.SessionProvider.GUEST.getValue()) {
                    MSDKLog.d("[ " + params.seqID + " ] clear for GGGetSessionForBind");

                    GGLoginSession.clearThirdPartySession(new GGLoginSession.ClearSessionCallback() {
                        @Override
                        public void onComplete() {
                            MSDKLog.d("[ " + params.seqID + " ] clear finished execute GGGetSessionForBind");
                            builder.setRequestCode(56300);

                            GGPlatform.initializeForBind(builder.build());
                            GGPlatform.GGGetSessionForBind(MSDKPlatform.getActivity(), new MSDKGarenaSessionCallBack(params, lastSession));
                        }
                    });

                } else {
                    MSDKLog.d("[ " + params.seqID + " ] clear for GGGetAppSessionForBind");
                    GGLoginSession.clearAppPlatformBindSession(new GGLoginSession.ClearSessionCallback() {
                        @Override
                        public void onComplete() {
                            MSDKLog.d("clearAppPlatformBindSession finish.");

                            builder.setRequestCode(56301);

                            GGPlatform.initializeForAppPlatformBind(builder.build());
                            GGPlatform.GGGetSessionForAppPlatformBind(MSDKPlatform.getActivity(), new MSDKGarenaSessionCallBack(params, lastSession));
                        }
                    });
                }
            } else {
                // Other methodIDs initialize the SDK with the new session settings and log in with
                // no earlier session attached.
                GGPlatform.initialize(builder.build());
                GGPlatform.login(MSDKPlatform.getActivity(), new MSDKGarenaSessionCallBack(params, null));
            }
        } else {
            // When the stored session already matches the sub-channel, methodID 113 is refused
            // with code 11 and GGErrorCode.ERROR_IN_PARAMS, because this flow must start from a
            // session that differs from the requested one.
            if (params.methodID == 113) { // 换绑不能用同一个Session
                MSDKLog.d("[ " + params.seqID + " ] sub channel is same as last session!");
                IT.onPluginRetCallback(101, new MSDKLoginRet(params.methodID, 11, "sub channel is same as last session!" + params.subChannel,
                        GGErrorCode.ERROR_IN_PARAMS.getCode(), "sub channel is same as last session!" + params.subChannel), params.seqID);
                return;
            }

            // The stored session is reused, so GGPlatform.login is called without calling
            // initialize again.
            GGPlatform.login(MSDKPlatform.getActivity(), new MSDKGarenaSessionCallBack(params, null));
        }

    }

    @Override
    public void logout(final MSDKBaseParams params) {
        MSDKLog.d("[ " + params.seqID + " ] loginType : " + params.methodID + ", subChannel : " + params.subChannel + ", extraJson : " + params.extraJson);

        if (IT.isNonEmpty(params.subChannel)) {
            GGLoginSession.clearThirdPartySession(new GGLoginSession.ClearSessionCallback() {
                @Override
                public void onComplete() {
                    MSDKLog.d("[ " + params.seqID + " ] Garena subChannel: " + params.subChannel + " session is clean");
                    IT.onPluginRetCallback(108, new MSDKRet(117, 0), params.seqID);
                }
            });
        } else {
            GGLoginSession.clearSession(new GGLoginSession.ClearSessionCallback() {
                @Override
                public void onComplete() {
                    MSDKLog.d("[ " + params.seqID + " ] logout success");

                    IT.onPluginRetCallback(108, new MSDKRet(117, 0), params.seqID);
                }
            });
        }
    }

    /**
     * Returns true only for methodIDs 112 and 113; seqID is used only for logging.
     */
    public boolean isSetNoNeedLogoutBeforeAction(int methodID, String seqID) {
        MSDKLog.d("[ " + seqID + " ] isSetNoNeedLogoutBeforeAction for methodID : " + methodID);
        return 112 == methodID || 113 == methodID;
    }

    @Override
    public void autoLogin(MSDKLoginParams params) {
        MSDKLog.d("[ " + params.seqID + " ] loginType : " + params.methodID + ", subChannel : " + params.subChannel + ", login with permissions : " +
                params.permissions + ", extra : " + params.extraJson);

        if (GGPlatform.getLastLoginSession(MSDKPlatform.getActivity())) {
            if (IT.isEmpty(params.subChannel)) {
                MSDKLog.e("[ " + params.seqID + " ] subChannel is empty");
                IT.onPluginRetCallback(101, new MSDKLoginRet(params.methodID, 10, 10, "subChannel is empty"), params.seqID);
            } else {
                GGPlatform.login(MSDKPlatform.getActivity(), new MSDKGarenaSessionCallBack(params, null));
            }
        } else {
            MSDKLog.e("[ " + params.seqID + " ] can not get last garena session");
            IT.onPluginRetCallback(101, new MSDKLoginRet(params.methodID, 10, 10, "can not get last garena session"), params.seqID);
        }
    }

    /**
     * 登录回调
     */
    private class MSDKGarenaSessionCallBack implements GGLoginSession.SessionCallback {
        /**
         * Kept per request so the asynchronous reply carries the right seqID and methodID.
         * guestSession holds whatever session was current before a methodID 113 flow, whatever its
         * provider; other flows pass null.
         */
        private MSDKLoginParams params = null;
        private GGLoginSession guestSession = null;

        public MSDKGarenaSessionCallBack(MSDKLoginParams params, GGLoginSession guestSession) {
            this.params = params;
            this.guestSession = guestSession;
        }

        @Override
        public void onSessionProcessed(GGLoginSession session, Exception ggException) {

            // CallBack when login is successful, cancelled, or error
            if (session == null) {
                IT.onPluginRetCallback(101, new MSDKLoginRet(params.methodID, 3, "garena session error", -1, "garena session error"), params.seqID);
                return;
            }

            // 处于新session打开过程中
            if (session.getSessionStatus() == SessionStatus.OPENING) {
                MSDKLog.d("[ " + params.seqID + " ] opening new session");
                return;
            }

            // Because the OPENING check comes first, an exception delivered with an OPENING
            // session is silently dropped.
            if (ggException != null) {
                MSDKLog.e("[ " + params.seqID + " ] login failed : " + ggException.getMessage());
                IT.onPluginRetCallback(101, new MSDKLoginRet(params.methodID, 9999, "login get exception : " + ggException.getMessage(),
                        1, ggException.getMessage()), params.seqID);
                return;
            }

            // Status is tested before the error code, so a session with an available token
            // succeeds even if its error code matches one of the failure codes below.
            if (session.getSessionStatus() == SessionStatus.TOKEN_AVAILABLE) {
                MSDKLog.d("[ " + params.seqID + " ] session token is available");
                notifyLoginParams(params.seqID, params.methodID, params.subChannel, guestSession, session);
            } else if (session.getErrorCode() == GGErrorCode.USER_CANCELLED.getCode()) { // 出现该情况时需要返回通知到游戏
                MSDKLog.e("[ " + params.seqID + " ] login canceled : " + session.getSessionStatus() + ", " + session.getErrorCode());
                IT.onPluginRetCallback(101, new MSDKLoginRet(params.methodID, 2, "garena login canceled " + session.getSessionStatus(), session.getErrorCode(), GGErrorCode.getErrorStringFromCode(session.getErrorCode())), params.seqID);
            } else if (session.getErrorCode() == GGErrorCode.NETWORK_EXCEPTION.getCode() || session.getErrorCode() == GGErrorCode.NETWORK_CONNECTION_EXCEPTION.getCode()) {
                MSDKLog.e("[ " + params.seqID + " ] network error : " + session.getSessionStatus() + ", " + session.getErrorCode());
                IT.onPluginRetCallback(101, new MSDKLoginRet(params.methodID, 4, "garena login network error " + session.getSessionStatus(), session.getErrorCode(), GGErrorCode.getErrorStringFromCode(session.getErrorCode())), params.seqID);
            } else if (session.getErrorCode() == GGErrorCode.ACCESS_TOKEN_INVALID_GRANT.getCode()) { // 无效token
                MSDKLog.e("[ " + params.seqID + " ] invalid token : " + session.getSessionStatus() + ", " + session.getErrorCode());
                IT.onPluginRetCallback(101, new MSDKLoginRet(params.methodID, 10, "garena login invalid authToken. Please Logout then reLogin " + session.getSessionStatus(), session.getErrorCode(), GGErrorCode.getErrorStringFromCode(session.getErrorCode())), params.seqID);
            } else {
                MSDKLog.e("[ " + params.seqID + " ] login failed : " + session.getSessionStatus() + ", " + session.getErrorCode());
                IT.onPluginRetCallback(101, new MSDKLoginRet(params.methodID, 9999, "garena session status error " + session.getSessionStatus(), session.getErrorCode(), GGErrorCode.getErrorStringFromCode(session.getErrorCode())), params.seqID);
            }
        }
    }

    /**
     * 发送登录回调包括open_id及token等
     */
    private void notifyLoginParams(String seqID, int methodId, String subChannel, GGLoginSession guestSession, GGLoginSession snsSession) {

        // channelOpenID is read outside the try block, while token reads are inside it. A null
        // token value therefore surfaces as a caught exception and a code 1000 failure instead of
        // a success.
        MSDKLoginPluginInfo pluginResult = new MSDKLoginPluginInfo(methodId);
        pluginResult.channel = Channel.MSDK_GARENA_CHANNEL;
        pluginResult.channelID = Channel.MSDK_GARENA_CHANNEL_ID;
        pluginResult.channelOpenID = snsSession.getOpenId();  // 游戏唯一标识，sns_openid
        boolean autoLoginFlag = false;

        try {
            JSONObject jsonObject = new JSONObject();
            // pluginData depends on methodId. 111 and 112 carry the token and uid, 113 carries the
            // sns pair plus the earlier session's pair when one was passed, and any other methodId
            // produces the empty object "{}".
            if (methodId == 112 || methodId == 111) {
                jsonObject.put(LoginField.MSDK_GARENA_TOKEN, snsSession.getTokenValue().getAuthToken());
                jsonObject.put(LoginField.MSDK_GARENA_UID, snsSession.getOpenId());
            } else if (methodId == 113) { // 需要区分sns登录和游客升级
                if (guestSession != null) {
                    jsonObject.put("garena_guest_openid", guestSession.getOpenId());
                    jsonObject.put("garena_guest_token", guestSession.getTokenValue().getAuthToken());
                    // is_sns_bind is true when the earlier session's provider is anything other
                    // than GUEST.
                    jsonObject.put("is_sns_bind", guestSession.getSessionProvider() != GGLoginSession.SessionProvider.GUEST);
                }

                jsonObject.put("garena_sns_openid", snsSession.getOpenId());
                jsonObject.put("garena_sns_token", snsSession.getTokenValue().getAuthToken());
            }
            pluginResult.pluginData = jsonObject.toString();

            JSONObject extraJsonObject = new JSONObject();

            extraJsonObject.put(GarenaConst.SUB_CHANNEL_NAME, subChannel);

            // For methodId 111, autoLoginFlags is true only if the stored channelInfo holds a
            // non-empty token and uid that both equal the new session's. For example, the same uid
            // with a refreshed token gives false. A null login result, empty channelInfo or
            // unparsable JSON also leaves the default false, because the inner catch swallows the
            // parse error.
            if (methodId == 111) {  // 自动登录时需要比较返回的token和uid是否与现有的token和uid不一致
                MSDKLoginRet loginRet = MSDKLogin.getLoginRet();
                if (loginRet != null && IT.isNonEmpty(loginRet.channelInfo)) {
                    MSDKLog.d("[ " + seqID + "] cur loginRet.channelInfo is set, garena return uid : " + snsSession.getOpenId());

                    try {
                        JSONObject channelInfoJson = new JSONObject(loginRet.channelInfo);
                        String oldToken = channelInfoJson.optString(LoginField.MSDK_GARENA_TOKEN);
                        String oldUid = channelInfoJson.optString(LoginField.MSDK_GARENA_UID);
                        autoLoginFlag = IT.isNonEmpty(oldToken) && IT.isNonEmpty(oldUid) && oldToken.equals(snsSession.getTokenValue().getAuthToken()) && oldUid.equals(snsSession.getOpenId());
                    } catch (Exception e) {
                        MSDKLog.e("[ " + seqID + "] get channel info catch exception : " + e.getMessage());
                    }
                } else {
                    MSDKLog.e("[ " + seqID + "] loginRet is null or channelInfo is empty");
                }

                extraJsonObject.put("autoLoginFlags", autoLoginFlag);
            }
            // The extra JSON always carries the sub-channel name, and it carries autoLoginFlags
            // only for methodId 111.
            pluginResult.extraJson = extraJsonObject.toString();
        } catch (Exception e) {
            MSDKLog.e("[ " + seqID + " ] catch exception : " + e.getMessage());
            IT.onPluginRetCallback(101, new MSDKLoginRet(methodId, 1000, 1000, "catch exception : " + e.getMessage()), seqID);
            return;
        }

        MSDKLog.d("[ " + seqID + " ] pluginResult = " + pluginResult.toString());
        // Success is sent under callback id 109, while every login failure in this file is
        // reported under 101.
        IT.onPluginRetCallback(109, pluginResult, seqID);
    }
}
