/*
 * Each public function runs one regex, length or emptiness test and returns normally when it
 * passes, with the throw left to check. The recipient and credential functions dispatch on the
 * sealed type to the matching test.
 */
package com.zalsabex.sdk.account.security

import com.zalsabex.sdk.account.security.model.Credential
import com.zalsabex.sdk.account.security.model.OTPRecipient
import com.garena.pay.android.GGErrorCode
import com.garena.pay.android.exception.GGException

/** Checks of the inputs before a request is sent; each throws ERROR_IN_PARAMS. */
object AccountSecurityParamValidation {
    private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
    /**
     * An optional leading plus, then 6 to 15 digits; "+84 912345" fails because of the space.
     */
    private val PHONE = Regex("\\+?[0-9]{6,15}")
    private val OTP = Regex("[0-9]{6}")
    private const val MIN_PASSWORD_LENGTH = 6

    private fun check(valid: Boolean, message: String) {
        if (!valid) {
            throw GGException(GGErrorCode.ERROR_IN_PARAMS, message)
        }
    }

    /**
     * Must be non-empty and all digits: "1001" passes, while "10a", "" and null fail. isDigit also
     * accepts non-ASCII digits.
     */
    fun validateAppId(appId: String?) = check(!appId.isNullOrEmpty() && appId.all { it.isDigit() }, "invalid app id")

    fun validateRecipient(recipient: OTPRecipient) = when (recipient) {
        is OTPRecipient.EmailOTPRecipient -> check(EMAIL.matches(recipient.email), "invalid email")
        is OTPRecipient.PhoneOTPRecipient -> check(PHONE.matches(recipient.phone), "invalid phone number")
    }

    /** An OTP is 6 digits. */
    fun verifyOTP(otp: String) = check(OTP.matches(otp), "invalid OTP")

    fun validateVerifierToken(token: String) = check(token.isNotEmpty(), "no verified OTP, verify the bind OTP first")

    fun validateIdentityToken(token: String) = check(token.isNotEmpty(), "identity not verified")

    /**
     * Only the length is checked, so "abcdef" passes and "abcde" fails.
     */
    fun validateSecondaryPassword(password: String) =
        check(password.length >= MIN_PASSWORD_LENGTH, "secondary password needs $MIN_PASSWORD_LENGTH characters or more")

    fun validateCredential(credential: Credential) = when (credential) {
        is Credential.OTP -> verifyOTP(credential.otp)
        is Credential.Password -> validateSecondaryPassword(credential.password)
    }
}
