package com.zalsabex.sdk.networking.service

import com.zalsabex.sdk.SDKConstants
import com.zalsabex.sdk.data.AuthToken
import com.zalsabex.sdk.networking.ResponseErrorMapping
import com.zalsabex.sdk.networking.SimpleNetworkClient
import com.garena.pay.android.GGErrorCode
import org.json.JSONObject
import java.io.IOException

/**
 * The auth server's calls. Each blocks, so it runs off the main thread, and throws IOException
 * when the server can't be reached; the server's own errors come back in the "error" field.
 */
object AuthService {

    /** A token exchange: the token, or the error code and message of the server. */
    class TokenExchangeResult(val token: AuthToken?, val errorCode: Int, val errorMessage: String)

    private fun url(path: String) = SDKConstants.getRootUrl() + path

    private fun post(path: String, params: Map<String, String>) =
        JSONObject(SimpleNetworkClient.getInstance().makePostRequest(url(path), params)
            ?: throw IOException("no response from $path"))

    @JvmStatic
    fun inspectTokenSync(accessToken: String): Any =
        JSONObject(SimpleNetworkClient.getInstance()
            .makeGetRequest(url("/oauth/token/inspect"), mapOf("token" to accessToken), true)
            ?: throw IOException("no response to inspect"))

    @JvmStatic
    fun refreshTokenSync(refreshToken: String): Any =
        post("/oauth/token/refresh", mapOf("refresh_token" to refreshToken))

    @JvmStatic
    fun registerGuestSync(appId: String, appKey: String): JSONObject =
        post("/oauth/guest/register", mapOf("app_id" to appId, "app_key" to appKey))

    @JvmStatic
    fun grantGuestTokenSync(uid: String, password: String, appId: String, appKey: String): JSONObject =
        post("/oauth/guest/token/grant",
            mapOf("uid" to uid, "password" to password, "app_id" to appId, "app_key" to appKey))

    /** A token of the platform's own account, or a LINE one, for this device. */
    @JvmStatic
    fun grantTokenSync(platform: Int, deviceId: String, appId: String, appKey: String): JSONObject =
        post("/oauth/token/grant", mapOf("platform" to platform.toString(), "device_id" to deviceId,
            "app_id" to appId, "app_key" to appKey))

    fun exchangeFacebookTokenSync(facebookToken: String, redirectUri: String, appId: String,
                                  appKey: String, refresh: Boolean, loginScenario: Int) =
        exchangeTokenSync(3, facebookToken, redirectUri, appId, appKey, refresh, loginScenario, null)

    /**
     * Exchanges a token of a third-party sign-in for a platform token; with [bindToken] the
     * third-party account is bound to the account of that platform token.
     */
    @JvmStatic
    fun exchangeTokenSync(platform: Int, token: String, redirectUri: String, appId: String,
                          appKey: String, refresh: Boolean, loginScenario: Int,
                          bindToken: String?): TokenExchangeResult {
        val params = mutableMapOf("platform" to platform.toString(), "token" to token,
            "redirect_uri" to redirectUri, "app_id" to appId, "app_key" to appKey,
            "refresh" to refresh.toString(), "login_scenario" to loginScenario.toString())
        bindToken?.let { params["bind_token"] = it }
        val json = post("/oauth/token/exchange", params)
        val error = json.optString("error", "")
        return if (error.isEmpty()) {
            TokenExchangeResult(AuthToken.parseExchangeResponse(platform, json), GGErrorCode.SUCCESS.code, "")
        } else {
            TokenExchangeResult(null, ResponseErrorMapping.getError(error).code, error)
        }
    }
}
