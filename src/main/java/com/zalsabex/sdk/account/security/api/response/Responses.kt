/*
 * Gson response bodies of the security verifier calls, each adding fields to CommonResponse. A key
 * missing from the JSON leaves the initializer's default: "", false or 0.
 */
package com.zalsabex.sdk.account.security.api.response

import com.zalsabex.sdk.networking.model.CommonResponse
import com.google.gson.annotations.SerializedName

class BindInfoResponse : CommonResponse() {
    @SerializedName("bound")
    val isBound = false

    @SerializedName("email")
    val email = ""

    @SerializedName("phone")
    val phone = ""

    /** "", "rebind" or "unbind". */
    @SerializedName("request")
    val request = ""

    /**
     * Stays 0 when the response has no "request_effective_time" key.
     */
    @SerializedName("request_effective_time")
    val requestEffectiveTime = 0L
}

class VerifyBindOTPResponse : CommonResponse() {
    @SerializedName("verifier_token")
    val verifierToken = ""
}

class VerifyIdentityResponse : CommonResponse() {
    @SerializedName("identity_token")
    val identityToken = ""
}

class VerifySwapOTPResponse : CommonResponse() {
    @SerializedName("open_id")
    val openId = ""
}
