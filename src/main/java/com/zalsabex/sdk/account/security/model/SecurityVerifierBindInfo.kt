package com.zalsabex.sdk.account.security.model

import com.zalsabex.sdk.account.security.api.response.BindInfoResponse

/**
 * The security verifier of the account: the bound e-mail or phone (empty when unbound) and a
 * pending rebind or unbind request with the time it takes effect.
 */
class SecurityVerifierBindInfo(response: BindInfoResponse) {
    val isBound = response.isBound
    val email = response.email
    val phone = response.phone
    val pendingRequest = response.request
    val requestEffectiveTime = response.requestEffectiveTime

    override fun toString() = "SecurityVerifierBindInfo(isBound=$isBound, email=$email, phone=$phone, " +
            "pendingRequest=$pendingRequest, requestEffectiveTime=$requestEffectiveTime)"
}
