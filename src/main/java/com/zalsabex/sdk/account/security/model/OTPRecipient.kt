package com.zalsabex.sdk.account.security.model

/** Where an OTP goes: an e-mail address or a phone number. */
sealed class OTPRecipient {
    /** The request parameters that name the recipient. */
    abstract fun toParams(): Map<String, String>

    class EmailOTPRecipient(val email: String) : OTPRecipient() {
        override fun toParams() = mapOf("email" to email)
    }

    class PhoneOTPRecipient(val phone: String) : OTPRecipient() {
        override fun toParams() = mapOf("phone" to phone)
    }
}
