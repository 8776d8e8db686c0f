/*
 * Exposes the account security-verifier operations as static entry points for Java and Kotlin
 * callers, and forwards each call to SecurityVerifierController with the caller's Activity and
 * callback unchanged. The two OTP-request calls are the only ones that add anything. They default
 * the region to an empty string and fill a missing locale from LocaleHelper's default, so the
 * controller always receives a non-null Locale. onSwapComplete is the one method that acts on the
 * outcome: after the swap token is exchanged, it reports the session to the caller and then clears
 * the stored session if the exchange ended in an error.
 */
package com.zalsabex.sdk

import android.app.Activity
import com.zalsabex.sdk.account.security.SecurityVerifierController
import com.zalsabex.sdk.account.security.model.Credential
import com.zalsabex.sdk.account.security.model.OTPRecipient
import com.zalsabex.sdk.account.security.model.SecurityVerifierBindInfo
import com.zalsabex.sdk.account.security.model.SwapTokenInfo
import com.zalsabex.sdk.helper.LocaleHelper
import com.garena.android.model.Result
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * Manager class for security verifier features
 */
object AccountSecurityVerifierManager {

    @JvmStatic
    fun getBindInfo(activity: Activity, callback: GGPlatform.Callback<Result<SecurityVerifierBindInfo>>) =
            SecurityVerifierController.getBindInfo(activity, callback)

    @JvmStatic
    @JvmOverloads
    fun getBindAccountOTP(activity: Activity, region: String = "",
                          locale: Locale? = null, recipient: OTPRecipient,
                          callback: GGPlatform.Callback<Result<String>>) =
            SecurityVerifierController.getBindAccountOTP(activity, region, locale ?: LocaleHelper.getDefaultLocale(),
                    recipient, callback)

    @JvmStatic
    fun verifyBindAccountOTP(activity: Activity, otp: String, recipient: OTPRecipient,
                             callback: GGPlatform.Callback<Result<String>>) =
            SecurityVerifierController.verifyBindAccountOTP(activity, otp, recipient, callback)

    @JvmStatic
    fun createBindRequest(activity: Activity, recipient: OTPRecipient, secondaryPassword: String,
                          callback: GGPlatform.Callback<Result<String>>) =
            SecurityVerifierController.createBindRequest(activity, recipient, secondaryPassword, callback)

    @JvmStatic
    fun createRebindRequest(activity: Activity, recipient: OTPRecipient,
                            callback: GGPlatform.Callback<Result<String>>) =
            SecurityVerifierController.createRebindRequest(activity, recipient, callback)

    @JvmStatic
    fun createUnbindRequest(activity: Activity, callback: GGPlatform.Callback<Result<String>>) =
            SecurityVerifierController.createUnbindRequest(activity, callback)

    @JvmStatic
    fun verifyIdentityByOTP(activity: Activity, credential: Credential.OTP,
                            recipient: OTPRecipient, callback: GGPlatform.Callback<Result<String>>) =
            SecurityVerifierController.verifyIdentityByOTP(activity, credential, recipient, callback)

    @JvmStatic
    fun verifyIdentityByPassword(activity: Activity, credential: Credential.Password,
                                 callback: GGPlatform.Callback<Result<String>>) =
            SecurityVerifierController.verifyIdentityByPassword(activity, credential, callback)

    @JvmStatic
    fun cancelRequest(activity: Activity, callback: GGPlatform.Callback<Result<String>>) =
            SecurityVerifierController.cancelRequest(activity, callback)

    /**
     * The default handling matches getBindAccountOTP: region falls back to an empty string and a
     * null locale is replaced by LocaleHelper's default before the controller is called.
     */
    @JvmStatic
    @JvmOverloads
    fun getSwapAccountOTP(activity: Activity, region: String = "", locale: Locale? = null,
                          recipient: OTPRecipient, callback: GGPlatform.Callback<Result<String>>) =
            SecurityVerifierController.getSwapAccountOTP(activity, region,
                    locale ?: LocaleHelper.getDefaultLocale(), recipient, callback)

    /**
     * The callback receives a SwapTokenInfo rather than a String, unlike the other verify calls
     * here.
     */
    @JvmStatic
    fun verifySwapOTP(activity: Activity, otp: String, recipient: OTPRecipient,
                      callback: GGPlatform.Callback<Result<SwapTokenInfo>>) =
            SecurityVerifierController.verifySwapOTP(activity, otp, recipient, callback)

    /**
     * The caller's session callback is wrapped, so the exchange result reaches the caller before
     * any cleanup happens here.
     */
    @JvmStatic
    fun onSwapComplete(activity: Activity, callback: GGLoginSession.SessionCallback) =
            SecurityVerifierController.exchangeSwapToken(activity) { session, e ->
                callback.onSessionProcessed(session, e)
                // The check runs after the caller has been notified, so the callback sees the
                // failed session while it is still stored, and the clearing follows.
                if (session.sessionStatus.isError) {
                    GGLoginSession.clearSessionInternal(null)
                }
            }
}
