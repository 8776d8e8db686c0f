package com.zalsabex.sdk.account.security

import android.app.Activity

import com.zalsabex.sdk.GGLoginSession
import com.zalsabex.sdk.GGPlatform
import com.zalsabex.sdk.SessionStatus
import com.zalsabex.sdk.account.security.api.response.ExchangeSwapTokenResponse
import com.zalsabex.sdk.account.security.model.Credential
import com.zalsabex.sdk.account.security.model.OTPRecipient
import com.zalsabex.sdk.account.security.model.SecurityVerifierBindInfo
import com.zalsabex.sdk.account.security.model.SwapTokenInfo
import com.zalsabex.sdk.cache.SharedPrefStorage
import com.zalsabex.sdk.exts.continueOnMain
import com.zalsabex.sdk.helper.Helper
import com.zalsabex.sdk.helper.LocaleHelper
import com.zalsabex.sdk.helper.TaskUtil
import com.facebook.bolts.Task
import com.garena.android.model.Result
import com.garena.pay.android.GGErrorCode
import com.garena.pay.android.exception.GGException

import java.util.Locale

/**
 * Garena Platform SDK's account security APIs, responsible for handling requests,
 *  and passing network responses and data validation errors to callbacks.
 */
object SecurityVerifierController {

    /**
     * Get the bind OTP via email or phone number when binding the security verifier.
     * The Callback receives the result on success,
     * or an exception describes error details on failure.
     */
    fun getBindAccountOTP(
        activity: Activity,
        region: String,
        locale: Locale,
        recipient: OTPRecipient,
        callback: GGPlatform.Callback<Result<String>>
    ) {

        TaskUtil.executeAsyncAndNotifyCallback(activity, callback) {
            val appId = Helper.getMetaDataAppId(GGPlatform.getApplicationContext())

            AccountSecurityParamValidation.validateAppId(appId)
            AccountSecurityParamValidation.validateRecipient(recipient)

            // Email recipients send a null region. For other recipients an empty region falls back
            // to the device country, so no empty string is sent.
            val intl =
                if (recipient is OTPRecipient.EmailOTPRecipient) {
                    // for email OTP input parameter region is not required
                    null
                } else {
                    // if region from param is not provide, use the device region
                    region.ifEmpty { LocaleHelper.getDefaultDeviceCountry() }
                }

            checkResultCode(
                SecurityVerifierService.getBindOTP(
                    appId!!,
                    intl,
                    obtainAccessToken(),
                    locale,
                    recipient
                )
            )
        }
    }

    /**
     * Verify the bind OTP provided by user.
     * On success the returned verifierToken is stored for the next create-bind
     * request and the Callback receives "Success",
     * or an exception describes error details on failure.
     */
    fun verifyBindAccountOTP(
        activity: Activity,
        otp: String,
        recipient: OTPRecipient,
        callback: GGPlatform.Callback<Result<String>>
    ) {

        TaskUtil.executeAsyncAndNotifyCallback(activity, callback) {
            val appId = Helper.getMetaDataAppId(GGPlatform.getApplicationContext())

            AccountSecurityParamValidation.validateAppId(appId)
            AccountSecurityParamValidation.verifyOTP(otp)
            AccountSecurityParamValidation.validateRecipient(recipient)

            val response = SecurityVerifierService.verifyBindOTP(
                appId!!,
                obtainAccessToken(),
                otp,
                recipient
            )
            // The empty-token check comes first, so a response marked successful but carrying no
            // verifierToken fails with ERROR before the error and code checks run. Without it, an
            // empty token would be stored and createBindRequest would later be sent with it.
            if (response.isSuccessResponse && response.verifierToken.isEmpty()) {
                throw GGException(
                    GGErrorCode.ERROR,
                    "service respond empty security token"
                )
            } else if (response.error.isNotEmpty()) {
                // A non-empty error is mapped by the factory. A non-success code with an empty
                // error falls through to GOP_ERROR_SERVER with an empty message.
                throw AccountSecurityErrorFactory.createException(response)
            } else if (!response.isSuccessResponse) {
                throw GGException(
                    GGErrorCode.GOP_ERROR_SERVER,
                    response.error
                )
            }

            // This is reached only when every check above passes, and it overwrites any earlier
            // token. createBindRequest and createRebindRequest read this stored value instead of
            // taking it as a parameter.
            AccountSecurityVerifierStorage.verifierToken = response.verifierToken
            "Success"
        }
    }

    /**
     * Request to bind security verifier, must provide resource acquired
     * from corresponding OTP verify request.
     * The Callback complete with result on success,
     * or an exception describes error details on failure.
     */
    fun createBindRequest(
        activity: Activity,
        recipient: OTPRecipient,
        secondaryPassword: String,
        callback: GGPlatform.Callback<Result<String>>
    ) {
        TaskUtil.executeAsyncAndNotifyCallback(activity, callback) {
            // The token is read before validation, so an empty value means verifyBindAccountOTP
            // has not succeeded since the last successful bind or reset.
            val verifierToken = AccountSecurityVerifierStorage.verifierToken
            val appId = Helper.getMetaDataAppId(GGPlatform.getApplicationContext())

            AccountSecurityParamValidation.validateAppId(appId)
            AccountSecurityParamValidation.validateVerifierToken(verifierToken)
            AccountSecurityParamValidation.validateSecondaryPassword(secondaryPassword)
            AccountSecurityParamValidation.validateRecipient(recipient)

            val response = SecurityVerifierService.createBindRequest(
                appId!!, obtainAccessToken(), recipient, verifierToken, secondaryPassword
            )
            if (response.isSuccessResponse) {
                // The token is cleared only on success. After a failed bind it stays stored, so a
                // retry can reuse it without another OTP verification.
                AccountSecurityVerifierStorage.verifierToken = ""
            }

            checkResultCode(response)
        }
    }

    /**
     * Creating a locking request to change old email or phone number.
     * The identity verification resource is required
     * and may be acquired from identity-verify request.
     * The Callback complete with result on success,
     * or an exception describes error details on failure.
     */
    fun createRebindRequest(
        activity: Activity,
        recipient: OTPRecipient,
        callback: GGPlatform.Callback<Result<String>>
    ) {

        TaskUtil.executeAsyncAndNotifyCallback(activity, callback) {
            val verifierToken = AccountSecurityVerifierStorage.verifierToken
            val identityToken = AccountSecurityVerifierStorage.identityToken
            val appId = Helper.getMetaDataAppId(GGPlatform.getApplicationContext())

            AccountSecurityParamValidation.validateAppId(appId)
            AccountSecurityParamValidation.validateRecipient(recipient)
            AccountSecurityParamValidation.validateVerifierToken(verifierToken)
            AccountSecurityParamValidation.validateIdentityToken(identityToken)

            val response = SecurityVerifierService.createRebindRequest(
                appId!!, obtainAccessToken(), identityToken, verifierToken, recipient
            )
            if (response.isSuccessResponse) {
                // Storage is reset only after a successful response. A failed rebind keeps both
                // the verifier token and the identity token for a retry.
                AccountSecurityVerifierStorage.reset()
            }

            checkResultCode(response)
        }
    }

    /**
     * Creating a locking request to unbind security verifier,
     * the identity verification resource is required
     * and may be acquired from identity-verify request.
     * The Callback complete with result on success,
     * or an exception describes error details on failure.
     */
    fun createUnbindRequest(
        activity: Activity,
        callback: GGPlatform.Callback<Result<String>>
    ) {

        TaskUtil.executeAsyncAndNotifyCallback(activity, callback) {
            val identityToken = AccountSecurityVerifierStorage.identityToken
            val appId = Helper.getMetaDataAppId(GGPlatform.getApplicationContext())

            AccountSecurityParamValidation.validateAppId(appId)
            AccountSecurityParamValidation.validateIdentityToken(identityToken)

            val response = SecurityVerifierService.createUnbindRequest(
                appId!!, obtainAccessToken(), identityToken
            )
            if (response.isSuccessResponse) {
                // Only the identity token is cleared here. Any stored verifier token is left as it
                // is.
                AccountSecurityVerifierStorage.identityToken = ""
            }

            checkResultCode(response)
        }
    }

    /**
     * Obtain bind and swap data, the callback requires activity whose life cycle
     * is associated with the request.
     * the Callback may contain bind status information on success,
     * or an exception describes error details on failure.
     */
    fun getBindInfo(
        activity: Activity,
        callback: GGPlatform.Callback<Result<SecurityVerifierBindInfo>>
    ) {

        TaskUtil.executeAsyncAndNotifyCallback(activity, callback) {
            val appId = Helper.getMetaDataAppId(GGPlatform.getApplicationContext())
            AccountSecurityParamValidation.validateAppId(appId)

            val response = SecurityVerifierService.getBindInfo(appId!!, obtainAccessToken())
            if (response.isSuccessResponse) {
                SecurityVerifierBindInfo(response)
            } else {
                // Every unsuccessful response goes to the error factory, even when its error field
                // is empty.
                throw AccountSecurityErrorFactory.createException(response)
            }
        }
    }

    /**
     * Perform an OTP verification with a user-provided OTP code to prove
     * the user is the real account owner.
     * The identity token is stored on success,
     * or an exception describes error details on failure.
     */
    fun verifyIdentityByOTP(
        activity: Activity,
        credential: Credential.OTP,
        recipient: OTPRecipient,
        callback: GGPlatform.Callback<Result<String>>
    ) {
        TaskUtil.executeAsyncAndNotifyCallback(activity, callback) {
            val appId = Helper.getMetaDataAppId(GGPlatform.getApplicationContext())
            AccountSecurityParamValidation.validateAppId(appId)
            AccountSecurityParamValidation.validateCredential(credential)
            AccountSecurityParamValidation.validateRecipient(recipient)

            val response = SecurityVerifierService.verifyIdentity(
                appId!!, obtainAccessToken(), credential, recipient
            )
            if (response.isSuccessResponse) {
                // This overwrites any earlier identity token. createRebindRequest and
                // createUnbindRequest read the stored value.
                AccountSecurityVerifierStorage.identityToken = response.identityToken
            }
            checkResultCode(response)
        }
    }

    /**
     * Perform an identity verification with the user's secondary
     * password to prove the user is the actual account owner,
     * the verification process does not relate to recipient.
     * The identity token is stored on success,
     * or an exception describes error details on failure.
     */
    fun verifyIdentityByPassword(
        activity: Activity,
        credential: Credential.Password,
        callback: GGPlatform.Callback<Result<String>>
    ) {

        TaskUtil.executeAsyncAndNotifyCallback(activity, callback) {
            val appId = Helper.getMetaDataAppId(GGPlatform.getApplicationContext())
            AccountSecurityParamValidation.validateAppId(appId)
            AccountSecurityParamValidation.validateCredential(credential)

            val response = SecurityVerifierService.verifyIdentity(
                appId!!, obtainAccessToken(), credential, null
            )
            if (response.isSuccessResponse) {
                AccountSecurityVerifierStorage.identityToken = response.identityToken
            }
            checkResultCode(response)
        }
    }

    /**
     * Cancel current active request.
     * The Callback complete on success,
     * or an exception describes error details on failure.
     */
    fun cancelRequest(
        activity: Activity,
        callback: GGPlatform.Callback<Result<String>>
    ) {

        TaskUtil.executeAsyncAndNotifyCallback(activity, callback) {
            val appId = Helper.getMetaDataAppId(GGPlatform.getApplicationContext())
            AccountSecurityParamValidation.validateAppId(appId)
            checkResultCode(SecurityVerifierService.cancelRequest(appId!!, obtainAccessToken()))
        }
    }

    /**
     * Requires email / phone number to receive swap bind OTP
     * The Callback complete with result on success,
     * or an exception describes error details on failure.
     */
    fun getSwapAccountOTP(
        activity: Activity,
        region: String,
        locale: Locale,
        recipient: OTPRecipient,
        callback: GGPlatform.Callback<Result<String>>
    ) {
        // The swap starts from the current session; onSwapComplete exchanges its token.
        GGLoginSession.setCurrentSwapSession(GGLoginSession.getCurrentSession())
        TaskUtil.executeAsyncAndNotifyCallback(activity, callback) {
            val appId = Helper.getMetaDataAppId(GGPlatform.getApplicationContext())
            AccountSecurityParamValidation.validateAppId(appId)
            AccountSecurityParamValidation.validateRecipient(recipient)
            val region =
                if (recipient is OTPRecipient.EmailOTPRecipient) {
                    // for email OTP input parameter region is not required
                    null
                } else {
                    // if region from param is not provide, use the device region
                    region.ifEmpty { LocaleHelper.getDefaultDeviceCountry() }
                }

            checkResultCode(SecurityVerifierService.getSwapBindingOTP(appId!!, region, locale, recipient))
        }
    }

    /**
     * Verify the swap-bind OTP provided by user.
     * The Callback may contain a [SwapTokenInfo] on success,
     * or an exception describes error details on failure.
     */
    fun verifySwapOTP(
        activity: Activity,
        otp: String,
        recipient: OTPRecipient,
        callback: GGPlatform.Callback<Result<SwapTokenInfo>>
    ) {
        TaskUtil.executeAsyncAndNotifyCallback(activity, callback) {
            val appId = Helper.getMetaDataAppId(GGPlatform.getApplicationContext())
            // The OTP and recipient are checked before the app id here, so a bad OTP is reported
            // ahead of a missing app id.
            AccountSecurityParamValidation.verifyOTP(otp)
            AccountSecurityParamValidation.validateRecipient(recipient)
            AccountSecurityParamValidation.validateAppId(appId)

            // Neither this call nor getSwapBindingOTP uses obtainAccessToken, so the swap OTP
            // steps never fail with GOP_ERROR_TOKEN.
            val response = SecurityVerifierService.verifySwapOTP(appId!!, otp, recipient)
            if (!response.isSuccessResponse) {
                throw AccountSecurityErrorFactory.createException(response)
            }
            SwapTokenInfo(response).apply {
                // The OpenID is kept for exchangeSwapTokenAsync, which rejects an empty one with
                // ERROR_IN_PARAMS.
                AccountSecurityVerifierStorage.swapOpenId = openId
            }
        }
    }

    /**
     * Exchange swap token. If the response has no error, the token is written
     * and the swap account is logged in when a last login session exists.
     */
    fun exchangeSwapToken(
        activity: Activity,
        callback: GGLoginSession.SessionCallback
    ) {
        val swapSession = GGPlatform.restoreSwapSession()
        exchangeSwapTokenAsync(swapSession).continueOnMain { task ->
            if (task.isFaulted || task.isCancelled) {
                // A cancelled task has no error, so the message is empty. Any throwable that is
                // not a GGException is reported as NETWORK_EXCEPTION in the session status. The
                // callback still receives the original task.error.
                val ex: GGException = task.error.let { it as? GGException ?: GGException(
                    GGErrorCode.NETWORK_EXCEPTION,
                    it?.message.orEmpty()
                ) }
                // The early failures from exchangeSwapTokenAsync also arrive here, including the
                // one for a missing swap session. An empty built session then carries the error
                // status.
                callback.onSessionProcessed(
                    (swapSession ?: GGLoginSession.Builder().build()).setSessionStatusAndError(
                        SessionStatus.CLOSED_WITH_ERROR,
                        ex.errorCode.code
                    ), task.error
                )
            } else {
                val response = task.result!!
                // check error if exists
                if (response.error.isNotEmpty()) {
                    val exception = AccountSecurityErrorFactory.createException(response)
                    // if exchange failed, unlink swap session from user cache and clear it
                    if (exception.errorCode == GGErrorCode.ERROR_TOKEN_SESSION) {
                        // A result, rather than a fault, only comes back once
                        // exchangeSwapTokenAsync has passed its null check on swapSession, so the
                        // assertion holds on this branch.
                        GGLoginSession.setCurrentSwapSession(null)
                        swapSession!!.invalidateCache()
                    }
                    callback.onSessionProcessed(
                        GGLoginSession.Builder().build().setSessionStatusAndError(
                            SessionStatus.CLOSED_WITH_ERROR,
                            exception.errorCode.code
                        ), exception
                    )
                    return@continueOnMain
                }

                // step 1. write token
                val swapToken = response.toAuthToken(swapSession!!)
                SharedPrefStorage.create().putToken(swapToken)

                // step 2. reset swap request state
                swapSession.invalidateCache()
                // After this, another exchange fails with "invalid swap OpenID" until
                // verifySwapOTP stores a new OpenID.
                AccountSecurityVerifierStorage.swapOpenId = ""

                // step 3. auto login to swap account
                if (GGPlatform.getLastLoginSession(activity)) {
                    GGPlatform.login(
                        activity,
                        callback
                    )
                } else {
                    callback.onSessionProcessed(
                        GGLoginSession.Builder().build().setSessionStatusAndError(
                            SessionStatus.CLOSED_WITH_ERROR,
                            GGErrorCode.LOGIN_FAILED.code
                        ),
                        null
                    )
                }
            }
        }

    }

    /** Exchange swap token to complete swap unbinding process. */
    private fun exchangeSwapTokenAsync(
        swapSession: GGLoginSession?
    ): Task<ExchangeSwapTokenResponse> {
        // parameters preparation
        if (swapSession == null) {
            // These early returns hand back an already-faulted task, so no request is sent and the
            // continuation takes its isFaulted branch.
            return Task.forError(GGException(
                GGErrorCode.ERROR_TOKEN_SESSION, "swap session doesn't exist"
            ))
        }
        val authToken = swapSession.tokenValue?.authToken
        val openId = AccountSecurityVerifierStorage.swapOpenId
        val appId = Helper.getMetaDataAppId(GGPlatform.getApplicationContext())

        // parameter validation
        if (authToken.isNullOrEmpty()) {
            return Task.forError(GGException(
                GGErrorCode.ERROR_TOKEN_SESSION, "invalid access token"
            ))
        } else if (openId.isEmpty()) {
            return Task.forError(GGException(
                GGErrorCode.ERROR_IN_PARAMS, "invalid swap OpenID"
            ))
        } else if (appId.isNullOrEmpty()) {
            return Task.forError(GGException(
                GGErrorCode.ERROR_IN_PARAMS, "invalid AppID"
            ))
        }

        // Only the network call runs in the background. continueOnMain brings the result back to
        // the main thread for the callback and the storage writes.
        return Task.callInBackground {
            SecurityVerifierService.exchangeSwapToken(
                openId, // swap OpenID stored after swap OTP verification.
                authToken, // swap session's auth token.
                appId, // Game app ID read from metadata.
            )
        }
    }

    /**
     * This is called after parameter validation. An invalid current session therefore surfaces as
     * GOP_ERROR_TOKEN only once the inputs have passed, and before any request is sent.
     */
    private fun obtainAccessToken(): String {
        return GGLoginSession.getCurrentSession().also {
            if (!GGLoginSession.checkSessionValidity(it)) {
                throw GGException(GGErrorCode.GOP_ERROR_TOKEN)
            }
        }.tokenValue!!.authToken
    }
}
