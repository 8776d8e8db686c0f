/*
 * Gson model of a reply with bound accounts, available platforms as integers, and an optional
 * error text.
 */
package com.zalsabex.sdk.networking.model

import com.google.gson.annotations.SerializedName

data class BindPlatformInfoResponse(
    @SerializedName(value = "bounded_accounts") val boundedAccounts: List<BoundedAccount>,
    @SerializedName(value = "available_platforms") val availablePlatforms: List<Int>,
    @SerializedName(value = "error") val error: String?,
)
