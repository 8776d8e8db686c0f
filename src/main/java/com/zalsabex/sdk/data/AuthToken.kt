package com.zalsabex.sdk.data

import com.zalsabex.sdk.helper.Helper
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

/**
 * A platform access token with what the SDK keeps beside it. Times are seconds since the epoch.
 */
class AuthToken(
    @SerializedName("access_token") val authToken: String,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("open_id") val openId: String,
    @SerializedName("platform") val loginPlatform: Int?,
    @SerializedName("expiry_time") val expiryTimestamp: Long,
    @SerializedName("last_inspect_time") val lastInspectTime: Long,
) {

    /** A copy updated from the inspect response, inspected now. */
    fun cloneFrom(json: JSONObject) = AuthToken(
        authToken,
        refreshToken,
        json.optString("open_id", openId),
        if (json.has("platform")) json.getInt("platform") else loginPlatform,
        json.optLong("expiry_time", expiryTimestamp),
        Helper.getTimeNow()
    )

    companion object {
        /** Reads a token the auth server granted, refreshed or exchanged; the response's platform comes first. */
        @JvmStatic
        fun parseExchangeResponse(platform: Int, json: JSONObject) = AuthToken(
            json.getString("access_token"),
            json.getString("refresh_token"),
            json.getString("open_id"),
            json.optInt("platform", platform),
            json.getLong("expiry_time"),
            Helper.getTimeNow()
        )
    }
}
