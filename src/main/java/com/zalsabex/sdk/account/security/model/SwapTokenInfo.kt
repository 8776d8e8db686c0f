package com.zalsabex.sdk.account.security.model

import com.zalsabex.sdk.account.security.api.response.VerifySwapOTPResponse

/** The account that a verified swap OTP leads to. */
class SwapTokenInfo(response: VerifySwapOTPResponse) {
    val openId = response.openId

    override fun toString() = "SwapTokenInfo(openId=$openId)"
}
