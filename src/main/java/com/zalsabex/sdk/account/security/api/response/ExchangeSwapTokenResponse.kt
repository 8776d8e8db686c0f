package com.zalsabex.sdk.account.security.api.response

import com.zalsabex.sdk.GGLoginSession
import com.zalsabex.sdk.data.AuthToken
import com.zalsabex.sdk.helper.Helper
import com.zalsabex.sdk.networking.model.CommonResponse
import com.google.gson.annotations.SerializedName

/** The token of the account swapped to. */
class ExchangeSwapTokenResponse : CommonResponse() {
    @SerializedName("access_token")
    val accessToken = ""

    @SerializedName("refresh_token")
    val refreshToken = ""

    @SerializedName("open_id")
    val openId = ""

    @SerializedName("platform")
    val platform = 0

    @SerializedName("expiry_time")
    val expiryTime = 0L

    /** The token to store for the swap account; the swap session's platform when none is given. */
    fun toAuthToken(swapSession: GGLoginSession) = AuthToken(
        accessToken, refreshToken, openId,
        if (platform != 0) platform else swapSession.platform,
        expiryTime, Helper.getTimeNow()
    )
}
