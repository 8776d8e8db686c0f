package com.zalsabex.sdk.account.security.model

/** What proves the user owns the account: an OTP sent to the bound recipient, or the secondary password. */
sealed class Credential {
    class OTP(val otp: String) : Credential()

    class Password(val password: String) : Credential()
}
