/*
 * Makes the security verifier's server calls. Each public function builds a form-parameter map,
 * often starting from the recipient's toParams, and passes it to post. post sends it to the root
 * URL plus "/api/v1/security" plus a path and parses the JSON body into the expected response
 * type. The result code is not checked here.
 */
package com.zalsabex.sdk.account.security

import com.zalsabex.sdk.SDKConstants
import com.zalsabex.sdk.account.security.api.response.BindInfoResponse
import com.zalsabex.sdk.account.security.api.response.ExchangeSwapTokenResponse
import com.zalsabex.sdk.account.security.api.response.VerifyBindOTPResponse
import com.zalsabex.sdk.account.security.api.response.VerifyIdentityResponse
import com.zalsabex.sdk.account.security.api.response.VerifySwapOTPResponse
import com.zalsabex.sdk.account.security.model.Credential
import com.zalsabex.sdk.account.security.model.OTPRecipient
import com.zalsabex.sdk.networking.HttpRequestTask
import com.zalsabex.sdk.networking.SimpleNetworkClient
import com.zalsabex.sdk.networking.model.CommonResponse
import com.garena.pay.android.GGErrorCode
import com.garena.pay.android.exception.GGException
import java.util.Locale

/** The security verifier server's calls, one request each; they block, so they run off the main thread. */
object SecurityVerifierService {

    /**
     * reified lets R::class.java name each call site's response class, so one function parses
     * every response type.
     */
    private inline fun <reified R : CommonResponse> post(path: String, params: Map<String, String>): R {
        // "/bind/info" goes to getRootUrl() + "/api/v1/security/bind/info"; a null body becomes
        // NETWORK_EXCEPTION with nothing parsed.
        val body = SimpleNetworkClient.getInstance()
            .makePostRequest(SDKConstants.getRootUrl() + "/api/v1/security" + path, params)
            ?: throw GGException(GGErrorCode.NETWORK_EXCEPTION)
        // Parses the body even when it carries an error, since the error is a field of
        // CommonResponse.
        return HttpRequestTask.GLOBAL_GSON.fromJson(body, R::class.java)
    }

    /**
     * Map + lets the right side win on a repeated key, so app_id and locale override the
     * recipient's keys. A null region is left out rather than sent empty; Locale.US gives locale
     * "en-US".
     */
    private fun otpParams(appId: String, region: String?, locale: Locale, recipient: OTPRecipient) =
        recipient.toParams() + mapOf("app_id" to appId, "locale" to locale.toLanguageTag()) +
                (region?.let { mapOf("region" to it) } ?: emptyMap())

    /**
     * Sends the OTP parameters plus access_token.
     */
    fun getBindOTP(appId: String, region: String?, accessToken: String, locale: Locale,
                   recipient: OTPRecipient): CommonResponse =
        post("/bind/otp", otpParams(appId, region, locale, recipient) + ("access_token" to accessToken))

    /**
     * Sends no region or locale, only the recipient, app_id, access_token and the OTP.
     */
    fun verifyBindOTP(appId: String, accessToken: String, otp: String, recipient: OTPRecipient): VerifyBindOTPResponse =
        post("/bind/otp/verify", recipient.toParams() +
                mapOf("app_id" to appId, "access_token" to accessToken, "otp" to otp))

    /**
     * Sends the verifier token and the secondary password in the same request as the recipient.
     */
    fun createBindRequest(appId: String, accessToken: String, recipient: OTPRecipient, verifierToken: String,
                          secondaryPassword: String): CommonResponse =
        post("/bind/create", recipient.toParams() + mapOf("app_id" to appId, "access_token" to accessToken,
            "verifier_token" to verifierToken, "secondary_password" to secondaryPassword))

    /**
     * Sends both the identity token and the verifier token beside the new recipient.
     */
    fun createRebindRequest(appId: String, accessToken: String, identityToken: String, verifierToken: String,
                            recipient: OTPRecipient): CommonResponse =
        post("/rebind/create", recipient.toParams() + mapOf("app_id" to appId, "access_token" to accessToken,
            "identity_token" to identityToken, "verifier_token" to verifierToken))

    /**
     * Sends no recipient, only the identity token with app_id and access_token.
     */
    fun createUnbindRequest(appId: String, accessToken: String, identityToken: String): CommonResponse =
        post("/unbind/create", mapOf("app_id" to appId, "access_token" to accessToken, "identity_token" to identityToken))

    /**
     * Needs only app_id and access_token.
     */
    fun getBindInfo(appId: String, accessToken: String): BindInfoResponse =
        post("/bind/info", mapOf("app_id" to appId, "access_token" to accessToken))

    /** By OTP the recipient is the bound one; by password there is none. */
    fun verifyIdentity(appId: String, accessToken: String, credential: Credential,
                       recipient: OTPRecipient?): VerifyIdentityResponse =
        post("/identity/verify", (recipient?.toParams() ?: emptyMap()) + mapOf("app_id" to appId,
            "access_token" to accessToken) + when (credential) {
            is Credential.OTP -> mapOf("otp" to credential.otp)
            is Credential.Password -> mapOf("secondary_password" to credential.password)
        })

    /**
     * Sends only app_id and access_token, with no token or recipient.
     */
    fun cancelRequest(appId: String, accessToken: String): CommonResponse =
        post("/request/cancel", mapOf("app_id" to appId, "access_token" to accessToken))

    /**
     * Same parameters as getBindOTP except access_token, which this call never sends.
     */
    fun getSwapBindingOTP(appId: String, region: String?, locale: Locale, recipient: OTPRecipient): CommonResponse =
        post("/swap/otp", otpParams(appId, region, locale, recipient))

    /**
     * Like verifyBindOTP but without access_token.
     */
    fun verifySwapOTP(appId: String, otp: String, recipient: OTPRecipient): VerifySwapOTPResponse =
        post("/swap/otp/verify", recipient.toParams() + mapOf("app_id" to appId, "otp" to otp))

    /**
     * openId is sent beside the current access_token.
     */
    fun exchangeSwapToken(openId: String, accessToken: String, appId: String): ExchangeSwapTokenResponse =
        post("/swap/token/exchange", mapOf("open_id" to openId, "access_token" to accessToken, "app_id" to appId))
}
